package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: the shop (tienda.php). Items with "botellas" are bottles for the
 * user; the others are equipment that joins usuario.equipamientos and raises the team value.
 */
class ShopArea extends Area {

	private static final String[] LISTS = {"general", "equipamientos", "limited"};

	ShopArea(GameServer server) {
		super(server);
		server.route("tienda.php", this::tienda);
	}

	private Object tienda(Map<String, String> params) {
		String op = params.getOrDefault("op", "");
		if (op.equals("dame_datos")) return ok(catalogue());
		if (op.equals("comprar")) return buy(param(params, "id"), param(params, "tipo"));
		return error("Unknown shop operation: " + op);
	}

	private JsonObject shop() {
		return world().getAsJsonObject("tienda");
	}

	/** The three lists, each item locked by level and counting the units the user holds. */
	private JsonObject catalogue() {
		JsonObject datos = new JsonObject();
		for (String list : LISTS) {
			JsonArray items = shop().getAsJsonArray(list);
			for (JsonElement e : items) {
				JsonObject item = e.getAsJsonObject();
				item.addProperty("bloqueado", num(user(), "nivel") < num(item, "min_nivel") ? 1 : 0);
				item.addProperty("contador", owned(num(item, "id")));
			}
			datos.add(list, items);
		}
		return datos;
	}

	private int owned(long id) {
		int count = 0;
		for (JsonElement e : user().getAsJsonArray("equipamientos")) {
			if (num(e.getAsJsonObject(), "id_equipamiento") == id) count++;
		}
		return count;
	}

	/** tipo 1: the item is from the general list; else from equipment or limited. */
	private JsonObject buy(int id, int tipo) {
		JsonObject item = null;
		for (String list : tipo == 1 ? new String[]{"general"} : new String[]{"equipamientos", "limited"}) {
			if (item == null) item = find(shop().getAsJsonArray(list), "id", id);
		}
		if (item == null) return error("No such item");
		if (num(user(), "nivel") < num(item, "min_nivel")) return error("You need level " + num(item, "min_nivel"));
		boolean limited = num(item, "tipo_limited") > 0;
		JsonObject mensaje = new JsonObject();
		mensaje.addProperty("nombre", item.get("nombre").getAsString());
		mensaje.addProperty("imagen", item.get("imagen").getAsString());
		mensaje.addProperty("id_equipamiento", id);
		if (limited && (num(item, "stock") <= 0 || num(item, "fecha_limited_fin") > 0 && num(item, "fecha_limited") == 0)) {
			mensaje.addProperty("tipo", -1);
			mensaje.addProperty("nuevo", 0);
			mensaje.addProperty("titulo", "Sold out");
			mensaje.addProperty("descripcion", item.get("nombre").getAsString() + " is sold out.");
			mensaje.addProperty("antes", num(user(), "team_value"));
			mensaje.addProperty("antes_team_value", num(user(), "team_value"));
			mensaje.addProperty("despues", num(user(), "team_value"));
			return purchase(mensaje);
		}
		if (num(item, "tipo") == 0) return error("Buy coins or cash in the store");
		JsonObject shortAnswer = spend((int) num(item, "tipo"), num(item, "coste"));
		if (shortAnswer != null) return shortAnswer;
		if (limited) add(item, "stock", -1);

		mensaje.addProperty("titulo", "Purchase done");
		if (num(item, "botellas") > 0) {
			mensaje.addProperty("tipo", limited ? 3 : 1);
			mensaje.addProperty("nuevo", 0);
			mensaje.addProperty("antes", num(user(), "num_botellas"));
			add(user(), "num_botellas", num(item, "botellas"));
			mensaje.addProperty("despues", num(user(), "num_botellas"));
			mensaje.addProperty("descripcion", "You now have " + num(user(), "num_botellas") + " bottles.");
		} else {
			mensaje.addProperty("tipo", limited ? 4 : 2);
			mensaje.addProperty("nuevo", owned(id) == 0 ? 1 : 0);
			mensaje.addProperty("antes", num(user(), "team_value"));
			mensaje.addProperty("antes_team_value", num(user(), "team_value"));
			JsonObject equipment = new JsonObject();
			equipment.addProperty("id_equipamiento", id);
			for (String key : new String[]{"nombre", "imagen", "posicion", "team_value", "partidos_valido"}) {
				equipment.add(key, item.get(key));
			}
			user().getAsJsonArray("equipamientos").add(equipment);
			add(user(), "team_value", num(item, "team_value"));
			mensaje.addProperty("despues", num(user(), "team_value"));
			mensaje.addProperty("descripcion", "Team value +" + num(item, "team_value") + ".");
		}
		return purchase(mensaje);
	}

	private JsonObject purchase(JsonObject mensaje) {
		JsonObject datos = catalogue();
		datos.add("mensaje", mensaje);
		datos.add("usuario", user());
		return ok(datos);
	}
}
