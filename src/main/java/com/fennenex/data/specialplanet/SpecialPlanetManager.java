package com.fennenex.data.specialplanet;

import org.json.JSONObject;

/**
 * Holds the special planet that the login answer sends with the user (usuario.special_planet).
 */
public class SpecialPlanetManager {
	private static final SpecialPlanetManager instance = new SpecialPlanetManager();
	private JSONObject specialPlanet;

	public static SpecialPlanetManager getInstance() {
		return instance;
	}

	public void updateSpecialPlanet(JSONObject specialPlanet) {
		this.specialPlanet = specialPlanet;
	}
}
