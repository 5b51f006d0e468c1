package com.fennenex.playgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennenex.AppRule;
import com.fennenex.core.Mejorar;
import com.fennenex.core.R;
import com.fennenex.core.home.Home;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.Match;
import com.fennenex.data.Mision;
import com.fennenex.data.user.UserManager;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.lib.playservices.PlayGamesSignIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GPSAchievementsTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * The counter is static, and JUnit builds a new instance for each test, so every test gets its
	 * own prefix such as t3.
	 */
	private static int run;
	private final String id = "t" + (++run) + ".";
	private final PlayGames pg = PlayGames.getInstance();

	@Before
	public void setUp() {
		// theLevelsAreSyncedAfterLogin reads unprefixed ids such as ACH_NIVEL5 after app.start(),
		// while the tests that read prefixed ids after start map again once the app is up.
		mapAchievements();
		PlayGamesSignIn.set(true);
	}

	/** Maps the achievements to ids of this test's own, as the stand-in keeps what it recorded. */
	private void mapAchievements() {
		for (String key : new String[] {"nivel5", "nivel10", "nivel20", "nivel50", "nivel75", "jugadorn5",
				"jugadorn15", "jugadorn30", "jugadorn50", "partidos10", "partidos100", "partidos250", "partidos500",
				"tareas5", "tareas25", "tareas50", "tareas100", "fichajes1", "fichajes3", "fichajes5", "fichajes10",
				"fichajes_todos", "torneosoro1", "torneosoro5", "torneosoro15", "torneosoro25"})
			Config.config_gms_logros_map.put("config_gms_logros_" + key, id + key);
	}

	@After
	public void signOut() {
		PlayGamesSignIn.set(false);
	}

	@Test
	public void theLevelsAreSyncedAfterLogin() {
		app.start();
		// The fake server's levels reach the first two level and player-level thresholds but not
		// the third.
		assertTrue(pg.getUnlocked().containsAll(java.util.Arrays.asList("ACH_NIVEL5", "ACH_NIVEL10", "ACH_JUGADORN5", "ACH_JUGADORN15")));
		assertFalse(pg.getUnlocked().contains("ACH_NIVEL20"));
		assertFalse(pg.getUnlocked().contains("ACH_JUGADORN30"));
	}

	@Test
	public void aWonChallengeStepsTheVictoryAchievementsAndALostOneDoesNot() {
		MainActivity activity = app.start();
		Home home = (Home) activity.getFragmentManager().findFragmentByTag(Home.class.getName());
		// The value is null if this id was never stepped, which the asserts treat as 0.
		Integer before = pg.getSteps().get("ACH_PARTIDOS100");
		// a rival with no players loses 5-0
		app.server.world().getAsJsonObject("rivales").getAsJsonObject("6001").add("plantilla", new JsonArray());
		// The final true argument and rival 6001 drive a challenge through the fake server.
		new Match(activity, home.new ConnectToServerAsyncTask()).process(6001, "1", null, true);
		app.waitIdle();
		assertEquals((before == null ? 0 : before) + 1, (int) pg.getSteps().get("ACH_PARTIDOS100"));
		// with no players of ours, the match is lost
		app.server.world().getAsJsonObject("usuario").add("plantilla", new JsonArray());
		new Match(activity, home.new ConnectToServerAsyncTask()).process(6002, "1", null, true);
		app.waitIdle();
		// Both challenges reached the server, yet only the won one stepped the achievement.
		assertEquals(2, app.server.calls().stream().filter("Match/challenge"::equals).count());
		assertEquals((before == null ? 0 : before) + 1, (int) pg.getSteps().get("ACH_PARTIDOS100"));
	}

	@Test
	public void anImprovementFinishedNowSyncsThePlayerLevels() {
		// An empty tutorial list leaves no tutorial pending when the app starts.
		app.server.world().add("tutorial", new JsonArray());
		for (JsonElement player : app.server.world().getAsJsonObject("usuario").getAsJsonArray("plantilla"))
			if (player.getAsJsonObject().get("id").getAsInt() == 107) player.getAsJsonObject().addProperty("nivel", 29);
		MainActivity activity = app.start();
		mapAchievements();
		activity.cambiarDeFragment(new Mejorar());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Tapping the quick-finish control of the first slot opens a confirm popup, and nothing is
		// unlocked before the yes.
		activity.getCurrentFragment().getView().findViewById(R.id.mejorar_rl_h1).findViewById(R.id.item_mejorar_iv_quitarlisto).performClick();
		app.waitIdle();
		assertTrue(unlocked().isEmpty());
		activity.getLastLayer().findViewById(R.id.inc_popup_iv_yes).performClick();
		app.waitIdle();
		// The TreeSet in unlocked() gives the sorted order compared here.
		assertEquals("[jugadorn15, jugadorn30, jugadorn5]", unlocked().toString());
	}

	@Test
	public void aCollectedMissionStepsTheMissionAchievementsAndARefusedOneDoesNot() throws JSONException {
		MainActivity activity = app.start();
		mapAchievements();
		JsonObject missions = app.server.world().getAsJsonObject("usuario").getAsJsonObject("misiones");
		// Mission 1 comes from the server world and is collected as completed.
		activity.recoger(new Mision(new JSONObject(missions.get("1").toString())));
		app.waitIdle();
		// mission 2 is not completed: the server refuses it
		activity.recoger(new Mision(new JSONObject(missions.get("2").toString())));
		app.waitIdle();
		// Only the accepted mission stepped the two mission achievements, once each.
		assertEquals(1, steps("tareas5"));
		assertEquals(1, steps("tareas100"));
	}

	/**
	 * The user has the given level and one player for each given player level, with id and
	 * id_jugador counting from 1.
	 */
	private void loadUser(int level, int... playerLevels) throws JSONException {
		JSONArray plantilla = new JSONArray();
		for (int i = 0; i < playerLevels.length; i++)
			plantilla.put(new JSONObject().put("id", i + 1).put("id_jugador", i + 1).put("nivel", playerLevels[i]));
		UserManager.getInstance().loadUser(new JSONObject().put("nivel", level).put("plantilla", plantilla));
	}

	/**
	 * Strips this test's prefix and drops ids of other tests, sorted by name.
	 */
	private Set<String> unlocked() {
		Set<String> mine = new java.util.TreeSet<>();
		for (String a : pg.getUnlocked())
			if (a.startsWith(id)) mine.add(a.substring(id.length()));
		return mine;
	}

	private int steps(String key) {
		Integer n = pg.getSteps().get(id + key);
		return n == null ? 0 : n;
	}

	@Test
	public void nothingIsSentWhileSignedOut() throws JSONException {
		// Level 80 and a player at 60 lie above the top mapped thresholds, nivel75 and jugadorn50,
		// so any unlock sent would show.
		loadUser(80, 60);
		PlayGamesSignIn.set(false);
		GPSAchievements.syncUserLevelAchievements();
		GPSAchievements.syncPlayerLevelAchievements();
		GPSAchievements.syncMatchVictoryArchievements();
		GPSAchievements.syncMissionAchievements();
		GPSAchievements.syncPlayersSignedAchievements();
		assertTrue(unlocked().isEmpty());
		assertEquals(0, steps("partidos10") + steps("tareas5") + steps("fichajes3"));
	}

	@Test
	public void victoriesMissionsAndSigningsStepTheirAchievements() throws JSONException {
		// With a maximum of 16, fifteen level-0 players leave the roster one short.
		Config.config_max_jugadores_plantilla = 16;
		loadUser(1, new int[15]);
		GPSAchievements.syncMatchVictoryArchievements();
		GPSAchievements.syncMissionAchievements();
		GPSAchievements.syncMissionAchievements();
		GPSAchievements.syncPlayersSignedAchievements();
		assertEquals(1, steps("partidos10"));
		assertEquals(1, steps("partidos500"));
		// Two mission syncs step each mission achievement twice.
		assertEquals(2, steps("tareas5"));
		assertEquals(2, steps("tareas100"));
		assertEquals(1, steps("fichajes10"));
		// 15 footballers: none signed yet and the roster is not full
		assertTrue(unlocked().isEmpty());

		loadUser(1, new int[16]);
		GPSAchievements.syncPlayersSignedAchievements();
		// Sixteen players fill the roster, so fichajes_todos unlocks along with fichajes1.
		assertEquals("[fichajes1, fichajes_todos]", unlocked().toString());
		assertEquals(2, steps("fichajes3"));
	}

	@Test
	public void tournamentGoldsCountTheGoldTrophiesOfEveryPackOnlyWhenMoreThanBefore() throws JSONException {
		// "1,0,1" holds two golds and "1" holds one, while a pack without trofeos and a world with
		// no packs add none: 3 golds in total.
		JSONObject stats = new JSONObject("{\"mundos\":[{\"packs\":[{\"trofeos\":\"1,0,1\"},{}]},"
				+ "{\"packs\":[]},{\"packs\":[{\"trofeos\":\"1\"}]}]}");
		GPSAchievements.syncTornamentGoldAchievements(stats);
		// Three golds unlock torneosoro1 and step the higher achievements to 3.
		assertEquals("[torneosoro1]", unlocked().toString());
		assertEquals(3, steps("torneosoro5"));
		GPSAchievements.syncTornamentGoldAchievements(stats);
		// The same stats again leave the count at 3, since it is not above the previous one.
		assertEquals(3, steps("torneosoro25"));
		GPSAchievements.syncTornamentGoldAchievements(new JSONObject());
		// Empty stats count 0 golds, which does not lower the recorded steps.
		assertEquals(3, steps("torneosoro15"));
		// a fourth gold adds one step
		GPSAchievements.syncTornamentGoldAchievements(new JSONObject(stats.toString().replace("1,0,1", "1,1,1")));
		assertEquals(4, steps("torneosoro5"));
	}
}
