package com.fennenex.libftbads.config;

/** Stand-in for the ad library's MoPub settings (stubs/, no MoPub SDK here): no ad unit has a key. */
public class MoPubConfig {
    public String getAdKey(String id) {
        return null;
    }
}
