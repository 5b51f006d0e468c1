/*
 * Exercises MissionController and the mission screens through the running app. It covers the Home
 * tasks button and its counts, the mission list and its countdown, the one-mission shortcut,
 * collecting a prize, timed assignment of new missions and a tournament's missions.
 * freshMissionsAndNoTutorial resets the controller and the server config before each test. Tests
 * that change the server's missions after login call reloadMissions so the controller sees the
 * change. idleFor on the main looper advances the timers that drive assignment.
 */
package com.fennenex.controllers.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.core.MissionListFragment;
import com.fennenex.core.R;
import com.fennenex.core.Tournaments;
import com.fennenex.core.fans.Fans;
import com.fennenex.core.home.Home;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.lib.data.LayoutIds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Missions from Home's tasks button, and a tournament's missions, against the stand-in. The user
 * holds missions 1 (completed), 2 (timed) and 3 (new); no tutorial is pending; he may hold 3
 * missions, so none is assigned unless a test allows more.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {
	@Rule
	public AppRule app = new AppRule();

	@Before
	public void freshMissionsAndNoTutorial() {
		// MissionController is a singleton, so without this reset the state of an earlier test
		// would carry over.
		MissionController.getInstance().reset();
		// The local limit is cleared so that a limit left by an earlier test cannot apply.
		Config.config_misiones_max_num = 0;
		maxMissions(3);
		app.server.world().add("tutorial", new JsonArray());
	}

	private void maxMissions(int max) {
		// Sets the limit on the server side, so tests call it before app.start() for the login to
		// carry it.
		app.server.world().getAsJsonObject("config").addProperty("config_misiones_max_num", max);
	}

	private JsonObject missions() {
		return app.server.world().getAsJsonObject("usuario").getAsJsonObject("misiones");
	}

	private String tasksButton() {
		return ((TextView) app.activity.findViewById(R.id.home_iv_misiones_bt)).getText().toString();
	}

	private ViewGroup rows() {
		return (ViewGroup) app.activity.findViewById(R.id.inc_misiones_lista_ll_container);
	}

	private void click(int id) {
		app.activity.findViewById(id).performClick();
		app.waitIdle();
	}

	private void clickRow(int index) {
		rows().getChildAt(index).findViewById(R.id.item_misiones_lista_view_recoger).performClick();
		app.waitIdle();
	}

	private String rowText(int index, int id) {
		return ((TextView) rows().getChildAt(index).findViewById(id)).getText().toString();
	}

	@Test
	public void theTasksButtonCountsTheMissionsAndOpensTheirList() {
		MainActivity a = app.start();
		// Three missions are held and one is new; the button shows both counts.
		assertEquals("Tasks: 3 (1 new)", tasksButton());

		click(R.id.home_iv_misiones_bt);

		assertTrue(a.getCurrentFragment() instanceof MissionListFragment);
		// One row per mission, with the total shown in the list header.
		assertEquals(3, rows().getChildCount());
		assertEquals("3", ((TextView) a.findViewById(R.id.inc_misiones_lista_tv_num)).getText().toString());
		assertEquals("Training: Train a player", rowText(0, R.id.item_misiones_lista_tv_titulo));
		assertEquals("0/1", rowText(1, R.id.item_misiones_lista_tv_progreso));
		a.finishFragment();
		app.waitIdle();
		// Opening the list marks the new mission as seen, so the new count drops to 0 after
		// leaving it.
		assertEquals("Tasks: 3 (0 new)", tasksButton());
	}

	@Test
	public void withOneMissionTheButtonOpensIt() {
		// With only mission 3 left and a limit of 1, the button opens that mission's description
		// layer over Home instead of the list.
		missions().remove("1");
		missions().remove("2");
		maxMissions(1);
		MainActivity a = app.start();

		click(R.id.home_iv_misiones_bt);

		assertTrue(a.getCurrentFragment() instanceof Home);
		assertNotNull(a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_desc)));
		assertTrue(app.texts().contains("Buy an item in the shop."));
	}

	@Test
	public void theListCountsDownEverySecondAndIsRebuiltWhenATimedMissionEnds() throws Exception {
		app.start();
		// A 6-second timer on mission 2, loaded into the controller before the list opens, lets
		// the countdown and its end be watched in real time.
		missions().getAsJsonObject("2").addProperty("tiempo", 6);
		MissionController.getInstance().loadMisiones(new JSONObject(app.server.world().getAsJsonObject("usuario").toString()));
		click(R.id.home_iv_misiones_bt);
		Thread.sleep(1100);
		app.waitIdle();
		// About one second in, the row must show between 2 and 5 seconds left, which allows some
		// slack in timing.
		assertTrue(rowText(1, R.id.item_misiones_lista_tv_tiempo).matches("00m 0[2-5]s"));

		// Once the timer has run out, the list is rebuilt without the ended mission: 2 rows and a
		// count of 2.
		Thread.sleep(6000);
		app.waitIdle();

		assertEquals(2, rows().getChildCount());
		assertEquals("2", ((TextView) app.activity.findViewById(R.id.inc_misiones_lista_tv_num)).getText().toString());
	}

	@Test
	public void aMissionIsAssignedOnTheServerAndTheCountsFollow() {
		// A limit of 5 with 3 missions held leaves room, so a new mission is requested after
		// login; five minutes of main looper time cover the delay.
		maxMissions(5);
		app.start();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		app.waitIdle();

		// The server assigns one mission, which counts as new along with mission 3.
		assertEquals(4, missions().size());
		assertEquals("Tasks: 4 (2 new)", tasksButton());
	}

	@Test
	public void goOpensTheScreenThatTheMissionNames() {
		MainActivity a = app.start();
		click(R.id.home_iv_misiones_bt);
		// Row 2 is mission 3, the new one; it opens the description layer, whose now button goes
		// to the screen the mission names, here Fans.
		clickRow(2);

		click(R.id.inc_misiones_desc_iv_now);

		assertTrue(a.getCurrentFragment() instanceof Fans);
	}

	@Test
	public void aFinishedMissionsPrizeIsCollected() {
		MainActivity a = app.start();
		JsonObject user = app.server.world().getAsJsonObject("usuario");
		int coins = user.get("escudos").getAsInt();
		int cash = user.get("presupuesto").getAsInt();
		click(R.id.home_iv_misiones_bt);
		// Row 0 is mission 1, the completed one, so its row opens the collect layer.
		clickRow(0);

		click(R.id.inc_misiones_recoger_iv_now);

		// Mission 1's prize of 5 coins and 2,000 cash is credited on the server, and Home then
		// shows one mission fewer with the new count unchanged.
		assertEquals(coins + 5, user.get("escudos").getAsInt());
		assertEquals(cash + 2000, user.get("presupuesto").getAsInt());
		assertTrue(a.getCurrentFragment() instanceof Home);
		assertEquals("Tasks: 2 (1 new)", tasksButton());
	}

	private void reloadMissions() throws Exception {
		MissionController.getInstance().loadMisiones(new JSONObject(app.server.world().getAsJsonObject("usuario").toString()));
	}

	private void idleMinutes(int minutes) {
		// Advances the main looper's clock so that delayed mission requests fire, then waits for
		// their answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		app.waitIdle();
	}

	private void collectTheFirstMission() {
		click(R.id.home_iv_misiones_bt);
		clickRow(0);
		click(R.id.inc_misiones_recoger_iv_now);
	}

	@Test
	public void aDelayRangeWithNoSpanLeavesLaterAssignmentsFree() throws Exception {
		maxMissions(4);
		// A range whose min equals its max has no span; set for the fourth mission, it leads to no
		// request at login.
		app.server.world().getAsJsonObject("config").getAsJsonObject("config_misiones_tiempo").add("4", JsonParser.parseString("{\"min\":9,\"max\":9}"));
		app.start(); // no request for a fourth mission
		collectTheFirstMission();
		reloadMissions();
		idleMinutes(5);
		// Collecting mission 1 leaves two, and within five minutes a third is assigned, so the
		// fourth mission that was never requested does not hold up later assignments.
		assertEquals(3, missions().size());
	}

	@Test
	public void aRequestSkippedForAFullListLeavesLaterAssignmentsFree() throws Exception {
		maxMissions(4);
		app.start(); // a fourth mission is requested in 2 to 5 minutes
		// The first available mission is put into the user by hand, filling the fourth place
		// before the scheduled request fires.
		missions().add("4", app.server.world().getAsJsonArray("misiones_disponibles").remove(0));
		reloadMissions(); // it arrives meanwhile, so the request is skipped
		idleMinutes(5);
		collectTheFirstMission();
		reloadMissions();
		idleMinutes(5);
		// After one mission is collected and the clock runs on, a replacement is assigned and the
		// count is back at 4.
		assertEquals(4, missions().size());
	}

	@Test
	public void aMissionOfACollectedKindCanBeCollectedAgain() throws Exception {
		MainActivity a = app.start();
		// Mission 1 is copied before it is collected and put back under the same key, so a mission
		// of the same kind is held again.
		JsonObject again = missions().getAsJsonObject("1").deepCopy();
		collectTheFirstMission();
		missions().add("1", again);
		reloadMissions();
		click(R.id.home_iv_misiones_bt);
		clickRow(2);
		// After the reload the copy is in row 2 and must open the collect layer again, so a kind
		// once collected is not treated as done.
		assertNotNull(a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_recoger)));
	}

	@Test
	public void aTournamentsMissionsAreUnlockedAndListed() {
		MainActivity a = app.start();
		a.cambiarDeFragment(new Tournaments());
		app.waitIdle();

		((ViewGroup) a.findViewById(R.id.seccion_ll_container)).getChildAt(0).performClick();
		app.waitIdle();

		// Tapping the first tournament must unlock it on the server, desbloqueado 1, and open its
		// mission list with two rows.
		assertEquals(1, app.server.world().getAsJsonObject("torneos").getAsJsonObject("1").get("desbloqueado").getAsInt());
		assertTrue(a.getCurrentFragment() instanceof MissionListFragment);
		assertEquals(2, rows().getChildCount());
		assertEquals("Tournament: Score five goals", rowText(1, R.id.item_misiones_lista_tv_titulo));
	}

	@Test
	public void aTournamentTheServerNoLongerHasShowsItsError() {
		MainActivity a = app.start();
		a.cambiarDeFragment(new Tournaments());
		app.waitIdle();
		// Tournament 1 is removed after the list is shown, so the tap gets the server's error,
		// which is shown while Tournaments stays current.
		app.server.world().getAsJsonObject("torneos").remove("1");

		((ViewGroup) a.findViewById(R.id.seccion_ll_container)).getChildAt(0).performClick();
		app.waitIdle();

		assertTrue(app.texts().contains("No such tournament"));
		assertTrue(a.getCurrentFragment() instanceof Tournaments);
	}

	@Test
	public void aTournamentWithNoMissionsLeavesTheTournamentsShown() {
		// With an empty mission array, tapping the tournament opens no list and Tournaments stays
		// current.
		app.server.world().getAsJsonObject("torneos").getAsJsonObject("1").add("misiones", new JsonArray());
		MainActivity a = app.start();
		a.cambiarDeFragment(new Tournaments());
		app.waitIdle();

		((ViewGroup) a.findViewById(R.id.seccion_ll_container)).getChildAt(0).performClick();
		app.waitIdle();

		assertTrue(a.getCurrentFragment() instanceof Tournaments);
	}
}
