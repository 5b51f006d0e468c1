/*
 * Robolectric tests of the Sprints screen, whose rounds come from the world's sprints array and
 * are shown as pages of a HorizontalPager. Tests edit a round's JSON before or after opening. Some
 * then post UpdateSprings so the screen fetches again, and they check views on the pages plus the
 * server's recorded calls. Energy and coins are read back from the world's usuario object to prove
 * what a sign-up or a collect cost.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.busevents.sprints.UpdateSprings;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.sprints.sprintcollect.SprintCollect;
import com.fennenex.core.sprints.sprintsprizes.SprintPrizes;
import com.fennenex.data.Lang;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Sprints: the rounds as pages, signing up, the prizes and collecting them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SprintsTest {
	@Rule
	public AppRule app = new AppRule();

	/**
	 * Returns the live JSON object, so edits to it change what the server sends on the next fetch.
	 */
	private JsonObject round(int index) {
		return app.server.world().getAsJsonArray("sprints").get(index).getAsJsonObject();
	}

	/**
	 * Epoch seconds, the same unit the tests write into tiempo_comienzo_fin.
	 */
	private long now() {
		return System.currentTimeMillis() / 1000;
	}

	private MainActivity openSprints() {
		MainActivity a = app.start();
		a.cambiarDeFragment(new Sprints());
		app.waitIdle();
		return a;
	}

	private View page(int index) {
		return ((ViewGroup) app.activity.findViewById(R.id.sprints_hp)).getChildAt(index);
	}

	private String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Counts how many requests to this endpoint the server has recorded so far, so a test can
	 * check that one was or was not sent.
	 */
	private long calls(String endpoint) {
		return app.server.calls().stream().filter(endpoint::equals).count();
	}

	@Test
	public void theRoundsArePagesByTheirState() {
		// 2 × 86400 + 1800 = 174600 s ahead; the crono shows "2d 00h" because its format stops at
		// hours and leaves out the extra 30 minutes.
		round(0).addProperty("tiempo_comienzo_fin", now() + 2 * 86400 + 1800);
		openSprints();

		// One page per round in the world, six in all, each laid out by that round's state.
		assertEquals(6, ((ViewGroup) app.activity.findViewById(R.id.sprints_hp)).getChildCount());
		assertEquals("Winter sprint", text(page(0), R.id.item_sprints_tv_name));
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.item_sprints_ll_coming_soon).getVisibility());
		assertEquals("2d 00h", text(page(0), R.id.item_sprints_ctv_crono));
		// Page 1 is live but not yet played, page 2 live and played, pages 3 and 4 finished with
		// and without a prize still to collect, and page 5 still being processed.
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.item_sprints_live_rl_not_played).getVisibility());
		assertEquals("3", text(page(1), R.id.item_sprints_live_tv_play_coste));
		assertEquals("3", text(page(2), R.id.item_sprints_live_tv_rank));
		assertEquals("45", text(page(2), R.id.item_sprints_live_tv_points));
		assertEquals(View.GONE, page(2).findViewById(R.id.item_sprints_live_tv_play_coste).getVisibility());
		assertEquals("1", text(page(3), R.id.item_sprints_foc_tv_rank));
		assertEquals(View.VISIBLE, page(3).findViewById(R.id.item_sprints_foc_rl_recompensa).getVisibility());
		assertEquals(View.GONE, page(4).findViewById(R.id.item_sprints_foc_rl_recompensa).getVisibility());
		assertEquals(Lang.get("sprints", "procesando_resultados"), text(page(5), R.id.item_sprints_procesando_tv_procesando));
		// The pager opens on the first live round, not on the coming-soon one.
		assertEquals(1, ((com.fennenex.view.HorizontalPager) app.activity.findViewById(R.id.sprints_hp)).getCurrentScreen());
	}

	@Test
	public void signingUpSpendsEnergyAndOpensTheRoundsGame() {
		MainActivity a = openSprints();

		page(1).findViewById(R.id.item_sprints_live_iv_play).performClick();
		app.waitIdle();

		// Energy goes from 8 to 5, the sign-up cost of 3 shown on that page.
		assertEquals(5, app.server.world().getAsJsonObject("usuario").get("energia").getAsInt());
		// The server stores status 3 for the round once it is signed up.
		assertEquals(3, round(1).get("status").getAsInt());
		assertTrue(a.getCurrentFragment() instanceof SprintsJugar);
		assertTrue(app.texts().contains("Weekend sprint"));
	}

	@Test
	public void thePrizesShowEveryCategory() {
		MainActivity a = openSprints();

		page(1).findViewById(R.id.item_sprints_live_iv_recompensas).performClick();
		app.waitIdle();

		assertTrue(a.getCurrentFragment() instanceof SprintPrizes);
		assertTrue(app.texts().contains("A+: 40 Coins, 40,000 Cash"));
		assertTrue(app.texts().contains("C: 10 Coins, 10,000 Cash"));
	}

	@Test
	public void aFinishedRoundsPrizeIsCollected() {
		MainActivity a = openSprints();
		// Kept so the prize is checked as a difference rather than as a fixed balance.
		int coins = app.server.world().getAsJsonObject("usuario").get("escudos").getAsInt();

		page(3).findViewById(R.id.item_sprints_foc_iv_recompensa).performClick();
		app.waitIdle();
		assertTrue(a.getCurrentFragment() instanceof SprintCollect);
		assertTrue(app.texts().contains("30 Coins"));
		assertTrue(app.texts().contains("30,000 Cash"));
		// The section's button collects the prize and returns to the round list.
		a.findViewById(R.id.seccion_tv_boton).performClick();
		app.waitIdle();

		assertEquals(coins + 30, app.server.world().getAsJsonObject("usuario").get("escudos").getAsInt());
		assertTrue(a.getCurrentFragment() instanceof Sprints);
		// After collecting, the prize box on page 3 is hidden, matching the collected round on
		// page 4.
		assertEquals(View.GONE, page(3).findViewById(R.id.item_sprints_foc_rl_recompensa).getVisibility());
	}

	@Test
	public void withoutEnoughEnergyNoSignUpIsSent() {
		// With 2 energy, below the sign-up cost of 3, the app refuses on its own and shows the
		// no-energy popup.
		app.server.world().getAsJsonObject("usuario").addProperty("energia", 2);
		openSprints();

		page(1).findViewById(R.id.item_sprints_live_iv_play).performClick();
		app.waitIdle();

		assertEquals(0, calls("Sprints/signUp"));
		assertEquals(Lang.get("errores", "no_energia"), text(app.activity.getLastLayer(), R.id.inc_popup_small_message));
	}

	@Test
	public void aComingSoonRoundOpensWhenItsCountdownEnds() throws Exception {
		openSprints();
		// Changed after the first render, so only a new fetch brought on by the posted
		// UpdateSprings can show the 6-second countdown.
		round(0).addProperty("tiempo_comienzo_fin", now() + 6);
		EventBus.getDefault().post(new UpdateSprings());
		app.waitIdle();
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.item_sprints_ll_coming_soon).getVisibility());
		// Baseline of fetches, so the later assert proves the countdown's end caused a new one.
		long fetches = calls("Sprints/getData");

		// The deadline is in wall-clock seconds, so real time must pass it. idleFor then runs the
		// countdown ticks queued on the main looper, whose end brings on the refetch.
		Thread.sleep(6100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		app.waitIdle();

		assertTrue(calls("Sprints/getData") > fetches);
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.item_sprints_ll_live).getVisibility());
	}
}
