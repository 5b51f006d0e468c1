package com.fennenex.data.employees;

import org.json.JSONObject;

/**
 * The coach; his skills ("habilidades") give the unlocked training and improve slots and the
 * highest level he can improve a player to.
 */
public class CoachEmployee extends Employee {
	public CoachEmployee(JSONObject json) {
		super(json);
	}

	public Habilidades getHabilidades() {
		return new Habilidades(json.optJSONObject("habilidades"));
	}

	public static class Habilidades {
		private final JSONObject json;

		Habilidades(JSONObject json) {
			this.json = json == null ? new JSONObject() : json;
		}

		public int getHuecosEntrenamiento() {
			return json.optInt("huecos_entrenamiento");
		}

		public int getHuecosMejora() {
			return json.optInt("huecos_mejora");
		}

		public int getMaxNivelMejora() {
			return json.optInt("max_nivel_mejora");
		}
	}
}
