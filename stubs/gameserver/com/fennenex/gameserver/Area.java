package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Part of the game server stand-in: what every area's handler shares (the world, answers, balances). */
abstract class Area {

	static final int COINS = 1;
	static final int CASH = 2;

	final GameServer server;

	Area(GameServer server) {
		this.server = server;
	}

	JsonObject world() {
		return server.world();
	}

	JsonObject user() {
		return world().getAsJsonObject("usuario");
	}

	JsonObject config() {
		return world().getAsJsonObject("config");
	}

	JsonArray roster() {
		return user().getAsJsonArray("plantilla");
	}

	/** The user's player with this id (roster key, id and id_jugador are one number), or null. */
	JsonObject player(int id) {
		return find(roster(), "id", id);
	}

	static JsonObject find(JsonArray list, String key, long value) {
		for (JsonElement e : list) {
			if (num(e.getAsJsonObject(), key) == value) return e.getAsJsonObject();
		}
		return null;
	}

	static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 0);
		return answer;
	}

	static JsonObject ok(JsonObject datos) {
		JsonObject answer = ok();
		answer.add("datos", datos);
		return answer;
	}

	/** status 0 with the whole user at datos.usuario. */
	JsonObject withUser() {
		JsonObject datos = new JsonObject();
		datos.add("usuario", user());
		return ok(datos);
	}

	static JsonObject error(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 1);
		answer.addProperty("error", message);
		return answer;
	}

	static int param(Map<String, String> params, String key) {
		try {
			return Integer.parseInt(params.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static long num(JsonObject object, String key) {
		JsonElement e = object.get(key);
		if (e == null || !e.isJsonPrimitive()) return 0;
		try {
			return e.getAsLong();
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	static void add(JsonObject object, String key, long delta) {
		object.addProperty(key, num(object, key) + delta);
	}

	/** Sets a countdown (seconds left) and its end time. */
	static void countdown(JsonObject object, String key, long seconds) {
		object.addProperty(key, Math.max(0, seconds));
		object.addProperty(key + "_fin", GameServer.now() + Math.max(0, seconds));
	}

	static String balanceKey(int currency) {
		return currency == COINS ? "escudos" : "presupuesto";
	}

	/** The error answer when the user can't pay, or null after spending the amount. */
	JsonObject spend(int currency, long amount) {
		if (currency != COINS && currency != CASH) return error("This can't be bought here");
		if (num(user(), balanceKey(currency)) < amount) {
			return error(currency == COINS ? "Not enough coins" : "Not enough cash");
		}
		add(user(), balanceKey(currency), -amount);
		return null;
	}

	/** Gives a prize {tipo: 1 coins, 2 cash, 5 reputation, cantidad}. */
	void give(JsonObject prize) {
		int tipo = (int) num(prize, "tipo");
		long amount = num(prize, "cantidad");
		if (tipo == COINS || tipo == CASH) add(user(), balanceKey(tipo), amount);
		else if (tipo == 5) add(user(), "reputacion", amount);
	}
}
