/*
 * Robolectric tests of the improve screen (Mejorar), each starting logged in with an empty
 * tutorial list through TrainingTestBase. They drive the UI with open, click, pick, run and yes,
 * then read results from two sides: from views found inside the five slot containers, and from the
 * server's world JSON through player() and user(). Those world objects are the ones the server
 * answers from, so a test that edits them before a request changes what the app receives.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.fennenex.core.hireemployee.HireEmployee;
import com.fennenex.data.footballer.Footballer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Improving: the coach unlocks two slots; Gabi (107, level 9) improves in slot 1 for 5400 s. */
@RunWith(RobolectricTestRunner.class)
public class MejorarTest extends TrainingTestBase {

	/**
	 * Slot numbers are 1-based: n = 1 reads the mejorar_rl_h1 container. Any n outside 1..5 throws
	 * ArrayIndexOutOfBoundsException before any view is looked up.
	 */
	private View slot(int n, int id) {
		int[] slots = {R.id.mejorar_rl_h1, R.id.mejorar_rl_h2, R.id.mejorar_rl_h3, R.id.mejorar_rl_h4, R.id.mejorar_rl_h5};
		return in(slots[n - 1], id);
	}

	@Test
	public void anEmptySlotOpensThePickerAndTheChosenPlayerImproves() {
		open(new Mejorar());
		assertEquals("Gabi", text(slot(1, R.id.item_mejorar_tv_nombre)));
		// The level icons are checked through the image file name kept in each view's tag, so slot
		// 1 must show level 9 going to level 10.
		assertTrue(slot(1, R.id.item_mejorar_iv_level_start).getTag().toString().endsWith("icon_level9.png"));
		assertTrue(slot(1, R.id.item_mejorar_iv_level_end).getTag().toString().endsWith("icon_level10.png"));
		click(slot(2, R.id.item_mejorar_iv_bloqueado_disponible));
		// pick returns the id of the player in the fourth grid cell, so the next assert pins the
		// picker's order.
		int petrov = pick(3);
		assertEquals(109, petrov);
		click(layer(R.id.inc_selector_jugador_pb_improve));
		assertEquals(3, player(109).get("convocado").getAsInt());
		// posicion_mejorando holds the 1-based slot the player was placed in.
		assertEquals(2, player(109).get("posicion_mejorando").getAsInt());
		// The balance starts at 100, as the speed-up test shows (100 − 9 = 91), so 100 − 75 = 25.
		assertEquals("75 coins for level 6", 25, user("escudos"));
		run(2000);
		assertEquals("Petrov", text(slot(2, R.id.item_mejorar_tv_nombre)));
	}

	@Test
	public void speedingUpEndsTheImprovementForCoinsAfterAConfirm() {
		open(new Mejorar());
		click(slot(1, R.id.item_mejorar_iv_quitarlisto));
		assertEquals("Finish the improvement of Gabi now for 9 coins?", text(layer(R.id.inc_popup_message)));
		yes();
		assertEquals(91, user("escudos"));
		assertEquals(10, player(107).get("nivel").getAsInt());
		assertEquals(0, player(107).get("convocado").getAsInt());
		run(2000);
		assertEquals(View.GONE, slot(1, R.id.item_mejorar_rl_mejorando).getVisibility());
	}

	@Test
	public void anImprovementWhoseTimeRunsOutFreesThePlayerAndTheSlot() throws InterruptedException {
		// A large balance keeps the improve from being refused for coins, so the only thing under
		// test is the expiry.
		app.server.world().getAsJsonObject("usuario").addProperty("escudos", 1000);
		open(new Mejorar());
		click(slot(2, R.id.item_mejorar_iv_bloqueado_disponible));
		pick(3);
		// Set in wall-clock seconds before the improve request, so the server's reply carries
		// Gabi's near deadline.
		player(107).addProperty("countdown_mejora_fin", System.currentTimeMillis() / 1000 + 3);
		click(layer(R.id.inc_selector_jugador_pb_improve));
		// Real time has to pass the wall-clock deadline; the run that follows then lets the looper
		// process the expiry.
		Thread.sleep(4000); // Gabi's 3 s left, as Petrov's answer tells, run out
		run(5000);
		assertEquals(View.GONE, slot(1, R.id.item_mejorar_rl_mejorando).getVisibility());
		click(slot(1, R.id.item_mejorar_iv_bloqueado_disponible));
		GridView gv = (GridView) layer(R.id.inc_selector_jugador_gv);
		List<Integer> ids = new ArrayList<>();
		for (int p = 0; p < gv.getAdapter().getCount(); p++)
			ids.add(((Footballer) gv.getAdapter().getItem(p)).getId());
		assertTrue("the picker lists Gabi again", ids.contains(107));
		// Picking by index of id keeps the test independent of where Mendes sits once Gabi is back
		// in the list; if 103 were absent, indexOf would give −1 and pick would fail.
		pick(ids.indexOf(103));
		click(layer(R.id.inc_selector_jugador_pb_improve));
		assertEquals(10, player(107).get("nivel").getAsInt());
		assertEquals(0, player(107).get("convocado").getAsInt());
		assertEquals("Mendes takes the freed slot", 1, player(103).get("posicion_mejorando").getAsInt());
	}

	@Test
	public void anImproveWithoutCoinsIsRefusedAndALockedSlotOpensHiring() {
		open(new Mejorar());
		click(slot(2, R.id.item_mejorar_iv_bloqueado_disponible));
		// Cell 0 holds player 101, and with the default balance of 100 the improve is refused.
		pick(0);
		click(layer(R.id.inc_selector_jugador_pb_improve));
		assertTrue(app.texts().contains("Not enough coins"));
		assertEquals(0, player(101).get("convocado").getAsInt());
		// Slot 3 is beyond the two the coach unlocks, so the same button leads to hiring instead
		// of the picker.
		click(slot(3, R.id.item_mejorar_iv_bloqueado_disponible));
		assertTrue(a.getCurrentFragment() instanceof HireEmployee);
	}

	@Test
	public void aBusyPlayerSentToTrainingIsOfferedTheImproveScreen() {
		// Gabi (107) is mid-improvement, so sending him to training asks first instead of starting
		// it; the final assert checks that entrenando stayed 0.
		a.startTrainningPlayerFromOutside(107);
		run(2000);
		assertTrue(app.texts().contains("Gabriel Ortiz is being improved. Go and finish the improvement?"));
		yes();
		run(2000);
		assertTrue(a.getCurrentFragment() instanceof Mejorar);
		assertEquals(0, player(107).get("entrenando").getAsInt());
	}
}
