/*
 * Checks PeriodicoController.goToSection through Home's newspaper. Each item type opens its
 * screen. Coins and cash share EscudosCash with different isEscudos values, type 0 starts a
 * browser intent, and gated or unhandled types leave Home current. tap() goes back to Home when
 * needed, finds the first newspaper entry of the wanted type on the server, clicks the row at the
 * same index and returns the fragment shown afterwards.
 */
package com.fennenex.controllers.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.ViewGroup;

import com.fennenex.AppRule;
import com.fennenex.core.Alineacion;
import com.fennenex.core.ClubShop;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.EscudosCash;
import com.fennenex.core.Liga;
import com.fennenex.core.Mejorar;
import com.fennenex.core.R;
import com.fennenex.core.Retos;
import com.fennenex.core.Sprints;
import com.fennenex.core.Tienda;
import com.fennenex.core.Tournaments;
import com.fennenex.core.bank.Bank;
import com.fennenex.core.fans.Fans;
import com.fennenex.core.freeagents.FreeAgents;
import com.fennenex.core.hireemployee.HireEmployee;
import com.fennenex.core.home.Home;
import com.fennenex.core.more.More;
import com.fennenex.core.myaccount.MyAccount;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The newspaper: each item on Home opens its section through PeriodicoController.goToSection. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicoControllerTest {
	@Rule
	public AppRule app = new AppRule();

	/** Back on Home, taps the newspaper item of that type; the screen shown afterwards. */
	private Fragment tap(int tipo) {
		if (!(app.activity.getCurrentFragment() instanceof Home)) {
			app.activity.finishFragment();
			app.waitIdle();
		}
		JsonArray periodico = app.server.world().getAsJsonArray("periodico");
		int i = 0;
		// Precondition: the server's newspaper holds an entry of this type; rows follow the array
		// order, so index i is also the row to click.
		while (periodico.get(i).getAsJsonObject().get("tipo").getAsInt() != tipo)
			i++;
		((ViewGroup) app.activity.findViewById(R.id.home_ll_periodico)).getChildAt(i).performClick();
		app.waitIdle();
		return app.activity.getCurrentFragment();
	}

	@Test
	public void eachItemOpensItsSection() {
		app.start();
		Object[][] sections = {{2, Tienda.class}, {3, Tienda.class}, {4, FreeAgents.class}, {5, Retos.class},
				{8, Bank.class}, {9, Entrenamiento.class}, {10, More.class}, {11, Liga.class}, {12, HireEmployee.class},
				{14, Tournaments.class}, {16, Mejorar.class}, {17, Fans.class}, {18, Alineacion.class},
				{19, MyAccount.class}, {20, ClubShop.class}, {21, Sprints.class}};
		// Each failure message names the type, so a wrong mapping points at its type.
		for (Object[] s : sections)
			assertEquals("type " + s[0], s[1], tap((Integer) s[0]).getClass());
		Fragment coins = tap(6);
		assertTrue(coins instanceof EscudosCash && coins.getArguments().getBoolean("isEscudos"));
		Fragment cash = tap(7);
		assertTrue(cash instanceof EscudosCash && !cash.getArguments().getBoolean("isEscudos"));

		// Type 0 opens no fragment; it starts an ACTION_VIEW intent for the entry's link, read
		// from the shadow application.
		tap(0);
		Intent browser = shadowOf(app.activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/news", browser.getDataString());
	}

	/** The gates open only on exactly 1 (hiring: any mejorar_empleado; the league: leagues available); no case, no move. */
	@Test
	public void gatedSectionsAndTypesWithNoCaseStayOnHome() {
		JsonObject botones = app.server.world().getAsJsonObject("usuario").getAsJsonObject("botones_activos");
		// jugar_torneo 2 and sprints 0 are not 1, so types 14 and 21 stay closed; without
		// mejorar_empleado hiring, type 12, is closed, and disponible 0 closes the league, type
		// 11.
		botones.getAsJsonObject("inicio").addProperty("jugar_torneo", 2);
		botones.getAsJsonObject("inicio").addProperty("sprints", 0);
		botones.getAsJsonObject("equipo").remove("mejorar_empleado");
		app.server.world().getAsJsonObject("liga").addProperty("disponible", 0);
		app.start();
		// Type 13 is not among the types opened in the other test and must not leave Home either.
		for (int tipo : new int[] {11, 12, 13, 14, 21})
			assertTrue("type " + tipo, tap(tipo) instanceof Home);
	}
}
