package com.fennenex.commons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose height follows its width with the image's proportions. */
public class ResizableHeightImageView extends ImageView {
	public ResizableHeightImageView(Context context) {
		super(context);
	}

	public ResizableHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The image's own width in pixels (0 without an image). */
	public int getOriginalWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
