package com.fennenex.lib.listeners;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

/** Darkens the touched view while it is pressed; the touch goes on to its click listener. */
public class DarkOnTouchListener implements View.OnTouchListener {
	private static final int DARK = 0x66000000;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setForeground(new ColorDrawable(DARK));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setForeground(null);
				break;
		}
		return false;
	}
}
