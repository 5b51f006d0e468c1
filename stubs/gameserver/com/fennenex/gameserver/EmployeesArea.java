package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: employees for hire (world.empleados) and hiring one
 * (Employees/getData, Employees/hire). A hired employee replaces the user's one of the same tipo
 * (1 coach, 2 finance) in usuario.empleados.
 */
class EmployeesArea extends Area {

	EmployeesArea(GameServer server) {
		super(server);
		server.route("Employees/getData", params -> list());
		server.route("Employees/hire", this::hire);
	}

	/** A skill (habilidades) of the user's coach, 0 without a coach. */
	static long coachSkill(JsonObject user, String skill) {
		for (JsonElement e : user.getAsJsonArray("empleados")) {
			JsonObject employee = e.getAsJsonObject();
			if (num(employee, "tipo") == 1) return num(employee.getAsJsonObject("habilidades"), skill);
		}
		return 0;
	}

	private JsonObject list() {
		JsonArray forHire = world().getAsJsonArray("empleados");
		for (JsonElement e : forHire) {
			JsonObject employee = e.getAsJsonObject();
			employee.addProperty("contratado", find(user().getAsJsonArray("empleados"), "id_empleado", num(employee, "id_empleado")) != null ? 1 : 0);
		}
		JsonObject datos = new JsonObject();
		datos.add("empleados", forHire);
		return ok(datos);
	}

	private Object hire(Map<String, String> params) {
		JsonObject employee = find(world().getAsJsonArray("empleados"), "id_empleado", param(params, "id_empleado"));
		if (employee == null) return error("No such employee");
		JsonArray hired = user().getAsJsonArray("empleados");
		if (find(hired, "id_empleado", num(employee, "id_empleado")) != null) return error("Already hired");
		JsonObject cost = employee.getAsJsonObject("coste");
		JsonObject shortAnswer = spend((int) num(cost, "tipo"), num(cost, "cantidad"));
		if (shortAnswer != null) return shortAnswer;
		for (int i = hired.size() - 1; i >= 0; i--) {
			if (num(hired.get(i).getAsJsonObject(), "tipo") == num(employee, "tipo")) hired.remove(i);
		}
		JsonObject copy = employee.deepCopy();
		copy.remove("contratado");
		hired.add(copy);
		JsonObject answer = list();
		answer.getAsJsonObject("datos").add("usuario", user());
		return answer;
	}
}
