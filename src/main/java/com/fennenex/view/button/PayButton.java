/*
 * Shows a price as its formatted amount, with a currency icon on the left.
 */
package com.fennenex.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fennenex.core.R;
import com.fennenex.data.currency.Currency;
import com.fennenex.data.currency.CurrencyType;
import com.fennenex.tools.Functions;

/**
 * Button showing a price: the amount beside the icon of its currency.
 */
public class PayButton extends TextView {
	public PayButton(Context context) {
		super(context);
	}

	public PayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the attribute constructor centres the text; the one-argument constructor does not.
		setGravity(Gravity.CENTER);
	}

	public void setCurrency(Currency price) {
		setText(Functions.formatNumber(price.getAmount()));
		// CASH shows the cash icon, and every other currency type falls back to the coins icon.
		setCompoundDrawablesWithIntrinsicBounds(price.getType() == CurrencyType.CASH ? R.drawable.ico_cash : R.drawable.ico_coins, 0, 0, 0);
	}
}
