/*
 * Lists what screens and error handlers ask of the main activity on top of the BaseBehavior layer
 * host: fragment navigation, layer lookup and removal, info dialogs, the billing manager and
 * back-key handling. ErrorManager relies on getActivity and showInfoDialog, and the not-enough
 * popups rely on the inherited setLayer.
 */
package com.fennenex.interfaces;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.iab.IabManager;

/** What the screens ask of the main activity: navigation, layers, dialogs. */
public interface MiInterfaz extends BaseBehavior {
	void cambiarDeFragment(CommonFragment fragment);

	void cambiarDeFragment(CommonFragment fragment, boolean removeLayers);

	void finishFragment();

	View getLastLayer();

	View getLayerById(int layerId);

	void removeAllViews();

	Fragment getCurrentFragment();

	Fragment getFragmentByTag(String tag);

	Activity getActivity();

	void setTransition(boolean locked);

	void setIabManager(IabManager manager);

	IabManager getIabManager();

	void showInfoDialog(String message);

	void startTrainningPlayerFromOutside(int idJugador);

	void checkBackRunnable(boolean consumeBack, Runnable onBack);
}
