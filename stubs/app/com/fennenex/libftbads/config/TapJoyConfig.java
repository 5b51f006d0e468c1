package com.fennenex.libftbads.config;

/** Stand-in for the ad library's TapJoy switches (stubs/, no TapJoy SDK here): all off. */
public class TapJoyConfig {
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
