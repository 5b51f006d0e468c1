/*
 * Steps Ball.updatePhysics with a 10 by 10 bitmap and checks the position after each step for wall
 * bounces and friction. The asserts read the third and fourth constructor arguments as x and y,
 * and the fifth and sixth as the move per step.
 */
package com.fennenex.particles;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BallTest {

	private final Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

	@Test
	public void movesBouncesOffTheWallsAndSlowsDown() {
		Ball ball = new Ball(100, 100, 85, 40, 10, 10, bmp);
		ball.updatePhysics();
		// moved by (10, 10); its right edge reached the wall, so it turns; the first friction step takes 1
		assertEquals(95, ball.x);
		assertEquals(50, ball.y);
		ball.updatePhysics();
		// Both axes now move by 9: 95 − 9 = 86 and 50 + 9 = 59.
		assertEquals(86, ball.x);
		assertEquals(59, ball.y);
	}

	@Test
	public void bouncesOffTheBottomAndTopOnlyWhenHeadingIntoThem() {
		Ball ball = new Ball(100, 100, 40, 85, 0, 20, bmp);
		ball.updatePhysics();
		// 85 + 20 = 105, past the bottom, and the bounce is applied on the next step.
		assertEquals(105, ball.y);
		ball.updatePhysics();
		// 105 − 19 = 86 after the reversal and one friction step.
		assertEquals(86, ball.y);

		Ball top = new Ball(100, 100, 40, 5, 0, -20, bmp);
		top.updatePhysics();
		top.updatePhysics();
		// 5 − 20 = −15 past the top, then 19 back down gives 4.
		assertEquals(4, top.y);
	}
}
