package com.fennenex.data;

import com.fennenex.data.footballer.Footballer;

import java.util.HashMap;

/** One club (franchise) of Config.config_todos_equipos. */
public class Equipo {
	public int id_franquicia;
	public int estado;
	public int no_confeccion;
	public String nombre;
	public int descuento;
	public int coste_escudos;
	public int orden;
	public String descripcion;
	public HashMap<String, Footballer> footballers;
	public int corporativo;
}
