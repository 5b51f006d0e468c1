package com.fennenex.commons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that darkens while it is pressed (or while the button that holds it is), so an image used
 * as a button shows the touch.
 */
public class ImageViewPulsado extends ImageView {

	public ImageViewPulsado(Context context) {
		super(context);
	}

	public ImageViewPulsado(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed())
			setColorFilter(Color.argb(96, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		else
			clearColorFilter();
	}
}
