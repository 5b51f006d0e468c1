package com.fennenex.ads;

/**
 * Keys of the ad units in the ads library configuration.
 */
public class AdsConfig {
	public static final String ID_BANNER_MOPUB = "id_banner_mopub";
}
