/*
 * Drives the MISSIONS tutorial through the real activity under Robolectric. It starts on the Team
 * screen and checks that the arrow points first at the home tab and then at home's missions
 * button, and that each tap opens the expected fragment. It then checks that the last message
 * closes the tutorial and clears MISSIONS from the fake server's pending list.
 */
package com.fennenex.core.tutorial.missions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenex.core.MissionListFragment;
import com.fennenex.core.R;
import com.fennenex.core.home.Home;
import com.fennenex.core.team.Team;
import com.fennenex.core.tutorial.TutorialTestBase;
import com.fennenex.data.Lang;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialMissionsTest extends TutorialTestBase {

	@Test
	public void pointsAtHomesMissionsButtonWhoseTapOpensTheMissions() {
		start("MISSIONS");
		// Starting away from home makes the first step point at the home tab instead of the
		// missions button.
		activity.cambiarDeFragment(new Team());
		app.waitIdle();
		nextMessage();
		assertArrowAt(activity.findViewById(R.id.activity_main_tv_tab_home));
		tapThrough(activity.findViewById(R.id.activity_main_tv_tab_home));
		assertTrue(activity.getCurrentFragment() instanceof Home);

		assertArrowAt(activity.findViewById(R.id.home_iv_misiones_bt));
		tapThrough(activity.findViewById(R.id.home_iv_misiones_bt));
		assertTrue(activity.getCurrentFragment() instanceof MissionListFragment);
		// The third mission message must be on screen before the final nextMessage closes it.
		assertTrue(app.texts().contains(Lang.get("tutorial", "missions_3")));
		nextMessage();
		assertNull(tutorial());
		// The fake server's world keeps the pending tutorials as a JSON array of names, so a
		// finished tutorial must no longer appear in it.
		assertFalse(app.server.world().getAsJsonArray("tutorial").contains(new JsonPrimitive("MISSIONS")));
	}
}
