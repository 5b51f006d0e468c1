package com.fennenex.data.employees;

import org.json.JSONObject;

/**
 * The marketing (finance) director; his skills ("habilidades") give the finance areas he runs.
 */
public class FinanceEmployee extends Employee {
	public FinanceEmployee(JSONObject json) {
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

		public int getMaxAreas() {
			return json.optInt("max_areas");
		}
	}
}
