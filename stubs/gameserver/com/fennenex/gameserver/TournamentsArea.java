package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Part of the game server stand-in: the tournaments (Tournaments/getData) and their missions (torneos.php op=desbloquear_misiones). */
class TournamentsArea extends Area {

	TournamentsArea(GameServer server) {
		super(server);
		server.route("torneos.php", this::torneos);
		server.route("Tournaments/getData", params -> list());
	}

	/** datos.torneos: [{id, nombre}] from world.torneos (keyed by id). */
	private JsonObject list() {
		JsonArray torneos = new JsonArray();
		for (Map.Entry<String, JsonElement> e : world().getAsJsonObject("torneos").entrySet()) {
			JsonObject torneo = new JsonObject();
			torneo.addProperty("id", Integer.parseInt(e.getKey()));
			torneo.add("nombre", e.getValue().getAsJsonObject().get("nombre"));
			torneos.add(torneo);
		}
		JsonObject datos = new JsonObject();
		datos.add("torneos", torneos);
		return ok(datos);
	}

	/** Unlocks the missions of a tournament (world.torneos keyed by id_pack) and lists them. */
	private Object torneos(Map<String, String> params) {
		String op = params.getOrDefault("op", "");
		if (!op.equals("desbloquear_misiones")) return error("Unknown tournaments operation: " + op);
		JsonElement pack = world().getAsJsonObject("torneos").get(String.valueOf(param(params, "id_pack")));
		if (pack == null) return error("No such tournament");
		pack.getAsJsonObject().addProperty("desbloqueado", 1);
		JsonObject datos = new JsonObject();
		datos.add("misiones_torneos", pack.getAsJsonObject().get("misiones"));
		return ok(datos);
	}
}
