/*
 * Checks MainActivity's secondary header. After login it shows the user's team value, energy,
 * cash, coins, level and roster. After a later change of balance it shows the new values, and a
 * separate container shows the size of each change. Each part of the header opens its own screen
 * when tapped. The header and the change container use the same TextView ids, so text() reads
 * either one by id.
 */
package com.fennenex.commons.commonfragment.animators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondaryHeaderAnimatorTest {
	@Rule
	public AppRule app = new AppRule();

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The header shows the user's values, and after a change of balance the new ones with the change. */
	@Test
	public void headerShowsTheUserAndAnimatesEachChangeOfBalance() {
		MainActivity a = app.start();
		View header = a.findViewById(R.id.cabecera_cab02);
		assertEquals("805", text(header, R.id.cabecera_02_tv_team_value));
		assertEquals("8/10", text(header, R.id.cabecera_02_tv_energy));
		assertEquals("50,000", text(header, R.id.cabecera_02_tv_cash));
		assertEquals("100", text(header, R.id.cabecera_02_tv_coins));
		assertEquals("LEVEL 12", text(header, R.id.cabecera_02_tv_level));
		assertEquals("12/20", text(header, R.id.cabecera_02_tv_roster));

		// This container reuses the header's ids but holds only the signed change of each value.
		View diffs = a.findViewById(R.id.activity_main_ll_cabecera_02_anim_container);
		assertEquals("", text(diffs, R.id.cabecera_02_tv_coins)); // the login is no change of balance

		// a challenge costs 2 energy (and a win pays cash): the common answer handling reloads the user
		new ConnectToServerAsyncTaskMaster(true).execute(new Connect_Holder("Match/challenge", "id_usuario=6002", 2, null, null));
		app.waitIdle();
		assertEquals("6/10", text(header, R.id.cabecera_02_tv_energy));
		assertEquals("-2", text(diffs, R.id.cabecera_02_tv_energy));
		// The outcome of the challenge is not fixed, so the expected cash is read back from the
		// server: at 53,000 the header shows 53,000 and the change +3,000; at 50,000, with no
		// change, the change field stays empty.
		long cash = app.server.world().getAsJsonObject("usuario").get("presupuesto").getAsLong();
		assertEquals(String.format("%,d", cash), text(header, R.id.cabecera_02_tv_cash));
		assertEquals(cash == 50000 ? "" : String.format("+%,d", cash - 50000), text(diffs, R.id.cabecera_02_tv_cash));
	}

	/** Team value opens its popup; coins, cash and energy the shop; the roster the team sheet. */
	@Test
	public void headerTapsOpenTeamValueTheShopAndTheTeamSheet() {
		MainActivity a = app.start();
		a.findViewById(R.id.cabecera_02_rl_team_value_container).performClick();
		app.waitIdle();
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Team value", "805")));

		int[] ids = {R.id.cabecera_02_rl_coins_container, R.id.cabecera_02_rl_cash_container, R.id.cabecera_02_rl_energy_container, R.id.cabecera_02_ll_roster};
		// Parallel to ids: coins and cash both open EscudosCash, told apart by isEscudos; energy
		// opens Tienda and the roster opens FichaEquipo.
		String[] opened = {"EscudosCash", "EscudosCash", "Tienda", "FichaEquipo"};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			app.waitIdle();
			assertEquals(opened[i], a.getCurrentFragment().getClass().getSimpleName());
			// Only the first two taps open EscudosCash, and only the coins tap, i == 0, sets
			// isEscudos.
			if (i < 2)
				assertEquals(i == 0, a.getCurrentFragment().getArguments().getBoolean("isEscudos"));
			// Closing the opened screen before the next tap makes every tap start from the same
			// screen.
			a.finishFragment();
			app.waitIdle();
		}
	}
}
