package com.fennenex.libftbads;

import android.app.Activity;

import com.fennenex.libftbads.config.TapJoyConfig;

/**
 * Stand-in for the ad library's TapJoy loader (stubs/, no TapJoy SDK here): offerwall and videos
 * are disabled, no event ever loads, and there is nothing to show.
 */
public class TapJoyAdsLoader {
    public interface OnTapJoyEventLoaded {
        void onEventLoaded();

        void onEventNotLoaded();
    }

    private final TapJoyConfig config = new TapJoyConfig();

    public TapJoyConfig getConfig() {
        return config;
    }

    public void showOfferwall() {
    }

    public void showEvent() {
    }

    public void sendEvent(Activity activity, String token, OnTapJoyEventLoaded listener) {
        listener.onEventNotLoaded();
    }

    public void sendEvent(Activity activity, String token, String value, OnTapJoyEventLoaded listener) {
        listener.onEventNotLoaded();
    }
}
