package com.fennenex.core.sprints.sprintsprizes.model;

import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The prizes of one sprint category, read by Gson from {"categoria": "A+", "items": [gift...]}.
 */
public class Category {
	private String categoria;
	private List<GiftItem> items = new ArrayList<>();

	public CategoryType getCategoryType() {
		return CategoryType.getCategoryType(categoria);
	}

	public String getName() {
		return categoria;
	}

	public List<GiftItem> getGiftItems() {
		return items;
	}
}
