package com.fennenex.data.planets;

/** A planet (the league helper fills it in). */
public class Planet {
}
