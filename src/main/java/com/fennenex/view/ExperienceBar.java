/*
 * Shows a horizontal progress bar: a grey rectangle across the whole view, then a coloured
 * rectangle from the left edge covering progress percent of the width. Progress is clamped to
 * 0–100 and starts at 75. setExperience converts an experience value within a range into that
 * percentage.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennenex.core.R;
import com.fennenex.tools.Functions;

public class ExperienceBar extends View {

	private static final int BACKGROUND_COLOR = Color.parseColor("#D8D8D8");
	private int progress;	
	private Paint backgroundPaint;
	private Paint barPaint;
	private int width;
	private int height;
	private RectF backgroundRect;
	
	public ExperienceBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ExperienceBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExperienceBar(Context context) {
		super(context);
		init();
	}

	private void init() {		
		initBackgroundPaint();		
		initBarPaint();
		
		// Starting value, so the bar already shows a fill before real data arrives.
		setProgress(75);
	}

	private void initBarPaint() {
		barPaint = new Paint();
		barPaint.setAntiAlias(true);		

		// Layout previews use a resource colour instead of the colour that Functions computes at
		// run time.
		if(!isInEditMode())
			barPaint.setColor(Functions.getPersonalizedColor(getContext()));
		else
			barPaint.setColor(getResources().getColor(R.color.default_color));
		
		barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	private void initBackgroundPaint() {
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(BACKGROUND_COLOR);
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	private void setProgress(int progress){		
		if(progress < 0)
			this.progress = 0;
		else if(progress > 100)
			this.progress = 100;
		else
			this.progress = progress;
		
		invalidate();		
	}	

	@Override
	protected void onDraw(Canvas canvas){		
		drawBackground(canvas);		
		drawBar(canvas);
		
	}	

	private void drawBar(Canvas canvas) {
		// Example: width 300 at progress 40 gives a 120 px bar.
		float barWidth = width*progress/100f;
		RectF bar = new RectF(0, 0, barWidth, height);
		canvas.drawRect(bar, barPaint);
	}

	private void drawBackground(Canvas canvas) {		
		// Built lazily and reused; onMeasure clears it so the next draw picks up the new size.
		if(backgroundRect == null)
			backgroundRect = new RectF(0, 0, width, height);
		
		canvas.drawRect(backgroundRect, backgroundPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		backgroundRect = null;		
		// Takes the spec sizes as they are, so wrap_content gets the full space offered by the
		// parent.
		width = MeasureSpec.getSize(widthMeasureSpec);		
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		invalidate();
	} 
	
	public void setExperience(int currentExperience, int minExperience, int maxExperience){
		// Example: current 150 in the range 100–300 gives 50*100/200 = 25. Integer division
		// truncates, values outside the range are clamped by setProgress, and equal min and max
		// divide by zero and throw ArithmeticException.
		int progress = (currentExperience - minExperience)*100/(maxExperience - minExperience);
		setProgress(progress);
	}
}
