package com.fennenex.error.errortype;

import com.fennenex.commons.Dialogs;
import com.fennenex.interfaces.MiInterfaz;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a message in the generic popup, with its OK button that closes it.
 */
public class ErrorOkWithMessage {
	private final MiInterfaz miInterfaz;

	public ErrorOkWithMessage(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void process(String message) {
		Map<String, String> strings = new HashMap<String, String>();
		strings.put(Dialogs.STR_MESSAGE, message);
		miInterfaz.setLayer(Dialogs.getInstance().createDialog(miInterfaz, strings));
	}
}
