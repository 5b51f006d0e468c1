package com.fennenex.data;

import com.fennenex.data.footballer.Footballer;

import java.util.HashMap;

/**
 * One club (franchise) of the club shop, as the configuration's "config_todos_equipos" gives it
 * (read with Gson, so the fields keep the JSON names). estado is one of ClubShop's cell states.
 */
public class Equipo {
	public int id_franquicia;
	public int estado;
	public int no_confeccion;
	public String nombre;
	public int descuento;
	public int coste_escudos;
	public int orden;
	public String descripcion;
	public int corporativo;
	public HashMap<String, Footballer> footballers;
}
