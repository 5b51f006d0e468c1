package com.fennenex.ads.model;

/**
 * Places where a rewarded video may be offered.
 */
public enum VideoLocation {
	IMPROVE_PLAYER
}
