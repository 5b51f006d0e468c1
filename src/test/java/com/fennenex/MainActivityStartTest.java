/*
 * Checks MainActivity's start-up against the server set up by AppRule. A good login leads to Home
 * showing the server's newspaper, and each tab switches screens. A failed login, whether an error
 * answer or no connection at all, leaves a message on screen and does not reach Home.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.core.R;
import com.fennenex.core.finances.Finances;
import com.fennenex.core.home.Home;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.team.Team;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: login against the stand-in, then Home with the server's news; errors are shown. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void startLogsInAndShowsTheServersNewsOnHome() {
		MainActivity activity = app.start();

		assertTrue(activity.getCurrentFragment() instanceof Home);
		JsonArray news = app.server.world().getAsJsonArray("periodico");
		LinearLayout items = (LinearLayout) activity.findViewById(R.id.home_ll_periodico);
		// One row per news entry, in the same order, so entry i of the server array matches child
		// i of the list.
		assertEquals(news.size(), items.getChildCount());
		for (int i = 0; i < news.size(); i++) {
			assertEquals(news.get(i).getAsJsonObject().get("titulo").getAsString(),
					((TextView) items.getChildAt(i).findViewById(R.id.item_periodico_tv_titulo)).getText().toString());
			assertEquals(news.get(i).getAsJsonObject().get("texto").getAsString(),
					((TextView) items.getChildAt(i).findViewById(R.id.item_periodico_tv_texto)).getText().toString());
		}
		// The user's cash, formatted with a thousands separator, appears somewhere on screen after
		// login.
		assertTrue(app.texts().contains("50,000"));
	}

	@Test
	public void eachTabOfTheTabBarOpensItsScreen() {
		MainActivity activity = app.start();
		LinearLayout tabbar = (LinearLayout) activity.findViewById(R.id.activity_main_ll_tabbar);
		Class<?>[] screens = { Home.class, Team.class, Finances.class };

		assertEquals(screens.length, tabbar.getChildCount());
		// Tabs are clicked from last to first, so each click is a real change of screen; the final
		// click returns to Home, the screen shown at start.
		for (int i = screens.length - 1; i >= 0; i--) {
			tabbar.getChildAt(i).performClick();
			app.waitIdle();
			assertTrue(screens[i].isInstance(activity.getCurrentFragment()));
		}
	}

	@Test
	public void anErrorAnswerIsToldOnScreen() {
		// Putting an unknown path before every endpoint makes the login request fail with the
		// server's error, whose text must appear verbatim on screen.
		Config.gameURL = app.server.url() + "closed/";
		MainActivity activity = app.start();

		assertTrue(app.texts().contains("Unknown endpoint: closed/Users/login"));
		assertFalse(activity.getCurrentFragment() instanceof Home);
	}

	@Test
	public void anUnreachableServerIsToldOnScreen() {
		// Nothing is expected to accept connections on port 1 of the loopback address, so the
		// login gets no answer and the localized no-connection text is shown.
		Config.gameURL = "http://127.0.0.1:1/";
		app.start();

		assertTrue(app.texts().contains(Lang.get("error", "sin_conexion")));
	}
}
