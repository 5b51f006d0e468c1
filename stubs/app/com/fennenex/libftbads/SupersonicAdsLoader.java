package com.fennenex.libftbads;

import com.fennenex.libftbads.config.SupersonicAdsConfig;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

/**
 * Stand-in for the ad library's Supersonic loader (stubs/, no Supersonic SDK here): offerwall and
 * videos are disabled, a rewarded video never loads, and there is nothing to show.
 */
public class SupersonicAdsLoader {
    private final SupersonicAdsConfig config = new SupersonicAdsConfig();

    public SupersonicAdsConfig getConfig() {
        return config;
    }

    public void showOfferwall() {
    }

    public void showRewardedVideo() {
    }

    public void loadRewardedVideo(OnRewardedVideoListener listener) {
        listener.onRVInitFail("No rewarded video available");
    }
}
