package com.fennenex.core.dialogs.dialogbuilder;

import android.view.View;

import com.fennenex.commons.Dialogs;
import com.fennenex.core.R;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.LayoutIds;

import java.util.HashMap;
import java.util.Map;

/**
 * The basic dialog: title, message, OK and cancel, built as the generic popup of Dialogs. A null
 * label keeps the popup's default text and a null listener its default, which closes the popup.
 */
public class BasicBuilder {
	private final MiInterfaz miInterfaz;
	private final Map<String, String> strings = new HashMap<String, String>();
	private final Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();

	public BasicBuilder(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public void setTitle(String title) {
		strings.put(Dialogs.STR_TITLE, title);
	}

	public void setMessage(String message) {
		strings.put(Dialogs.STR_MESSAGE, message);
	}

	public void setOKButton(String label, View.OnClickListener listener) {
		if (label != null) strings.put(Dialogs.STR_BUTTON_YES, label);
		if (listener != null) ocls.put(Dialogs.OCL_BUTTON_YES, listener);
	}

	public void setCancelButton(String label, View.OnClickListener listener) {
		if (label != null) strings.put(Dialogs.STR_BUTTON_NO, label);
		if (listener != null) ocls.put(Dialogs.OCL_BUTTON_NO, listener);
	}

	public void show() {
		miInterfaz.setLayer(Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_GENERICO));
	}

	public void dismiss() {
		miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
	}
}
