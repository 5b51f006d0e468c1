package com.fennenex.lib.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder of property animations. newAnimation adds an animation and makes it the current
 * one; the setters configure the current one in place. "scaleXY" and "translationXY" move both
 * axes. start() runs them all, showing each target when its animation starts.
 */
public class SimpleAnimation {
	private final List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
	private ObjectAnimator current;
	private Runnable generalListener;
	private int ended;

	public SimpleAnimation newAnimation(View target, String property, float from, float to) {
		if ("scaleXY".equals(property) || "translationXY".equals(property)) {
			String p = property.substring(0, property.length() - 2);
			current = ObjectAnimator.ofPropertyValuesHolder(target,
					PropertyValuesHolder.ofFloat(p + "X", from, to), PropertyValuesHolder.ofFloat(p + "Y", from, to));
		} else
			current = ObjectAnimator.ofFloat(target, property, from, to);
		current.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				target.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (++ended == animators.size() && generalListener != null)
					generalListener.run();
			}
		});
		animators.add(current);
		return this;
	}

	public SimpleAnimation setDuration(long millis) {
		current.setDuration(millis);
		return this;
	}

	public SimpleAnimation setStartDelay(long millis) {
		current.setStartDelay(millis);
		return this;
	}

	/** -1 repeats for ever. */
	public SimpleAnimation setRepeatCount(int count) {
		current.setRepeatCount(count);
		return this;
	}

	/** Animation.REVERSE and ValueAnimator.REVERSE have the same value. */
	public SimpleAnimation setRepeatMode(int mode) {
		current.setRepeatMode(mode);
		return this;
	}

	/** Visibility of the target until its animation starts. */
	public SimpleAnimation setVisibilityInitial(int visibility) {
		((View) current.getTarget()).setVisibility(visibility);
		return this;
	}

	/** Visibility of the target when its animation ends (or starts, with atStart). */
	public SimpleAnimation setVisibility(final int visibility, final boolean atStart) {
		final View v = (View) current.getTarget();
		current.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (atStart) v.setVisibility(visibility);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!atStart) v.setVisibility(visibility);
			}
		});
		return this;
	}

	/** Runs once every animation has ended (flag kept for the callers' form). */
	public SimpleAnimation addListenerGeneral(Runnable onEnd, boolean flag) {
		generalListener = onEnd;
		return this;
	}

	/** Runs when the current animation ends (flag kept for the callers' form). */
	public SimpleAnimation addListener(final Runnable onEnd, boolean flag) {
		current.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onEnd.run();
			}
		});
		return this;
	}

	public void start() {
		if (animators.isEmpty() && generalListener != null)
			generalListener.run();
		for (ObjectAnimator a : animators)
			a.start();
	}

	public void stop() {
		for (ObjectAnimator a : animators)
			a.cancel();
	}
}
