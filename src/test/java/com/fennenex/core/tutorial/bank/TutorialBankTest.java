/*
 * Runs the bank tutorial from a login where BANK is the only undone sequence. It follows the arrow
 * from the finances tab to the bank button and then to deposit all. tapThrough asserts that the
 * touch area lines up with each target before tapping, so a misplaced overlay fails before the tap
 * happens. The second test starts with zero cash so that the deposit gets the server's error
 * instead of moving money.
 */
package com.fennenex.core.tutorial.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenex.core.R;
import com.fennenex.core.bank.Bank;
import com.fennenex.core.finances.Finances;
import com.fennenex.core.home.Home;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.TutorialTestBase;
import com.fennenex.data.Lang;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialBankTest extends TutorialTestBase {

	@Test
	public void leadsFromFinancesToTheBankAndItsDepositAllWhichMovesTheCash() {
		start("BANK");
		JsonObject user = app.server.world().getAsJsonObject("usuario");
		// Both balances are read before the deposit. Afterwards cash should be 0 and the bank
		// should hold their sum.
		long cash = user.get("presupuesto").getAsLong(), bank = user.get("presupuesto_banco").getAsLong();
		assertTrue(app.texts().contains(Lang.get("tutorial", "bank_0")));

		nextMessage();
		assertArrowAt(activity.findViewById(R.id.activity_main_tv_tab_finances));
		tapThrough(activity.findViewById(R.id.activity_main_tv_tab_finances));
		assertTrue(activity.getCurrentFragment() instanceof Finances);

		assertArrowAt(activity.findViewById(R.id.finanzas_iv_banco));
		tapThrough(activity.findViewById(R.id.finanzas_iv_banco));
		assertTrue(activity.getCurrentFragment() instanceof Bank);

		assertArrowAt(activity.findViewById(R.id.banco_tv_ingresar_todo));
		tapThrough(activity.findViewById(R.id.banco_tv_ingresar_todo));
		assertEquals(0, user.get("presupuesto").getAsLong());
		assertEquals(cash + bank, user.get("presupuesto_banco").getAsLong());
		// %,d groups digits by the JVM's default locale; this must match how the screen prints the
		// new bank balance.
		assertTrue(app.texts().contains(String.format("%,d", cash + bank)));
		assertTrue(app.texts().contains(Lang.get("tutorial", "bank_4")));

		nextMessage();
		assertNull(tutorial());
		// Finishing removes BANK from the world's undone tutorial list, and its stored step
		// becomes -1.
		assertFalse(app.server.world().getAsJsonArray("tutorial").contains(new JsonPrimitive("BANK")));
		assertEquals(-1, app.server.world().getAsJsonObject("tutorial_pasos").get("BANK").getAsInt());
	}

	/** With no cash the deposit answers an error: the tutorial ends, and the error shows and closes, and the tabs work. */
	@Test
	public void anErrorAnswerEndsTheTutorialAndShowsItsMessage() {
		app.server.world().getAsJsonObject("usuario").addProperty("presupuesto", 0);
		start("BANK");
		nextMessage();
		tapThrough(activity.findViewById(R.id.activity_main_tv_tab_finances));
		tapThrough(activity.findViewById(R.id.finanzas_iv_banco));
		tapThrough(activity.findViewById(R.id.banco_tv_ingresar_todo));
		assertNull(tutorial());
		assertFalse(TutorialManager.getInstance().hasUndoneSequence());
		assertTrue(app.texts().contains("You have no cash to deposit"));
		// OK closes the error layer, and no layer is left on top.
		tap(activity.findViewById(R.id.inc_info_bt_ok));
		assertNull(activity.getLastLayer());
		// The home tab responds, which shows the tutorial overlay no longer blocks touches.
		tap(activity.findViewById(R.id.activity_main_tv_tab_home));
		assertTrue(activity.getCurrentFragment() instanceof Home);
		assertNull(tutorial());
	}
}
