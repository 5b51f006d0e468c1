package com.fennenex.commons.commonfragment.animators;

import android.view.View;

import com.fennenex.busevents.header.OnHeaderAnimationData;

/** Fills the activity's header with the user's values and animates their changes. */
public interface HeaderAnimator {
	void animateHeader(View decorView, OnHeaderAnimationData animationData);

	void updateData(View decorView);
}
