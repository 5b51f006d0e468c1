package com.fennenex.gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Part of the game server stand-in: the club shop (licencias.php), buying and equipping clubs. */
class ClubShopArea extends Area {

	ClubShopArea(GameServer server) {
		super(server);
		server.route("licencias.php", this::licencias);
	}

	private Object licencias(Map<String, String> params) {
		String op = params.getOrDefault("op", "");
		int id = param(params, "id_franquicia");
		JsonElement club = config().getAsJsonObject("config_todos_equipos").get(String.valueOf(id));
		if (club == null) return error("No such club");
		if (op.equals("comprar_skin")) return buy(id, club.getAsJsonObject());
		if (op.equals("equipar")) {
			if (!owns(id)) return error("Buy this club first");
			user().addProperty("id_franquicia", id);
			return withUser();
		}
		return error("Unknown club shop operation: " + op);
	}

	private boolean owns(int id) {
		for (JsonElement f : user().getAsJsonArray("franquicias")) {
			if (f.getAsInt() == id) return true;
		}
		return false;
	}

	/**
	 * A free club (franquicia_gratis) costs nothing once; else the coins less the discount. The club
	 * bought is equipped at once.
	 */
	private JsonObject buy(int id, JsonObject club) {
		if (owns(id)) return error("This club is already yours");
		if (num(club, "no_confeccion") == 1 || num(club, "estado") == 3) return error("This club is not available");
		if (num(user(), "franquicia_gratis") == 1) {
			user().addProperty("franquicia_gratis", 0);
		} else {
			long cost = num(club, "coste_escudos") * (100 - num(club, "descuento")) / 100;
			JsonObject shortAnswer = spend(COINS, cost);
			if (shortAnswer != null) return shortAnswer;
		}
		user().getAsJsonArray("franquicias").add(id);
		user().addProperty("id_franquicia", id);
		return withUser();
	}
}
