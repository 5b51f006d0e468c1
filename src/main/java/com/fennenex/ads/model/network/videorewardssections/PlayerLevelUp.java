package com.fennenex.ads.model.network.videorewardssections;

/**
 * Video reward of the improve-player preview: the fraction of the improve time that a video saves.
 */
public class PlayerLevelUp {
	private float saveTimePct;

	public float getSaveTimePct() {
		return saveTimePct;
	}
}
