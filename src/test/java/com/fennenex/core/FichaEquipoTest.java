/*
 * Tests the team sheet, FichaEquipo, for the user's own team and for rival teams. open starts the
 * app and reaches the sheet either through the header's roster button (rivalId 0) or by pushing a
 * FichaEquipo with rival arguments; it then finds the sheet's layer by its layout id and clicks
 * the button inside the chosen tab. The tests read texts, grid cells and visibilities in that
 * layer, follow its buttons to the coins shop, a player sheet and a challenge, and check the
 * server world's user JSON and recorded calls. starred walks the four position grids and lists the
 * players marked as best.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.busevents.teamfile.UpdateTeamFileCash;
import com.fennenex.busevents.teamfile.UpdateTeamFileRoster;
import com.fennenex.connect.Connect;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.lib.data.LayoutIds;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FichaEquipoTest {
	@Rule
	public AppRule app = new AppRule();

	private MainActivity a;

	/** Opens the team sheet (the user's from the header's roster, or a rival's) and the tab of tabId. */
	private View open(int rivalId, int tabId) {
		a = app.start();
		// A rivalId of 0 means the user's own team; any other value is sent as the id argument
		// with rival set to true and club id 2.
		if (rivalId == 0)
			a.findViewById(R.id.cabecera_02_ll_roster).performClick();
		else {
			FichaEquipo sheet = new FichaEquipo();
			Bundle b = new Bundle();
			b.putBoolean("rival", true);
			b.putInt("id", rivalId);
			b.putInt("id_franquicia", 2);
			sheet.setArguments(b);
			a.cambiarDeFragment(sheet);
		}
		app.waitIdle();
		// The sheet is found as a layer by its layout id, and the tests repeat this lookup after
		// returning from other screens instead of reusing an earlier View.
		View sheet = a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
		// Each tab is a container whose inner view with the id button takes the click.
		sheet.findViewById(tabId).findViewById(R.id.button).performClick();
		app.waitIdle();
		return sheet;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The header of the sheet and the general tab; "get more" opens the coins shop. */
	@Test
	public void ownTeamGeneralTab() {
		View sheet = open(0, R.id.ficha_equipo_tabs_rl_tab_general);
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Riverside FC", "Alex", "Team value", "805", "3 Division", "12", "50,000", "Get more")));
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.ficha_equipo_header_iv_nombre_usuario_medal).getVisibility());
		// The challenge bar is hidden on the user's own sheet.
		assertEquals(View.GONE, sheet.findViewById(R.id.ficha_de_equipo_rl_retar).getVisibility());
		sheet.findViewById(R.id.item_ficha_de_equipo_general_iv_areafinanciera_conseguirmas).performClick();
		app.waitIdle();
		assertEquals("EscudosCash", a.getCurrentFragment().getClass().getSimpleName());
		// "Get more" opens the shop with isEscudos true, the coins variant.
		assertTrue(a.getCurrentFragment().getArguments().getBoolean("isEscudos"));
	}

	/** The players by position, the best player (the first of the highest value) marked. */
	@Test
	public void ownTeamPlayersTabByPositionWithTheBestPlayer() throws Exception {
		View sheet = open(0, R.id.ficha_equipo_tabs_rl_tab_jugadores);
		assertTrue(text(sheet, R.id.item_ficha_de_equipo_jugadores_tv_total_plantilla).startsWith("PLAYERS: 12 - SLOTS: 20"));
		int[] nums = {R.id.item_ficha_de_equipo_jugadores_porteros_title_num, R.id.item_ficha_de_equipo_jugadores_defensas_title_num,
				R.id.item_ficha_de_equipo_jugadores_medios_title_num, R.id.item_ficha_de_equipo_jugadores_delanteros_title_num};
		for (int i = 0; i < nums.length; i++)
			assertEquals(i == 0 ? "1" : i == 3 ? "3" : "4", text(sheet, nums[i]));
		assertEquals(Arrays.asList("Hugo"), starred(sheet));

		// the sheet of a player, where the user releases him: back on the team sheet he has left the list
		GridView midfielders = sheet.findViewById(R.id.item_ficha_de_equipo_jugadores_gv_medios);
		// getView is given a null convertView, so a fresh cell is built from the adapter and
		// clicked directly, whether or not the grid has laid it out.
		midfielders.getAdapter().getView(2, null, midfielders).performClick();
		app.waitIdle();
		a.findViewById(R.id.inc_ficha_jug_iv_release_player_button).performClick();
		ViewGroup buttons = a.getLastLayer().findViewById(R.id.inc_popup_ll_button_container);
		// The last button of the popup confirms the release.
		buttons.getChildAt(buttons.getChildCount() - 1).findViewById(R.id.item_popup_button_iv).performClick();
		app.waitIdle();
		assertTrue(app.server.calls().contains("Users/shellPlayer"));
		sheet = a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
		// After the release the midfielders drop from 4 to 3 and the best-player mark passes from
		// Hugo to Luca.
		assertEquals("3", text(sheet, R.id.item_ficha_de_equipo_jugadores_medios_title_num));
		assertEquals(Arrays.asList("Luca"), starred(sheet));

		// the roster and cash events redraw the sheet that is showing
		JsonObject user = app.server.world().getAsJsonObject("usuario");
		// The user JSON is edited in place, dropping the first roster entry and setting cash to
		// 61000, then loaded through Connect.reloadUser wrapped under usuario; the asserts follow
		// the posts without waiting for idle.
		user.getAsJsonArray("plantilla").remove(0);
		user.addProperty("presupuesto", 61000);
		Connect.reloadUser(new JSONObject("{\"usuario\":" + user + "}"));
		EventBus.getDefault().post(new UpdateTeamFileRoster());
		// Dropping the first roster entry leaves no goalkeeper, so that entry was the team's only
		// goalkeeper.
		assertEquals("0", text(sheet, R.id.item_ficha_de_equipo_jugadores_porteros_title_num));
		sheet.findViewById(R.id.ficha_equipo_tabs_rl_tab_general).findViewById(R.id.button).performClick();
		EventBus.getDefault().post(new UpdateTeamFileCash());
		// The 61000 set above is shown with a thousands comma as 61,000.
		assertEquals("61,000", text(sheet, R.id.item_ficha_de_equipo_general_cash_num));
	}

	private static List<String> starred(View sheet) {
		List<String> names = new java.util.ArrayList<>();
		for (int gv : new int[]{R.id.item_ficha_de_equipo_jugadores_gv_porteros, R.id.item_ficha_de_equipo_jugadores_gv_defensas,
				R.id.item_ficha_de_equipo_jugadores_gv_medios, R.id.item_ficha_de_equipo_jugadores_gv_delanteros}) {
			GridView grid = sheet.findViewById(gv);
			// Cells are built from the adapter for every index rather than read from the grid's
			// children, so players the grid has not laid out are checked too.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				// Names come out in the order goalkeepers, defenders, midfielders, forwards, then
				// in each grid's order.
				if (cell.findViewById(R.id.item_ficha_de_equipo_jugador_iv_best).getVisibility() == View.VISIBLE)
					names.add(text(cell, R.id.item_ficha_de_equipo_jugador_tv_nombre));
			}
		}
		return names;
	}

	/** The equipment with its total bonus: 150 for each of the 4 called-up players. */
	@Test
	public void ownTeamEquipmentTabWithItsTotalBonus() {
		View sheet = open(0, R.id.ficha_equipo_tabs_rl_tab_equipamientos);
		ListView list = sheet.findViewById(R.id.item_ficha_de_equipo_equipamientos_lv);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Training boots", text(row, R.id.item_ficha_de_equipo_equipamiento_tv_nombre));
		assertEquals("+150", text(row, R.id.item_ficha_de_equipo_equipamiento_tv_team_value));
		assertEquals("600", text(sheet, R.id.footer_ficha_equipo_equipments_total));
	}

	/** A rival's sheet comes from the server, hides his value and equipment; "challenge" plays a match. */
	@Test
	public void rivalSheetAndItsChallenge() {
		// The sheet opens straight on the equipment tab to get the rival's notice instead of a
		// list; --- stands where the team value would be.
		View sheet = open(6001, R.id.ficha_equipo_tabs_rl_tab_equipamientos);
		assertTrue(app.texts().containsAll(Arrays.asList("Harbour Town", "Manager 6001", "---", "You can't see the equipment of a rival team.")));
		sheet.findViewById(R.id.ficha_equipo_tabs_rl_tab_jugadores).findViewById(R.id.button).performClick();
		assertTrue(text(sheet, R.id.item_ficha_de_equipo_jugadores_tv_total_plantilla).startsWith("PLAYERS: 11 - SLOTS: 20"));
		GridView defenders = sheet.findViewById(R.id.item_ficha_de_equipo_jugadores_gv_defensas);
		defenders.getAdapter().getView(0, null, defenders).performClick();
		app.waitIdle();
		assertEquals("FichaJugador", a.getCurrentFragment().getClass().getSimpleName());
		// The rival's player sheet hides the release controls.
		assertEquals(View.GONE, a.findViewById(R.id.inc_ficha_jug_ll_release_player).getVisibility());
		// Going back returns to the team sheet, which is then looked up again by its layout id.
		a.onBackPressed();
		app.waitIdle();
		sheet = a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
		sheet.findViewById(R.id.ficha_equipo_tabs_rl_tab_general).findViewById(R.id.button).performClick();
		assertEquals(View.GONE, sheet.findViewById(R.id.item_ficha_de_equipo_general_rl_areafinanciera_conseguirmas_btn).getVisibility());
		// The challenge's energy price reads 2.
		assertEquals("2", text(sheet, R.id.ficha_de_equipo_tv_retar_energy_price));

		sheet.findViewById(R.id.ficha_de_equipo_iv_retar).performClick();
		app.waitIdle();
		assertTrue(app.server.calls().contains("Match/challenge"));
		// After the challenge the server's energy is 6, and the result text may be any of the
		// three outcomes, so the check accepts each of them.
		assertEquals(6, app.server.world().getAsJsonObject("usuario").get("energia").getAsInt());
		String result = app.texts().toString();
		assertTrue(result, result.contains("You won!") || result.contains("You lost") || result.contains("Draw"));
		// Once the match result is showing, the team sheet is no longer attached to the window.
		assertFalse(sheet.isAttachedToWindow());
	}

	/** Without the energy that a challenge costs, the server's error is shown and no match is played. */
	@Test
	public void challengeWithoutEnergyShowsTheError() {
		View sheet = open(6002, R.id.ficha_equipo_tabs_rl_tab_general);
		// Energy is cut to 1 on the server after the sheet is already open, below the challenge
		// price of 2, so the refusal has to come from the server.
		app.server.world().getAsJsonObject("usuario").addProperty("energia", 1);
		sheet.findViewById(R.id.ficha_de_equipo_iv_retar).performClick();
		app.waitIdle();
		assertTrue(app.texts().toString(), app.texts().contains("Not enough energy"));
		// Energy stays at 1 because the refused challenge charges nothing.
		assertEquals(1, app.server.world().getAsJsonObject("usuario").get("energia").getAsInt());
	}
}
