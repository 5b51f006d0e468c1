/*
 * Drives the club shop fragment inside a started MainActivity and checks the club grid, buying a
 * club with coins and equipping an owned club again. Each test empties the server world's tutorial
 * array, starts the app and swaps ClubShop in. The helpers find grid cells by the club name each
 * cell shows, tap views and wait for idle, and confirm the last popup. After each action the state
 * is checked in three places at once: the server world's user JSON, UserManager's user and the
 * static Config fields.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.user.UserManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The club shop against the stand-in: the grid's states, buying and equipping a club. */
@RunWith(RobolectricTestRunner.class)
public class ClubShopTest {
	@Rule
	public AppRule app = new AppRule();
	private MainActivity a;

	private void open() {
		// Set before app.start() so that the activity it starts already sees an empty tutorial
		// list.
		app.server.world().add("tutorial", new JsonArray());
		a = app.start();
		a.cambiarDeFragment(new ClubShop());
		app.waitIdle();
	}

	/**
	 * Only the grid's current children are searched, so a club whose cell the grid has not laid
	 * out is not found and raises an AssertionError naming it.
	 */
	private View cell(String name) {
		GridView gv = a.findViewById(R.id.club_shop_gv);
		for (int i = 0; i < gv.getChildCount(); i++)
			if (name.contentEquals(((TextView) gv.getChildAt(i).findViewById(R.id.item_club_shop_tv_nombre)).getText()))
				return gv.getChildAt(i);
		throw new AssertionError("no club " + name);
	}

	private List<String> clubs() {
		List<String> names = new ArrayList<>();
		GridView gv = a.findViewById(R.id.club_shop_gv);
		for (int i = 0; i < gv.getChildCount(); i++)
			names.add(((TextView) gv.getChildAt(i).findViewById(R.id.item_club_shop_tv_nombre)).getText().toString());
		return names;
	}

	private void tap(View v) {
		v.performClick();
		app.waitIdle();
	}

	private void ok() {
		// The confirming button is taken to be the last child of the popup's button container, so
		// this depends on the accepting button being added last.
		ViewGroup buttons = a.getLastLayer().findViewById(R.id.inc_popup_ll_button_container);
		tap(buttons.getChildAt(buttons.getChildCount() - 1).findViewById(R.id.item_popup_button_iv));
	}

	@Test
	public void buysAClubThenEquipsTheOldOneAgain() {
		open();
		// unavailable and kit-less clubs are left out; the equipped one has no button
		assertEquals(List.of("Riverside FC", "Northern Lions", "Coastal United"), clubs());
		assertEquals(View.GONE, cell("Riverside FC").findViewById(R.id.item_club_shop_tv_equipar).getVisibility());

		// Tapping the status icon of a club not yet owned opens the purchase layer, whose cost
		// field must read 50.
		tap(cell("Northern Lions").findViewById(R.id.item_club_shop_iv_status));
		assertEquals("50", ((TextView) a.getLastLayer().findViewById(R.id.inc_comprar_equipo_tv_comprarequipar_coste)).getText().toString());
		tap(a.getLastLayer().findViewById(R.id.inc_comprar_equipo_iv_comprarequipar));
		assertTrue(app.texts().contains("Do you want to buy the Northern Lions club licence?"));
		ok();

		JsonObject user = app.server.world().getAsJsonObject("usuario");
		// The balance drops by the 50 shown in the cost field, to 50, and the server, UserManager
		// and Config must all agree on the new club id 2.
		assertEquals(50, user.get("escudos").getAsInt());
		assertEquals(2, user.get("id_franquicia").getAsInt());
		assertEquals(50, UserManager.getInstance().getUser().getCoins());
		assertEquals(2, Config.id_franquicia);
		assertEquals(ClubShop.EQUIPADO, Config.config_todos_equipos.get("2").estado);
		// The background view's tag holds the image path, which switches to the image for club 2
		// once that club is equipped.
		assertTrue(((String) a.findViewById(R.id.club_shop_iv_background).getTag()).endsWith("bg_light_2.jpg"));
		TextView equip = cell("Riverside FC").findViewById(R.id.item_club_shop_tv_equipar);
		assertEquals("Equip", equip.getText().toString());

		// Equipping the old club sets the club id back to 1 and demotes club 2 from EQUIPADO to
		// EQUIPABLE, so club 2's equip button becomes visible again.
		tap(equip);
		assertEquals(1, user.get("id_franquicia").getAsInt());
		assertEquals(1, Config.id_franquicia);
		assertEquals(ClubShop.EQUIPABLE, Config.config_todos_equipos.get("2").estado);
		assertEquals(View.VISIBLE, cell("Northern Lions").findViewById(R.id.item_club_shop_tv_equipar).getVisibility());
	}

	@Test
	public void aClubCostingMoreCoinsThanTheUserHasIsNotBought() {
		open();
		tap(cell("Coastal United").findViewById(R.id.item_club_shop_iv_status));
		tap(a.getLastLayer().findViewById(R.id.inc_comprar_equipo_iv_comprarequipar));
		assertEquals("You don't have enough coins.", ((TextView) a.getLastLayer().findViewById(R.id.inc_popup_small_message)).getText().toString());
		// With no call to licencias.php recorded, the not-enough-coins check must happen before
		// any request is sent.
		assertFalse(app.server.calls().contains("licencias.php"));
	}
}
