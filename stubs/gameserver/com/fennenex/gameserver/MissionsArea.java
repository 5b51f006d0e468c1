package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: missions (misiones.php). op=asignar gives the user the next mission
 * of world.misiones_disponibles; op=recoger pays a completed mission (estado 3) and removes it. Both
 * answer the whole user at top-level "usuario", whose "misiones" is keyed by id_mision.
 */
class MissionsArea extends Area {

	MissionsArea(GameServer server) {
		super(server);
		server.route("misiones.php", this::misiones);
	}

	private Object misiones(Map<String, String> params) {
		String op = params.getOrDefault("op", "");
		JsonObject missions = user().getAsJsonObject("misiones");
		if (op.equals("asignar")) {
			JsonArray pool = world().getAsJsonArray("misiones_disponibles");
			if (missions.size() >= num(config(), "config_misiones_max_num")) return error("You have all the missions you can hold");
			if (pool.size() == 0) return error("No new missions now");
			JsonObject mission = pool.remove(0).getAsJsonObject();
			mission.addProperty("estado", 1);
			countdown(mission, "tiempo", num(mission, "duracion"));
			missions.add(String.valueOf(num(mission, "id_mision")), mission);
			return answer();
		}
		if (op.equals("recoger")) {
			String id = String.valueOf(param(params, "id_mision"));
			JsonElement mission = missions.get(id);
			if (mission == null) return error("No such mission");
			if (num(mission.getAsJsonObject(), "estado") != 3) return error("This mission is not completed");
			for (JsonElement prize : mission.getAsJsonObject().getAsJsonArray("recompensa")) give(prize.getAsJsonObject());
			missions.remove(id);
			return answer();
		}
		return error("Unknown missions operation: " + op);
	}

	private JsonObject answer() {
		JsonObject answer = ok();
		answer.add("usuario", user());
		return answer;
	}
}
