package com.fennenex.ads.model;

import com.fennenex.ads.model.network.videorewardssections.PlayerLevelUp;

/**
 * Holds the rewarded-video configuration. No video reward is configured (no ad is ever
 * available), so every section is null and the callers hide their video offers.
 */
public class AdsManagerSingleton {
	private static AdsManagerSingleton instance;
	private final VideoRewards videoRewards = new VideoRewards();

	public static synchronized AdsManagerSingleton getInstance() {
		if (instance == null)
			instance = new AdsManagerSingleton();
		return instance;
	}

	public VideoRewards getVideoRewards() {
		return videoRewards;
	}

	public static class VideoRewards {
		private final Sections sections = new Sections();

		public Sections getSections() {
			return sections;
		}
	}

	public static class Sections {
		private PlayerLevelUp playerLevelUp;

		public PlayerLevelUp getPlayerLevelUp() {
			return playerLevelUp;
		}
	}
}
