/*
 * Shows the current user's team value as the message of a simple popup titled from the language
 * strings. The value is formatted by Functions.formatNumber and read when show is called, and the
 * popup goes to miInterfaz as a layer.
 */
package com.fennenex.core;

import android.content.Context;

import com.fennenex.commons.Dialogs;
import com.fennenex.data.Lang;
import com.fennenex.data.user.UserManager;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.tools.Functions;

import java.util.HashMap;
import java.util.Map;

/** The popup that the header's team value opens: the user's team value. */
public class TeamValue {
	public void show(MiInterfaz miInterfaz, Context context) {
		Map<String, String> strings = new HashMap<>();
		strings.put(Dialogs.STR_TITLE, Lang.get("comun", "team_value"));
		strings.put(Dialogs.STR_MESSAGE, Functions.formatNumber(UserManager.getInstance().getUser().getTeamValue()));
		miInterfaz.setLayer(Dialogs.getInstance().createDialog(miInterfaz, strings, Dialogs.POPUP_SIMPLE));
	}
}
