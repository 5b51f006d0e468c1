/*
 * Draws a circular progress ring: a full dark-grey circle, then a white arc over it for the
 * progress. setProgress stores the raw value and repaints; clamping happens only when drawing.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress arc of a training or improve slot: a grey ring filled clockwise from the top by the
 * progress percentage (0..100).
 */
public class TrainingArcEntrenamientoView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public TrainingArcEntrenamientoView(Context context) {
		super(context);
	}

	public TrainingArcEntrenamientoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int percent) {
		progress = percent;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The oval is inset by the stroke width so that the thick line stays inside the view.
		float stroke = Math.min(getWidth(), getHeight()) * 0.08f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		// The sweep starts at -90 degrees, the top, and runs 3.6 degrees per percent clamped to
		// 0..100, so 25 gives 90 degrees.
		canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, -90,
				3.6f * Math.max(0, Math.min(100, progress)), false, paint);
	}
}
