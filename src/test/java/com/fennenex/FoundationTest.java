/*
 * Exercises shared app machinery on a started MainActivity. A server answer that carries the user
 * refreshes both user models. Layers stack and are removed by id. Fragments pushed with
 * cambiarDeFragment hear EventBus posts until they are finished. Each test calls app.start()
 * first, and calls app.waitIdle() after every asynchronous step so that answers and fragment
 * transactions have landed before the assertions.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.home.Home;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.data.Plantilla;
import com.fennenex.data.user.UserManager;
import com.fennenex.data.user.Usuario;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens stand on: the user reload, layers, navigation and events. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void anAnswerCarryingTheUserReloadsBothModels() {
		app.start();
		// Cash and bank are read before the request so the deposit can be checked as a sum: with
		// cash C and bank B, the expected result is cash 0 and bank B + C.
		int cash = Usuario.getInstance().getPresupuesto(), bank = Usuario.getInstance().getPresupuestoBanco();
		// Dropping one roster entry on the server takes the roster from 12 to 11, so a count of 11
		// afterwards can only come from the user carried in this answer, not from the login data.
		app.server.world().getAsJsonObject("usuario").getAsJsonArray("plantilla").remove(0);

		// No listener is passed, so the only effects checked are the reloads of Usuario,
		// UserManager and Plantilla done by the common answer handling.
		new ConnectToServerAsyncTaskMaster(true).execute(new Connect_Holder("Bank/depositAll", "", 2, null, null));
		app.waitIdle();

		assertEquals(0, Usuario.getInstance().getPresupuesto());
		assertEquals(bank + cash, Usuario.getInstance().getPresupuestoBanco());
		assertEquals(0, UserManager.getInstance().getUser().getCash());
		assertEquals(11, Plantilla.getInstance().getPlayerCount());
		assertEquals(11, UserManager.getInstance().getUser().getRoster().getFootballersCount());
	}

	/** A layer that removes itself when it is taken off the window, as LeagueSelector does. */
	static class SelfRemovingLayer extends View {
		SelfRemovingLayer(Context context, int id) {
			super(context);
			setId(id);
		}

		/**
		 * Calling removeLayerById from here means removal by id is entered a second time for the
		 * same id while that layer is already being removed.
		 */
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			((MainActivity) getContext()).removeLayerById(getId());
		}
	}

	@Test
	public void layersAreRemovedByIdOnceAndUnknownIdsAreIgnored() {
		MainActivity activity = app.start();
		View first = new SelfRemovingLayer(activity, 11), second = new SelfRemovingLayer(activity, 22);
		activity.setLayer(first);
		activity.setLayer(second);

		// Removing 22 detaches the second layer, whose onDetachedFromWindow calls
		// removeLayerById(22) again; the first layer must survive that nested call.
		activity.removeLayerById(22);
		// No layer has id 33, so this call must change nothing.
		activity.removeLayerById(33);
		assertSame(first, activity.getLastLayer());
		// removeAllViews clears the first layer as well, after which getLastLayer has nothing to
		// return.
		activity.removeAllViews();
		assertNull(activity.getLastLayer());
	}

	public static class Listening extends CommonFragment {
		/**
		 * Last string delivered by EventBus; stays null until a post reaches this fragment.
		 */
		String received;

		public void onEvent(String event) {
			received = event;
		}
	}

	@Test
	public void fragmentsStackUpByClassNameAndHearTheirEvents() {
		MainActivity activity = app.start();
		Listening listening = new Listening();
		activity.cambiarDeFragment(listening);
		app.waitIdle();

		// Fragments are tagged with their class's full name, so the lookup by that name must find
		// this very instance.
		assertSame(listening, activity.getFragmentByTag(Listening.class.getName()));
		EventBus.getDefault().post("news");
		assertEquals("news", listening.received);

		// Finishing the only pushed fragment must bring back Home and unregister the fragment from
		// EventBus, so later posts no longer reach it.
		activity.finishFragment();
		app.waitIdle();
		assertTrue(activity.getCurrentFragment() instanceof Home);
		assertTrue(!EventBus.getDefault().isRegistered(listening));
	}
}
