package com.fennenex.gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/** Part of the game server stand-in: login (user, config, tutorials, promotion) and Home's newspaper. */
class LoginArea extends Area {

	LoginArea(GameServer server) {
		super(server);
		server.route("Users/login", this::login);
		server.route("Home/getData", this::home);
	}

	private Object login(Map<String, String> params) {
		String ticket = UUID.randomUUID().toString();
		world().addProperty("ticket", ticket);

		JsonObject datos = new JsonObject();
		datos.add("promociones", world().get("promociones"));
		JsonObject login = new JsonObject();
		login.addProperty("ticket", ticket);
		login.addProperty("isFirstLogin", num(world(), "primer_login"));
		login.add("datos", datos);
		world().addProperty("primer_login", 0);

		JsonObject users = new JsonObject();
		users.addProperty("ticket", ticket);
		users.add("tutorial", world().get("tutorial"));
		users.add("login", login);

		JsonObject answer = ok();
		answer.add("Users", users);
		answer.add("usuario", user());
		answer.add("config", config(ticket));
		return answer;
	}

	/** The config, with this login's ticket, the equipped club and each club's state for this user. */
	private JsonObject config(String ticket) {
		JsonObject config = config().deepCopy();
		config.addProperty("ticket", ticket);
		config.addProperty("id_franquicia", num(user(), "id_franquicia"));
		for (Entry<String, JsonElement> e : config.getAsJsonObject("config_todos_equipos").entrySet()) {
			JsonObject club = e.getValue().getAsJsonObject();
			long id = num(club, "id_franquicia");
			boolean owned = false;
			for (JsonElement f : user().getAsJsonArray("franquicias")) owned |= f.getAsLong() == id;
			if (id == num(user(), "id_franquicia")) club.addProperty("estado", 1);
			else if (owned) club.addProperty("estado", 2);
			else if (num(club, "estado") != 3) club.addProperty("estado", 0);
		}
		return config;
	}

	private Object home(Map<String, String> params) {
		JsonObject datos = new JsonObject();
		datos.add("periodico", world().get("periodico"));
		return ok(datos);
	}
}
