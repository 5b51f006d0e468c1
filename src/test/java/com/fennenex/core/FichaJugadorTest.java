/*
 * Opens FichaJugador from arguments carrying a player's raw JSON text and the release flag, using
 * the TrainingTestBase helpers, and checks what the sheet shows and what its buttons do. The tests
 * cover the shown stats and the match history graph, a player JSON that fails to parse, selling
 * the player, sending him to training and the equipment shop shortcut.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennenex.data.Plantilla;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player sheet of Alan Porter (101, three matches), in release mode as the team sheet opens it. */
@RunWith(RobolectricTestRunner.class)
public class FichaJugadorTest extends TrainingTestBase {

	private void openSheet(int id) {
		FichaJugador sheet = new FichaJugador();
		Bundle b = new Bundle();
		// The player is passed as JSON text taken from Plantilla, so the sheet parses it itself;
		// the release flag set to true is how the team sheet opens it.
		b.putString(FichaJugador.JUGADOR_VALUE, Plantilla.getInstance().getPlayer(id).getJSONObjectRaw().toString());
		b.putBoolean(FichaJugador.RELEASE_AVAIABLE, true);
		sheet.setArguments(b);
		open(sheet);
	}

	@Test
	public void theSheetShowsThePlayerHisValueAndHisMatchHistory() {
		openSheet(101);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("ALAN PORTER", "Goalkeeper", "48")));
		assertEquals("1.71 m", text(layer(R.id.inc_ficha_jug_tv_altura_value)));
		assertEquals("71 kg", text(layer(R.id.inc_ficha_jug_tv_peso_value)));
		assertEquals("Level 8 bonus", text(layer(R.id.inc_ficha_jug_tv_level)));
		assertEquals("+16", text(layer(R.id.inc_ficha_jug_tv_level_value)));
		RecyclerView graph = (RecyclerView) layer(R.id.historyGraphRecyclerView);
		assertEquals("three matches and the closing item", 4, graph.getAdapter().getItemCount());
		assertEquals("the last match", "League match points: Rival Team 1", text(layer(R.id.inc_ficha_jug_tv_det_desc)));
		// The RecyclerView is measured and laid out by hand at 1000 by 200 so that a view holder
		// exists for adapter position 0; without a layout findViewHolderForAdapterPosition would
		// return null.
		graph.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 1000, 200);
		click(graph.findViewHolderForAdapterPosition(0).itemView);
		// Clicking the first graph item switches the detail text from the last match to the first
		// one, a cup match worth +4.
		assertEquals("Cup match points: Rival Team 2", text(layer(R.id.inc_ficha_jug_tv_det_desc)));
		assertEquals("+4", text(layer(R.id.inc_ficha_jug_tv_total)));
		assertEquals(View.VISIBLE, layer(R.id.inc_ficha_jug_rl_details).getVisibility());
	}

	@Test
	public void aPlayerThatDoesNotParseClosesTheSheet() {
		FichaJugador sheet = new FichaJugador();
		Bundle b = new Bundle();
		// An unfinished JSON object cannot be parsed, and the sheet must close instead of staying
		// open.
		b.putString(FichaJugador.JUGADOR_VALUE, "{");
		sheet.setArguments(b);
		open(sheet);
		assertFalse(a.getCurrentFragment() instanceof FichaJugador);
	}

	@Test
	public void sellingThePlayerReleasesHimOnTheServer() {
		openSheet(101);
		click(layer(R.id.inc_ficha_jug_iv_release_player_button));
		assertTrue(app.texts().contains("Do you want to sell Alan Porter?"));
		yes();
		assertNull(player(101));
		// Selling removes player 101 from the server roster and raises presupuesto to 58000.
		assertEquals(58000, user("presupuesto"));
		// After the sale the inc_ficha_jug layer is gone.
		assertTrue(a.getLayerById(com.fennenex.lib.data.LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_ficha_jug)) == null);
	}

	@Test
	public void theTrainButtonPutsHimIntoTraining() {
		openSheet(101);
		click(layer(R.id.inc_ficha_jug_iv_add_to_train_button));
		run(2000);
		assertTrue(a.getCurrentFragment() instanceof Entrenamiento);
		assertEquals(1, player(101).get("entrenando").getAsInt());
	}

	@Test
	public void withoutEquipmentBonusTheShopOpensOnEquipment() {
		// fantasy_vg is removed from the player in Plantilla before the sheet is built, so the
		// sheet sees him without an equipment bonus and the shop opens with actual set to 0.
		Plantilla.getInstance().getJSONPlantilla().optJSONObject("101").remove("fantasy_vg");
		openSheet(101);
		click(layer(R.id.inc_ficha_jug_iv_buy_equipment_button));
		assertTrue(a.getCurrentFragment() instanceof Tienda);
		assertEquals(0, a.getCurrentFragment().getArguments().getInt("actual"));
	}
}
