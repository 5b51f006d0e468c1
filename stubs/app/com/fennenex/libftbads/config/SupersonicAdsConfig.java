package com.fennenex.libftbads.config;

/** Stand-in for the ad library's Supersonic switches (stubs/, no Supersonic SDK here): all off. */
public class SupersonicAdsConfig {
    public boolean isEnabledVideos() {
        return false;
    }

    public boolean isEnabledOfferwall() {
        return false;
    }

    public boolean is_enabledPromoOfferwall() {
        return false;
    }
}
