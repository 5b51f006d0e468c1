package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

/**
 * Stand-in for the Supersonic Ads SDK's rewarded-video listener (stubs/, not the real SDK). The
 * stand-in loader (com.fennenex.libftbads.SupersonicAdsLoader) only ever calls onRVInitFail.
 */
public interface OnRewardedVideoListener {
    void onRVInitSuccess(AdUnitsReady adUnitsReady);

    void onRVInitFail(String error);

    void onRVNoMoreOffers();

    void onRVAdCredited(int credits);

    void onRVAdClosed();

    void onRVGeneric(String event, String data);
}
