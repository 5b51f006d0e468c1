package com.fennenex.busevents.freeagents;

import android.os.Bundle;

/** Asks to show the free-agents notification's layer; the Bundle is the notification's (accion, message). */
public class UpdateFreeAgentsLayer {
	private final Bundle bundle;

	public UpdateFreeAgentsLayer(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
