package com.fennenex.core.dialogs;

import com.fennenex.core.dialogs.dialogbuilder.BasicBuilder;
import com.fennenex.interfaces.MiInterfaz;

/**
 * Hands out the builder of a dialog type; the dialog is shown as a layer of the given interface.
 */
public class DialogBuilderImpl {
	private final MiInterfaz miInterfaz;

	public DialogBuilderImpl(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public BasicBuilder getBuilder(DialogType type) {
		return new BasicBuilder(miInterfaz);
	}
}
