package com.fennenex.ads.fmads;

import com.fennenex.ads.model.VideoLocation;

/**
 * Stand-in for the rewarded videos of MainActivity (stubs/, no video network here): a video never
 * loads, so loadVideo reports the error to its callback, and no callback needs keeping.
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
