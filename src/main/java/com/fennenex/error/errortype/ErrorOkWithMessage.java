package com.fennenex.error.errortype;

import com.fennenex.interfaces.MiInterfaz;

/** Tells the user a message, with an OK button that closes it. */
public class ErrorOkWithMessage {
	private final MiInterfaz miInterfaz;

	public ErrorOkWithMessage(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void process(String message) {
		miInterfaz.showInfoDialog(message);
	}
}
