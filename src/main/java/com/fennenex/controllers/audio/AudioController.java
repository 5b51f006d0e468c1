package com.fennenex.controllers.audio;

import android.media.AudioManager;
import android.media.ToneGenerator;

import javax.inject.Inject;

/**
 * Sound effects of the screens: the stamp of a hired employee is a short tone.
 */
public class AudioController {
	private ToneGenerator tone;

	@Inject
	public AudioController() {
	}

	public void playStampSound() {
		if (tone == null)
			tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		tone.startTone(ToneGenerator.TONE_PROP_ACK, 150);
	}

	public void releaseSounds() {
		if (tone != null) {
			tone.release();
			tone = null;
		}
	}
}
