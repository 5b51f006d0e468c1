package com.fennenex.animations;

import com.fennenex.core.R;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;

/**
 * Static helpers that slide the player sheet layer (whose id is its layout's safe id) in and out.
 */
public class FichaJugadorAnimations {
	public static void showSelectorJugadorFragment(int screenHeight, Views vw) {
		new SimpleAnimation().newAnimation(vw.get(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_ficha_jug)), "translationY", screenHeight, 0)
				.setDuration(500)
				.start();
	}

	public static void closeSelectorJugadorFragment(int screenHeight, Views vw, Runnable onEnd) {
		new SimpleAnimation().addListenerGeneral(onEnd, false)
				.newAnimation(vw.get(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_ficha_jug)), "translationY", 0, screenHeight)
				.setDuration(500)
				.start();
	}
}
