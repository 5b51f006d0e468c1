/*
 * A button made of an ImageViewPulsado filling the view with a centred TextView on top. init reads
 * the text, image, text margins, colour and size from the MButton styled attributes and falls back
 * to defaults for missing values. createViews then builds the two children from those fields.
 * Getters expose the children for callers to configure.
 */
package com.fennenex.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.ImageViewPulsado;
import com.fennenex.core.R;

public class MButton extends RelativeLayout{ 
	
	private TextView tv;
	private ImageViewPulsado iv;
	
	private String text;
	private Drawable drawable;
	
	private int textColor;
	private float textSize;
	
	float leftMargin;
	float topMargin;
	float rightMargin;
	float bottomMargin;
	
	public MButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public MButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * This constructor skips init, so no children are created and both getters return null.
	 */
	public MButton(Context context) {
		super(context);
	}
	
	private void init(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MButton, 0, 0);
        try {
        	text = a.getString(R.styleable.MButton_text);
        	if (text == null) text = ""; 
        	
        	drawable = a.getDrawable(R.styleable.MButton_src);
        	if (drawable == null) drawable = getResources().getDrawable(R.drawable.btn_social);
        	
        	// Margins apply only to the text view and are truncated from pixel dimensions to int
        	// when used.
        	leftMargin = a.getDimension(R.styleable.MButton_leftMargin, 0);
        	topMargin =  a.getDimension(R.styleable.MButton_topMargin, 0);
        	rightMargin =  a.getDimension(R.styleable.MButton_rightMargin, 0);
        	bottomMargin =  a.getDimension(R.styleable.MButton_bottomMargin, 0);
        	
        	
        	try{
        		// If reading the attribute as a colour throws NotFoundException, the attribute's
        		// raw string is parsed as a colour instead, for example "#333333".
        		textColor = a.getColor(R.styleable.MButton_textColor, getResources().getColor(R.color.mbutton_default_textColor));
        	}catch(Resources.NotFoundException nfex){
	        	textColor = Color.parseColor(a.getString(R.styleable.MButton_textColor));
        	}
        	
        	textSize = a.getDimension(R.styleable.MButton_textSize, getResources().getDimension(R.dimen.mbutton_default_textSize));
	        
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
        
        createViews();
    }
	
	private void createViews(){
		iv = new ImageViewPulsado(getContext());		
		iv.setImageDrawable(drawable);
		iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		tv = new TextView(getContext());
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);		
		params.leftMargin = (int) leftMargin;
		params.topMargin = (int) topMargin;
		params.rightMargin = (int) rightMargin;
		params.bottomMargin = (int) bottomMargin;
		
		tv.setLayoutParams(params);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(textColor);
		// The size was read as a pixel dimension, so it is applied in PX units to avoid scaling it
		// a second time.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		
		// The image is added first, so the text draws over it.
		addView(iv);
		addView(tv);
				
		invalidate();
		requestLayout();
	}
	
	public ImageViewPulsado getImageView(){
		return iv;
	}
	
	public TextView getTextView(){
		return tv;
	}	
}
