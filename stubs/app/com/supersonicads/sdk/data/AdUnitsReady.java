package com.supersonicads.sdk.data;

/**
 * Stand-in for the Supersonic Ads SDK's ad-units data (stubs/, not the real SDK): no ad unit is
 * ever ready here, so nothing creates one; it only types OnRewardedVideoListener.onRVInitSuccess.
 */
public class AdUnitsReady {
}
