/*
 * Tests the coins and cash shop, EscudosCash, and the Megapremio offer it links to. The shop gets
 * an isEscudos argument that picks the coin products (true) or the cash products (false), and
 * titles reads each pager child's title so the product order can be compared. Purchases go through
 * PaidStore: without trustKey and pay a purchase fails with a message and the balance is
 * unchanged, and with them the cash is credited on the server, in Usuario and in the shop's total.
 * timers counts live java.util.Timer threads so a test can check that closing the mega prize
 * leaves the same number running.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.user.Usuario;
import com.fennenex.iab.PaidStore;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The coins shop and the mega prize against the stand-ins (server, billing store, ads). */
@RunWith(RobolectricTestRunner.class)
public class EscudosCashTest {
	@Rule
	public AppRule app = new AppRule();
	private MainActivity a;

	/**
	 * start must run before shop, because shop needs the activity that start assigns to a.
	 */
	private void open(boolean coins) {
		start();
		shop(coins);
	}

	private void start() {
		app.server.world().add("tutorial", new JsonArray());
		a = app.start();
	}

	private void shop(boolean coins) {
		// The flag is set as a fragment argument before the fragment is shown; true lists the coin
		// products and false the cash products, as the two titles lists below show.
		EscudosCash shop = new EscudosCash();
		Bundle b = new Bundle();
		b.putBoolean("isEscudos", coins);
		shop.setArguments(b);
		a.cambiarDeFragment(shop);
		app.waitIdle();
	}

	private ViewGroup pager() {
		return a.findViewById(R.id.tienda_shield_cash_hp);
	}

	private String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < pager().getChildCount(); i++)
			titles.add(text(pager().getChildAt(i), R.id.item_tienda_comprar_shield_cash_tv_title));
		return titles;
	}

	private void tap(View v) {
		v.performClick();
		app.waitIdle();
	}

	/** The live countdown threads (a java.util.Timer's thread is named "Timer-n"). */
	private long timers() throws InterruptedException {
		// The short sleep lets threads that are starting or stopping settle first; the count
		// covers every thread in the JVM whose name starts with Timer-, not only the shop's.
		Thread.sleep(200);
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void listsTheProductsAtStorePricesAndAnUnpaidPurchaseFails() {
		open(true);
		// the mega prize pack first (no title), then the free coins
		assertEquals(List.of("", "Free coins", "Bag of coins", "Vault of coins"), titles());
		View bag = pager().getChildAt(2);
		assertEquals("0.99", text(bag, R.id.item_tienda_comprar_shield_cash_tv_precio));
		assertEquals("750", text(pager().getChildAt(3), R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_base));
		// The vault shows its base amount and its bonus apart, 750 plus 250 free.
		assertEquals("+250 free", text(pager().getChildAt(3), R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis));

		tap(bag.findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar));
		assertTrue(app.texts().contains("The payment could not be completed."));
		// The server balance stays at 100 because the purchase was never paid.
		assertEquals(100, app.server.world().getAsJsonObject("usuario").get("escudos").getAsInt());
	}

	@Test
	public void aPaidPurchaseIsCredited() throws Exception {
		start();
		// trustKey is called before the shop opens and pay before the tap; with both in place the
		// second cash product is bought.
		PaidStore.trustKey();
		shop(false);
		assertEquals(List.of("Wad of cash", "Case of cash"), titles());
		PaidStore.pay(a.getIabManager());
		tap(pager().getChildAt(1).findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar));
		// The case of cash raises presupuesto to 650000, and the shop's total shows it with a
		// thousands comma.
		assertEquals(650000, app.server.world().getAsJsonObject("usuario").get("presupuesto").getAsInt());
		assertEquals(650000, Usuario.getInstance().getPresupuesto());
		assertEquals("650,000", text(a.getLastLayer(), R.id.tienda_shield_cash_tv_escudos_cash_total));
	}

	@Test
	public void theMegaPrizeOfferOpensTheMegaPrize() throws Exception {
		// time_fin is set 100000 seconds ahead, which is 1 day, 3 hours and about 46 minutes, so
		// the offer reads 1d 03h and the mega prize shows 1 day and 3 hours.
		app.server.world().getAsJsonObject("promociones").getAsJsonObject("bundle").addProperty("time_fin", System.currentTimeMillis() / 1000 + 100000);
		open(true);
		// The Timer thread count is taken while the shop is open, as the baseline for the check at
		// the end.
		long timers = timers();
		View offer = pager().getChildAt(0);
		assertEquals(View.VISIBLE, offer.findViewById(R.id.item_tienda_comprar_shield_cash_tv_mega_countdown).getVisibility());
		assertEquals("1d 03h", text(offer, R.id.item_tienda_comprar_shield_cash_tv_mega_countdown));
		assertEquals("40", text(offer, R.id.item_tienda_comprar_shield_cash__tv_megapremio_oferta));
		tap(offer.findViewById(R.id.item_tienda_comprar_shield_cash_tv_masinfo));

		View mega = a.getCurrentFragment().getView();
		assertTrue(a.getCurrentFragment() instanceof Megapremio);
		List<String> items = new ArrayList<>();
		for (int id : new int[]{R.id.inc_megapremio_rl_item_0, R.id.inc_megapremio_rl_item_1, R.id.inc_megapremio_rl_item_2, R.id.inc_megapremio_rl_item_3})
			items.add(text(mega.findViewById(id), R.id.tv_titulo));
		assertEquals(List.of("+ 300", "+ 50,000", "Energy drink", "x10\nGolden kit"), items);
		assertEquals("1", text(mega, R.id.inc_megapremio_tv_dias_value));
		assertEquals("3", text(mega, R.id.inc_megapremio_tv_horas_value));
		assertEquals("4.99", text(mega, R.id.inc_megapremio_tv_precio_desc));
		assertEquals("8.32", text(mega, R.id.inc_megapremio_tv_precio_prev)); // 4.99 at 40% off

		tap(mega.findViewById(R.id.inc_megapremio_bt_comprar));
		assertTrue(app.texts().contains("The payment could not be completed."));
		// After a failed payment the continue button stays hidden.
		assertEquals(View.GONE, mega.findViewById(R.id.inc_megapremio_bt_continuar).getVisibility());
		// closed, its countdown stops; the shop's own countdown runs again
		tap(mega.findViewById(R.id.iv_close));
		assertTrue(a.getCurrentFragment() instanceof EscudosCash);
		assertEquals(timers, timers());
	}

	@Test
	public void withoutACatalogueBothShopsOpenEmpty() {
		start();
		// The null catalogue is set after start so that the shop built next sees it; both the cash
		// and the coins shop must then hide the pager rather than fail.
		Config.products_pagos = null; // a config that names no products
		shop(false);
		assertEquals(View.GONE, pager().getVisibility());
		shop(true);
		assertEquals(View.GONE, pager().getVisibility());
	}

	@Test
	public void theFreeCoinsListShowsOnlyTheAccountLinks() {
		open(true);
		// The second pager child is the free coins item, whose buy button opens the providers
		// layer instead of a payment.
		tap(pager().getChildAt(1).findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar));
		GridView providers = a.getLastLayer().findViewById(R.id.inc_escudos_gratis_gl_botones);
		// mail, Facebook and game account offer coins; the ad providers are not available
		assertEquals(3, providers.getAdapter().getCount());
		assertEquals("5", text(providers.getChildAt(0), R.id.text));
		assertEquals("10", text(providers.getChildAt(1), R.id.text));
		// The second provider, worth 10 coins, leads to MyAccount.
		tap(providers.getChildAt(1).findViewById(R.id.image));
		assertTrue(a.getCurrentFragment() instanceof com.fennenex.core.myaccount.MyAccount);
	}
}
