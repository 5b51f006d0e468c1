package com.fennenex.core.starterpack.customviews.giftitems.model;

/**
 * Stands for a prize that could not be read.
 */
public class NullGiftItem extends GiftItem {
	public NullGiftItem() {
		super("");
	}
}
