package com.fennenex.core.starterpack.customviews.giftitems.model;

import java.io.Serializable;

/**
 * One prize as it is shown: its title (e.g. "5,000 cash").
 */
public class GiftItem implements Serializable {
	private final String title;

	public GiftItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
