/*
 * Walks the TRAINING tutorial for a level-1 user from home through the team tab, the training
 * screen, a free slot and the player selector. At each step it checks that the arrow sits on the
 * target and that a tap passes through to it. The first test ends with the chosen player marked as
 * training in the fake server's roster. The second shows the tutorial ending when the selector has
 * no one to offer. settle() runs after every screen change so that views are read only once their
 * animations are done.
 */
package com.fennenex.core.tutorial.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.fennenex.core.Entrenamiento;
import com.fennenex.core.R;
import com.fennenex.core.team.Team;
import com.fennenex.core.tutorial.TutorialTestBase;
import com.fennenex.data.Lang;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialTrainingTest extends TutorialTestBase {

	/** Lets the screen's entry animations end. */
	private void settle() {
		// The first waitIdle drains pending work, so that the 2000 ms jump of the main looper's
		// clock acts on animations that have already started.
		app.waitIdle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The trailing waitIdle runs whatever the finished animations posted.
		app.waitIdle();
	}

	@Test
	public void startsOnHomeForANewUserAndLeadsToTeamTrainingAFreeSlotAndAPlayerWhoThenTrains() {
		// The level is set in the server data before start, so the tutorial begins on home with
		// its opening message training_0.
		app.server.world().getAsJsonObject("usuario").addProperty("nivel", 1);
		start("TRAINING");
		assertTrue(app.texts().contains(Lang.get("tutorial", "training_0")));
		// Two messages are read on home before the arrow moves to the team tab.
		nextMessage();
		nextMessage();

		assertArrowAt(activity.findViewById(R.id.activity_main_tv_tab_team));
		tapThrough(activity.findViewById(R.id.activity_main_tv_tab_team));
		assertTrue(activity.getCurrentFragment() instanceof Team);

		// The arrow is checked on the training label, while the tap below goes to the training
		// icon.
		assertArrowAt(activity.findViewById(R.id.equipo_tv_entrenamiento));
		tapThrough(activity.findViewById(R.id.equipo_iv_entrenamiento));
		assertTrue(activity.getCurrentFragment() instanceof Entrenamiento);
		settle();
		assertTrue(app.texts().contains(Lang.get("tutorial", "training_4")));
		nextMessage();

		// The slot comes from the fragment's first free slot, so the test follows whichever slot
		// the fake data leaves open.
		View add = ((Entrenamiento) activity.getCurrentFragment()).getFirstSlotAvailable().findViewById(R.id.item_ent_iv_bloqueado_disponible);
		assertArrowAt(add);
		tapThrough(add);
		settle();

		GridView players = (GridView) activity.getLastLayer().findViewById(R.id.inc_selector_jugador_gv);
		// The id of the first selector cell is read before the tap, so the same player can be
		// found in the server roster afterwards.
		int id = ((com.fennenex.data.footballer.Footballer) players.getAdapter().getItem(0)).getId();
		assertArrowAt(players.getChildAt(0));
		tapThrough(players.getChildAt(0));
		settle();
		assertTrue(app.texts().contains(Lang.get("tutorial", "training_7")));
		nextMessage();
		assertNull(tutorial());
		// The assert runs only for the roster entry with that id, and a roster without it would
		// assert nothing.
		for (JsonElement p : app.server.world().getAsJsonObject("usuario").getAsJsonArray("plantilla"))
			if (p.getAsJsonObject().get("id").getAsInt() == id)
				assertEquals(1, p.getAsJsonObject().get("entrenando").getAsInt());
	}

	/** With every player called up the selector is empty: the tutorial ends there. */
	@Test
	public void anEmptyPlayerSelectorEndsTheTutorial() {
		app.server.world().getAsJsonObject("usuario").addProperty("nivel", 1);
		// Every player with convocado 0 is set to 1, so the selector has no eligible players.
		for (JsonElement p : app.server.world().getAsJsonObject("usuario").getAsJsonArray("plantilla"))
			if (p.getAsJsonObject().get("convocado").getAsInt() == 0)
				p.getAsJsonObject().addProperty("convocado", 1);
		start("TRAINING");
		// The same steps as the first test, without the arrow checks.
		nextMessage();
		nextMessage();
		tapThrough(activity.findViewById(R.id.activity_main_tv_tab_team));
		tapThrough(activity.findViewById(R.id.equipo_iv_entrenamiento));
		settle();
		nextMessage();
		tapThrough(((Entrenamiento) activity.getCurrentFragment()).getFirstSlotAvailable().findViewById(R.id.item_ent_iv_bloqueado_disponible));
		settle();
		// Zero child views in the grid show that the selector opened empty.
		assertEquals(0, ((GridView) activity.getLastLayer().findViewById(R.id.inc_selector_jugador_gv)).getChildCount());
		assertNull(tutorial());
	}
}
