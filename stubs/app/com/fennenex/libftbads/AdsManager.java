package com.fennenex.libftbads;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad library's manager (stubs/, no ad network here): it has no ad provider, its
 * loaders report every ad as not available, and no ad configuration arrives, so there are no
 * percentages.
 */
public class AdsManager {
    public enum AdProvider { MoPub }

    /** The free-shields items, in the order the shop lists them. */
    private static final String[] ITEMS_ORDER = {"mail", "facebook", "ftb", "tapjoy", "adcolony", "supersonic"};

    private static final AdsManager instance = new AdsManager();

    private final TapJoyAdsLoader tapJoy = new TapJoyAdsLoader();
    private final SupersonicAdsLoader supersonic = new SupersonicAdsLoader();
    private final MoPubAdsLoader moPub = new MoPubAdsLoader();

    public static AdsManager getInstance() {
        return instance;
    }

    public boolean hasProvider(AdProvider provider) {
        return false;
    }

    /** Null: no ad configuration is loaded. Typed by the caller (the app's subclass of AbstractAdsPercents). */
    public <P extends AbstractAdsPercents> P getPercents() {
        return null;
    }

    public TapJoyAdsLoader getTapJoy() {
        return tapJoy;
    }

    public SupersonicAdsLoader getSupersonic() {
        return supersonic;
    }

    public MoPubAdsLoader getMoPub() {
        return moPub;
    }

    public List<JSONObject> getItemsOrder() {
        List<JSONObject> items = new ArrayList<>();
        try {
            for (String name : ITEMS_ORDER) items.add(new JSONObject().put("nombre", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return items;
    }
}
