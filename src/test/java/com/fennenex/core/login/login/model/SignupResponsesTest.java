/*
 * Robolectric tests of how the two sign-up response classes parse a login answer. One test gets a
 * real answer from a GameServer over Connect. The others feed the classes literal JSON to check
 * which ticket wins, when a login counts as completed, and the defaults left after an error or a
 * non-JSON body.
 */
package com.fennenex.core.login.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenex.connect.Connect;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Config;
import com.fennenex.gameserver.GameServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupResponsesTest {

	@Test
	public void parsesTheServersLoginAnswer() {
		// Started by hand since this class has no AppRule; the finally block stops it even when an
		// assert fails.
		GameServer server = GameServer.start();
		try {
			// Connect sends to Config.gameURL, so the request reaches this server.
			Config.gameURL = server.url();
			// A primer_login of 1 makes isFirstLogin() return true below.
			server.world().addProperty("primer_login", 1);
			// Starting the tutorial manager empty means the pending BANK sequence asserted below
			// can only come from the login answer.
			TutorialManager.getInstance().init(new JSONArray());
			String raw = Connect.getInstance().send("Users/login", "device=test");

			DoFTBAccountSignUpResponse answer = new DoFTBAccountSignUpResponse(raw);
			assertEquals(0, answer.getStatus());
			assertEquals(server.world().get("ticket").getAsString(), answer.getTicket());
			assertTrue(answer.hasTicket());
			assertEquals(1, answer.getIdFranquicia());
			assertTrue(answer.isFirstLogin());
			assertEquals(server.world().getAsJsonObject("promociones").size(), answer.getPromo().length());
			assertTrue(answer.getDataForHome().has("login"));
			assertTrue(answer.isLoginCompleted());
			assertEquals(raw, answer.getRaw());
			assertTrue(TutorialManager.getInstance().hasUndoneSequence(SequenceType.BANK));

			// The Facebook response class parses the same answer, and it also counts as completed.
			assertTrue(new DoFacebookSignUpResponse(raw).isLoginCompleted());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theLoginTicketWinsAndATeamWithoutNameIsNotCompleted() {
		// The ticket inside login wins over the outer one. An isFirstLogin of 2 is not a first
		// login, a missing promociones gives null, and an empty team name leaves the login not
		// completed.
		DoFacebookSignUpResponse answer = new DoFacebookSignUpResponse("{\"status\":0,"
				+ "\"Users\":{\"ticket\":\"outer\",\"tutorial\":[],\"login\":{\"ticket\":\"inner\",\"isFirstLogin\":2,\"datos\":{}}},"
				+ "\"usuario\":{\"id_franquicia\":7,\"nombre_equipo\":\"\"}}");
		assertEquals("inner", answer.getTicket());
		assertEquals(7, answer.getIdFranquicia());
		assertFalse(answer.isFirstLogin());
		assertNull(answer.getPromo());
		assertFalse(answer.isLoginCompleted());
	}

	@Test
	public void anErrorOrABrokenAnswerLeavesTheDefaults() {
		DoFTBAccountSignUpResponse error = new DoFTBAccountSignUpResponse("{\"status\":1,\"error\":\"Bad device\"}");
		assertEquals(1, error.getStatus());
		assertFalse(error.hasTicket());
		assertFalse(error.isLoginCompleted());

		// A body that is not JSON must not throw; the response keeps its defaults.
		DoFacebookSignUpResponse broken = new DoFacebookSignUpResponse("<html>");
		assertFalse(broken.hasTicket());
		assertFalse(broken.isLoginCompleted());
	}
}
