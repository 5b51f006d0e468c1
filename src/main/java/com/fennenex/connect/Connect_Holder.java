package com.fennenex.connect;

/** One request to the game server: endpoint, form-encoded parameters and what runs after. */
public class Connect_Holder {
	final String endpoint;
	final String postParams;
	final int mode;
	final Runnable onError;
	final Runnable onSuccess;

	/** The endpoint is relative to Config.gameURL; onError runs when the server can't be reached. */
	public Connect_Holder(String endpoint, String postParams, int mode, Runnable onError, Runnable onSuccess) {
		this.endpoint = endpoint;
		this.postParams = postParams;
		this.mode = mode;
		this.onError = onError;
		this.onSuccess = onSuccess;
	}
}
