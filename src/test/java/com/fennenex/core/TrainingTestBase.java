package com.fennenex.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.mainactivity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;

import java.time.Duration;

/** Shared steps of the training, improving, player sheet and hiring tests (no tutorial pending). */
public abstract class TrainingTestBase {
	@Rule
	public AppRule app = new AppRule();
	protected MainActivity a;

	@Before
	public void login() {
		app.server.world().add("tutorial", new JsonArray());
		a = app.start();
	}

	/** Opens the screen and lets its entry animations end. */
	protected void open(CommonFragment fragment) {
		a.cambiarDeFragment(fragment);
		run(2000);
	}

	/** Lets the app run for that time (animations, posted work) and waits for the server. */
	protected void run(int millis) {
		app.waitIdle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		app.waitIdle();
	}

	protected void click(View v) {
		v.performClick();
		run(100);
	}

	/** A view of the current screen, inside the container with that id. */
	protected View in(int containerId, int id) {
		return a.getCurrentFragment().getView().findViewById(containerId).findViewById(id);
	}

	protected String text(View v) {
		return ((TextView) v).getText().toString();
	}

	protected View layer(int id) {
		return a.getLastLayer().findViewById(id);
	}

	/** Accepts the popup on top (the player popup's yes, or the generic popup's last button). */
	protected void yes() {
		View yes = layer(R.id.inc_popup_iv_yes);
		if (yes == null) {
			android.view.ViewGroup buttons = (android.view.ViewGroup) layer(R.id.inc_popup_ll_button_container);
			yes = buttons.getChildAt(buttons.getChildCount() - 1).findViewById(R.id.item_popup_button_iv);
		}
		click(yes);
	}

	/** Taps the player in that cell of the selector's grid. */
	protected int pick(int position) {
		GridView gv = (GridView) layer(R.id.inc_selector_jugador_gv);
		View cell = gv.getAdapter().getView(position, null, gv);
		int id = ((com.fennenex.data.footballer.Footballer) gv.getAdapter().getItem(position)).getId();
		click(cell.findViewById(R.id.item_entrenando_mejorando_jugador_rl_raiz));
		return id;
	}

	protected JsonObject player(int id) {
		for (JsonElement e : app.server.world().getAsJsonObject("usuario").getAsJsonArray("plantilla"))
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	protected int user(String key) {
		return app.server.world().getAsJsonObject("usuario").get(key).getAsInt();
	}
}
