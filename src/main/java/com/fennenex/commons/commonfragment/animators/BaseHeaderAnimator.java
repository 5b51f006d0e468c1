package com.fennenex.commons.commonfragment.animators;

import android.widget.TextView;

import com.fennenex.lib.core.Views;
import com.fennenex.tools.Functions;

/** The steps of filling a header, and the "+N" text that shows how much a value changed. */
public abstract class BaseHeaderAnimator {
	private static final long DIFF_DURATION = 1500;

	protected abstract void setColors(Views header);

	protected abstract void setTexts(Views header);

	protected abstract void attachListeners(Views header);

	protected abstract void loadImages(Views header);

	/** Shows the change ("+50", "-1") and fades it out; nothing when the value did not change. */
	protected void animateHeaderText(TextView tv, int diff) {
		if (diff == 0)
			return;
		tv.animate().cancel();
		tv.setText((diff > 0 ? "+" : "-") + Functions.formatNumber(Math.abs(diff)));
		tv.setAlpha(1f);
		tv.animate().alpha(0f).setDuration(DIFF_DURATION);
	}
}
