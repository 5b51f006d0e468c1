package com.fennenex.error;

import com.fennenex.commons.Dialogs;
import com.fennenex.core.R;
import com.fennenex.core.tutorial.base.TutorialBase;
import com.fennenex.data.Lang;
import com.fennenex.interfaces.MiInterfaz;

import org.json.JSONObject;

/** Tells the user about a server error: status != 0, with the text at "error"; 2 = game closed. */
public class ErrorManager {
	public static final int STATUS_GAME_CLOSED = 2;

	private final MiInterfaz miInterfaz;

	public ErrorManager(MiInterfaz miInterfaz) {
		this.miInterfaz = miInterfaz;
	}

	public static boolean isError(JSONObject response) {
		return response == null || response.optInt("status") != 0;
	}

	/** A tutorial on screen would lie over the message: it ends first, through its exception path. */
	public void process(JSONObject response) {
		Object tutorial = miInterfaz.getActivity().getFragmentManager().findFragmentById(R.id.activity_main_fl_tutorial);
		if (tutorial instanceof TutorialBase)
			((TutorialBase) tutorial).onTutorialException();
		if (response.optInt("status") == STATUS_GAME_CLOSED)
			Dialogs.getInstance().displayClosedGameDialog(miInterfaz.getActivity());
		else
			miInterfaz.showInfoDialog(response.optString("error", Lang.get("error", "error_servidor")));
	}

	public void processNoConnection() {
		miInterfaz.showInfoDialog(Lang.get("error", "sin_conexion"));
	}
}
