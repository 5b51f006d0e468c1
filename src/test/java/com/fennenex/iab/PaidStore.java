package com.fennenex.iab;

import android.app.Activity;
import android.util.Base64;

import com.fennenex.data.Config;
import com.fennenex.iab.store.BillingStore;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Tests only: a store where the user pays. It signs each purchase with a key of its own.
 */
public class PaidStore extends BillingStore {
	private static KeyPair keys;

	/** Makes the store's key the game's key; the shop must be opened after this. */
	public static void trustKey() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Config.config_google_public_publisher_key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** Makes the purchases of this manager paid. */
	public static void pay(IabManager iabManager) {
		iabManager.store = new PaidStore();
	}

	@Override
	public void purchase(Activity activity, final String sku, final OnPurchaseFinished listener) {
		mainHandler.post(() -> {
			try {
				String data = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + System.nanoTime()).toString();
				Signature signature = Signature.getInstance("SHA1withRSA");
				signature.initSign(keys.getPrivate());
				signature.update(data.getBytes("UTF-8"));
				listener.onPurchaseFinished(RESULT_OK, data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
