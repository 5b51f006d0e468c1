package com.fennenex.iab.store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fennenex.data.Config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for the app store's billing service, which can't be had here. It sells the
 * products that the game server sends (Config.products_pagos) at their prices, and nobody pays:
 * every purchase answers that the user did not pay, so nothing is ever owned. Answers come on the
 * main thread, as the store's would.
 */
public class BillingStore {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;

	public interface OnPurchaseFinished {
		/** purchaseData and signature are null unless the result is RESULT_OK. */
		void onPurchaseFinished(int result, String purchaseData, String signature);
	}

	protected final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void startConnection(Runnable onReady) {
		mainHandler.post(onReady);
	}

	/**
	 * The store's details of a product as JSON ("productId", "price", "price_amount_micros",
	 * "title"), or null when the server sent no such product.
	 */
	public String getSkuDetails(String sku) {
		if (Config.products_pagos == null) return null;
		for (int i = 0; i < Config.products_pagos.length(); i++) {
			JSONObject product = Config.products_pagos.optJSONObject(i);
			if (product != null && sku.equals(product.optString("product"))) {
				String price = product.optString("precio");
				try {
					return new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
							.put("price_amount_micros", Math.round(Double.parseDouble(price.replaceAll("[^0-9.,]", "").replace(',', '.')) * 1000000))
							.put("title", product.optString("nombre")).toString();
				} catch (JSONException | NumberFormatException e) {
					return null;
				}
			}
		}
		return null;
	}

	public void purchase(Activity activity, final String sku, final OnPurchaseFinished listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(getSkuDetails(sku) == null ? RESULT_ITEM_UNAVAILABLE : RESULT_USER_CANCELED, null, null);
			}
		});
	}

	/**
	 * The paid purchases not consumed yet, each {purchaseData, signature}: none, as nobody pays.
	 */
	public List<String[]> getPurchases() {
		return new ArrayList<String[]>();
	}

	public void consume(String purchaseToken) {
	}
}
