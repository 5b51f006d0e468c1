package com.fennenex.lib.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadialPolygonViewTest {

	@Test
	public void drawsThePolygonAroundTheCentreWithVertexZeroUp() {
		RadialPolygonView view = new RadialPolygonView(RuntimeEnvironment.getApplication());
		view.generate(new float[] {1, 0.5f, 1, 0.5f}, Color.RED, 100);
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 120);
		final StringBuilder calls = new StringBuilder();
		final RectF bounds = new RectF();
		view.draw(new Canvas() {
			@Override public void translate(float dx, float dy) { calls.append("translate " + dx + "," + dy + ";"); }
			@Override public void rotate(float degrees) { calls.append("rotate " + degrees + ";"); }
			@Override public void drawPath(Path path, Paint paint) {
				calls.append("path " + Integer.toHexString(paint.getColor()) + ";");
				path.computeBounds(bounds, true);
			}
		});
		assertEquals("translate 100.0,60.0;rotate -90.0;path ffff0000;", calls.toString());
		// radius 50 on the axis of vertices 0 and 2, 25 on the other
		assertEquals(new RectF(-50, -25, 50, 25), bounds);
	}
}
