package com.fennenex.data.planets.planetimage.decorators;

import com.fennenex.data.planets.planetimage.PlanetImage;

/**
 * The big size of a planet image. The app ships one drawable per planet for every size, so it
 * names the same drawable.
 */
public class BigDecorator {

    private final PlanetImage planetImage;

    public BigDecorator(PlanetImage planetImage) {
        this.planetImage = planetImage;
    }

    public String get() {
        return planetImage.get();
    }
}
