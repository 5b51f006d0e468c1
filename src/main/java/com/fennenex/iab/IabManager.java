package com.fennenex.iab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.error.ErrorManager;
import com.fennenex.iab.store.BillingStore;
import com.fennenex.tools.Functions;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The app's in-app billing: sells the shields and cash products through the store and answers
 * through the handler it is given, with "response" in the message data: RESPONSE_SETUP_FINISHED
 * once the store is reached, RESPONSE_PURCHASING when a purchase starts, then RESPONSE_OK (with
 * "sku" and the game server's answer as "receivedData") or RESPONSE_PAYMENT_FAILED. A purchase
 * counts only when the store's signature checks out with the game's public key and the game server
 * accepts it; then it is consumed, so the product can be bought again.
 */
public class IabManager {
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_PURCHASING = 1;
	public static final int RESPONSE_PAYMENT_FAILED = -3;
	public static final int RESPONSE_SETUP_FINISHED = 1001;

	private static final String LOG_TAG = IabManager.class.getSimpleName();

	private final Activity activity;
	private final Handler resultHandler;
	private final String base64PublicKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private boolean isEscudos;
	/** Package-private, so that a test may hand in a store that is paid. */
	BillingStore store = new BillingStore();

	public IabManager(Activity activity, Handler resultHandler, String base64PublicKey) {
		this.activity = activity;
		this.resultHandler = resultHandler;
		this.base64PublicKey = base64PublicKey;
	}

	public void setDebugLogging(boolean debugLogging) {
		this.debugLogging = debugLogging;
	}

	/**
	 * Whether the screen sells shields (true) or cash (false); only logged.
	 */
	public void setIsEscudos(boolean isEscudos) {
		this.isEscudos = isEscudos;
	}

	public void startSetup() {
		store.startConnection(new Runnable() {
			@Override
			public void run() {
				log("setup finished, escudos: " + isEscudos);
				sendResponse(RESPONSE_SETUP_FINISHED, null, null);
			}
		});
	}

	/**
	 * After delayMillis, hands the paid purchases that were not delivered yet (an earlier answer
	 * was lost) to the game server again. It never answers RESPONSE_SETUP_FINISHED.
	 */
	public void refreshInventory(int delayMillis) {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (String[] purchase : store.getPurchases())
					deliver(purchase[0], purchase[1]);
			}
		}, delayMillis);
	}

	/**
	 * Replies to replyTo with the store's details of the sku as "json" (empty when unknown).
	 */
	public void getPrecioSku(Handler replyTo, String sku) {
		String details = store.getSkuDetails(sku);
		Message msg = replyTo.obtainMessage();
		msg.getData().putString("json", details == null ? "" : details);
		replyTo.sendMessage(msg);
	}

	public void launchPurchaseFlow(final String sku, int requestCode) {
		log("purchase " + sku + " (request " + requestCode + ")");
		sendResponse(RESPONSE_PURCHASING, sku, null);
		store.purchase(activity, sku, new BillingStore.OnPurchaseFinished() {
			@Override
			public void onPurchaseFinished(int result, String purchaseData, String signature) {
				log("store result " + result + " for " + sku);
				if (result == BillingStore.RESULT_OK) deliver(purchaseData, signature);
				else sendResponse(RESPONSE_PAYMENT_FAILED, sku, null);
			}
		});
	}

	/**
	 * Checks the store's signature, then has the game server credit the purchase; consumes it once
	 * the server accepted it.
	 */
	private void deliver(String purchaseData, String signature) {
		final JSONObject purchase;
		try {
			purchase = new JSONObject(purchaseData);
		} catch (JSONException e) {
			sendResponse(RESPONSE_PAYMENT_FAILED, null, null);
			return;
		}
		final String sku = purchase.optString("productId");
		if (!verify(purchaseData, signature)) {
			log("bad signature for " + sku);
			sendResponse(RESPONSE_PAYMENT_FAILED, sku, null);
			return;
		}
		final ConnectToServerAsyncTaskMaster task = new ConnectToServerAsyncTaskMaster(true);
		Runnable rFailed = new Runnable() {
			@Override
			public void run() {
				sendResponse(RESPONSE_PAYMENT_FAILED, sku, null);
			}
		};
		Runnable rDone = new Runnable() {
			@Override
			public void run() {
				JSONObject answer = task.getReceivedData();
				if (answer == null || ErrorManager.isError(answer)) {
					sendResponse(RESPONSE_PAYMENT_FAILED, sku, null);
				} else {
					store.consume(purchase.optString("purchaseToken"));
					sendResponse(RESPONSE_OK, sku, answer.toString());
				}
			}
		};
		try {
			task.execute(new Connect_Holder("InAPPPurchases/validate", "product=" + URLEncoder.encode(sku, "UTF-8")
					+ "&purchase_data=" + URLEncoder.encode(purchaseData, "UTF-8")
					+ "&signature=" + URLEncoder.encode(signature, "UTF-8"), 2, rFailed, rDone));
		} catch (java.io.UnsupportedEncodingException e) {
			rFailed.run();
		}
	}

	/**
	 * True when signature is the store's SHA1withRSA signature of purchaseData under the game's
	 * public key.
	 */
	private boolean verify(String purchaseData, String signature) {
		if (base64PublicKey == null || signature == null) return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	private void sendResponse(int response, String sku, String receivedData) {
		Message msg = resultHandler.obtainMessage();
		Bundle data = msg.getData();
		data.putInt("response", response);
		if (sku != null) data.putString("sku", sku);
		if (receivedData != null) data.putString("receivedData", receivedData);
		resultHandler.sendMessage(msg);
	}

	private void log(String message) {
		if (debugLogging) Functions.myLog(LOG_TAG, message);
	}
}
