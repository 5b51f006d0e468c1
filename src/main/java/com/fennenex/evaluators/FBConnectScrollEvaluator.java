package com.fennenex.evaluators;

import android.animation.TypeEvaluator;
import android.widget.ImageView;

/**
 * Evaluates an Integer scroll position between two values and scrolls the given image to it, so
 * a ValueAnimator pans a wide background across its view.
 */
public class FBConnectScrollEvaluator implements TypeEvaluator<Integer> {
	private final ImageView image;

	public FBConnectScrollEvaluator(ImageView image) {
		this.image = image;
	}

	@Override
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int x = (int) (startValue + (endValue - startValue) * fraction);
		image.scrollTo(x, 0);
		return x;
	}
}
