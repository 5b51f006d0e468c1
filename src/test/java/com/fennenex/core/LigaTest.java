/*
 * Checks the league fragment Liga and Home's league banner against the server world's liga object,
 * which each test edits before or after starting the app. countdown sets the league's end time as
 * seconds from the current clock, and waitFor polls the UI for up to five seconds because the
 * countdown texts are written from a timer. The tests cover the normal and the finished league, a
 * new fetch when the countdown reaches zero, closing when no league is available, collecting the
 * prize, buttons without data, the standings, round and prizes pages and the English ordinal
 * suffixes.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.busevents.leagues.UpdateDelayedLeagueInfo;
import com.fennenex.core.home.Home;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.data.Lang;
import com.fennenex.data.Promo;
import com.fennenex.tools.OrdinalNumbers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The league screen and Home's league banner, against the stand-in's league. */
@RunWith(RobolectricTestRunner.class)
public class LigaTest {
	@Rule
	public AppRule app = new AppRule();

	private JsonObject liga() {
		return app.server.world().getAsJsonObject("liga");
	}

	/** The league's countdown, in seconds from now. */
	private void countdown(long seconds) {
		// The stored value is an absolute epoch time in seconds taken when this is called, so
		// tests call it before opening the screen for the first draw to see it.
		liga().addProperty("countdown_fin", System.currentTimeMillis() / 1000 + seconds);
	}

	private MainActivity openLiga() {
		return openLiga(app.start());
	}

	private MainActivity openLiga(MainActivity a) {
		a.cambiarDeFragment(new Liga());
		app.waitIdle();
		return a;
	}

	private String text(int id) {
		return ((TextView) app.activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (the banners tick on a Timer thread). */
	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		// Each pass waits for idle and then sleeps 20 ms; after 5000 ms the final assertTrue fails
		// the test if the condition still does not hold.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			app.waitIdle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked so that callers need not declare
				// InterruptedException.
				throw new IllegalStateException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void showsDivisionPositionTheButtonsAndTheNextMatchWithItsCountdown() {
		// 5430 seconds is 1 h 30 min 30 s, so the banner settles on 01h 30m, with the seconds left
		// out.
		countdown(5430);
		MainActivity a = openLiga();

		assertTrue(app.texts().contains("3 " + Lang.get("liga", "division")));
		assertTrue(app.texts().contains(Lang.get("comun", "posicion") + ": 5"));
		assertEquals(Lang.get("comun", "jornada"), text(R.id.liga_estado_normal_tv_jornada));
		assertEquals(Lang.get("torneos", "clasificacion"), text(R.id.liga_estado_normal_tv_clasificacion));
		assertEquals(Lang.get("comun", "premios"), text(R.id.liga_estado_normal_tv_premios));
		assertEquals(View.GONE, a.findViewById(R.id.liga_estado_normal_tv_recogida).getVisibility());
		assertEquals("Riverside FC", text(R.id.liga_normal_banner_tv_nombre_local));
		// Positions are shown with ordinal suffixes, 5th and 2nd.
		assertEquals("5th", text(R.id.liga_normal_banner_tv_pos_value_local));
		assertEquals("Harbour Town", text(R.id.liga_normal_banner_tv_nombre_visitante));
		assertEquals("2nd", text(R.id.liga_normal_banner_tv_pos_value_visitante));
		assertEquals(Lang.get("comun", "jornada") + " 4", text(R.id.liga_normal_banner_marqueetv_jornada));
		waitFor(() -> text(R.id.liga_normal_banner_marqueetv_proximo).equals(Lang.get("liga", "se_juega_en") + " 01h 30m"));

		a.findViewById(R.id.liga_estado_normal_tv_clasificacion).performClick();
		app.waitIdle();
		assertTrue(a.getCurrentFragment() instanceof LigaClasificacion);
	}

	@Test
	public void aFinishedLeagueCountsDownToTheNextOne() {
		liga().addProperty("finalizada", 1);
		// Two hours and 30 seconds ahead reads 02h 00m while more than two hours remain.
		countdown(2 * 3600 + 30);
		openLiga();

		// With finalizada set to 1, the normal banner is hidden.
		assertEquals(View.GONE, app.activity.findViewById(R.id.liga_estado_normal_rl_liga_banner_normal).getVisibility());
		assertTrue(app.texts().contains(Lang.get("liga", "siguiente_liga")));
		waitFor(() -> app.texts().contains("02h 00m"));
	}

	@Test
	public void whenTheCountdownEndsTheLeagueIsFetchedAgain() {
		// A countdown of 0 makes the banner show the processing text.
		countdown(0);
		openLiga();
		waitFor(() -> text(R.id.liga_normal_banner_marqueetv_proximo).equals(Lang.get("liga", "procesando_jornada")));
		// Calls to Leagues/getData so far are counted, so the later check can see at least one
		// more.
		int fetches = (int) app.server.calls().stream().filter("Leagues/getData"::equals).count();
		// Round 5 and a fresh countdown are set on the server before the new fetch, so that fetch
		// brings round 5 to the banner.
		liga().addProperty("jornada", 5);
		countdown(5430);

		// Advancing the main looper's clock by two minutes runs any delayed task posted in that
		// time; the new fetch is expected among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		app.waitIdle();

		assertTrue(fetches < app.server.calls().stream().filter("Leagues/getData"::equals).count());
		assertEquals(Lang.get("comun", "jornada") + " 5", text(R.id.liga_normal_banner_marqueetv_jornada));
	}

	@Test
	public void closesItselfWhenNoLeagueIsAvailable() {
		MainActivity a = openLiga();
		// The league is marked unavailable on the server after the screen is open, and the
		// UpdateDelayedLeagueInfo event makes Liga look again and leave, so Home is current.
		liga().addProperty("disponible", 0);

		EventBus.getDefault().post(new UpdateDelayedLeagueInfo(0));
		app.waitIdle();

		assertTrue(a.getCurrentFragment() instanceof Home);
	}

	@Test
	public void homeShowsTheLeagueBanner() {
		countdown(5430);
		app.start();

		assertTrue(app.texts().contains("Riverside FC"));
		assertTrue(app.texts().contains("Harbour Town"));
		assertEquals(View.GONE, app.activity.findViewById(R.id.home_fl_liga_banner_finalizada).getVisibility());
	}

	@Test
	public void theLeaguePrizeIsCollected() throws Exception {
		MainActivity a = app.start();
		// A PROMO_LIGA promo set before Liga opens makes the collect button available; collecting
		// adds 10 coins on the server and hides the button.
		Promo.getInstance().setPromo(new JSONObject().put("tipo", Promo.PROMO_LIGA));
		openLiga(a);
		long coins = app.server.world().getAsJsonObject("usuario").get("escudos").getAsLong();

		a.findViewById(R.id.liga_estado_normal_tv_recogida).performClick();
		app.waitIdle();

		assertEquals(coins + 10, app.server.world().getAsJsonObject("usuario").get("escudos").getAsLong());
		assertEquals(View.GONE, a.findViewById(R.id.liga_estado_normal_tv_recogida).getVisibility());
	}

	@Test
	public void aButtonWithoutDataDoesNothingAndAnEmptyPositionIsHidden() {
		// An empty jornadas array and posicion 0 are the no-data cases: the round button is dimmed
		// to 0.3 alpha with no click listener, and the position is hidden.
		liga().add("jornadas", new JsonArray());
		liga().addProperty("posicion", 0);
		MainActivity a = openLiga();

		View jornada = a.findViewById(R.id.liga_estado_normal_tv_jornada);
		assertEquals(0.3f, jornada.getAlpha(), 0.001f);
		assertFalse(jornada.hasOnClickListeners());
		assertEquals(View.GONE, a.findViewById(R.id.liga_estado_normal_tv_posicion).getVisibility());
	}

	/** Opens a page of Liga with its button; returns the page's rows. */
	private ViewGroup openPage(int button) {
		MainActivity a = openLiga();
		a.findViewById(button).performClick();
		app.waitIdle();
		// seccion_ll_container holds one child per row of the page that was opened.
		return a.findViewById(R.id.seccion_ll_container);
	}

	@Test
	public void theStandingsListTheTeamsAndARivalsRowOpensHisSheetWhoseChallengeWorks() {
		ViewGroup rows = openPage(R.id.liga_estado_normal_tv_clasificacion);

		assertTrue(app.texts().containsAll(Arrays.asList("1", "Valley Athletic", "10", "4", "Green Bay", "6")));
		// The fifth row is the user's team, matching position 5, and only that row is bold.
		TextView own = rows.getChildAt(4).findViewById(R.id.item_liga_clasificacion_tv_nombre);
		assertEquals("Riverside FC", own.getText().toString());
		assertEquals(Typeface.DEFAULT_BOLD, own.getTypeface());
		assertNotEquals(Typeface.DEFAULT_BOLD, ((TextView) rows.getChildAt(1).findViewById(R.id.item_liga_clasificacion_tv_nombre)).getTypeface());

		// The second row is Harbour Town, 2nd in the banner; it opens his team sheet, whose
		// challenge button reaches the server's Match/challenge.
		rows.getChildAt(1).performClick();
		app.waitIdle();
		assertTrue(app.texts().containsAll(Arrays.asList("Harbour Town", "Manager 6001", "---")));
		app.activity.findViewById(R.id.ficha_de_equipo_iv_retar).performClick();
		app.waitIdle();
		assertTrue(app.server.calls().contains("Match/challenge"));
	}

	@Test
	public void theRoundListsItsMatchesWithTheirResults() {
		openPage(R.id.liga_estado_normal_tv_jornada);

		assertTrue(app.texts().containsAll(Arrays.asList("2", "Riverside FC", "2-1", "Valley Athletic")));
	}

	@Test
	public void thePrizesListEachPositionsPrizes() {
		openPage(R.id.liga_estado_normal_tv_premios);

		assertTrue(app.texts().containsAll(Arrays.asList("1st", "50 Coins", "3rd", "20,000 Cash")));
	}

	@Test
	public void ordinalsFollowEnglishRules() {
		OrdinalNumbers o = OrdinalNumbers.getInstance();
		// 11, 12, 13 and 111 take th although they end in 1, 2 and 3, while 21, 22, 23 and 101
		// take the suffix of their last digit.
		assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 101st 111th",
				String.join(" ", o.format(1), o.format(2), o.format(3), o.format(4), o.format(11), o.format(12),
						o.format(13), o.format(21), o.format(22), o.format(23), o.format(101), o.format(111)));
	}
}
