package com.fennenex.data.planets;

import android.util.SparseArray;

/** The planets by id (Config.planetsManager). */
public class PlanetsManager {
	private final SparseArray<Planet> planets = new SparseArray<>();

	/** Made on first use: a planet is known by its id alone. */
	public Planet getPlanet(int planetId) {
		if (planets.get(planetId) == null)
			planets.put(planetId, new Planet(planetId));
		return planets.get(planetId);
	}
}
