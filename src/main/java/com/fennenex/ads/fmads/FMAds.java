package com.fennenex.ads.fmads;

import com.fennenex.ads.model.VideoLocation;

/**
 * The rewarded videos of MainActivity. No video network is linked (ads are stand-ins), so a video
 * never loads: loadVideo reports the error to its callback, and no callback needs keeping.
 */
public class FMAds {
	public void attachVideoCallback(VideoCallback callback) {
	}

	public void detachVideoCallback(VideoCallback callback) {
	}

	public void loadVideo(VideoLocation location, VideoCallback callback) {
		callback.onError();
	}
}
