/*
 * Robolectric tests of the player picker layer, opened from an empty slot on the training and
 * improve screens. The grid's adapter count measures the list and its filters. The improve preview
 * is read from the same layer after a pick.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.fennenex.tools.Functions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player picker: idle players with position filters, and the improve preview. */
@RunWith(RobolectricTestRunner.class)
public class SelectorJugadorTest extends TrainingTestBase {

	/**
	 * Counts adapter items rather than child views, so players outside the visible rows are
	 * counted too.
	 */
	private int players() {
		return ((GridView) layer(R.id.inc_selector_jugador_gv)).getAdapter().getCount();
	}

	@Test
	public void theIdlePlayersAreListedAndFilteredByPosition() {
		open(new Entrenamiento());
		click(a.getCurrentFragment().getView().findViewById(R.id.entrenamiento_rl_h2).findViewById(R.id.item_ent_iv_bloqueado_disponible));
		assertEquals("the six free players", 6, players());
		// Each position icon toggles its players out of the list and back in: 6 − 1 goalkeeper =
		// 5, − 2 midfielders = 3, + 1 goalkeeper again = 4, and dropping defenders and forwards
		// leaves 1.
		click(layer(R.id.inc_selector_jugador_iv_gk));
		assertEquals(5, players());
		click(layer(R.id.inc_selector_jugador_iv_md));
		assertEquals(3, players());
		click(layer(R.id.inc_selector_jugador_iv_gk));
		assertEquals(4, players());
		click(layer(R.id.inc_selector_jugador_iv_df));
		click(layer(R.id.inc_selector_jugador_iv_fw));
		assertEquals(1, players());
	}

	@Test
	public void theImprovePreviewShowsTheValuesBeforeAndAfter() {
		open(new Mejorar());
		click(a.getCurrentFragment().getView().findViewById(R.id.mejorar_rl_h2).findViewById(R.id.item_mejorar_iv_bloqueado_disponible));
		pick(3);
		// Waiting lets the preview panel finish showing before its texts are read.
		run(2000);
		assertEquals("Petrov", text(layer(R.id.inc_selector_jugador_tv_nombre_mejora)));
		assertEquals("+20%", text(layer(R.id.inc_selector_jugador_tv_antes_percent)));
		assertEquals("+25%", text(layer(R.id.inc_selector_jugador_tv_despues_percent)));
		assertEquals(Functions.formatNumber(42), text(layer(R.id.inc_selector_jugador_tv_antes_player_value)));
		assertEquals(Functions.formatNumber(44), text(layer(R.id.inc_selector_jugador_tv_despues_player_value)));
		// Traced: (100 − 3 + 1) = 98, and 98 × 6 × 6 = 3528 seconds.
		assertEquals("level 6 takes (100 - 3 + 1) * 6 * 6 s", Functions.getFormattedTextFromSecs(3528), text(layer(R.id.inc_selector_jugador_tv_duracion)));
		assertEquals(Functions.formatNumber(75), text(layer(R.id.inc_selector_jugador_pb_improve)));
		// Going back from the preview must bring the grid panel into view again.
		click(layer(R.id.inc_selector_jugador_iv_mejorar_back));
		assertEquals(android.view.View.VISIBLE, layer(R.id.inc_selector_jugador_rl_gv).getVisibility());
	}
}
