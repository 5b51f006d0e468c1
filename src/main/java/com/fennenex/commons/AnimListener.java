package com.fennenex.commons;

import android.animation.Animator;

/**
 * Animator listener with empty bodies, so that callers override only the callbacks they need.
 */
public class AnimListener implements Animator.AnimatorListener {
	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
