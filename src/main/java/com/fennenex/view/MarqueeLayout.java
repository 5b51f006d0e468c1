package com.fennenex.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Scrolls its first child from the right edge out past the left edge, over and over; one pass
 * lasts the given duration.
 */
public class MarqueeLayout extends FrameLayout {
	private int duration = 10000;
	private ObjectAnimator animator;

	public MarqueeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(int millis) {
		duration = millis;
	}

	/** Starts once the layout has its size. */
	public void startAnimation() {
		post(new Runnable() {
			@Override
			public void run() {
				if (getChildCount() == 0) return;
				if (animator != null) animator.cancel();
				View child = getChildAt(0);
				animator = ObjectAnimator.ofFloat(child, "translationX", getWidth(), -child.getWidth());
				animator.setDuration(duration);
				animator.setInterpolator(new LinearInterpolator());
				animator.setRepeatCount(ValueAnimator.INFINITE);
				animator.start();
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) animator.cancel();
		super.onDetachedFromWindow();
	}
}
