package com.fennenex.gameserver;

import java.util.Map;

/** Part of the game server stand-in: the help pages that Ayuda loads (ayuda.php?seccion=&idioma=&lic=), plain HTML. */
class HelpArea extends Area {

	HelpArea(GameServer server) {
		super(server);
		server.route("ayuda.php", this::page);
	}

	private Object page(Map<String, String> params) {
		String section = params.getOrDefault("seccion", "");
		String title;
		switch (section) {
			case "ayuda": title = "Help"; break;
			case "bases": title = "Rules"; break;
			case "politica": title = "Privacy policy"; break;
			case "aviso": title = "Legal notice"; break;
			default: title = "Unknown section";
		}
		return "<!DOCTYPE html><html lang=\"" + params.getOrDefault("idioma", "") + "\"><head><meta charset=\"utf-8\"><title>"
				+ title + "</title></head><body><h1>" + title + "</h1><p>Section: " + section + "</p><p>Language: "
				+ params.getOrDefault("idioma", "") + "</p><p>Licence: " + params.getOrDefault("lic", "") + "</p></body></html>";
	}
}
