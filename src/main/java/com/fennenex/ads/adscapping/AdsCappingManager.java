package com.fennenex.ads.adscapping;

import com.fennenex.ads.model.VideoLocation;

/**
 * Decides whether a rewarded video may be offered at a location. No capping is configured, so
 * every location may offer one when its video reward exists.
 */
public class AdsCappingManager {
	private static AdsCappingManager instance;

	public static synchronized AdsCappingManager getInstance() {
		if (instance == null)
			instance = new AdsCappingManager();
		return instance;
	}

	public boolean hasToShowVideo(VideoLocation location) {
		return true;
	}
}
