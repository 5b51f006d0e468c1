package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the game server stand-in: contract renewals. Renewable players are the user's players whose
 * contract days (dias_contrato) are below config_max_contract; the user spends his accumulated days
 * (usuario.dias_acumulados) on them.
 */
class RenewalsArea extends Area {

	private static final String[] POSITIONS = {"goalkeeper", "defense", "midfielder", "forward"};

	RenewalsArea(GameServer server) {
		super(server);
		server.route("Renewals/getRenewablePlayers", this::renewable);
		server.route("Renewals/addContractDays", this::addContractDays);
	}

	/** Players of the positions 1..4 whose flag is 1 (the app's filters that are on). */
	private Object renewable(Map<String, String> params) {
		JsonArray players = new JsonArray();
		for (JsonElement e : roster()) {
			JsonObject player = e.getAsJsonObject();
			long position = num(player, "posicion");
			boolean wanted = position >= 1 && position <= 4 && param(params, POSITIONS[(int) position - 1]) == 1;
			if (wanted && num(player, "dias_contrato") < num(config(), "config_max_contract")) players.add(player);
		}
		JsonObject datos = new JsonObject();
		datos.add("jugadores", players);
		datos.addProperty("dias_acumulados", num(user(), "dias_acumulados"));
		return ok(datos);
	}

	private Object addContractDays(Map<String, String> params) {
		JsonObject player = player(param(params, "id_jugador"));
		int days = param(params, "days");
		if (player == null) return error("No such player");
		if (days <= 0) return error("Choose the days to add");
		if (days > num(user(), "dias_acumulados")) return error("You don't have that many days");
		if (num(player, "dias_contrato") + days > num(config(), "config_max_contract")) return error("The contract can't be that long");
		add(user(), "dias_acumulados", -days);
		add(player, "dias_contrato", days);
		return withUser();
	}
}
