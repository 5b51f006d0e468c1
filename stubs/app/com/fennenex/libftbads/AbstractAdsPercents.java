package com.fennenex.libftbads;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the ad library's percentages (stubs/, no ad network here). It keeps the share of
 * views, 0 to 100, in which each placement may show an ad; an ad shows only through a provider that
 * AdsManager has, and none is, so canShowAd is always false here.
 */
public abstract class AbstractAdsPercents {
    private final Map<String, Float> percents = new HashMap<>();
    private final Random random = new Random();
    private boolean userHasPaid;
    private boolean hideAdsToPayers;

    public void setUserHasPaid(boolean paid) {
        userHasPaid = paid;
    }

    public boolean getUserHasPaid() {
        return userHasPaid;
    }

    public void hideAdsToPayers(boolean hide) {
        hideAdsToPayers = hide;
    }

    public void addAdPercent(String placement, float percent) {
        percents.put(placement, percent);
    }

    public boolean canShowAd(AdsManager.AdProvider provider, String placement) {
        if (userHasPaid && hideAdsToPayers) return false;
        if (!AdsManager.getInstance().hasProvider(provider)) return false;
        Float percent = percents.get(placement);
        return percent != null && random.nextFloat() * 100 < percent;
    }
}
