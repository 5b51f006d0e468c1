/*
 * Tests the app's custom views under Robolectric. It covers MButton's image and text from XML
 * attributes and its pressed tint, NumberDisplay's seven slots with a thousands dot, CronoView's
 * minute ring with goal stops and a stretched end, and ExperienceBar's fill share. It also covers
 * HomePlayer and ImageViewCrossfade, which load images through ImageDownloaderProvider from a
 * GameServer started in the test. Drawing is checked through Canvas subclasses that record calls,
 * and images through the resource id Robolectric records for each drawable. The server-backed
 * tests poll with waitFor, since their images arrive asynchronously.
 */
package com.fennenex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennenex.core.R;
import com.fennenex.data.Config;
import com.fennenex.data.employees.Employee;
import com.fennenex.data.user.UserManager;
import com.fennenex.gameserver.GameServer;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.tools.Functions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void layout(View view, int w, int h) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private static int shown(ImageView iv) {
		// Robolectric's shadow keeps the resource id a drawable was built from, which lets the
		// tests compare images by id.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void mButtonLaysItsTextOverItsImageWithTheXmlAttributes() {
		// At xhdpi one dp is 2 px, which the margin and text-size asserts rely on.
		MButton button = new MButton(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "Play")
				.addAttribute(R.attr.src, "@drawable/number_1")
				.addAttribute(R.attr.leftMargin, "8dp")
				.addAttribute(R.attr.bottomMargin, "3px")
				.addAttribute(R.attr.textColor, "#00ff00")
				.addAttribute(R.attr.textSize, "10sp").build());
		assertEquals(button.getImageView(), button.getChildAt(0));
		assertEquals(button.getTextView(), button.getChildAt(1));
		assertEquals(R.drawable.number_1, shown(button.getImageView()));
		assertEquals("Play", button.getTextView().getText().toString());
		assertEquals(0xff00ff00, button.getTextView().getCurrentTextColor());
		// 10sp at xhdpi is 20 px, once
		assertEquals(20f, button.getTextView().getTextSize(), 0f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getTextView().getLayoutParams();
		// 8dp at xhdpi is 16 px, and the 3px bottom margin stays 3.
		assertEquals(16, params.leftMargin);
		assertEquals(3, params.bottomMargin);

		// Pressing sets a colour filter on the image, and releasing clears it.
		button.setPressed(true);
		assertNotNull(button.getImageView().getColorFilter());
		button.setPressed(false);
		assertNull(button.getImageView().getColorFilter());
	}

	@Test
	public void mButtonFallsBackToItsDefaultsAndToAColourName() {
		MButton button = new MButton(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.textColor, "red").build());
		// Without src or text the button uses btn_social and empty text, and the colour name red
		// parses to Color.RED.
		assertEquals(R.drawable.btn_social, shown(button.getImageView()));
		assertEquals("", button.getTextView().getText().toString());
		assertEquals(Color.RED, button.getTextView().getCurrentTextColor());
		assertEquals(app.getResources().getDimension(R.dimen.mbutton_default_textSize), button.getTextView().getTextSize(), 0f);
	}

	@Test
	public void numberDisplayShowsTheDigitsRightAlignedWithAThousandsDot() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		NumberDisplay display = new NumberDisplay(activity);
		activity.setContentView(display, new ViewGroup.LayoutParams(294, 67));
		// Idling the looper lets layout run, so the slot sizes below are computed from the 294 by
		// 67 frame.
		shadowOf(Looper.getMainLooper()).idle();
		// Seven slots: digits at 0 to 2 and 4 to 6, with the dot at 3.
		ImageView dot = (ImageView) display.getChildAt(3);
		LinearLayout.LayoutParams dotSize = (LinearLayout.LayoutParams) dot.getLayoutParams();
		assertEquals(18, dotSize.width);
		assertEquals(50, dotSize.topMargin);
		// Six digits at 46 and the dot at 18 fill the width exactly: 6 × 46 + 18 = 294.
		assertEquals(46, display.getChildAt(0).getLayoutParams().width);

		display.setNumber(123456);
		// Showing a six-digit number first checks that a shorter one turns the leftover leading
		// slots off.
		display.setNumber(1234);
		// 1234 is right-aligned: 2, 3 and 4 in slots 4 to 6, 1 in slot 2, slots 0 and 1 off, and
		// slot 3, the dot, skipped.
		int[] off1234 = {R.drawable.number_off, R.drawable.number_off, R.drawable.number_1, 0,
				R.drawable.number_2, R.drawable.number_3, R.drawable.number_4};
		for (int i = 0; i < 7; i++)
			if (i != 3) assertEquals("slot " + i, off1234[i], shown((ImageView) display.getChildAt(i)));
		assertEquals(View.VISIBLE, dot.getVisibility());

		display.setNumber(12);
		assertEquals(R.drawable.number_off, shown((ImageView) display.getChildAt(2)));
		assertEquals(R.drawable.number_1, shown((ImageView) display.getChildAt(5)));
		// 12 has no thousands, so the dot is GONE and takes no space.
		assertEquals(View.GONE, dot.getVisibility());

		display.setNumber(NumberDisplay.NO_NUMBERS);
		assertEquals(R.drawable.number_off, shown((ImageView) display.getChildAt(6)));
		// NO_NUMBERS turns every slot off and hides the dot as INVISIBLE, which keeps its space,
		// unlike the GONE above.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		// with no minus image, a negative number shows as no number
		display.setNumber(-5);
		assertEquals(R.drawable.number_off, shown((ImageView) display.getChildAt(6)));
	}

	@Test
	@org.robolectric.annotation.Config(instrumentedPackages = "com.fennenex.view")
	public void cronoViewRunsTheMinutesStopsAtEachGoalAndAtTheEnd() {
		final CronoView crono = new CronoView(app, null);
		layout(crono, 100, 100);
		final List<String> events = new ArrayList<>();
		// Each goal callback records the minute at which the clock stopped for it.
		crono.addGolMarcado(30, () -> events.add("goal " + crono.getCurrentMinute()));
		crono.addGolMarcado(93, () -> events.add("goal " + crono.getCurrentMinute()));
		crono.setOnceMatchEnd(() -> events.add("end " + crono.getCurrentMinute()));
		final StringBuilder shown = new StringBuilder();
		// drawArc clears the buffer, so after a frame it holds the last arc's start and sweep
		// followed by any text drawn after it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override public void drawArc(RectF oval, float start, float sweep, boolean center, Paint p) {
				shown.setLength(0);
				shown.append(start).append(" ").append(sweep);
			}
			@Override public void drawText(String text, float x, float y, Paint p) {
				shown.append(" ").append(text);
			}
		};
		crono.draw(canvas);
		crono.resume();
		for (int frame = 0; frame < 300; frame++) {
			SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis() + 61);
			crono.draw(canvas);
			// The first goal has fired and the text shows 30', so the clock is paused on that
			// minute.
			if (events.size() == 1 && shown.indexOf("30'") > 0) {
				// the first goal paused the clock on its minute; the next frame shows the ring at 32 %
				crono.draw(canvas);
				assertEquals("-90.0 115.0 30'", shown.toString());
				crono.resume();
			} else if (events.size() == 2) {
				// After the second goal the test resumes on every frame, so the clock runs to its
				// end.
				crono.resume();
			}
		}
		// a goal after 90 stretches the match to 94 minutes; the end stops the clock full
		assertEquals("[goal 30, goal 93, end 94]", events.toString());
		assertEquals("-90.0 360.0 94'", shown.toString());
		// a reset clears the stretch and the minute: a match without late goals ends at 90
		crono.resetCrono();
		crono.draw(canvas);
		// After the reset the ring starts at −90 with no sweep, at minute 0.
		assertEquals("-90.0 0.0 0'", shown.toString());
		crono.resume();
		for (int frame = 0; frame < 150; frame++) {
			SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis() + 61);
			crono.draw(canvas);
		}
		// The first run left three events, so the fourth is the end of the second run.
		assertEquals("end 90", events.get(3));
	}

	@Test
	public void experienceBarFillsTheShareOfTheLevelInTheClubColour() {
		ExperienceBar bar = new ExperienceBar(app);
		layout(bar, 200, 10);
		final StringBuilder rects = new StringBuilder();
		Canvas canvas = new Canvas() {
			@Override public void drawRect(RectF r, Paint p) {
				rects.append(r.toShortString()).append(Integer.toHexString(p.getColor())).append(";");
			}
		};
		// The fill is expected in the club colour that Functions derives for the app.
		String club = Integer.toHexString(Functions.getPersonalizedColor(app));
		bar.setExperience(150, 100, 300);
		// Only the last value before the first draw counts: 400 lies above the 100 to 300 range
		// and fills the whole 200 px bar.
		bar.setExperience(400, 100, 300);
		bar.draw(canvas);
		// 50 lies below the range, giving a fill 0 wide.
		bar.setExperience(50, 100, 300);
		bar.draw(canvas);
		// (150 − 100) / (300 − 100) = 25 %, and 25 % of 200 is 50 px.
		bar.setExperience(150, 100, 300);
		bar.draw(canvas);
		// Every draw paints the grey background at full size first and the fill after it.
		assertEquals("[0.0,0.0][200.0,10.0]ffd8d8d8;[0.0,0.0][200.0,10.0]" + club + ";"
				+ "[0.0,0.0][200.0,10.0]ffd8d8d8;[0.0,0.0][0.0,10.0]" + club + ";"
				+ "[0.0,0.0][200.0,10.0]ffd8d8d8;[0.0,0.0][50.0,10.0]" + club + ";", rects.toString());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void homePlayerShowsAPlayerOfTheClubOverItsTintedMask() throws Exception {
		GameServer server = GameServer.start();
		try {
			// Pointing gameURL at the test server sends every download there, where its call log
			// can be checked.
			Config.gameURL = server.url();
			ImageDownloaderProvider.init(app);
			// The franchise id 42 appears in the requested player file name.
			UserManager.getInstance().loadUser(new JSONObject().put("id_franquicia", 42));
			HomePlayer player = new HomePlayer(app);
			ImageView mask = (ImageView) player.getChildAt(0);
			player.drawPlayer(server.url() + "cdn/mask.png");
			waitFor(() -> mask.getColorFilter() != null && player.getPlayerImageView().getDrawable() != null);
			assertEquals(player.getPlayerImageView(), player.getChildAt(1));
			assertNotNull(player.getPlayerImageView().getDrawable());
			assertNotNull(mask.getDrawable());
			assertNotNull(mask.getColorFilter());
			// The density qualifier is added before the extension, so mask.png is requested as
			// mask_xhdpi.png.
			assertTrue(server.calls().contains("cdn/mask_xhdpi.png"));
			assertTrue(server.calls().toString(), server.calls().stream().anyMatch(c -> c.matches("cdn/.*personalizada\\.employed_3_[1-5]_42\\.png")));

			player.drawPlayer("");
			// An empty URL clears the mask image.
			assertNull(mask.getDrawable());
		} finally {
			server.stop();
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 2000 rounds of 5 ms, about 10 s, idling the main looper each time; on time-out it
		// returns quietly, and the following asserts report the failure.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void imageViewCrossfadeFadesTheEmployeeInThenCrossfadesToTheNextOne() throws Exception {
		GameServer server = GameServer.start();
		try {
			Config.gameURL = server.url();
			ImageDownloaderProvider.init(app);
			Activity activity = Robolectric.setupActivity(Activity.class);
			ImageViewCrossfade crossfade = new ImageViewCrossfade(activity);
			activity.setContentView(crossfade, new ViewGroup.LayoutParams(100, 100));
			// The later child draws on top, so the first employee shows in the upper view.
			ImageView first = (ImageView) crossfade.getChildAt(1);
			ImageView second = (ImageView) crossfade.getChildAt(0);
			final List<String> done = new ArrayList<>();

			// The number argument becomes the _2 suffix of the requested file, as the server's
			// call log shows.
			crossfade.showEmpleado(new Employee(new JSONObject().put("imagen", "coach")), 2, 300, () -> done.add("shown"));
			waitFor(() -> !done.isEmpty());
			// After the callback, 400 ms more of looper time lets the remaining fade run out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertTrue(server.calls().contains("cdn/coach_2.png"));
			assertEquals(View.VISIBLE, first.getVisibility());
			assertEquals(1f, first.getAlpha(), 0f);
			assertEquals(View.INVISIBLE, second.getVisibility());

			crossfade.swapEmpleado(new Employee(new JSONObject().put("imagen", "finance")), 1, 300, () -> done.add("swapped"));
			waitFor(() -> done.contains("swapped"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertEquals("[shown, swapped]", done.toString());
			assertTrue(server.calls().contains("cdn/finance_1.png"));
			// the new image shows at full opacity; the old view is raised and hidden for the next swap
			assertEquals(View.VISIBLE, second.getVisibility());
			assertEquals(1f, second.getAlpha(), 0f);
			assertEquals(View.GONE, first.getVisibility());
			// The hidden view is back at index 1, on top, ready for the next swap.
			assertEquals(first, crossfade.getChildAt(1));
		} finally {
			server.stop();
		}
	}
}
