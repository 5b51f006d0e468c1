/*
 * Builds a popup through Dialogs and puts it over the current screen through MiInterfaz.setLayer.
 */
package com.fennenex.error.errortype;

import com.fennenex.commons.Dialogs;
import com.fennenex.data.Lang;
import com.fennenex.interfaces.MiInterfaz;

import java.util.Collections;

/** Tells the user there is not enough energy. */
public class ErrorNoEnergy {
	private final MiInterfaz miInterfaz;

	public ErrorNoEnergy(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void process() {
		// The dialog gets a one-entry map with the localized text from Lang under
		// Dialogs.STR_MESSAGE and the POPUP_NO_ENERGY style.
		miInterfaz.setLayer(Dialogs.getInstance().createDialog(miInterfaz, Collections.singletonMap(Dialogs.STR_MESSAGE, Lang.get("errores", "no_energia")), Dialogs.POPUP_NO_ENERGY));
	}
}
