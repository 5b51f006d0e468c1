package com.fennenex.data.planets;

import android.util.SparseArray;

/** The planets by id (Config.planetsManager). */
public class PlanetsManager {
	private final SparseArray<Planet> planets = new SparseArray<>();

	public Planet getPlanet(int planetId) {
		return planets.get(planetId);
	}
}
