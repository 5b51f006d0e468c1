package com.fennenex.data.planets;

import com.fennenex.data.planets.planetimage.PlanetImage;

/**
 * A planet (the user's and each footballer's league world); its image is the drawable "planet_<id>".
 */
public class Planet {
	private final int id;

	public Planet(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public PlanetImage getPlanetImage() {
		return new PlanetImage("planet_" + id);
	}
}
