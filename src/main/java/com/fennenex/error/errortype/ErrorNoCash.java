package com.fennenex.error.errortype;

import com.fennenex.data.Lang;
import com.fennenex.interfaces.MiInterfaz;

/** Tells the user there is not enough cash. */
public class ErrorNoCash {
	private final MiInterfaz miInterfaz;

	public ErrorNoCash(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void process() {
		miInterfaz.showInfoDialog(Lang.get("error", "no_cash"));
	}
}
