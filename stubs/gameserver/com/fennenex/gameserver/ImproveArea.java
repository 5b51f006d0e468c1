package com.fennenex.gameserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: improving players (mejorar_jugador.php op=mejora / op=termina) and
 * the opt-in video reward for an improvement (ImprovePlayer/registerOptinVideoReward).
 */
class ImproveArea extends Area {

	ImproveArea(GameServer server) {
		super(server);
		server.route("mejorar_jugador.php", this::mejorar);
		server.route("ImprovePlayer/registerOptinVideoReward", this::videoReward);
	}

	private Object mejorar(Map<String, String> params) {
		String op = params.getOrDefault("op", "");
		JsonObject player = player(param(params, "jugador"));
		if (player == null) return error("No such player");
		if (op.equals("mejora")) return start(player, param(params, "posicion_mejorando"));
		if (op.equals("termina")) return finish(player);
		return error("Unknown improve operation: " + op);
	}

	/** Time of one level, as the app's Jugador counts it: (100 - level / 2 + 1) * level * base. */
	private long levelTime(long level) {
		return (100 - level / 2 + 1) * level * num(config(), "config_mejora_base_tiempos");
	}

	private JsonObject start(JsonObject player, int slot) {
		if (num(player, "entrenando") == 1 || num(player, "convocado") >= 3) return error("This player is busy");
		if (slot < 1 || slot > EmployeesArea.coachSkill(user(), "huecos_mejora")) return error("This slot is locked");
		if (num(player, "nivel") >= EmployeesArea.coachSkill(user(), "max_nivel_mejora")) return error("Your coach can't improve this player further");
		for (com.google.gson.JsonElement e : roster()) {
			JsonObject other = e.getAsJsonObject();
			if (num(other, "convocado") == 3 && num(other, "posicion_mejorando") == slot) return error("This slot is taken");
		}
		long next = num(player, "nivel") + 1;
		// The price the picker shows: the cost value times 1 + 2 + ... + (next - 1).
		long price = num(config(), "config_improve_player_cost_value") * Math.max(1, (next - 1) * next / 2);
		JsonObject shortAnswer = spend((int) num(config(), "config_improve_player_cost_type"), price);
		if (shortAnswer != null) return shortAnswer;
		player.addProperty("convocado", 3);
		player.addProperty("posicion_mejorando", slot);
		player.addProperty("tiempo_mejora", levelTime(next));
		countdown(player, "countdown_mejora", levelTime(next));
		player.addProperty("nuevo_ataque", num(player, "ataque") + 2);
		player.addProperty("nueva_defensa", num(player, "defensa") + 2);
		player.addProperty("new_ataque_nivel", num(player, "ataque_nivel") + 1);
		player.addProperty("new_defensa_nivel", num(player, "defensa_nivel") + 1);
		player.addProperty("nuevo_rango", num(player, "rango") + (next % 5 == 0 ? 1 : 0));
		player.addProperty("pct_nivel_mejora", next * 5);
		return withUser();
	}

	/** Ends every improvement whose time is over, as the game's server does by its clock. */
	void endOver() {
		for (com.google.gson.JsonElement e : roster()) {
			JsonObject player = e.getAsJsonObject();
			if (num(player, "convocado") == 3 && num(player, "countdown_mejora") == 0) finish(player);
		}
	}

	/** Ends an improvement now (free once its time is over, else one coin per started 10 minutes). */
	private JsonObject finish(JsonObject player) {
		if (num(player, "convocado") != 3) return error("This player is not improving");
		JsonObject shortAnswer = spend(COINS, (num(player, "countdown_mejora") + 599) / 600);
		if (shortAnswer != null) return shortAnswer;
		add(player, "nivel", 1);
		player.addProperty("ataque", num(player, "nuevo_ataque"));
		player.addProperty("defensa", num(player, "nueva_defensa"));
		player.addProperty("ataque_nivel", num(player, "new_ataque_nivel"));
		player.addProperty("defensa_nivel", num(player, "new_defensa_nivel"));
		player.addProperty("rango", num(player, "nuevo_rango"));
		player.addProperty("pct_nivel", num(player, "pct_nivel_mejora"));
		player.addProperty("convocado", 0);
		player.addProperty("posicion_mejorando", 0);
		countdown(player, "countdown_mejora", 0);
		return withUser();
	}

	/** Records that the user watched a video to speed up this player's level. */
	private Object videoReward(Map<String, String> params) {
		if (player(param(params, "id_jugador")) == null) return error("No such player");
		JsonObject video = new JsonObject();
		video.addProperty("id_jugador", param(params, "id_jugador"));
		video.addProperty("level", param(params, "level"));
		world().getAsJsonArray("videos_mejora").add(video);
		return ok();
	}
}
