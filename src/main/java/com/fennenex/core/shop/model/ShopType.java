package com.fennenex.core.shop.model;

/** What the shop is opened for. */
public enum ShopType {
	COINS, CASH, ENERGY
}
