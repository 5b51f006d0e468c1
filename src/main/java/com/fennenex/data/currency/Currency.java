/*
 * Pairs a currency type with an integer amount; both are set in the constructor and are only read
 * afterwards.
 */
package com.fennenex.data.currency;

/**
 * An amount in a currency.
 */
public class Currency {
	private CurrencyType type;
	private int amount;

	public Currency(CurrencyType type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public CurrencyType getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}
}
