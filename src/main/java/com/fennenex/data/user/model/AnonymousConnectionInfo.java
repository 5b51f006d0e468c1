package com.fennenex.data.user.model;

import org.json.JSONObject;

/**
 * The anonymous account: the coins given for validating its email, and whether it is validated
 * (1).
 */
public class AnonymousConnectionInfo {
	private final int coins;
	private final int validated;

	public AnonymousConnectionInfo(JSONObject json) {
		coins = json == null ? 0 : json.optInt("escudos");
		validated = json == null ? 0 : json.optInt("validado");
	}

	public int getCoins() {
		return coins;
	}

	public int getValidated() {
		return validated;
	}
}
