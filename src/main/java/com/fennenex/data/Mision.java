package com.fennenex.data;

import com.fennenex.tools.MissionTypes;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One mission as the server sends it. States: 0 dropped, 1 new, 2 seen, 3 completed (reward
 * pending). A timed mission (duracion > 0) has tiempo seconds left when it is loaded; getTiempo
 * counts down from then and goes below 0 once it has expired.
 */
public class Mision {
	private int id_mision;
	private int estado;
	private boolean tutorial;
	private String titulo;
	private String texto;
	private JSONArray recompensa;
	private int progreso;
	private int total;
	private int duracion;
	private int tiempo;
	private long loadedAt;
	private MissionTypes type = MissionTypes.TYPE_NORMAL;

	public Mision(JSONObject json) {
		id_mision = json.optInt("id_mision");
		estado = json.optInt("estado");
		tutorial = json.optInt("tutorial") == 1;
		titulo = json.optString("titulo");
		texto = json.optString("texto");
		recompensa = json.optJSONArray("recompensa") != null ? json.optJSONArray("recompensa") : new JSONArray();
		progreso = json.optInt("progreso");
		total = json.optInt("total");
		duracion = json.optInt("duracion");
		tiempo = json.optInt("tiempo");
		loadedAt = System.currentTimeMillis();
	}

	public int getId_mision() { return id_mision; }
	public int getEstado() { return estado; }
	public void setEstado(int estado) { this.estado = estado; }
	public boolean isTutorial() { return tutorial; }
	public String getTitulo() { return titulo; }
	public String getTexto() { return texto; }
	public JSONArray getRecompensa() { return recompensa; }
	public int getProgreso() { return progreso; }
	public int getTotal() { return total; }
	public int getDuration() { return duracion; }

	public int getTiempo() {
		if (duracion <= 0) return tiempo;
		return tiempo - (int) ((System.currentTimeMillis() - loadedAt) / 1000);
	}

	public MissionTypes getType() { return type; }
	public void setType(MissionTypes type) { this.type = type; }
}
