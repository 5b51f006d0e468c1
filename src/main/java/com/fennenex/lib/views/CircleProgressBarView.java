/*
 * Draws a circular progress ring: a full oval in the background colour, then a clockwise arc from
 * the top whose sweep is progress as a share of max. The constructor reads thickness, progress,
 * colour and bounds from XML attributes and builds the two stroke paints. onMeasure makes the view
 * square and sizes the shared drawing rectangle that onDraw uses. Setters update fields and
 * paints, then invalidate. setProgressWithAnimation animates the progress property through its
 * setter.
 */
package com.fennenex.lib.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.fennenex.lib.R;

public class CircleProgressBarView extends View{
	private float strokeWidth = 4.0f;
	private float progress = 0f;
	private int min = 0;
	private int max = 100;
	/**
	 * In Canvas angles 0 is three o'clock and positive sweeps go clockwise, so -90 starts the arc
	 * at twelve o'clock.
	 */
	private int startAngle = -90;
	private int color = Color.DKGRAY;
	/**
	 * Colour 0 is fully transparent, so the background ring is invisible until setBackColor is
	 * called.
	 */
	private int back_color = 0;
	/**
	 * Filled in onMeasure; onDraw reads it, so drawing relies on a prior measure pass.
	 */
	private RectF rectF;
	private Paint backgroundPaint;
	private Paint foregroundPaint;

	
	public float getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * requestLayout is needed because onMeasure derives the rectangle's inset from the stroke
	 * width.
	 */
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		backgroundPaint.setStrokeWidth(strokeWidth);
		foregroundPaint.setStrokeWidth(strokeWidth);
		
		invalidate();
		requestLayout();
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Only invalidates; the arc length is derived from this value at draw time.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
		invalidate();	
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		foregroundPaint.setColor(color);
		invalidate();
		requestLayout();
	}
	
	public int getBackColor() {
		return back_color;
	}

	public void setBackColor(int back_color) {
		
		this.back_color = back_color;
		backgroundPaint.setColor(this.back_color);
		
		invalidate();
		requestLayout();
	}

	public CircleProgressBarView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		rectF = new RectF();
		
		// Attributes missing from XML keep the field defaults, and recycle in finally releases the
		// TypedArray even if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBarView, 0, 0);
		try{
			// getDimension converts the attribute's unit, such as dp, into pixels.
			strokeWidth = a.getDimension(R.styleable.CircleProgressBarView_progressBarThickness, strokeWidth);
			progress = a.getFloat(R.styleable.CircleProgressBarView_progress, progress);
			color = a.getInt(R.styleable.CircleProgressBarView_progressbarColor, color);
			min = a.getInt(R.styleable.CircleProgressBarView_min, min);
			max = a.getInt(R.styleable.CircleProgressBarView_max, max);	
		}finally{
			a.recycle();
		}
	
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(back_color);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
	
		foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		foregroundPaint.setColor(color);
		foregroundPaint.setStyle(Paint.Style.STROKE);
		foregroundPaint.setStrokeWidth(strokeWidth);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawOval(rectF, backgroundPaint);
		// Example: progress 25 with max 100 gives 90 degrees, a quarter ring. Float division means
		// a max of 0 yields infinity or NaN rather than an exception.
		float angle = 360 * progress / max;
		// useCenter false draws only the stroked arc, not a wedge to the centre.
		canvas.drawArc(rectF, startAngle, angle, false, foregroundPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The smaller side wins, so the ring fits in a square.
		width = Math.min(width, height);
		setMeasuredDimension(width, width);

		// A stroke is centred on the path, so insetting by half its width keeps it inside the
		// view. Example: width 200 and stroke 4 give 2 to 198.
		rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, width - strokeWidth / 2, width - strokeWidth / 2);
	}
	
	/**
	 * Multiplies each RGB channel by fraction, caps it at 255 and keeps alpha. Example: red 200
	 * times 1.5 is 300, capped to 255; a fraction below 1 darkens.
	 */
	public int lightenColor(int color, float fraction) {
		float red;
		float green;
		float blue;
		
		red = Color.red(color);
		red = (red * fraction);

		green = Color.green(color);
		green = (green * fraction);

		blue = Color.blue(color);
		blue = (blue * fraction);
		red = Math.min(255, red);
		green = Math.min(255, green);
		blue = Math.min(255, blue);

		
		color = Color.argb(Color.alpha(color), (int) red, (int) green, (int) blue);

		return color;
	}

	public void setProgressWithAnimation(float progress) {
		// ObjectAnimator finds setProgress and getProgress by the name "progress", so renaming
		// them breaks the animation. With one value, it animates from the current progress, and
		// each frame's setter call redraws.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress);
		animator.setDuration(1500);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}
}
