package com.fennenex.gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Part of the game server stand-in: the team sheet (Users/getData, own or a rival's) and releasing a player. */
class UsersArea extends Area {

	UsersArea(GameServer server) {
		super(server);
		server.route("Users/getData", this::getData);
		server.route("Users/shellPlayer", this::shellPlayer);
	}

	/** With id_usuario of another team, that rival (world.rivales); else the user. */
	private Object getData(Map<String, String> params) {
		int id = param(params, "id_usuario");
		JsonObject team = user();
		if (id > 0 && id != num(user(), "id")) {
			JsonElement rival = world().getAsJsonObject("rivales").get(String.valueOf(id));
			if (rival == null) return error("No such team");
			team = rival.getAsJsonObject();
		}
		JsonObject users = new JsonObject();
		users.add("usuario", team);
		JsonObject answer = ok();
		answer.add("Users", users);
		return answer;
	}

	/** Releases a free player; the user gets his release price (precio_salida) in cash. */
	private Object shellPlayer(Map<String, String> params) {
		JsonObject player = player(param(params, "id_jugador"));
		if (player == null) return error("No such player");
		if (num(player, "entrenando") == 1 || num(player, "convocado") >= 3) return error("This player is busy");
		roster().remove(player);
		add(user(), "presupuesto", num(player, "precio_salida"));
		return withUser();
	}
}
