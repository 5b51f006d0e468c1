package com.fennenex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennenex.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void layout(View view, int w, int h) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private static int shown(ImageView iv) {
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void mButtonLaysItsTextOverItsImageWithTheXmlAttributes() {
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
		assertEquals(16, params.leftMargin);
		assertEquals(3, params.bottomMargin);

		button.setPressed(true);
		assertNotNull(button.getImageView().getColorFilter());
		button.setPressed(false);
		assertNull(button.getImageView().getColorFilter());
	}

	@Test
	public void mButtonFallsBackToItsDefaultsAndToAColourName() {
		MButton button = new MButton(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.textColor, "red").build());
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
		shadowOf(Looper.getMainLooper()).idle();
		ImageView dot = (ImageView) display.getChildAt(3);
		LinearLayout.LayoutParams dotSize = (LinearLayout.LayoutParams) dot.getLayoutParams();
		assertEquals(18, dotSize.width);
		assertEquals(50, dotSize.topMargin);
		assertEquals(46, display.getChildAt(0).getLayoutParams().width);

		display.setNumber(123456);
		display.setNumber(1234);
		int[] off1234 = {R.drawable.number_off, R.drawable.number_off, R.drawable.number_1, 0,
				R.drawable.number_2, R.drawable.number_3, R.drawable.number_4};
		for (int i = 0; i < 7; i++)
			if (i != 3) assertEquals("slot " + i, off1234[i], shown((ImageView) display.getChildAt(i)));
		assertEquals(View.VISIBLE, dot.getVisibility());

		display.setNumber(12);
		assertEquals(R.drawable.number_off, shown((ImageView) display.getChildAt(2)));
		assertEquals(R.drawable.number_1, shown((ImageView) display.getChildAt(5)));
		assertEquals(View.GONE, dot.getVisibility());

		display.setNumber(NumberDisplay.NO_NUMBERS);
		assertEquals(R.drawable.number_off, shown((ImageView) display.getChildAt(6)));
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}
}
