/*
 * Declares turning one prize's JSON into a displayable GiftItem.
 */
package com.fennenex.core.starterpack.customviews.giftitems.model;

import org.json.JSONObject;

public interface GiftItemFactory {
	GiftItem getGiftItem(JSONObject json);
}
