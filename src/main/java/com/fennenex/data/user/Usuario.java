package com.fennenex.data.user;

import com.fennenex.data.Config;
import com.fennenex.data.Plantilla;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user (older model), with its roster in Plantilla. Both models are read from the same user
 * object: nivel, escudos (coins), presupuesto (cash), presupuesto_banco, energia, energia_maxima,
 * team_value, num_botellas, codigo_socio, idioma, conexion, id_franquicia, botones_activos, and plantilla
 * (the array of player JSON objects).
 */
public class Usuario {
	private static Usuario instance;

	private JSONObject usuario = new JSONObject();
	private boolean forzarHome;
	private UserConnectionInfo userConnectionInfo = new UserConnectionInfo(null);

	public static synchronized Usuario getInstance() {
		if (instance == null)
			instance = new Usuario();
		return instance;
	}

	/** Takes the user object that the server sent; its roster goes to Plantilla, keyed by id. */
	public void updateUsuario(JSONObject usuario) {
		this.usuario = usuario;
		Config.id_franquicia = usuario.optInt("id_franquicia");
		userConnectionInfo = new UserConnectionInfo(usuario.optJSONObject("conexion"));
		if (!Config.idiomas.containsKey(getIdioma()))
			Config.idiomas.put(getIdioma(), new Config.Idioma(getIdioma()));
		JSONArray players = usuario.optJSONArray("plantilla");
		if (players != null) {
			JSONObject roster = new JSONObject();
			for (int i = 0; i < players.length(); i++) {
				JSONObject player = players.optJSONObject(i);
				try {
					roster.put(player.optString("id"), player);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			Plantilla.getInstance().loadPlantilla(roster);
		}
	}

	/** The newer model reads this user again: Plantilla ends improvements in these same player objects. */
	public void reloadUser() {
		UserManager.getInstance().loadUser(usuario);
	}

	public String getIdioma() {
		return usuario.optString("idioma", "en");
	}

	public int getLevel() {
		return usuario.optInt("nivel");
	}

	public int getEscudos() {
		return usuario.optInt("escudos");
	}

	public int getPresupuesto() {
		return usuario.optInt("presupuesto");
	}

	public int getPresupuestoBanco() {
		return usuario.optInt("presupuesto_banco");
	}

	public int getEnergia() {
		return usuario.optInt("energia");
	}

	public int getEnergiaMaxima() {
		return usuario.optInt("energia_maxima");
	}

	public int getTeamValue() {
		return usuario.optInt("team_value");
	}

	public int getNumBotellas() {
		return usuario.optInt("num_botellas");
	}

	public String getCodigoSocio() {
		return usuario.optString("codigo_socio");
	}

	/** Which buttons are on: equipo.mejorar_empleado, inicio.jugar_torneo, inicio.sprints. */
	public JSONObject getBotonesActivos() {
		JSONObject b = usuario.optJSONObject("botones_activos");
		return b == null ? new JSONObject() : b;
	}

	public UserConnectionInfo getUserConnectionInfo() {
		return userConnectionInfo;
	}

	public void setForzarHome(boolean force) {
		forzarHome = force;
	}

	/** The next club is free; the club shop reads it from User (one store for both models). */
	public void setFreeFranchise() {
		UserManager.getInstance().getUser().setFreeFranchise(true);
	}
}
