package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the game server stand-in: employees for hire (world.empleados) and hiring one
 * (Employees/getData with tipo, Employees/hire). A hired employee replaces the user's one of the
 * same tipo (1 coach, 2 finance) in usuario.empleados.
 */
class EmployeesArea extends Area {

	EmployeesArea(GameServer server) {
		super(server);
		server.route("Employees/getData", params -> list(param(params, "tipo")));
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

	/**
	 * The employees of one tipo that the hire screen pages through: the user's one first, then
	 * those of a higher level, by level; "mejorable" marks the user's one (the screen stamps it).
	 */
	private JsonObject list(int tipo) {
		JsonObject hired = find(user().getAsJsonArray("empleados"), "tipo", tipo);
		List<JsonObject> pages = new ArrayList<>();
		for (JsonElement e : world().getAsJsonArray("empleados")) {
			JsonObject employee = e.getAsJsonObject().deepCopy();
			if (num(employee, "tipo") != tipo || (hired != null && num(employee, "nivel") <= num(hired, "nivel"))) continue;
			employee.addProperty("mejorable", 0);
			pages.add(employee);
		}
		pages.sort(Comparator.comparingLong(o -> num(o, "nivel")));
		if (hired != null) {
			hired = hired.deepCopy();
			hired.addProperty("mejorable", 1);
			pages.add(0, hired);
		}
		JsonArray list = new JsonArray();
		pages.forEach(list::add);
		JsonObject datos = new JsonObject();
		datos.add("empleados", list);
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
		// The user's employee can be improved while one of a higher level is for hire.
		boolean higher = false;
		for (JsonElement e : world().getAsJsonArray("empleados")) {
			JsonObject other = e.getAsJsonObject();
			higher |= num(other, "tipo") == num(employee, "tipo") && num(other, "nivel") > num(employee, "nivel");
		}
		copy.addProperty("mejorable", higher ? 1 : 0);
		hired.add(copy);
		JsonObject answer = list((int) num(employee, "tipo"));
		answer.getAsJsonObject("datos").add("usuario", user());
		return answer;
	}
}
