package com.fennenex.error.errortype;

import com.fennenex.data.Lang;
import com.fennenex.interfaces.MiInterfaz;

/** Tells the user there are not enough coins. */
public class ErrorNoCoins {
	private final MiInterfaz miInterfaz;

	public ErrorNoCoins(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void process() {
		miInterfaz.showInfoDialog(Lang.get("error", "no_coins"));
	}
}
