package com.fennenex.busevents.improveplayer;

import android.os.Bundle;

/** Asks to show the "player improved" layer; the Bundle holds accion, message and id_jugador. */
public class UpdateImproveLayer {
	private final Bundle bundle;

	public UpdateImproveLayer(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
