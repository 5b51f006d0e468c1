package com.fennenex.core.starterpack.customviews.giftitems.model;

import com.fennenex.data.Lang;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

/** A prize {tipo: 1 coins, 2 cash, cantidad} becomes an item titled e.g. "40,000 Cash". */
public class GiftItemFactoryImpl implements GiftItemFactory {
	@Override
	public GiftItem getGiftItem(JSONObject json) {
		String currency = Lang.get("comun", json.optInt("tipo") == 1 ? "escudos" : "cash");
		return new GiftItem(Functions.formatearNumero(json.optInt("cantidad")) + " " + currency);
	}
}
