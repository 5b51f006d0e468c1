package com.fennenex.gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Part of the game server stand-in: the league (Leagues/getData) and its reward (Leagues/collectReward). */
class LeaguesArea extends Area {

	LeaguesArea(GameServer server) {
		super(server);
		server.route("Leagues/getData", params -> {
			JsonObject datos = new JsonObject();
			datos.add("liga", league());
			return ok(datos);
		});
		server.route("Leagues/collectReward", this::collectReward);
	}

	private JsonObject league() {
		return world().getAsJsonObject("liga");
	}

	/** Pays the finished league's prizes (liga.recompensa) once. */
	private Object collectReward(Map<String, String> params) {
		if (num(league(), "recompensa_pendiente") != 1) return error("There is no league reward to collect");
		for (JsonElement prize : league().getAsJsonArray("recompensa")) give(prize.getAsJsonObject());
		league().addProperty("recompensa_pendiente", 0);
		return withUser();
	}
}
