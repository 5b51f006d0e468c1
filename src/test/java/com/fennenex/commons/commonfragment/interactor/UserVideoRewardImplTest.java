/*
 * Runs UserVideoRewardImpl against the running server and records which callback answered and
 * whether it ran on the main looper. collect() starts the request, then alternates short sleeps
 * with draining the main looper. The request completes on another thread, but its callback is
 * expected to be posted to the main one.
 */
package com.fennenex.commons.commonfragment.interactor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennenex.AppRule;
import com.fennenex.connect.ServerResponse;
import com.fennenex.data.MetricData;
import com.fennenex.data.user.UserManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserVideoRewardImplTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Callback names in arrival order, each tagged on main or off main; collect() fills the list
	 * and returns it.
	 */
	private final List<String> answers = new ArrayList<>();

	/** Runs the reward of a watched video and returns how it was answered, and on which thread. */
	private List<String> collect(int amount, String securityToken) throws InterruptedException {
		MetricData metrics = new MetricData();
		metrics.put("placement", "free_coins");
		new UserVideoRewardImpl().execute(amount, securityToken, metrics, new UserVideoReward.Callback() {
			private void answer(String what) {
				answers.add(what + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
			}
			@Override public void onUserVideoRewarded() { answer("rewarded"); }
			@Override public void onConnectionError(boolean hasInternetConnection, String error) { answer("connection"); }
			@Override public void onStatusServerError(JSONObject response) { answer(response.optString("error")); }
			@Override public void onStatusServerError(ServerResponse response) { answer("status"); }
		});
		// At most 4000 rounds of 5 ms, about 20 seconds, ending as soon as any answer is recorded;
		// idling the main looper lets a callback posted there run.
		for (int i = 0; i < 4000 && answers.isEmpty(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers;
	}

	private int coins() {
		return app.server.world().getAsJsonObject("usuario").get("escudos").getAsInt();
	}

	@Test
	public void aWatchedVideoPostsTheSignedRequestAndTheUserGetsTheCoins() throws Exception {
		app.start();
		int before = coins();
		// The user's security_token on the server must be sent for the reward to be granted; the
		// wrong token in the next test gets an error answer.
		String token = app.server.world().getAsJsonObject("usuario").get("security_token").getAsString();
		assertEquals("[rewarded on main]", collect(25, token).toString());
		assertEquals(before + 25, coins());
		// The local user model must show the new coins too, not only the server.
		assertEquals(before + 25, UserManager.getInstance().getUser().getCoins());
	}

	@Test
	public void anErrorAnswerReachesTheErrorCallback() throws Exception {
		app.start();
		int before = coins();
		// A wrong token gets the server's error string, Bad signature, through the JSONObject
		// error callback, and no coins are added.
		assertEquals("[Bad signature on main]", collect(25, "not-the-token").toString());
		assertEquals(before, coins());
	}

	@Test
	public void anUnreachableServerIsAConnectionError() throws Exception {
		app.start();
		// Stopping the server after login makes the reward request fail to connect, which must
		// reach the connection-error callback.
		app.server.stop();
		assertEquals("[connection on main]", collect(25, "any").toString());
	}
}
