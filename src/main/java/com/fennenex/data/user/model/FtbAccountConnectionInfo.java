package com.fennenex.data.user.model;

import org.json.JSONObject;

/**
 * The game account link: the coins given for linking, and the linked account id (below 1 when not
 * linked).
 */
public class FtbAccountConnectionInfo {
	private final int coins;
	private final long idFtbAccount;

	public FtbAccountConnectionInfo(JSONObject json) {
		coins = json == null ? 0 : json.optInt("escudos");
		idFtbAccount = json == null ? 0 : json.optLong("id_ftb");
	}

	public int getCoins() {
		return coins;
	}

	public long getIdFtbAccount() {
		return idFtbAccount;
	}
}
