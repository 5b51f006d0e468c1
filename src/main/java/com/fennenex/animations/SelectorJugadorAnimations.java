package com.fennenex.animations;

import com.fennenex.core.R;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;

/**
 * Static helpers that slide the player selector layer (whose id is its layout's safe id) in and
 * out, and pop the improve preview.
 */
public class SelectorJugadorAnimations {
	public static void showSelectorJugadorFragment(int height, Views vw) {
		new SimpleAnimation().newAnimation(vw.get(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador)), "translationY", height, 0)
				.setDuration(500)
				.start();
	}

	public static void closeSelectorJugadorFragment(int height, Views vw, Runnable onEnd) {
		new SimpleAnimation().addListenerGeneral(onEnd, false)
				.newAnimation(vw.get(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador)), "translationY", 0, height)
				.setDuration(500)
				.start();
	}

	public static void selectPlayerAnimation(Views vw, Runnable onEnd) {
		new SimpleAnimation().addListenerGeneral(onEnd, false)
				.newAnimation(vw.get(R.id.inc_selector_jugador_ll_preview_mejorar), "scaleXY", 0.8f, 1f)
				.setDuration(300)
				.start();
	}
}
