/*
 * Tests the training screen with helpers inherited from TrainingTestBase that open a fragment,
 * click, run the UI for some milliseconds, read a player's or the user's server JSON and confirm a
 * popup. slot maps a slot number and a view id to that view inside the slot's row. The tests cover
 * filling an empty slot from the player picker, paying to finish early and collecting, stopping a
 * player, the locked slots, the player sheet and sending a player to train from outside the
 * screen.
 */
package com.fennenex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fennenex.core.hireemployee.HireEmployee;
import com.fennenex.data.user.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Training: five slots, three unlocked by the coach; Dario (104) trains in slot 1. */
@RunWith(RobolectricTestRunner.class)
public class EntrenamientoTest extends TrainingTestBase {

	private View slot(int n, int id) {
		// Index n - 1 maps slot numbers 1 to 5 onto the five row ids; any n outside 1 to 5 throws
		// ArrayIndexOutOfBoundsException.
		int[] slots = {R.id.entrenamiento_rl_h1, R.id.entrenamiento_rl_h2, R.id.entrenamiento_rl_h3, R.id.entrenamiento_rl_h4, R.id.entrenamiento_rl_h5};
		return in(slots[n - 1], id);
	}

	@Test
	public void anEmptySlotOpensThePickerAndTheChosenPlayerTrains() throws Exception {
		open(new Entrenamiento());
		assertEquals("Dario", text(slot(1, R.id.item_entrenamiento_tv_nombre)));
		Thread.sleep(1100); // the slot's 1 s timer (a thread) shows the time left
		run(100);
		// The pattern accepts any text ending in a minutes value from 50 to 59 and two seconds
		// digits, so the time left must still be above 50 minutes; the text itself is the failure
		// message.
		assertTrue(text(slot(1, R.id.item_ent_tv_time_remaining)), text(slot(1, R.id.item_ent_tv_time_remaining)).matches(".*5\\d:\\d\\d"));
		click(slot(2, R.id.item_ent_iv_bloqueado_disponible));
		// The id returned for the first player in the picker is used to read his server record.
		int id = pick(0);
		assertEquals(1, player(id).get("entrenando").getAsInt());
		// posicion_entrenando records the slot number, 2, the slot that was tapped.
		assertEquals(2, player(id).get("posicion_entrenando").getAsInt());
		run(2000);
		assertEquals(player(id).get("apodo").getAsString(), text(slot(2, R.id.item_entrenamiento_tv_nombre)));
	}

	@Test
	public void speedingUpCostsCoinsAfterAConfirmThenThePlayerIsCollected() {
		open(new Entrenamiento());
		click(slot(1, R.id.item_ent_iv_quitarlisto));
		assertEquals("Finish the training of Dario now for 2 coins?", text(layer(R.id.inc_popup_message)));
		yes();
		// Finishing early costs the 2 coins named in the popup, so the balance falls from 100 to
		// 98 and the countdown is set to 0.
		assertEquals(98, user("escudos"));
		assertEquals(0, player(104).get("countdown_entrenamiento").getAsInt());
		run(3000);
		assertEquals("OK", text(slot(1, R.id.item_ent_tv_quitarlisto)));
		click(slot(1, R.id.item_ent_iv_quitarlisto));
		assertEquals(0, player(104).get("entrenando").getAsInt());
		// Collecting the finished player takes him out of training and his ef value reads 100.
		assertEquals(100, player(104).get("ef").getAsInt());
	}

	@Test
	public void takingAPlayerOutAsksFirst() {
		open(new Entrenamiento());
		run(3000);
		click(slot(1, R.id.item_entrenamiento_iv_quitar));
		assertEquals("Stop the training of Dario? Half of the progress is lost.", text(layer(R.id.inc_popup_message)));
		yes();
		assertEquals(0, player(104).get("entrenando").getAsInt());
		run(2000);
		assertEquals(View.GONE, slot(1, R.id.item_ent_rl_entrenando).getVisibility());
	}

	@Test
	public void aLockedSlotOpensHiringOrSaysTheCoachLocksIt() {
		open(new Entrenamiento());
		click(slot(4, R.id.item_ent_iv_bloqueado_disponible));
		assertTrue(a.getCurrentFragment() instanceof HireEmployee);
		a.finishFragment();
		run(2000);
		// Removing mejorar_empleado from the equipo active buttons makes the same tap show the
		// coach message instead of opening HireEmployee.
		Usuario.getInstance().getBotonesActivos().optJSONObject("equipo").remove("mejorar_empleado");
		click(slot(4, R.id.item_ent_iv_bloqueado_disponible));
		assertTrue(app.texts().contains("Hire a better coach to unlock this training slot."));
	}

	@Test
	public void tappingAPlayerOpensHisSheet() {
		open(new Entrenamiento());
		click(slot(1, R.id.item_entrenamiento_jv));
		run(1000);
		assertTrue(a.getCurrentFragment() instanceof FichaJugador);
		assertTrue(app.texts().toString(), app.texts().contains("DARIO LOPEZ"));
		android.os.Parcel saved = android.os.Parcel.obtain();
		a.getCurrentFragment().getArguments().writeToParcel(saved, 0); // as when the app goes to the background
		saved.setDataPosition(0);
		// Reading the bundle back through a Parcel rebuilds the serialized Jugador, so the check
		// below sees the restored object rather than the one stored.
		android.os.Bundle restored = saved.readBundle(getClass().getClassLoader());
		// the restored player keeps his match history for the sheet's graph
		assertTrue(((com.fennenex.data.Jugador) restored.getSerializable(FichaJugador.JUGADOR_SERIALIZED)).getFM5InfoPartido().has("1"));
		saved.recycle();
	}

	@Test
	public void aPlayerSentFromOutsideTrainsInTheFirstFreeSlotOrIsToldThereIsNone() {
		// Slot 1 is held by Dario, so player 103 goes to slot 2 and 106 to slot 3; with the three
		// unlocked slots full, 109 stays out of training and the message names him.
		a.startTrainningPlayerFromOutside(103);
		run(2000);
		assertEquals(2, player(103).get("posicion_entrenando").getAsInt());
		a.startTrainningPlayerFromOutside(106);
		run(2000);
		assertEquals(3, player(106).get("posicion_entrenando").getAsInt());
		a.startTrainningPlayerFromOutside(109);
		run(2000);
		assertEquals(0, player(109).get("entrenando").getAsInt());
		assertTrue(app.texts().contains("There is no free training slot for Petrov."));
	}
}
