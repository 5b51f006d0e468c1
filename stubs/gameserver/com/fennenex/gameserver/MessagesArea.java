package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/** Part of the game server stand-in: the inbox (Messages/getMessages, read, delete, deleteAll). */
class MessagesArea extends Area {

	MessagesArea(GameServer server) {
		super(server);
		server.route("Messages/getMessages", params -> list());
		server.route("Messages/read", params -> {
			JsonObject message = find(messages(), "id", param(params, "id"));
			if (message == null) return error("No such message");
			message.addProperty("leido", 1);
			return list();
		});
		server.route("Messages/delete", params -> {
			JsonObject message = find(messages(), "id", param(params, "id"));
			if (message == null) return error("No such message");
			messages().remove(message);
			return list();
		});
		server.route("Messages/deleteAll", params -> {
			world().add("mensajes", new JsonArray());
			return list();
		});
	}

	private JsonArray messages() {
		return world().getAsJsonArray("mensajes");
	}

	private JsonObject list() {
		JsonObject datos = new JsonObject();
		datos.add("mensajes", messages());
		return ok(datos);
	}
}
