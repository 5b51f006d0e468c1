package com.fennenex.core.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.ClubShop;
import com.fennenex.core.Liga;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.Mejorar;
import com.fennenex.core.R;
import com.fennenex.core.Sprints;
import com.fennenex.core.Tienda;
import com.fennenex.core.finances.Finances;
import com.fennenex.core.hireemployee.HireEmployee;
import com.fennenex.core.home.Home;
import com.fennenex.core.tutorial.bank.TutorialBank;
import com.fennenex.core.tutorial.missions.TutorialMissions;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Lang;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialManagerTest extends TutorialTestBase {
	private final TutorialManager manager = TutorialManager.getInstance();

	@Test
	public void theLoginsUndoneSequencesGiveTheCurrentOneAndItsTutorial() {
		activity = app.start();
		assertTrue(manager.hasUndoneSequence(SequenceType.MISSIONS) && manager.hasUndoneSequence(SequenceType.BANK)
				&& manager.hasUndoneSequence(SequenceType.TRAINING));
		assertFalse(manager.hasUndoneSequence(SequenceType.SHOP));

		// Home, after the login, starts the first due one
		assertTrue(tutorial() instanceof TutorialMissions);
		assertTrue(manager.hasLayerOnScreen());
		assertEquals(SequenceType.MISSIONS, manager.getCurrentSequence().getType());
		assertTrue(app.texts().contains(Lang.get("tutorial", "missions_0")));
		nextMessage();
		assertEquals(2, manager.getCurrentSequence().getCurrentStep().getIndex()); // Home is on screen: its tab is skipped

		manager.moveToSequence(SequenceType.BANK);
		assertEquals(0, manager.getCurrentSequence().getCurrentStep().getIndex());
		assertTrue(manager.getTutorialFragment() instanceof TutorialBank);
	}

	/** Each screen opens its own sequence while undone (not yet due: level 0): its first message. */
	@Test
	public void theScreensOpenTheirOwnSequenceWhenUndone() {
		app.server.world().getAsJsonObject("usuario").addProperty("nivel", 0);
		String[] sequences = { "SHOP", "CLUB_SHOP", "LEAGUE", "SPRINTS", "IMPROVE_PLAYER", "HEAD_COACH", "MARKETING_DIRECTOR", "TRAINING" };
		CommonFragment[] screens = { new Tienda(), new ClubShop(), new Liga(), new Sprints(), new Mejorar(),
				HireEmployee.newInstance(1), HireEmployee.newInstance(2), new Entrenamiento() };
		start(sequences);
		for (int i = 0; i < screens.length; i++) {
			activity.cambiarDeFragment(screens[i]);
			app.waitIdle();
			assertTrue(sequences[i], app.texts().contains(Lang.get("tutorial", sequences[i].toLowerCase() + "_0")));
			manager.finishSequence(manager.getCurrentSequence());
			tutorial().closeTutorial();
			app.waitIdle();
		}
	}

	@Test
	public void sequenceRules() {
		JsonObject user = app.server.world().getAsJsonObject("usuario");
		user.addProperty("nivel", 1);
		start("BANK", "MISSIONS");
		// unlock: below its level a sequence is not due, until its own tutorial is opened
		activity.cambiarDeFragment(new Finances());
		app.waitIdle();
		assertFalse(manager.hasUndoneSequence());
		assertNull(manager.getTutorialFragment());
		activity.cambiarDeFragment(manager.getTutorialFragment(SequenceType.BANK));
		app.waitIdle();
		assertEquals(-1, manager.getCurrentSequence().getMinLevel());
		assertTrue(manager.hasUndoneSequence());

		// skipped: the Finances tab is on screen already, so the arrow goes on to the bank button
		nextMessage();
		assertEquals(2, app.server.world().getAsJsonObject("tutorial_pasos").get("BANK").getAsInt());
		assertArrowAt(activity.findViewById(R.id.finanzas_iv_banco));

		// Home takes up the sequence under way, whose bank button is not on screen: it ends, and
		// the next due sequence follows
		tutorial().closeTutorial();
		user.addProperty("nivel", 2);
		activity.cambiarDeFragment(new Home());
		app.waitIdle();
		assertNull(tutorial());
		assertFalse(manager.hasUndoneSequence(SequenceType.BANK));
		assertEquals(-1, app.server.world().getAsJsonObject("tutorial_pasos").get("BANK").getAsInt());
		assertTrue(manager.getTutorialFragment() instanceof TutorialMissions);
	}
}
