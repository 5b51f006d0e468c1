/*
 * Robolectric tests of the equipment shop (Tienda). Each test first gives the world an empty
 * tutorial list, then starts the app and opens the shop with or without an initial tab. Items are
 * found through the grid's adapter by name, and their laid-out cells are found by their visible
 * title. Purchases are checked on three sides: the popups on the top layer, the server's world
 * JSON, and the local Usuario singleton.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.data.user.Usuario;
import com.fennenex.lib.data.LayoutIds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The equipment shop against the stand-in: catalogue, tabs, flip, countdown, buying. */
@RunWith(RobolectricTestRunner.class)
public class TiendaTest {
	@Rule
	public AppRule app = new AppRule();
	/**
	 * Set by open; every helper below reads views through it, so open must run first.
	 */
	private MainActivity a;

	private void open(Integer tab) {
		app.server.world().add("tutorial", new JsonArray());
		a = app.start();
		shop(tab);
	}

	/**
	 * Without a tab the fragment gets no arguments and opens on its default tab; otherwise the tab
	 * is passed as "actual".
	 */
	private void shop(Integer tab) {
		Tienda tienda = new Tienda();
		if (tab != null) {
			Bundle b = new Bundle();
			b.putInt("actual", tab);
			tienda.setArguments(b);
		}
		a.cambiarDeFragment(tienda);
		app.waitIdle();
	}

	/**
	 * Looks the id up only in the top layer, so after a popup opens it finds the popup's views,
	 * not the shop's.
	 */
	private void click(int id) {
		a.getLastLayer().findViewById(id).performClick();
		app.waitIdle();
	}

	/** The names in the grid, in order (limited items first). */
	private List<String> names() {
		List<String> names = new ArrayList<>();
		GridView gv = a.findViewById(R.id.tienda_gv);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			// Empty (vacio) entries have no name to list and are skipped, so names() returns only
			// real items.
			Tienda.TiendaAdapter.Equipamiento e = (Tienda.TiendaAdapter.Equipamiento) gv.getAdapter().getItem(i);
			if (!e.vacio) names.add(e.nombre);
		}
		return names;
	}

	/** The grid cell showing this item. */
	private View cell(String name) {
		// Only cells that are laid out are searched, and a cell carries both the normal and the
		// limited layout. The title counts only while its parent is visible, so the layout not in
		// use is never matched. AssertionError when no cell shows the name.
		GridView gv = a.findViewById(R.id.tienda_gv);
		for (int i = 0; i < gv.getChildCount(); i++) {
			View c = gv.getChildAt(i);
			for (int id : new int[]{R.id.item_tienda_normal_tv_titulo, R.id.item_tienda_limitado_tv_titulo}) {
				TextView t = c.findViewById(id);
				if (((View) t.getParent()).getVisibility() == View.VISIBLE && name.contentEquals(t.getText())) return c;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	private String text(int id) {
		return ((TextView) a.getLastLayer().findViewById(id)).getText().toString();
	}

	/** Taps YES of the popup on top. */
	private void yes() {
		ViewGroup buttons = a.getLastLayer().findViewById(R.id.inc_popup_ll_button_container);
		// Takes the last button of the container as YES.
		buttons.getChildAt(buttons.getChildCount() - 1).findViewById(R.id.item_popup_button_iv).performClick();
		app.waitIdle();
	}

	@Test
	public void showsTheCatalogueHeaderAndTheTabThatCallersAskFor() {
		open(1);
		// Header values of the default world: 50,000 cash, 100 coins, 8 of 10 energy and a team
		// value of 805.
		assertEquals("50,000", text(R.id.tienda_tv_cash));
		assertEquals("100", text(R.id.tienda_tv_escudos));
		assertEquals("8/10", text(R.id.tienda_tv_energy));
		assertEquals("805", text(R.id.tienda_tv_team_value));
		// "actual" 1: the goalkeepers' filter, with the items for every position
		assertEquals(List.of("Legend ball", "Old trophy", "Training boots", "Goalkeeper gloves"), names());

		click(R.id.tienda_iv_general);
		assertEquals(List.of("Golden kit", "Energy drink", "Drink pack", "More coins"), names());
		// The first tap switches to the equipment tab (7 items); the second tap on the same icon
		// opens its position submenu.
		click(R.id.tienda_iv_equipamientos);
		assertEquals(7, names().size());
		click(R.id.tienda_iv_equipamientos);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tienda_ll_equipamientos_submenu).getVisibility());
		click(R.id.tienda_tv_equipamientos_delanteros);
		assertEquals(List.of("Legend ball", "Old trophy", "Training boots", "Striker boots"), names());
		// Choosing a position closes the submenu again.
		assertEquals(View.GONE, a.findViewById(R.id.tienda_ll_equipamientos_submenu).getVisibility());
	}

	@Test
	public void flipsAnItemAndCountsLimitedItemsDown() throws Exception {
		open(null);
		TextView tiempo = cell("Golden kit").findViewById(R.id.item_tienda_limitado_tv_tiempo);
		// The Golden kit is a limited item, and its remaining time starts just under a day.
		assertTrue(tiempo.getText().toString().startsWith("23h"));
		GridView gv = a.findViewById(R.id.tienda_gv);
		((Tienda.TiendaAdapter.Equipamiento) gv.getAdapter().getItem(0)).fecha_limited = 3;
		app.server.world().getAsJsonObject("tienda").getAsJsonArray("general").get(3).getAsJsonObject()
				.addProperty("fecha_limited_fin", System.currentTimeMillis() / 1000);
		// The 3 s are wall-clock time: after 1.5 s of real sleep, idling the looper leaves the
		// label under a minute.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tiempo.getText().toString().startsWith("00m 0"));
		// at 0 the shop reloads, and the kit shows its stock instead
		Thread.sleep(3000);
		// Two waits, one for the reload request and one for the work it posts back to the screen.
		app.waitIdle();
		app.waitIdle();
		assertEquals("Units left: 5", ((TextView) cell("Golden kit").findViewById(R.id.item_tienda_limitado_tv_tiempo)).getText().toString());
		// Counts shop layouts among the siblings of the top layer, so the reload must replace the
		// shop rather than stack a second copy.
		int shops = 0;
		for (int i = 0; i < ((ViewGroup) a.getLastLayer().getParent()).getChildCount(); i++)
			if (((ViewGroup) a.getLastLayer().getParent()).getChildAt(i).getId() == LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda)) shops++;
		assertEquals(1, shops);

		View drink = cell("Energy drink");
		drink.findViewById(R.id.item_tienda_normal_rl_imagen).performClick();
		// One second of looper time lets the flip animation end before the faces are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, drink.findViewById(R.id.item_tienda_normal_rl_imagen).getVisibility());
		assertEquals(View.VISIBLE, drink.findViewById(R.id.item_tienda_normal_ll_info).getVisibility());
		assertEquals("One bottle keeps a player's form.", ((TextView) drink.findViewById(R.id.item_tienda_normal_tv_info)).getText().toString());
	}

	@Test
	public void buysAfterConfirmingAndShowsTheResult() {
		open(null);
		// Tapping the cost asks for confirmation before anything is sent.
		cell("Energy drink").findViewById(R.id.item_tienda_normal_tv_coste).performClick();
		app.waitIdle();
		assertEquals("Buy Energy drink for 5 Coins?", text(R.id.inc_popup_message));
		yes();

		assertEquals("Purchase done", text(R.id.inc_alerta_compra_tienda_terminada_tv_titulo));
		assertEquals("Energy drink", text(R.id.inc_alerta_compra_tienda_terminada_tv_item));
		// After the purchase the result popup shows a stock of 4 for the drink.
		assertEquals("4", text(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues));
		JsonObject user = app.server.world().getAsJsonObject("usuario");
		// 100 − 5 = 95, on the server and in the local singleton alike.
		assertEquals(95, user.get("escudos").getAsInt());
		assertEquals(95, Usuario.getInstance().getEscudos());
		click(R.id.inc_popup_close);
		// The shop header shows the new balance only after the result popup is closed.
		assertEquals("95", text(R.id.tienda_tv_escudos));
	}

	@Test
	public void shortBalancesAndServerErrorsBuyNothing() {
		// 1000 cash is below the Drink pack's price, so the app refuses it with its own small
		// popup.
		app.server.world().getAsJsonObject("usuario").addProperty("presupuesto", 1000);
		open(null);
		cell("Drink pack").findViewById(R.id.item_tienda_normal_tv_coste).performClick();
		app.waitIdle();
		assertEquals("You don't have enough cash.", text(R.id.inc_popup_small_message));

		// the item left the shop after the catalogue was loaded: the server refuses it
		app.server.world().getAsJsonObject("tienda").getAsJsonArray("general").remove(0);
		// The app still has the old catalogue, so it asks for confirmation and sends the request;
		// only the server's answer refuses it.
		cell("Energy drink").findViewById(R.id.item_tienda_normal_tv_coste).performClick();
		app.waitIdle();
		yes();
		assertTrue(app.texts().contains("No such item"));
		assertNull(a.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_titulo));
		assertEquals(100, app.server.world().getAsJsonObject("usuario").get("escudos").getAsInt());
		// After the refusal no result popup opens, the balance stays 100 and the catalogue stays
		// listed.
		assertFalse(names().isEmpty());
	}

	@Test
	public void aSoldOutItemOffersToBuyMoreInTheGoalkeepersShop() {
		// Stock 0 makes the server answer the purchase with the used-up result instead of a done
		// one.
		app.server.world().getAsJsonObject("tienda").getAsJsonArray("general").get(3).getAsJsonObject().addProperty("stock", 0);
		open(null);
		cell("Golden kit").findViewById(R.id.item_tienda_limitado_tv_coste).performClick();
		app.waitIdle();
		yes();
		assertEquals("Equipment used up", text(R.id.inc_alerta_compra_tienda_terminada_tv_titulo));
		assertEquals("Buy more", text(R.id.inc_alerta_tv_aceptar));
		assertEquals(View.VISIBLE, a.getLastLayer().findViewById(R.id.inc_alerta_fl_pedir_ayuda).getVisibility());
		// Buy more opens the goalkeepers' filter, the same list as tab 1, and no coins are spent.
		click(R.id.inc_alerta_tv_aceptar);
		assertEquals(List.of("Legend ball", "Old trophy", "Training boots", "Goalkeeper gloves"), names());
		assertEquals(100, app.server.world().getAsJsonObject("usuario").get("escudos").getAsInt());
	}
}
