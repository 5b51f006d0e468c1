/*
 * Shows a number with digit images in a row of seven slots: three digits, a dot separator, then
 * three digits. Every fourth slot, starting at index 3, is a dot. onSizeChanged derives digit and
 * dot sizes from the view width and applies them in a posted updateSizes pass. setNumber fills the
 * digit slots from right to left, turns unused slots off, and shows the dot only when the number
 * has more than three digits.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenex.core.R;

public class NumberDisplay extends LinearLayout {
	public static final int NO_NUMBERS = -1;
	private static final int DIGITS_NUMBER = 6;
	
	private float digit_scale = 0;
	private float dot_scale = 0;
	private static final int DOT_WIDTH = 18;
	private static final int DOT_HEIGHT = 17;
	private int[] dotSize = {0, 0};
	private static final int DIGIT_WIDTH = 46;
	private static final int DIGIT_HEIGHT = 67;
	private int[] digitSize = {0, 0};
	private int number = NO_NUMBERS;
	
	private static final int[] DIGITOS = new int[] {	R.drawable.number_0,
														R.drawable.number_1,
														R.drawable.number_2,
														R.drawable.number_3,
														R.drawable.number_4,
														R.drawable.number_5,
														R.drawable.number_6,
														R.drawable.number_7,
														R.drawable.number_8,
														R.drawable.number_9};

	public NumberDisplay(Context context) {
		super(context);
		init();
	}

	public NumberDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		removeAllViews();
		
		// The design width is 6 digits of 46 plus one 18-wide dot = 294, so the scaled sizes add
		// up to the view width.
		float totalWidth = 294f;
		
		dot_scale = totalWidth/DOT_WIDTH;
		digit_scale = totalWidth/DIGIT_WIDTH;
		
		//inicializar layout: cada cuarta posicion es un punto
		for(int i=0; i < DIGITS_NUMBER + (DIGITS_NUMBER - 1) / 3; i++) {
			if((i+1) % 4 == 0) {
				ImageView iv = new ImageView(getContext());
				iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				iv.setImageResource(R.drawable.number_punto);
				// INVISIBLE keeps the dot's space in the row while it is hidden.
				iv.setVisibility(View.INVISIBLE);
				addView(iv);
			} else {
				ImageView iv = new ImageView(getContext());
				iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				iv.setImageResource(R.drawable.number_off);
				addView(iv);
			}
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {
		// Example: a width of 588 gives a 36x34 dot and a 92x134 digit.
		dotSize[0] = (int) (w / dot_scale);
		dotSize[1] = dotSize[0] * DOT_HEIGHT / DOT_WIDTH;
		
		digitSize[0] = (int) (w / digit_scale);
		digitSize[1] = digitSize[0] * DIGIT_HEIGHT / DIGIT_WIDTH;
		
		// The new layout params are applied after the current size pass, not during it.
		post(new Runnable() {
			
			@Override
			public void run() {
				updateSizes();
			}
		});
		
	}
	
	private void updateSizes()
	{
		for(int i = 0; i < getChildCount(); i++)
		{
			if((i+1) % 4 == 0)
			{
				ImageView iv = (ImageView) getChildAt(i);
				LinearLayout.LayoutParams parms = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
				parms.width = dotSize[0];
				parms.height = dotSize[1];
				// Pushes the dot down so its bottom lines up with the digits' bottom: 134-34 =
				// 100.
				parms.topMargin = digitSize[1] - dotSize[1];
				
				iv.setLayoutParams(parms);
				iv.invalidate();
			}
			else
			{
				ImageView iv = (ImageView) getChildAt(i);
				LinearLayout.LayoutParams parms = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
				parms.width = digitSize[0];
				parms.height = digitSize[1];
				iv.setLayoutParams(parms);
				iv.invalidate();
			}
		}
		
		invalidate();
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
		
		// Every digit shows the off image and the dot is hidden but still takes its space. There is
		// no minus image, so any other negative number shows the same way.
		if(NO_NUMBERS >= number) {
			//pintar todo apagado
			for(int i=0; i < getChildCount(); i++){
				if((i+1) % 4 == 0) {
					ImageView iv = (ImageView) getChildAt(i);					
					iv.setVisibility(View.INVISIBLE);
					
				} else {
					ImageView iv = (ImageView) getChildAt(i);					
					iv.setImageResource(R.drawable.number_off);
				}
			}
		} else {
			String numb = Integer.toString(number);
			int[] digits = new int[numb.length()];
			for(int i=0; i < numb.length(); i++) {
				digits[i] = numb.charAt(i) - '0';
			}
			//pintar numero
			int dots = (digits.length -1) / 3;
			int digits_paint = 0;
			int dots_paint = 0;
			// Walks the children from last to first, so i counts slots from the right. The digit
			// index (length-painted-1) picks digits from the last one backwards: for 1234,
			// children 6, 5 and 4 get 4, 3 and 2, the dot at child 3 shows, child 2 gets 1, and
			// children 1 and 0 turn off.
			for(int i=0; i < getChildCount(); i++){
				if((i+1) % 4 == 0) {
					ImageView iv = (ImageView) getChildAt(getChildCount() - i - 1);
					// An unneeded dot becomes GONE here, unlike the INVISIBLE used for the blank
					// state, so it takes no space.
					iv.setVisibility(dots_paint < dots ? View.VISIBLE : View.GONE);
					dots_paint++;
					
				} else {
					// Numbers longer than six digits lose their leading digits: 1234567 shows
					// 234567.
					if(digits_paint < digits.length) {
						ImageView iv = (ImageView) getChildAt(getChildCount() - i - 1);
						iv.setImageResource(DIGITOS[digits[(((digits.length - digits_paint) -1) % (digits.length))]]);
						digits_paint++;
					} else {
						// Slots left of a shorter number go back to off.
						((ImageView) getChildAt(getChildCount() - i - 1)).setImageResource(R.drawable.number_off);
					}
				}
			}
		}
		invalidate();
	}
}
