package com.fennenex.error.errortype;

import com.fennenex.data.Lang;
import com.fennenex.interfaces.MiInterfaz;

/** Tells the user there is not enough energy. */
public class ErrorNoEnergy {
	private final MiInterfaz miInterfaz;

	public ErrorNoEnergy(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void process() {
		miInterfaz.showInfoDialog(Lang.get("errores", "no_energia"));
	}
}
