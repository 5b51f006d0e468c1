package com.fennenex.core.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.AppRule;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.tutorial.base.TutorialBase;
import com.google.gson.JsonArray;

import org.junit.Rule;

/** Starts the app with these undone sequences, and taps and reads the tutorial overlay. */
public abstract class TutorialTestBase {
	@Rule
	public AppRule app = new AppRule();
	protected MainActivity activity;

	protected MainActivity start(String... undone) {
		JsonArray tutorial = new JsonArray();
		for (String s : undone)
			tutorial.add(s);
		app.server.world().add("tutorial", tutorial);
		activity = app.start();
		return activity;
	}

	/** The tutorial on screen, or null. */
	protected TutorialBase tutorial() {
		return (TutorialBase) activity.getFragmentManager().findFragmentById(R.id.activity_main_fl_tutorial);
	}

	protected View overlay(int id) {
		return tutorial().getView().findViewById(id);
	}

	/** A tap on the employee's message. */
	protected void nextMessage() {
		tutorial().getView().performClick();
		app.waitIdle();
	}

	/** A finger down and up in the middle of the view. */
	protected void tap(View v) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		app.waitIdle();
	}

	/** Taps the touch area, which lies over the target: the tap reaches the target. */
	protected void tapThrough(View target) {
		View touch = overlay(R.id.tutorial_employee_touch);
		assertEquals(screenRect(target), screenRect(touch));
		tap(touch);
	}

	/** Left, top, width and height on screen. */
	protected static String screenRect(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[0] + "," + xy[1] + " " + v.getWidth() + "x" + v.getHeight();
	}

	/** The arrow's middle lies over the target (the tutorials centre it on the target's natural width). */
	protected void assertArrowAt(View target) {
		View arrow = overlay(R.id.tutorial_employee_iv_action_arrow);
		int[] o = new int[2], t = new int[2];
		tutorial().getView().getLocationOnScreen(o);
		target.getLocationOnScreen(t);
		float middle = o[0] + arrow.getX() + arrow.getWidth() / 2f;
		assertTrue(middle + " over " + screenRect(target), t[0] < middle && middle < t[0] + target.getWidth());
	}
}
