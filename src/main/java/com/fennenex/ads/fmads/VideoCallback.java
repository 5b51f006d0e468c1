package com.fennenex.ads.fmads;

import com.fennenex.ads.model.VideoLocation;
import com.fennenex.data.MetricData;

/**
 * Called back by the rewarded video ads.
 */
public interface VideoCallback {
	void onReward(VideoLocation location, String reward, MetricData metricData);

	void onVideoLoaded();

	void onError();
}
