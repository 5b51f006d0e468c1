package com.fennenex.libftbads;

import android.view.View;

import com.fennenex.libftbads.config.MoPubConfig;

/**
 * Stand-in for the ad library's MoPub banner loader (stubs/, no MoPub SDK here): no ad unit is
 * configured and no banner is shown.
 */
public class MoPubAdsLoader {
    private final MoPubConfig config = new MoPubConfig();

    public MoPubConfig getConfig() {
        return config;
    }

    public void showBanner(View container, String adKey) {
    }
}
