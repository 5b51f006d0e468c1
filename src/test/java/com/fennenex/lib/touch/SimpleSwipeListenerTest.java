/*
 * Feeds synthetic MotionEvents to an anonymous SimpleSwipeListener that records each reported
 * direction as a letter. It checks the four directions, moves that stay below the threshold, a
 * reversal in mid-gesture, and a cancel that must not leak into the next gesture.
 */
package com.fennenex.lib.touch;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleSwipeListenerTest {

	private final StringBuilder swipes = new StringBuilder();
	private final SimpleSwipeListener listener = new SimpleSwipeListener() {
		@Override public void onLeftSwipe() { swipes.append('L'); }
		@Override public void onRightSwipe() { swipes.append('R'); }
		@Override public void onUpSwipe() { swipes.append('U'); }
		@Override public void onDownSwipe() { swipes.append('D'); }
	};

	private void touch(int action, float x, float y) {
		// The view argument is null, so the listener must work from the event alone; obtain takes
		// down time, event time, action, x, y and meta state.
		listener.onTouch(null, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Runs one gesture from (100, 100) through the given points and returns what it reported. */
	private String gesture(float... xy) {
		// Clearing first makes each call return only the letters of its own gesture.
		swipes.setLength(0);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		for (int i = 0; i < xy.length; i += 2)
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		// UP repeats the last point, so each call needs at least one x,y pair.
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		return swipes.toString();
	}

	@Test
	public void reportsEachDirectionFromTheFirstGesture() {
		// A 20 px move with 1 px of vertical drift still counts as horizontal.
		assertEquals("L", gesture(80, 101));
		assertEquals("R", gesture(130, 99));
		assertEquals("U", gesture(101, 60));
		assertEquals("D", gesture(99, 140));
	}

	@Test
	public void movesWithinTheThresholdReportNothing() {
		// Moves of 4 px on each axis report nothing.
		assertEquals("", gesture(104, 100, 100, 96));
	}

	@Test
	public void aReversalRestartsFromTheTurningPoint() {
		// left by 30, then back right by 20 from x = 70: right is reported, measured from 70
		assertEquals("LR", gesture(70, 100, 90, 100));
	}

	@Test
	public void aCancelledGestureLeavesNoDirectionBehind() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 50, 100);
		touch(MotionEvent.ACTION_CANCEL, 50, 100);
		// The cancelled gesture went 50 px left; the new gesture reports a single L for its own 20
		// px move and nothing carried over.
		assertEquals("L", gesture(80, 100));
	}
}
