/*
 * Builds a small popup through Dialogs and puts it over the current screen through
 * MiInterfaz.setLayer.
 */
package com.fennenex.error.errortype;

import com.fennenex.commons.Dialogs;
import com.fennenex.data.Lang;
import com.fennenex.interfaces.MiInterfaz;

import java.util.Collections;

/** Tells the user there is not enough cash. */
public class ErrorNoCash {
	private final MiInterfaz miInterfaz;

	public ErrorNoCash(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void process() {
		// The dialog gets a one-entry map with the localized text under Dialogs.STR_MESSAGE and
		// the POPUP_SMALL_CASH style.
		miInterfaz.setLayer(Dialogs.getInstance().createDialog(miInterfaz, Collections.singletonMap(Dialogs.STR_MESSAGE, Lang.get("error", "no_cash")), Dialogs.POPUP_SMALL_CASH));
	}
}
