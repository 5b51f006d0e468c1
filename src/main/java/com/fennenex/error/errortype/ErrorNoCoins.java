/*
 * Builds a small popup through Dialogs and puts it over the current screen through
 * MiInterfaz.setLayer.
 */
package com.fennenex.error.errortype;

import com.fennenex.commons.Dialogs;
import com.fennenex.data.Lang;
import com.fennenex.interfaces.MiInterfaz;

import java.util.Collections;

/** Tells the user there are not enough coins. */
public class ErrorNoCoins {
	private final MiInterfaz miInterfaz;

	public ErrorNoCoins(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void process() {
		// The dialog gets a one-entry map with the localized text under Dialogs.STR_MESSAGE and
		// the POPUP_SMALL_COINS style.
		miInterfaz.setLayer(Dialogs.getInstance().createDialog(miInterfaz, Collections.singletonMap(Dialogs.STR_MESSAGE, Lang.get("error", "no_coins")), Dialogs.POPUP_SMALL_COINS));
	}
}
