package com.fennenex.gameserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: the rewarded video's free coins (Advertisements/collectFreeCoins).
 * The request carries hash = encriptar_chorizo("amount_unixSeconds", config_private_key_chorizo) and
 * signature = sha1Hash(hash + "#" + security_token); the stand-in checks both, finds the amount (1..500)
 * and time (the last two minutes) that the hash was made of, and gives that many coins once.
 */
class AdsArea extends Area {

	AdsArea(GameServer server) {
		super(server);
		server.route("Advertisements/collectFreeCoins", this::collectFreeCoins);
	}

	private Object collectFreeCoins(Map<String, String> params) {
		String hash = params.getOrDefault("hash", "");
		String token = user().get("security_token").getAsString();
		if (!Signing.sha1Hash(hash + "#" + token).equals(params.get("signature"))) return error("Bad signature");
		if (world().getAsJsonArray("videos_cobrados").contains(new com.google.gson.JsonPrimitive(hash))) return error("This reward was already collected");
		String key = config().get("config_private_key_chorizo").getAsString();
		long now = GameServer.now();
		for (long time = now + 5; time >= now - 120; time--) {
			for (int amount = 1; amount <= 500; amount++) {
				if (Signing.encriptarChorizo(amount + "_" + time, key).equals(hash)) {
					world().getAsJsonArray("videos_cobrados").add(hash);
					add(user(), "escudos", amount);
					return withUser();
				}
			}
		}
		return error("Bad hash");
	}
}
