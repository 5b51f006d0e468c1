/*
 * Checks how FichaEquipoRosterManager splits a roster JSON into goalkeeper, defence, midfield and
 * forward lists and picks a best player by fantasy_total. The first test uses the roster the app
 * loads at start. It then taps the team header to open the team sheet and taps a midfielder to
 * open that player's sheet, which receives the player as JSON. The second test uses a hand-built
 * roster to pin down ties and players of an unknown position.
 */
package com.fennenex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.fennenex.AppRule;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.lib.data.LayoutIds;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FichaEquipoRosterManagerTest {
	@Rule
	public AppRule app = new AppRule();

	/** The user's roster by position and its best player; a tap on the team sheet opens that player's sheet. */
	@Test
	public void sortsTheRosterAndOpensThePlayerOfThePosition() throws Exception {
		MainActivity a = app.start();
		// The manager reads the roster that app.start() loaded into the Plantilla singleton.
		FichaEquipoRosterManager manager = new FichaEquipoRosterManager(a, Plantilla.getInstance().getJSONPlantilla());
		assertEquals(1, manager.getGoalkeepersList().size());
		assertEquals(4, manager.getDefensesList().size());
		assertEquals(4, manager.getMidfieldsList().size());
		assertEquals("Luca", manager.getForwardsList().get(2).getApodo());
		// getBestPlayer returns a player id, not an index.
		assertEquals(108, manager.getBestPlayer());

		a.findViewById(R.id.cabecera_02_ll_roster).performClick();
		app.waitIdle();
		View sheet = a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
		GridView midfielders = sheet.findViewById(R.id.item_ficha_de_equipo_jugadores_gv_medios);
		// The adapter's getView builds the third midfielder cell directly, and clicking it should
		// open player 108, the best player found above.
		midfielders.getAdapter().getView(2, null, midfielders).performClick();
		app.waitIdle();
		assertEquals("FichaJugador", a.getCurrentFragment().getClass().getSimpleName());
		// The player sheet gets its player as a JSON string under the argument key JUGADOR_VALUE.
		JSONObject player = new JSONObject(a.getCurrentFragment().getArguments().getString("JUGADOR_VALUE"));
		assertEquals(108, player.getInt("id"));
		assertEquals(14000, player.getInt("precio_salida"));
	}

	/** On equal values the first player seen stays the best; a player of no position joins no list but can be the best. */
	@Test
	public void bestPlayerKeepsTheFirstOnTiesAndCountsPlayersOfNoPosition() throws Exception {
		app.start();
		// Positions 2, 4, 3 and 0 with totals 80, 90, 90 and 70: players 2 and 3 tie at the top,
		// and player 4 has a position outside the four lists.
		JSONObject roster = new JSONObject("{\"1\":{\"id\":1,\"posicion\":2,\"fantasy_total\":80},\"2\":{\"id\":2,\"posicion\":4,\"fantasy_total\":90},"
				+ "\"3\":{\"id\":3,\"posicion\":3,\"fantasy_total\":90},\"4\":{\"id\":4,\"posicion\":0,\"fantasy_total\":70}}");
		FichaEquipoRosterManager manager = new FichaEquipoRosterManager(app.activity, roster);
		assertEquals(2, manager.getBestPlayer());
		// Only player 1 (position 2) can be in these two lists.
		assertEquals(1, manager.getDefensesList().size() + manager.getGoalkeepersList().size());
		roster.getJSONObject("4").put("fantasy_total", 95);
		manager = new FichaEquipoRosterManager(app.activity, roster);
		assertEquals(4, manager.getBestPlayer());
		// Goalkeepers stay empty, so position 2 lands in defences, and players 1, 2 and 3 make the
		// 3 counted below.
		assertTrue(manager.getGoalkeepersList().isEmpty());
		assertEquals(3, manager.getDefensesList().size() + manager.getMidfieldsList().size() + manager.getForwardsList().size());
	}
}
