package com.fennenex.animations;

import android.view.View;

import com.fennenex.core.R;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.core.Views;

/**
 * Static helpers that animate the improve screen and its slots, as EntrenamientoAnimations does
 * for training.
 */
public class MejorarAnimations {
	private static final int[] HUECOS = {R.id.mejorar_rl_h1, R.id.mejorar_rl_h2, R.id.mejorar_rl_h3, R.id.mejorar_rl_h4, R.id.mejorar_rl_h5};

	/** The five slots, all empty, slide up 200 ms apart; listener runs when the last one lands. */
	public static void showMejorarFragment(int screenHeigth, Views vw, Runnable listener) {
		SimpleAnimation anim = new SimpleAnimation().addListenerGeneral(listener, false);
		for (int i = 0; i < HUECOS.length; i++) {
			vw.get(HUECOS[i]).findViewById(R.id.item_mejorar_rl_mejorando).setVisibility(View.GONE);
			vw.get(HUECOS[i]).findViewById(R.id.item_mejorar_iv_bloqueado_disponible).setVisibility(View.VISIBLE);
			anim.newAnimation(vw.get(HUECOS[i]), "translationY", screenHeigth, 0)
					.setVisibilityInitial(View.INVISIBLE)
					.setDuration(900)
					.setStartDelay(200 * i);
		}
		anim.start();
	}

	/** The add icon shrinks away and the improving panel grows in its place. */
	public static void mejorandoAnimations(Views vw) {
		new SimpleAnimation()
				.newAnimation(vw.get(R.id.item_mejorar_iv_bloqueado_disponible), "scaleXY", 1f, 0f)
				.setVisibility(View.GONE, false)
				.setDuration(400)
				.newAnimation(vw.get(R.id.item_mejorar_rl_mejorando), "scaleXY", 0f, 1f)
				.setVisibilityInitial(View.INVISIBLE)
				.setDuration(400)
				.setStartDelay(500)
				.newAnimation(vw.get(R.id.item_mejorar_tv_nombre), "translationY", -40, 0)
				.setVisibilityInitial(View.INVISIBLE)
				.setDuration(400)
				.setStartDelay(1000)
				.start();
	}

	/** The improving panel shrinks and goes, and the add icon grows back. */
	public static void mejorandoFinishedAnimation(Views vw) {
		new SimpleAnimation()
				.newAnimation(vw.get(R.id.item_mejorar_rl_mejorando), "scaleXY", 1f, 0f)
				.setVisibility(View.GONE, false)
				.setDuration(400)
				.newAnimation(vw.get(R.id.item_mejorar_iv_bloqueado_disponible), "scaleXY", 0f, 1f)
				.setVisibilityInitial(View.INVISIBLE)
				.setDuration(400)
				.setStartDelay(500)
				.start();
	}
}
