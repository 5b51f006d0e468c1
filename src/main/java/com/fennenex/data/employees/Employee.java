package com.fennenex.data.employees;

import com.fennenex.data.Config;

import org.json.JSONObject;

/**
 * An employee of the club, from a JSON object: tipo (1 coach, 2 finance, 3 executive), nombre,
 * nivel, imagen (CDN name without extension), mejorable (0/1), coste {tipo: 1 coins 2 cash, cantidad}.
 */
public class Employee {
	protected final JSONObject json;
	private final Coste coste;

	public Employee(JSONObject json) {
		this.json = json == null ? new JSONObject() : json;
		this.coste = new Coste(this.json.optJSONObject("coste"));
	}

	/** What hiring costs. */
	public static class Coste {
		private final int tipo;
		private final int cantidad;

		Coste(JSONObject json) {
			tipo = json == null ? 0 : json.optInt("tipo");
			cantidad = json == null ? 0 : json.optInt("cantidad");
		}

		public int getTipo() {
			return tipo;
		}

		public int getCantidad() {
			return cantidad;
		}
	}

	public int getId() {
		return json.optInt("id_empleado");
	}

	public String getImageUrlForPose(int pose) {
		return Config.cdn.getUrl(json.optString("imagen") + "_" + pose + ".png");
	}

	public String getMiniImage() {
		return Config.cdn.getUrl(json.optString("imagen") + "_mini.png");
	}

	public Coste getCoste() {
		return coste;
	}

	public String getNombre() {
		return json.optString("nombre");
	}

	public int getLevel() {
		return json.optInt("nivel");
	}

	public int getType() {
		return json.optInt("tipo");
	}

	public boolean isMejorable() {
		return json.optInt("mejorable") == 1;
	}
}
