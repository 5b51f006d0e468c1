/*
 * Keeps one shared promotion object and the time it was last set; getPromo and getTipoPromo never
 * return null, giving an empty object and tipo 0 until setPromo is called or after reset.
 */
package com.fennenex.data;

import org.json.JSONObject;

/** The current promotion (login's Users.login.datos.promociones): tipo and its bundle. */
public class Promo {
	public static final int PROMO_MEGAPREMIO = 1;
	public static final int PROMO_LIGA = 2;

	private static Promo instance;

	private JSONObject promo;
	private long lastUpdate;

	public static synchronized Promo getInstance() {
		if (instance == null)
			instance = new Promo();
		return instance;
	}

	public void setPromo(JSONObject promo) {
		this.promo = promo;
		lastUpdate = System.currentTimeMillis();
	}

	public JSONObject getPromo() {
		return promo == null ? new JSONObject() : promo;
	}

	public int getTipoPromo() {
		return getPromo().optInt("tipo");
	}

	/**
	 * An empty object passed to setPromo still counts as no promotion, although getLastUpdate
	 * moves forward.
	 */
	public boolean isPromo() {
		return promo != null && promo.length() > 0;
	}

	/** When the promotion arrived, in epoch milliseconds. */
	public long getLastUpdate() {
		return lastUpdate;
	}

	public void reset() {
		promo = null;
		lastUpdate = 0;
	}
}
