/*
 * Robolectric tests of the coach hiring screen, opened with HireEmployee.newInstance(1). Employees
 * are pages of a HorizontalPager, and the hired coach is read back from the world's empleados
 * list. Coins come from user(), the balance stored on the server.
 */
package com.fennenex.core.hireemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fennenex.core.R;
import com.fennenex.core.TrainingTestBase;
import com.fennenex.view.HorizontalPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hiring a coach: Tom Baker (level 2) is hired; Sam Reed (50 coins) and Ana Cruz (200000 cash) are for hire. */
@RunWith(RobolectricTestRunner.class)
public class HireEmployeeTest extends TrainingTestBase {

	/**
	 * Looks the view up in page i of the pager, counted from 0.
	 */
	private View page(int i, int id) {
		return ((HorizontalPager) a.findViewById(R.id.contratar_empleado_hp)).getChildAt(i).findViewById(id);
	}

	/**
	 * Returns id_empleado of the first employee with tipo 1, or 0 when the list has none.
	 */
	private int coach() {
		for (com.google.gson.JsonElement e : app.server.world().getAsJsonObject("usuario").getAsJsonArray("empleados"))
			if (e.getAsJsonObject().get("tipo").getAsInt() == 1)
				return e.getAsJsonObject().get("id_empleado").getAsInt();
		return 0;
	}

	@Test
	public void theEmployeesArePagesTheHiredOneStampedThenOneIsHired() {
		open(HireEmployee.newInstance(1));
		HorizontalPager hp = (HorizontalPager) a.findViewById(R.id.contratar_empleado_hp);
		assertEquals(3, hp.getChildCount());
		assertEquals("Tom Baker", text(page(0, R.id.item_contratar_empleado_tv_title)));
		assertEquals(View.VISIBLE, page(0, R.id.item_contratar_empleado_ll_contratado).getVisibility());
		assertEquals(View.VISIBLE, page(1, R.id.item_contratar_empleado_ll_contratar).getVisibility());
		assertEquals("50", text(page(1, R.id.item_contratar_empleado_tv_coste)));
		assertEquals("Improve slots: 3", text(page(1, R.id.item_contratar_empleado_tv_01)));
		// The wait lets the hired stamp play on page 0, after which the pager moves on by itself.
		run(2000);
		assertEquals("after the stamp, the next one", 1, hp.getCurrentScreen());
		click(page(1, R.id.item_contratar_empleado_iv_contratar));
		assertTrue(app.texts().contains("Do you want to hire Sam Reed for 50?"));
		yes();
		// 100 − 50 = 50 coins left; Sam Reed's page becomes the hired one, so three pages drop to
		// two.
		assertEquals(2, coach());
		assertEquals(50, user("escudos"));
		assertEquals(2, hp.getChildCount());
		assertEquals("Sam Reed", text(page(0, R.id.item_contratar_empleado_tv_title)));
	}

	@Test
	public void withoutTheBalanceOrWhenTheServerRefusesNobodyIsHired() {
		open(HireEmployee.newInstance(1));
		// Changed after the screen has loaded, so the app still asks for confirmation and only the
		// server refuses the hire.
		app.server.world().getAsJsonObject("usuario").addProperty("escudos", 10);
		click(page(1, R.id.item_contratar_empleado_iv_contratar));
		yes();
		assertTrue(app.texts().contains("Not enough coins"));
		// Ana Cruz costs 200000 cash, which the app turns down at once with a small popup instead
		// of a confirmation.
		click(page(2, R.id.item_contratar_empleado_iv_contratar));
		assertEquals(com.fennenex.data.Lang.get("error", "no_cash"), text(layer(R.id.inc_popup_small_message)));
		assertEquals(1, coach());
		// Accepting that popup leads to the cash side of the coins-and-cash screen (isEscudos
		// false).
		click(layer(R.id.inc_popup_small_iv_yes));
		assertTrue(a.getCurrentFragment() instanceof com.fennenex.core.EscudosCash && !a.getCurrentFragment().getArguments().getBoolean("isEscudos"));
	}
}
