package com.fennenex.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Part of the game server stand-in: tutorials (Tutorial/setStep). Each step is recorded in
 * world.tutorial_pasos by sequence; step -1 marks the sequence done (it leaves world.tutorial, the
 * undone sequences that login sends).
 */
class TutorialArea extends Area {

	TutorialArea(GameServer server) {
		super(server);
		server.route("Tutorial/setStep", this::setStep);
	}

	private Object setStep(Map<String, String> params) {
		String sequence = params.getOrDefault("sequence", "");
		int step = param(params, "step");
		JsonArray undone = world().getAsJsonArray("tutorial");
		if (sequence.isEmpty() || !params.containsKey("step")) return error("A sequence and a step are needed");
		world().getAsJsonObject("tutorial_pasos").addProperty(sequence, step);
		if (step == -1) undone.remove(new JsonPrimitive(sequence));
		return withUser();
	}
}
