package com.fennenex.controllers.header;

import android.app.Activity;

import com.fennenex.FMApplication;
import com.fennenex.busevents.header.OnHeaderAnimationData;
import com.fennenex.commons.commonfragment.animators.HeaderAnimator;
import com.fennenex.commons.commonfragment.animators.SecondaryHeaderAnimator;
import com.fennenex.core.R;
import com.fennenex.di.modules.ActivityModule;

import de.greenrobot.event.EventBus;

/**
 * Shows the user's level and balances in the header of the running activity (through its
 * SecondaryHeaderAnimator, which Dagger builds with the activity), and animates their changes.
 */
public class HeaderController {
	private static HeaderController instance;

	private Activity activity;
	private HeaderAnimator animator;

	public static synchronized HeaderController getInstance() {
		if (instance == null) {
			instance = new HeaderController();
			EventBus.getDefault().register(instance);
		}
		return instance;
	}

	/** The running activity's header animator, or null when the activity has no header. */
	private HeaderAnimator getAnimator() {
		Activity a = FMApplication.getInstance().getCurrentActivity();
		if (a == null || a.findViewById(R.id.cabecera_cab02) == null)
			return null;
		if (a != activity) {
			activity = a;
			animator = FMApplication.getInstance().getObjectGraph().plus(new ActivityModule(a)).get(SecondaryHeaderAnimator.class);
		}
		return animator;
	}

	public void update() {
		HeaderAnimator header = getAnimator();
		if (header != null)
			header.updateData(activity.getWindow().getDecorView());
	}

	/** The user was reloaded: the header shows the new values and how much they changed. */
	public void onEvent(OnHeaderAnimationData data) {
		HeaderAnimator header = getAnimator();
		if (header == null)
			return;
		header.updateData(activity.getWindow().getDecorView());
		header.animateHeader(activity.getWindow().getDecorView(), data);
	}
}
