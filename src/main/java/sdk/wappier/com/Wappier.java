package sdk.wappier.com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CurrencyValidator;
import unnamed.DatabaseLayer;
import unnamed.DeviceIdGenerator;
import unnamed.DeviceUtils;
import unnamed.FlushLayer;
import unnamed.FlushListener;
import unnamed.Logger;
import unnamed.SessionHandler;

public class Wappier implements FlushListener {

	// Default minimum time interval, above which the
	// tracked time spent will be written to the database
	public static final int MIN_TIME = 15 * 1000;

	private static Wappier instance = null;

	// Application's context
	public static Context sContext; //Context of the application

	// Unique device identifier used on the server
	public static String mUUID = null;

	public static String sPackageName = null;
	public static double sLongitude = 0.0;
	public static double sLatitude = 0.0;
	public static String sCarrier = null;
	public static String sAppVersion = null;
	public static String sCampaign = null;
	public static String sReferrer = null;
	public static String sLanguage = null;
	public static String sCountryCode = null;
	public static String sUserAgent = null;
	public static String sDeviceId = null;
	public static String sAndroidId = null;
	public static String sMACAddress = null;

	/**
	 * Measured with elapsedRealtime, the same clock onPause subtracts from.
	 */
	public static long sOnResumeTime = 0;
	
	// Time for resumed states (ms).
	public static long sTime;
	
	// Holds information that is needed to resend after
	// every app start and install ts
	public static SessionHandler sSessionHandler;
	
	// True: device is registered; False: device isn't registered
	public static boolean sDeviceRegistered = true;
	
	// Holds stored actions and events
	public static DatabaseLayer mDatabaseLayer;
	
	// Sends stored events
	public static FlushLayer mFlushLayer;
	
	protected Wappier() {
		// This class is a Singleton
	}

	/**
	 * Created on first call. All tracked state lives in static fields, which every caller shares.
	 */
	public static Wappier getInstance() {
		if (instance == null) {
			instance = new Wappier();
		}

		return instance;
	}

	/**
	 * If the key holds an int, getString yields null and the int is read instead. A missing key
	 * therefore gives "0", not null. An app with no meta-data bundle hits the caught
	 * NullPointerException and gets null.
	 */
	private String getMetaDataString(String key) {
		String value = null;
		try {
			ApplicationInfo ai = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			value = bundle.getString(key);
			if (value == null) {
				value = String.valueOf(bundle.getInt(key));
			}
		} catch (NameNotFoundException e) {
			Logger.error("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Logger.error("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return value;
	}

	/**
	 * Any failure reads as false, so debug logging stays off.
	 */
	private boolean getMetaDataBoolean(String key) {
		boolean value = false;
		try {
			ApplicationInfo ai = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// The application may declare no meta-data at all
			value = bundle != null && bundle.getBoolean(key);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Order matters. sContext must be set before the meta-data lookup. The session handler must
	 * exist before install time, referrer and uuid are read. sReferrer and both layers must be
	 * ready before trackFirstRun and trackOpen store events. A null context returns before any
	 * static state changes.
	 */
	private void initialize(Context context) {
		Logger.debug("Initialization timestamp: " + System.currentTimeMillis());

		if (context == null) {
			Logger.debug("Application context is null");
			return;
		} else {
			sContext = context;
		}

		// Turn on/off logger on debug
		Logger.setDebug(getMetaDataBoolean("wappier_debug"));

		sSessionHandler = new SessionHandler(sContext.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE));

		// Initializes time of the resumed session
		sOnResumeTime = SystemClock.elapsedRealtime();

		// Initialize time spent
		sTime = 0;

		// Set install ts
		setInstallationTime();

		// Check if device is successfully registered
		sDeviceRegistered = sSessionHandler.getBoolean("is device registered", true);

		sReferrer = sSessionHandler.getString("referrer");

		String storedUUID = sSessionHandler.getString("uuid");

		// The identifier is generated once and persisted, so later starts reuse the stored value.
		if (storedUUID == null) {
			DeviceIdGenerator deviceIdGenerator = new DeviceIdGenerator(context);
				mUUID = deviceIdGenerator.generate().toString();
				sSessionHandler.putString("uuid", mUUID);
		} else {
			mUUID = storedUUID;
		}

		sPackageName = context.getPackageName();
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			sLongitude = (loc == null) ? 0.0 : loc.getLongitude();
			sLatitude = (loc == null) ? 0.0 : loc.getLatitude();
		} catch (SecurityException e) {
			sLongitude = 0.0;
			sLatitude = 0.0;
		}

		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		sCarrier = telephonyManager.getNetworkOperatorName();

		sLanguage = Locale.getDefault().getLanguage();

		sCountryCode = Locale.getDefault().getCountry();

		sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		sMACAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

		sAppVersion = DeviceUtils.getAppVersion(context);

		// For example, a device on Android 14 gives "WappierSDK-1.3.3/Android/14".
		sUserAgent = String.format("WappierSDK-%s/Android/%s", "1.3.3", Build.VERSION.RELEASE);

		mDatabaseLayer = new DatabaseLayer();
		mDatabaseLayer.init(context);

		mFlushLayer = new FlushLayer();
		mFlushLayer.init(context);

		trackFirstRun();
		trackOpen();

		// Here we check if the Receiver was not called in the first 5 minutes
		boolean isReferrerSet = sSessionHandler.getBoolean("referrer_set", false);
		boolean isNoGplay = sSessionHandler.getBoolean("no_gplay", false);

		// Once 300000 ms (5 minutes) have passed since install_ts with no referrer recorded,
		// "no_gplay" is set and this check stops running. setInstallationTime has already run
		// above, so install_ts is never 0 here.
		if (!isReferrerSet && !isNoGplay) {
			long installTS = sSessionHandler.getLong("install_ts");
			long now = new Date().getTime();
			long passed = now - installTS;
			if (passed > 300000L) {
				Logger.info("Receiver not run for 300000ms. Classifying traffic as thirdPartyStore...");

				sSessionHandler.putBoolean("no_gplay", true);
			}
		}
	}

	/**
	 * Starting session.
	 * 
	 * @param context Application context.
	 */
	public void startSession(Context context) {
		Logger.info("Environment: https://events.example/sdk/events -- Version: 1.3.3");
		Logger.info("Starting session...");
		initialize(context);
	}

	/**
	 * Flushing stored events.
	 */
	public void flush(){
		Logger.debug("******* Flush events *******");
		if(sContext == null){
			Logger.debug("Context is null");
			return;
		}
		// An unregistered device skips the network check and always attempts the flush. A
		// registered one returns when offline.
		if(!sDeviceRegistered){
			Logger.debug("Device is not registered");
		} else {
			if (!DeviceUtils.isNetworkAvailable(sContext)) {
				return;
			}
		}
		mFlushLayer.flush(this);
	}

	/**
	 * Tracking purchase event. (with receipt validation)
	 * 
	 * @param price Price of the purchase.
	 * @param currencyCode Currency code of the purchase.
	 * @param orderId Google Play Order Id of the transaction.
	 */
	public void trackPurchase(double price, String currencyCode, String orderId) {
		trackPurchase(price, currencyCode, orderId, null, null, null);
	}

	/**
	 * Tracking purchase event. (with receipt validation)
	 * 
	 * @param price Price of the purchase.
	 * @param currencyCode Currency code of the purchase.
	 * @param orderId Google Play Order Id of the transaction.
	 * @param payLoad A String that user can set.
	 */
	public void trackPurchase(double price, String currencyCode, String orderId, String payLoad) {
		trackPurchase(price, currencyCode, orderId, null, null, payLoad);
	}

	/**
	 * Tracking purchase event. (with receipt validation)
	 * 
	 * @param price Price of the purchase.
	 * @param currencyCode Currency code of the purchase.
	 * @param orderId Google Play Order Id of the transaction.
	 * @param productId Product Id of the purchased item/subscription
	 * @param purchaseToken The purchase token of the inapp item/subscription
	 * @param payLoad A String that user can set.
	 */
	public void trackPurchase(double price, String currencyCode, String orderId, String productId, String purchaseToken, String payLoad) {
		synchronized (this) {
			Logger.debug("******* Tracking PURCHASE *******");

			JSONObject extras = new JSONObject();
			try {
				extras.put("productId", productId);
				extras.put("purchaseToken", purchaseToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(sContext == null){
				Logger.debug("Context is null");
				return;
			}

			// Only a zero price or an empty currency code or order id stops the purchase. The
			// productId and purchaseToken messages are logged only on this path and never block
			// storing on their own.
			if (price == 0 || TextUtils.isEmpty(currencyCode) || TextUtils.isEmpty(orderId)) {
				if (price <= 0) {
					Logger.debug("Revenue should be a positive int value.");
				}
				if (TextUtils.isEmpty(currencyCode)) {
					Logger.debug("Currency code is empty.");
				}
				if (TextUtils.isEmpty(orderId)) {
					Logger.debug("Google order id is empty.");
				}
				if (TextUtils.isEmpty(productId)) {
					Logger.debug("Verification will not be performed because the ProductId(SKU id) is empty. Please set the ProductId(SKU id) if you want to proceed with the verification(optional)");
				}
				if (TextUtils.isEmpty(purchaseToken)) {
					Logger.debug("Verification will not be performed because the PurchaseToken is empty. Please set the purchaseToken if you want to proceed with the verification(optional)");
				}
				return;
			} else {
				if (!CurrencyValidator.isValid(currencyCode)) {
					Logger.debug("Currency code is not valid.");
					return;
				}
			}
			// While unregistered, the purchase is stored only if timeElapsed allows it.
			if(!sDeviceRegistered){
				Logger.debug("Device is not registered");
				if(timeElapsed("PURCHASE"))
					mDatabaseLayer.storePurchase(price, currencyCode, orderId, extras, payLoad, sReferrer);
			} else
				mDatabaseLayer.storePurchase(price, currencyCode, orderId, extras, payLoad, sReferrer);

		}
	}

	/**
	 * Tracking open event.
	 */
	public void trackOpen() {
		synchronized (this) {
			Logger.debug("******* Tracking OPEN *******");

			if(sContext == null){
				Logger.debug("Context is null");
				return;
			}
			if(!sDeviceRegistered){
				Logger.debug("Device is not registered");
				if(timeElapsed("OPEN"))
					mDatabaseLayer.storeOpen(sReferrer);
			} else
				mDatabaseLayer.storeOpen(sReferrer);
		}
	}

	/**
	 * Tracking time spent.
	 * 
	 * @param timeSpent Time spent.
	 */
	public void trackTime(long timeSpent) {
		synchronized (this) {
			Logger.debug("******* Tracking TIME_SPENT *******");

			if(sContext == null){
				Logger.debug("Context is null");
				return;
			}
			if(!sDeviceRegistered){
				Logger.debug("Device is not registered");
				// timeElapsed returns false for TIME_SPENT, so this branch never stores time.
				if(timeElapsed("TIME_SPENT")) {
					Logger.debug("Tracking time");
					Logger.debug("Tracked time: " + timeSpent);
					mDatabaseLayer.storeTime(String.valueOf(timeSpent), sReferrer);
				}
			} else {
				Logger.debug("Tracked time: " + timeSpent);
				mDatabaseLayer.storeTime(String.valueOf(timeSpent), sReferrer);
			}
		}
	}

	/**
	 * Tracking in-app actions.
	 * 
	 * @param action Action.
	 */
	public void trackAction(String action) {
		synchronized (this) {
			Logger.debug("******* Tracking INAPP_ACTION *******");

			if(sContext == null){
				Logger.debug("Context is null");
				return;
			}
			if(!sDeviceRegistered){
				Logger.debug("Device is not registered");
				// timeElapsed returns false for INAPP_ACTION, so actions are never stored while
				// unregistered.
				if(timeElapsed("INAPP_ACTION")) {
					if (TextUtils.isEmpty(action)) {
						Logger.debug("Action is empty");
						return;
					}
					mDatabaseLayer.storeAction(action, sReferrer);
				}
			} else {
				if (TextUtils.isEmpty(action)) {
					Logger.debug("Action is empty");
					return;
				}
				mDatabaseLayer.storeAction(action, sReferrer);
			}
		}
	}

	/**
	 * Tracking first run. (once per install)
	 */
	public synchronized void trackFirstRun() {
		// Requires startSession to have run, since sSessionHandler and mDatabaseLayer are used
		// without a null check. The flag defaults to true on fresh preferences. It is cleared
		// before storing, so a second call never stores another FIRST_RUN.
		if (sSessionHandler.getBoolean("is first launched", true)) {
			Logger.debug("******* Tracking FIRST_RUN *******");

			String downloadTimeStamp = sSessionHandler.getString("downloaded timestamp");
			String installTimestamp = String.valueOf(System.currentTimeMillis());

			Logger.debug("Download TimeStamp: " + downloadTimeStamp);
			Logger.debug("First run Timestamp: " + installTimestamp);

			sSessionHandler.putBoolean("is first launched", false);

			mDatabaseLayer.storeFirstRun(downloadTimeStamp, installTimestamp, sReferrer);
		} else
			Logger.debug("FIRST_RUN already tracked. No FIRST_RUN is stored.");
	}

	@Override
	public void onCompletedFlush() {
		Logger.debug("******* Flushed events *******");
	}

	/**
	 * Stores the installation timestamp if none has been stored yet.
	 */
	public void setInstallationTime() {
		// A stored value of 0 counts as not set, so the first recorded time is kept across
		// launches.
		long installationTime = sSessionHandler.getLong("install_ts");
		// If it is the first launch
		if (installationTime == 0) {
			sSessionHandler.putLong("install_ts", new Date().getTime());
		}
	}

	public void onResume() {
		sOnResumeTime = SystemClock.elapsedRealtime();
		Logger.debug("onResume: " + sOnResumeTime);
	}

	/**
	 * Time adds up across short visits and is written only once the total exceeds MIN_TIME. For
	 * example, visits of 10 s and 8 s store 18000 ms on the second pause and reset the total.
	 * Shorter totals carry over. elapsedRealtime keeps wall-clock changes out of the total. flush
	 * runs on every pause either way.
	 */
	public void onPause() {
		long onPauseTime = SystemClock.elapsedRealtime();

		// Tracked time
		sTime += onPauseTime - sOnResumeTime;
		// If tracked time exceeds MIN_TIME
		if (sTime > MIN_TIME) {
			trackTime(sTime);
			sTime = 0;
		} else {
			Logger.debug("Tracked time: " + sTime);
			Logger.debug("Tracked time is less than 15 seconds so isn't written to database");
		}
		flush();
	}

	// Public setters
	public void setCampaign(String campaign) {
        Logger.debug("Setting campaign to " + campaign);
		sCampaign = campaign;
	}

	/**
	 * Gates storing while the device is unregistered. Unless "store_not_reged" is true (its
	 * default), nothing is stored until the resend period has passed since "sent timestamp". For
	 * example, with a 600000 ms period and a send 200000 ms ago, it logs 400 sec and returns
	 * false. After that gate, only FIRST_RUN and PURCHASE always pass, OPEN defers to the session
	 * handler, and INAPP_ACTION, TIME_SPENT and unknown types never pass.
	 */
	public boolean timeElapsed(String type) {
		long resendAfter = sSessionHandler.getLong("resend after period");
		boolean isReged = sSessionHandler.getBoolean("store_not_reged", true);
		Logger.debug("Resend after period: " + resendAfter / 1000 + " sec");
		long sentTimestamp = sSessionHandler.getLong("sent timestamp");
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - sentTimestamp;
		if (!isReged && diff < resendAfter) {
			Logger.debug("Event won't be saved. SDK will save events after " + (resendAfter - diff) / 1000 + " sec.");
			return false;
		}

		switch (type) {
			case "FIRST_RUN":
				return true;
			case "PURCHASE":
				return true;
			case "OPEN":
				if (sSessionHandler.isOpenAllowed())
					return true;
				else
					return false;
			case "INAPP_ACTION":
				return false;
			case "TIME_SPENT":
				return false;
		}
		return false;
	}
}
