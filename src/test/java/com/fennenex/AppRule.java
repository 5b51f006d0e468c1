package com.fennenex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.connect.Connect;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.data.Config;
import com.fennenex.gameserver.GameServer;

import org.json.JSONArray;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The test harness: runs the app against a fresh game-server stand-in. In a Robolectric test:
 * <pre>
 *   &#64;Rule public AppRule app = new AppRule();
 *   MainActivity a = app.start();      // logs in and shows Home (server calls done)
 *   app.server.world(), app.server.calls()   // the stand-in's state and the endpoints called
 *   a.cambiarDeFragment(new X()); app.waitIdle();   // after each action: looper run, answers handled
 *   app.texts()                        // the visible texts on screen, top to bottom
 * </pre>
 */
public class AppRule extends ExternalResource {
	public GameServer server;
	public MainActivity activity;
	private ActivityController<MainActivity> controller;

	@Override
	protected void before() {
		server = GameServer.start();
		Config.gameURL = server.url();
		Connect.pending.set(0);
		TutorialManager.getInstance().init(new JSONArray()); // the login leaves it as it was when no step comes
	}

	@Override
	protected void after() {
		if (controller != null)
			controller.pause().stop().destroy(); // its handlers leave the EventBus
		server.stop();
	}

	/** Launches MainActivity and waits until login and Home are done. */
	public MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitIdle();
		return activity;
	}

	/** Runs the main looper until no server call is pending and nothing is left to run. */
	public void waitIdle() {
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (Connect.pending.get() == 0)
				break;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts on screen (shown and not clipped away), top to bottom, left to right. */
	public List<String> texts() {
		List<TextView> views = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), views);
		views.sort((a, b) -> top(a) != top(b) ? Integer.compare(top(a), top(b)) : Integer.compare(left(a), left(b)));
		List<String> texts = new ArrayList<>();
		for (TextView v : views)
			texts.add(v.getText().toString());
		return texts;
	}

	private static void collect(View v, List<TextView> into) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect()))
			into.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), into);
	}

	private static int top(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[1];
	}

	private static int left(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[0];
	}
}
