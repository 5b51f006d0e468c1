package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: challenging a rival (Match/challenge). It costs
 * config_reto_coste_energia energy; each side scores in proportion to the value (fantasy_total) of its
 * players who are free to play; a win pays world.reto_premio cash.
 */
class MatchArea extends Area {

	MatchArea(GameServer server) {
		super(server);
		server.route("Match/challenge", this::challenge);
	}

	private static long strength(JsonArray players) {
		long total = 0;
		for (JsonElement e : players) {
			JsonObject player = e.getAsJsonObject();
			if (num(player, "entrenando") == 0 && num(player, "convocado") < 3) total += num(player, "fantasy_total");
		}
		return total;
	}

	private Object challenge(Map<String, String> params) {
		JsonElement rival = world().getAsJsonObject("rivales").get(String.valueOf(param(params, "id_usuario")));
		if (rival == null) return error("No such team");
		long cost = num(config(), "config_reto_coste_energia");
		if (num(user(), "energia") < cost) return error("Not enough energy");
		add(user(), "energia", -cost);
		long mine = strength(roster());
		long theirs = strength(rival.getAsJsonObject().getAsJsonArray("plantilla"));
		long goals = Math.round(5.0 * mine / Math.max(1, mine + theirs));
		long against = Math.round(5.0 * theirs / Math.max(1, mine + theirs));
		JsonObject result = new JsonObject();
		result.addProperty("goles_local", goals);
		result.addProperty("goles_visitante", against);
		result.addProperty("resultado", goals + "-" + against);
		result.addProperty("ganado", Long.signum(goals - against));
		result.addProperty("premio", goals > against ? num(world(), "reto_premio") : 0);
		add(user(), "presupuesto", num(result, "premio"));
		add(user(), "partidos_jugados", 1);
		JsonObject answer = withUser();
		answer.getAsJsonObject("datos").add("resultado", result);
		return answer;
	}
}
