package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: sprints (Sprints/getData, signUp, collect). Round status: 1 coming
 * soon, 2 open, 3 signed up, 4 finished with a prize to collect, 5 finished, 6 processing.
 */
class SprintsArea extends Area {

	SprintsArea(GameServer server) {
		super(server);
		server.route("Sprints/getData", params -> rounds());
		server.route("Sprints/signUp", this::signUp);
		server.route("Sprints/collect", this::collect);
	}

	private JsonArray all() {
		return world().getAsJsonArray("sprints");
	}

	/** A coming-soon round opens once its start (tiempo_comienzo, seconds left) has come. */
	private JsonObject rounds() {
		for (JsonElement e : all()) {
			JsonObject round = e.getAsJsonObject();
			if (num(round, "status") == 1 && num(round, "tiempo_comienzo") == 0) round.addProperty("status", 2);
		}
		JsonObject sprints = new JsonObject();
		sprints.add("rondas", all());
		JsonObject answer = ok();
		answer.add("Sprints", sprints);
		return answer;
	}

	/** Signing up to an open round spends its energy; the user enters the ranking last, with 0 points. */
	private Object signUp(Map<String, String> params) {
		JsonObject round = find(all(), "id", param(params, "id_sprint"));
		if (round == null) return error("No such sprint");
		if (num(round, "status") != 2) return error("This sprint is not open");
		if (num(user(), "energia") < num(round, "coste_energia")) return error("Not enough energy");
		add(user(), "energia", -num(round, "coste_energia"));
		round.addProperty("status", 3);
		round.addProperty("puntos", 0);
		round.addProperty("posicion_ranking", round.getAsJsonArray("rivales").size() + 1);
		JsonObject answer = rounds();
		JsonObject datos = new JsonObject();
		datos.add("usuario", user());
		answer.add("datos", datos);
		return answer;
	}

	/** Pays the prizes of the round's category that the user finished in. */
	private Object collect(Map<String, String> params) {
		JsonObject round = find(all(), "id", param(params, "id_sprint"));
		if (round == null) return error("No such sprint");
		if (num(round, "status") != 4) return error("There is no prize to collect");
		String category = round.get("categoria").getAsString();
		for (JsonElement e : round.getAsJsonArray("premios")) {
			JsonObject prize = e.getAsJsonObject();
			if (prize.get("categoria").getAsString().equals(category)) {
				for (JsonElement item : prize.getAsJsonArray("items")) give(item.getAsJsonObject());
			}
		}
		round.addProperty("status", 5);
		return withUser();
	}
}
