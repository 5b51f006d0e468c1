/*
 * Tests three custom views from the lib module by laying them out at fixed sizes and drawing onto
 * anonymous Canvas subclasses that record their calls. CircleProgressBarView is checked for a ring
 * drawn from XML attributes and an animated progress change. RadialPolygonView is checked for a
 * polygon centred and turned so vertex 0 is up. ResizableImageView is checked for following the
 * drawable's ratio on one side and scrolling the overflow by gravity.
 */
package com.fennenex.lib.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;

import com.fennenex.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LibViewsTest {

	/**
	 * EXACTLY specs request the given size, though a view's onMeasure may still choose another, as
	 * the tests below show.
	 */
	private static void layout(View view, int w, int h) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Test
	public void circleProgressBarDrawsTheRingFromItsXmlAttributes() {
		CircleProgressBarView view = new CircleProgressBarView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet()
						.addAttribute(R.attr.progressBarThickness, "10px")
						.addAttribute(R.attr.progress, "25")
						.addAttribute(R.attr.progressbarColor, "#ff0000")
						.addAttribute(R.attr.max, "50").build());
		view.setBackColor(Color.GRAY);
		layout(view, 100, 80);
		// Given 100 by 80, the view measures 80 wide, keeping a square of the smaller side.
		assertEquals(80, view.getMeasuredWidth());
		final StringBuilder calls = new StringBuilder();
		// Only drawOval and drawArc are overridden, so other drawing goes to the plain Canvas and
		// leaves no record.
		view.draw(new Canvas() {
			@Override public void drawOval(RectF r, Paint p) {
				// The back ring's colour comes from setBackColor (Color.GRAY is ff888888) and its
				// stroke from the 10px thickness attribute.
				calls.append("oval " + r.toShortString() + " " + Integer.toHexString(p.getColor()) + " " + p.getStrokeWidth() + ";");
			}
			@Override public void drawArc(RectF r, float start, float sweep, boolean center, Paint p) {
				// 80 − 10 / 2 = 75 gives the far corner of the inset square.
				calls.append("arc " + r.toShortString() + " " + start + " " + sweep + " " + Integer.toHexString(p.getColor()) + ";");
			}
		});
		// square of the smaller side, inset by half the stroke; 25 of 50 is half the ring from 12 o'clock
		assertEquals("oval [5.0,5.0][75.0,75.0] ff888888 10.0;arc [5.0,5.0][75.0,75.0] -90.0 180.0 ffff0000;", calls.toString());

		view.setProgressWithAnimation(40);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds of idle looper time let the animation reach the new value exactly.
		assertEquals(40f, view.getProgress(), 0f);
	}

	@Test
	public void radialPolygonDrawsAroundTheCentreWithVertexZeroUp() {
		RadialPolygonView view = new RadialPolygonView(RuntimeEnvironment.getApplication());
		// The four values alternate 1 and 0.5; the bounds asserted below show 1 mapping to a
		// radius of 50 and 0.5 to 25.
		view.generate(new float[] {1, 0.5f, 1, 0.5f}, Color.RED, 100);
		layout(view, 200, 120);
		final StringBuilder calls = new StringBuilder();
		final RectF bounds = new RectF();
		view.draw(new Canvas() {
			@Override public void translate(float dx, float dy) { calls.append("translate " + dx + "," + dy + ";"); }
			@Override public void rotate(float degrees) { calls.append("rotate " + degrees + ";"); }
			@Override public void drawPath(Path path, Paint paint) {
				calls.append("path " + Integer.toHexString(paint.getColor()) + ";");
				// computeBounds measures the path in its own coordinates, before the canvas
				// translate and rotate.
				path.computeBounds(bounds, true);
			}
		});
		// 200 / 2 and 120 / 2 give the centre, and the −90 degree turn moves vertex 0 from the x
		// axis to the top.
		assertEquals("translate 100.0,60.0;rotate -90.0;path ffff0000;", calls.toString());
		// radius 50 on the axis of vertices 0 and 2, 25 on the other
		assertEquals(new RectF(-50, -25, 50, 25), bounds);
	}

	@Test
	public void resizableImageKeepsTheDrawableRatioAndScrollsTheOverflowByGravity() {
		GradientDrawable image = new GradientDrawable();
		// A 2:1 drawable, 200 by 100.
		image.setSize(200, 100);

		ResizableImageView onHeight = new ResizableImageView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.onHeight, "true")
						.addAttribute(R.attr.gravity, "center").build());
		onHeight.setImageDrawable(image);
		layout(onHeight, 400, 300);
		// With onHeight, the 300 px height sets the width to 600 at 2:1, above the 400 requested.
		assertEquals(600, onHeight.getMeasuredWidth());
		// Centre gravity scrolls by half the overflow: (600 − 400) / 2 = 100.
		assertEquals(100, onHeight.getScrollX());

		ResizableImageView onWidth = new ResizableImageView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.gravity, "bottom").build());
		onWidth.setImageDrawable(image);
		layout(onWidth, 400, 150);
		// Scaling on width gives 400 / 2 = 200 high, above the 150 requested.
		assertEquals(200, onWidth.getMeasuredHeight());
		// Bottom gravity scrolls by the whole overflow: 200 − 150 = 50.
		assertEquals(50, onWidth.getScrollY());
	}
}
