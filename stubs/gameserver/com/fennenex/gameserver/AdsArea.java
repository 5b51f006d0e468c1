package com.fennenex.gameserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: the rewarded video's free coins (Advertisements/collectFreeCoins).
 * The request carries hash = encriptar_chorizo("amount_unixSeconds", config_private_key_chorizo) and
 * signature = sha1Hash(hash + "#" + security_token); the stand-in checks both, finds the amount (1..500)
 * and time (the last two minutes, or five seconds ahead) that the hash was made of, and gives that many coins once.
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
		java.util.function.Function<String, String> chorizo = Signing.chorizo(config().get("config_private_key_chorizo").getAsString());
		long now = GameServer.now();
		for (int step = 0; step <= 125; step++) {
			long time = step <= 120 ? now - step : now + step - 120;
			for (int amount = 1; amount <= 500; amount++) {
				if (chorizo.apply(amount + "_" + time).equals(hash)) {
					world().getAsJsonArray("videos_cobrados").add(hash);
					add(user(), "escudos", amount);
					return withUser();
				}
			}
		}
		return error("Bad hash");
	}
}
