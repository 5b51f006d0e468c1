package com.fennenex.data.currency;

/**
 * Currency of a price: coins (code 1) or cash (code 2), the codes the server sends.
 */
public enum CurrencyType {
	COINS, CASH;

	public static CurrencyType getCurrencyType(int type) {
		return type == 2 ? CASH : COINS;
	}
}
