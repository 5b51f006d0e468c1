package com.fennenex.data.user.model;

import org.json.JSONObject;

/**
 * The Facebook link: the coins given for linking, and the linked Facebook id (below 1 when not
 * linked).
 */
public class FacebookConnectionInfo {
	private final int coins;
	private final long idFacebook;

	public FacebookConnectionInfo(JSONObject json) {
		coins = json == null ? 0 : json.optInt("escudos");
		idFacebook = json == null ? 0 : json.optLong("id_facebook");
	}

	public int getCoins() {
		return coins;
	}

	public long getIdFacebook() {
		return idFacebook;
	}
}
