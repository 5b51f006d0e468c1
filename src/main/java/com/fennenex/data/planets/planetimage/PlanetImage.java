package com.fennenex.data.planets.planetimage;

/**
 * The drawable name of a planet's image.
 */
public class PlanetImage {
	private final String name;

	public PlanetImage(String name) {
		this.name = name;
	}

	public String get() {
		return name;
	}
}
