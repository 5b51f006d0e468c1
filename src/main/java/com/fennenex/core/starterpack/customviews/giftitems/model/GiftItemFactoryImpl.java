package com.fennenex.core.starterpack.customviews.giftitems.model;

import org.json.JSONObject;

public class GiftItemFactoryImpl implements GiftItemFactory {
	@Override
	public GiftItem getGiftItem(JSONObject json) {
		return new GiftItem(json.optString("titulo"));
	}
}
