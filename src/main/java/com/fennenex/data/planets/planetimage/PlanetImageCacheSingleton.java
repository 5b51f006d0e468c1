package com.fennenex.data.planets.planetimage;

import com.fennenex.core.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps planet image names to drawable ids, looked up once in R.drawable. An unknown name gives
 * the default planet.
 */
public class PlanetImageCacheSingleton {
	private static PlanetImageCacheSingleton instance;
	private final Map<String, Integer> cache = new HashMap<>();

	public static PlanetImageCacheSingleton getInstance() {
		if (instance == null) instance = new PlanetImageCacheSingleton();
		return instance;
	}

	public int get(String planetImageName) {
		Integer id = cache.get(planetImageName);
		if (id == null) {
			try {
				id = R.drawable.class.getField(planetImageName).getInt(null);
			} catch (Exception e) {
				id = R.drawable.planet_1;
			}
			cache.put(planetImageName, id);
		}
		return id;
	}
}
