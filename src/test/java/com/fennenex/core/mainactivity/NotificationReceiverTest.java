/*
 * Sends push notifications to NotificationReceiver as real broadcasts and checks what MainActivity
 * then shows. The broadcast helper puts the accion and message strings in a Bundle under the
 * notificacion extra and sends it to the receiver class by an explicit Intent. It then waits for
 * the main thread to go idle, so assertions that follow see the finished UI. Each test calls
 * app.start() first, because the helper sends through the started activity.
 */
package com.fennenex.core.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fennenex.AppRule;
import com.fennenex.core.Mejorar;
import com.fennenex.core.R;
import com.fennenex.core.fans.Fans;
import com.fennenex.core.freeagents.FreeAgents;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push notifications, broadcast to the receiver that the manifest registers, reach the screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
	@Rule
	public AppRule app = new AppRule();

	private void broadcast(String accion, String message) {
		Bundle b = new Bundle();
		b.putString("accion", accion);
		b.putString("message", message);
		app.activity.sendBroadcast(new Intent(app.activity, NotificationReceiver.class).putExtra("notificacion", b));
		// Without this wait, the popup or dialog would not exist yet when the caller reads the
		// screen texts.
		app.waitIdle();
	}

	@Test
	public void eachActionShowsItsMessageAndSeeOpensItsScreen() {
		app.start();
		// Each row pairs an accion with the fragment class that the last button of its popup
		// should open.
		Object[][] actions = {{"SUBASTA", FreeAgents.class}, {"MEJORAR", Mejorar.class}, {"SOCIOS", Fans.class}};
		for (Object[] action : actions) {
			broadcast((String) action[0], "News about " + action[0]);
			assertTrue(app.texts().contains("News about " + action[0]));
			ViewGroup buttons = (ViewGroup) app.activity.findViewById(R.id.inc_popup_ll_button_container);
			// The last child of the popup's button container is taken as See, and the click goes
			// to its image view.
			buttons.getChildAt(buttons.getChildCount() - 1).findViewById(R.id.item_popup_button_iv).performClick();
			app.waitIdle();
			// The classes are compared exactly, so a subclass of the expected screen would fail.
			assertEquals(action[1], app.activity.getCurrentFragment().getClass());
		}
		broadcast("ENTRENAMIENTO", "Sam has finished training");
		assertTrue(app.texts().contains("Sam has finished training"));

		broadcast("GENERICO", "The winter cup starts today");
		// GENERICO raises a platform AlertDialog, not the in-app popup, so it is read through the
		// Robolectric shadow.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("The winter cup starts today", shadowOf(dialog).getMessage().toString());
	}

	/** An empty accion drops the notification; so does one that no case knows. */
	@Test
	public void emptyOrUnknownActionsAreDropped() {
		app.start();
		// The layers stacked in the parent container are counted first, and a dropped notification
		// must leave this count unchanged.
		int layers = app.activity.getParentViewContainer().getChildCount();
		broadcast("", "Dropped");
		broadcast("SUBASTA_VIP", "Dropped too");
		assertEquals(layers, app.activity.getParentViewContainer().getChildCount());
		// No dialog either, so neither accion reached the GENERICO path.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
