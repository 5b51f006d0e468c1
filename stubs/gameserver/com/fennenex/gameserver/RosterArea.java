package com.fennenex.gameserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: training (Roster/train, buyTraining, removeFromTraining). A player
 * gains one point of "ef" each 60 * config_velocidad_entrenamiento seconds, up to 100.
 */
class RosterArea extends Area {

	RosterArea(GameServer server) {
		super(server);
		server.route("Roster/train", this::train);
		server.route("Roster/buyTraining", this::buyTraining);
		server.route("Roster/removeFromTraining", this::removeFromTraining);
	}

	private long secondsPerPoint() {
		return 60L * Math.max(1, num(config(), "config_velocidad_entrenamiento"));
	}

	private Object train(Map<String, String> params) {
		JsonObject player = player(param(params, "jugador"));
		int slot = param(params, "posicion_entrenando");
		if (player == null) return error("No such player");
		if (num(player, "entrenando") == 1 || num(player, "convocado") >= 3) return error("This player is busy");
		if (slot < 1 || slot > EmployeesArea.coachSkill(user(), "huecos_entrenamiento")) return error("This slot is locked");
		for (com.google.gson.JsonElement e : roster()) {
			JsonObject other = e.getAsJsonObject();
			if (num(other, "entrenando") == 1 && num(other, "posicion_entrenando") == slot) return error("This slot is taken");
		}
		player.addProperty("entrenando", 1);
		player.addProperty("convocado", 4);
		player.addProperty("posicion_entrenando", slot);
		player.addProperty("inicio_entrenamiento", GameServer.now());
		countdown(player, "countdown_entrenamiento", Math.max(1, 100 - num(player, "ef")) * secondsPerPoint());
		return withUser();
	}

	/** Finishes a training now for one coin per started half hour left. */
	private Object buyTraining(Map<String, String> params) {
		JsonObject player = player(param(params, "jugador"));
		if (player == null || num(player, "entrenando") != 1) return error("This player is not training");
		long left = num(player, "countdown_entrenamiento");
		if (left == 0) return error("This training is already done");
		JsonObject shortAnswer = spend(COINS, (left + 1799) / 1800);
		if (shortAnswer != null) return shortAnswer;
		countdown(player, "countdown_entrenamiento", 0);
		player.addProperty("ef", 100);
		return withUser();
	}

	/** Takes a player out (or collects him when done), with the ef gained so far. */
	private Object removeFromTraining(Map<String, String> params) {
		JsonObject player = player(param(params, "jugador"));
		if (player == null || num(player, "entrenando") != 1) return error("This player is not training");
		long trained = GameServer.now() - num(player, "inicio_entrenamiento");
		long ef = num(player, "countdown_entrenamiento") == 0 ? 100 : num(player, "ef") + trained / secondsPerPoint();
		player.addProperty("ef", Math.min(100, ef));
		player.addProperty("entrenando", 0);
		player.addProperty("convocado", 0);
		player.addProperty("posicion_entrenando", 0);
		countdown(player, "countdown_entrenamiento", 0);
		return withUser();
	}
}
