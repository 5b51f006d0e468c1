package com.fennenex.busevents.fans;

import android.os.Bundle;

/** Asks to show the fans notification's layer; the Bundle is the notification's (accion, message). */
public class UpdateFansLayer {
	private final Bundle bundle;

	public UpdateFansLayer(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
