package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fennenex.ads.model.AdLocation;

/** The banner ad container; with no ad to show (the ad services are stand-ins) it stays hidden. */
public class FMBanner extends FrameLayout {
	public FMBanner(Context context) {
		super(context);
	}

	public FMBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdLocation location) {
		setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
