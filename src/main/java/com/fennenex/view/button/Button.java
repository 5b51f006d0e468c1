/*
 * A TextView subclass that adds nothing beyond its two constructors.
 */
package com.fennenex.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The game's text button. */
public class Button extends TextView {
	public Button(Context context) {
		super(context);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
