package com.fennenex.gameserver;

import java.util.Map;

/** Part of the game server stand-in: the bank (Bank/depositAll moves all the cash to presupuesto_banco). */
class BankArea extends Area {

	BankArea(GameServer server) {
		super(server);
		server.route("Bank/depositAll", this::depositAll);
	}

	private Object depositAll(Map<String, String> params) {
		long cash = num(user(), "presupuesto");
		if (cash <= 0) return error("You have no cash to deposit");
		add(user(), "presupuesto_banco", cash);
		user().addProperty("presupuesto", 0);
		return withUser();
	}
}
