package com.fennenex.controllers.header;

import android.app.Activity;
import android.widget.TextView;

import com.fennenex.FMApplication;
import com.fennenex.core.R;
import com.fennenex.data.user.User;
import com.fennenex.data.user.UserManager;
import com.fennenex.tools.Functions;

/** Shows the user's level and balances in the header of the running activity. */
public class HeaderController {
	private static HeaderController instance;

	public static synchronized HeaderController getInstance() {
		if (instance == null)
			instance = new HeaderController();
		return instance;
	}

	public void update() {
		Activity a = FMApplication.getInstance().getCurrentActivity();
		if (a == null || a.findViewById(R.id.cabecera_cab02) == null)
			return;
		User u = UserManager.getInstance().getUser();
		set(a, R.id.cabecera_02_tv_level, String.valueOf(u.getLevel()));
		set(a, R.id.cabecera_02_tv_team_value, Functions.formatNumber(u.getTeamValue()));
		set(a, R.id.cabecera_02_tv_energy, u.getEnergy() + "/" + u.getMaxEnergy());
		set(a, R.id.cabecera_02_tv_cash, Functions.formatNumber(u.getCash()));
		set(a, R.id.cabecera_02_tv_coins, Functions.formatNumber(u.getCoins()));
		set(a, R.id.cabecera_02_tv_roster, u.getRoster().getFootballersCount() + "/" + u.getRoster().getMaxNumberOfFootballersInRoster());
		a.findViewById(R.id.cabecera_cab02).setBackgroundColor(Functions.getPersonalizedColor(a));
	}

	private void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
