/*
 * Drives Dialogs on a started MainActivity and checks the views it builds. Each test goes through
 * start(), which empties the server's tutorial list before login. show() builds a popup with
 * createDialog, adds it as a layer and waits. tap() clicks and waits, so the effects of a click,
 * such as a closed layer or a new fragment, are visible to the next assertion.
 */
package com.fennenex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.core.EscudosCash;
import com.fennenex.core.R;
import com.fennenex.core.Tienda;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.lib.data.LayoutIds;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** The popups of Dialogs on the running app. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	@Rule
	public AppRule app = new AppRule();
	/**
	 * Activity from the latest start(); it stays null until a test calls start().
	 */
	private MainActivity a;

	private void start() {
		// With an empty tutorial list, the fragments and layers the tests check are the ones the
		// tests themselves open.
		app.server.world().add("tutorial", new JsonArray());
		a = app.start();
	}

	private View show(Map<String, String> strings, Map<String, View.OnClickListener> ocls, int type) {
		// The popup is built detached and only appears once added as a layer; waiting lets its
		// layout and any posted work run before the caller reads it.
		View v = Dialogs.getInstance().createDialog(a, strings, ocls, type);
		a.setLayer(v);
		app.waitIdle();
		return v;
	}

	private String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private void tap(View v) {
		v.performClick();
		app.waitIdle();
	}

	@Test
	public void theGenericPopupShowsItsTextsAndEmployeeAndRunsItsButtons() {
		start();
		Map<String, String> strings = new HashMap<>();
		strings.put(Dialogs.STR_TITLE, "Training");
		strings.put(Dialogs.STR_MESSAGE, "Train him?");
		strings.put(Dialogs.STR_BUTTON_NO, "Later");
		final int[] yes = {0};
		Map<String, View.OnClickListener> ocls = new HashMap<>();
		// A one-element array lets the lambda count clicks, because a Java lambda can capture only
		// effectively final locals.
		ocls.put(Dialogs.OCL_BUTTON_YES, v -> yes[0]++);
		View v = show(strings, ocls, Dialogs.POPUP_ENTRENADOR);

		assertEquals("Training", text(v, R.id.inc_popup_title));
		assertEquals("Train him?", text(v, R.id.inc_popup_message));
		assertEquals(View.VISIBLE, v.findViewById(R.id.inc_popup_iv_character).getVisibility());
		ViewGroup buttons = v.findViewById(R.id.inc_popup_ll_button_container);
		// The no button comes first and takes its text from STR_BUTTON_NO; the yes button is given
		// no text and shows the default OK.
		assertEquals("Later", text(buttons.getChildAt(0), R.id.item_popup_button_tv));
		assertEquals("OK", text(buttons.getChildAt(1), R.id.item_popup_button_tv));
		// Tapping yes must run the supplied listener exactly once.
		tap(buttons.getChildAt(1).findViewById(R.id.item_popup_button_iv));
		assertEquals(1, yes[0]);
		// The no button has no listener in ocls, yet tapping it must still close the generic popup
		// layer.
		tap(buttons.getChildAt(0).findViewById(R.id.item_popup_button_iv));
		assertNull(a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico)));

		// POPUP_JUGADOR takes a player as JSON text; the first roster entry of the server's user
		// is passed as it is.
		strings.put(Dialogs.STR_JUGADOR, app.server.world().getAsJsonObject("usuario").getAsJsonArray("plantilla").get(0).toString());
		// With no listeners at all, the player popup's yes button must still close its own layer.
		View player = show(strings, null, Dialogs.POPUP_JUGADOR);
		assertEquals("Train him?", text(player, R.id.inc_popup_message));
		assertEquals("Later", text(player, R.id.inc_popup_tv_no));
		tap(player.findViewById(R.id.inc_popup_iv_yes));
		assertNull(a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_jugador)));
	}

	@Test
	public void theSmallPopupsOpenTheShops() {
		start();
		Map<String, String> strings = new HashMap<>();
		strings.put(Dialogs.STR_MESSAGE, "You need more coins");
		// The yes button of the coins popup opens EscudosCash on the coins side, with isEscudos
		// true.
		View coins = show(strings, null, Dialogs.POPUP_SMALL_COINS);
		assertEquals("You need more coins", text(coins, R.id.inc_popup_small_message));
		tap(coins.findViewById(R.id.inc_popup_small_iv_yes));
		assertTrue(a.getCurrentFragment() instanceof EscudosCash);
		assertTrue(a.getCurrentFragment().getArguments().getBoolean("isEscudos"));

		// The yes button of the no-equipment popup opens Tienda on its general tab instead.
		tap(show(strings, null, Dialogs.POPUP_NO_EQUIPMENTS).findViewById(R.id.inc_popup_small_iv_yes));
		assertTrue(a.getCurrentFragment() instanceof Tienda);
		assertEquals(Tienda.K_GENERAL, a.getCurrentFragment().getArguments().getInt("actual"));
	}

	@Test
	public void aClosedGameAnswerShowsTheClosedGameLayer() {
		start();
		// The flag is set after login, so only a later answer carries it; opening Tienda makes
		// that request, and the closed-game texts must then be on screen.
		app.server.world().addProperty("juego_cerrado", 1);
		a.cambiarDeFragment(new Tienda());
		app.waitIdle();
		assertTrue(app.texts().contains("This game has closed"));
		assertTrue(app.texts().contains("Download the new game"));
	}

	@Test
	public void theEasterEggAndTheFanCodeShareWorkWhenCalled() {
		start();
		// The easter egg is a platform AlertDialog, read through Robolectric's shadow; its message
		// includes the game_url in use.
		Dialogs.getInstance().displayEasterEggDialog(a);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().contains("game_url -> " + app.server.url()));

		// The share dialog is added as a layer, so it is read as the activity's last layer and not
		// as an AlertDialog.
		Dialogs.getInstance().displayShareFancodeDialog(a);
		app.waitIdle();
		View share = a.getLastLayer();
		assertEquals("Share your fan code", text(share, R.id.inc_alerta_compartir_tv_title));
		tap(share.findViewById(R.id.inc_alerta_compartir_tv_portapapeles));
		// The copy action must put the user's fan code on the clipboard and close the share layer.
		assertEquals("RFC-5001", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertNull(a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_alerta_compartir)));
	}
}
