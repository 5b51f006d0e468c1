package com.fennenex.core.shop;

import android.os.Bundle;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.EscudosCash;
import com.fennenex.core.Tienda;
import com.fennenex.core.shop.model.ShopType;

/**
 * Opens the shop for one currency: coins (shields) and cash are the pages of EscudosCash; energy
 * opens the general shop, as the no-energy popup does.
 */
public class Shop {
	public static CommonFragment newInstance(ShopType type) {
		CommonFragment shop;
		Bundle bundle = new Bundle();
		if (type == ShopType.ENERGY) {
			shop = new Tienda();
			bundle.putInt("actual", Tienda.K_GENERAL);
		} else {
			shop = new EscudosCash();
			bundle.putBoolean("isEscudos", type == ShopType.COINS);
		}
		shop.setArguments(bundle);
		return shop;
	}
}
