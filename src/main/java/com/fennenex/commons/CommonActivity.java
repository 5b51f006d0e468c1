package com.fennenex.commons;

import android.app.Activity;

import com.fennenex.data.Lang;
import com.fennenex.iab.IabManager;
import com.fennenex.interfaces.BaseBehavior;

/**
 * The activity base: the billing manager and the Facebook actions. Facebook has no session here
 * (its SDK is a stand-in), so its actions tell the user so.
 */
public abstract class CommonActivity extends Activity implements BaseBehavior {
	private IabManager iabManager;

	public IabManager getIabManager() {
		return iabManager;
	}

	public void setIabManager(IabManager manager) {
		iabManager = manager;
	}

	public abstract void showInfoDialog(String message);

	/** Reads the user's Facebook data, then runs onOk; without a session runs onKo (when given). */
	public void obtenerDatosFacebook(Runnable onOk, Runnable onKo) {
		if (onKo != null)
			onKo.run();
		else
			showInfoDialog(Lang.get("error", "facebook"));
	}

	public void askFacebookFriendsForHelp(int type, int id) {
		showInfoDialog(Lang.get("error", "facebook"));
	}

	public void loadFacebookConnect(Runnable onConnected) {
		showInfoDialog(Lang.get("error", "facebook"));
	}

	public void publishStory(String message, String link) {
		showInfoDialog(Lang.get("error", "facebook"));
	}
}
