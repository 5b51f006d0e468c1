/*
 * Drives the training screen's view animations through SimpleAnimation chains on ids looked up in
 * a Views holder. One method resets five training rows and slides them up in a stagger. Three
 * others move a single training item between its locked/available image and its in-training
 * overlay: entering training, becoming ready, and finishing. entrenarFinishedAnimation undoes what
 * the other two leave on screen and restores the shadow's alpha, so either of them can run again.
 */
package com.fennenex.animations;

import android.view.View;
import android.view.animation.Animation;

import com.fennenex.core.R;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.core.Views;

public class EntrenamientoAnimations {
	/*=======================ANIMACIONES DE VISTA ENTRENAMIENTO===================*/
	public static void showEntrenamientoFragment(int screenHeigth, final Views vw, Runnable listener){
    	//seteamos que los elementos esten en la posicion inicial (estado de entrenamiento)
		vw.get(R.id.entrenamiento_rl_h1).findViewById(R.id.item_ent_rl_entrenando).setVisibility(View.GONE);
		// Before the slide-in, each row h1 to h5 gets its training overlay set GONE and its
		// locked/available image set VISIBLE, so every row enters in the same resting state.
		vw.get(R.id.entrenamiento_rl_h1).findViewById(R.id.item_ent_iv_bloqueado_disponible).setVisibility(View.VISIBLE);
		vw.get(R.id.entrenamiento_rl_h2).findViewById(R.id.item_ent_rl_entrenando).setVisibility(View.GONE);
		vw.get(R.id.entrenamiento_rl_h2).findViewById(R.id.item_ent_iv_bloqueado_disponible).setVisibility(View.VISIBLE);
		vw.get(R.id.entrenamiento_rl_h3).findViewById(R.id.item_ent_rl_entrenando).setVisibility(View.GONE);
		vw.get(R.id.entrenamiento_rl_h3).findViewById(R.id.item_ent_iv_bloqueado_disponible).setVisibility(View.VISIBLE);
		vw.get(R.id.entrenamiento_rl_h4).findViewById(R.id.item_ent_rl_entrenando).setVisibility(View.GONE);
		vw.get(R.id.entrenamiento_rl_h4).findViewById(R.id.item_ent_iv_bloqueado_disponible).setVisibility(View.VISIBLE);
		vw.get(R.id.entrenamiento_rl_h5).findViewById(R.id.item_ent_rl_entrenando).setVisibility(View.GONE);
		// After this last reset, the rows slide from screenHeigth to 0 over 900 ms each, starting
		// 200 ms apart (0, 200, 400, 600, 800), so the last row settles at 1700 ms. Each row gets
		// INVISIBLE as its initial visibility, and listener is handed to the whole set.
		vw.get(R.id.entrenamiento_rl_h5).findViewById(R.id.item_ent_iv_bloqueado_disponible).setVisibility(View.VISIBLE);

		//ejecutamos las animaciones
		new SimpleAnimation()
	            .addListenerGeneral(listener, false)
	            .newAnimation(vw.get(R.id.entrenamiento_rl_h1),"translationY",screenHeigth,0)
	            .setVisibilityInitial(View.INVISIBLE)
	            .setDuration(900)
	            .newAnimation(vw.get(R.id.entrenamiento_rl_h2),"translationY",screenHeigth,0)
	            .setDuration(900)
	            .setStartDelay(200)
	            .setVisibilityInitial(View.INVISIBLE)
	            .newAnimation(vw.get(R.id.entrenamiento_rl_h3),"translationY",screenHeigth,0)
	            .setDuration(900)
	            .setStartDelay(400)
	            .setVisibilityInitial(View.INVISIBLE)
	            .newAnimation(vw.get(R.id.entrenamiento_rl_h4),"translationY",screenHeigth,0)
	            .setDuration(900)
	            .setStartDelay(600)
	            .setVisibilityInitial(View.INVISIBLE)
	            .newAnimation(vw.get(R.id.entrenamiento_rl_h5),"translationY",screenHeigth,0)
	            .setDuration(900)
	            .setStartDelay(800)
	            .setVisibilityInitial(View.INVISIBLE)
	            .start();
	}
	
	/**
	 * Timeline: the locked image shrinks from 0 to 400 ms, the overlay grows at 500, and the name
	 * and quitarlisto drop in at 1000. The shadow grows at 1500, then from 2000 it pulses between
	 * 1.05 and 0.95 every 2000 ms, repeating INFINITE in REVERSE. Time remaining appears at 2000,
	 * and the remove button slides in at 2500.
	 */
	public static void entrenandoAnimations(final Views vw){
		new SimpleAnimation()
		.newAnimation(vw.get(R.id.item_ent_iv_bloqueado_disponible),"scaleXY", 1f,0f)
	    .setDuration(400)
		.newAnimation(vw.get(R.id.item_ent_rl_entrenando), "scaleXY", 0f, 1f)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(500)
		.newAnimation(vw.get(R.id.item_entrenamiento_tv_nombre), "translationY", -40, 0)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(1000)
		.newAnimation(vw.get(R.id.item_ent_rl_quitarlisto), "translationY", -60, 0)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(1000)
		.newAnimation(vw.get(R.id.item_ent_iv_sombra), "scaleXY", 0f, 1f)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(1500)
		.newAnimation(vw.get(R.id.item_ent_iv_sombra), "scaleXY", 1.05f, 0.95f)
	    .setRepeatCount(Animation.INFINITE)
	    .setRepeatMode(Animation.REVERSE)
		.setDuration(2000)
		.setStartDelay(2000)
		.newAnimation(vw.get(R.id.item_ent_tv_time_remaining),"translationY",100,0)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(2000)
		.newAnimation(vw.get(R.id.item_entrenamiento_iv_quitar),"translationXY",-50,0)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(2500)
		.start();	
	}
	
	/**
	 * Same opening as entrenandoAnimations, but the shadow fades in by alpha at 1500. From 2000 it
	 * scales from 1 to 1.1 and back once (repeat count 1, REVERSE), and quitarlisto enters last at
	 * 2500. Time remaining and the remove button aren't animated here.
	 */
	public static void readyAnimations(final Views vw){
		new SimpleAnimation()
		.newAnimation(vw.get(R.id.item_ent_iv_bloqueado_disponible),"scaleXY", 1f,0f)
		.setDuration(400)
		.newAnimation(vw.get(R.id.item_ent_rl_entrenando), "scaleXY", 0f, 1f)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(500)
		.newAnimation(vw.get(R.id.item_entrenamiento_tv_nombre), "translationY", -40, 0)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(1000)
		.newAnimation(vw.get(R.id.item_ent_iv_sombra), "alpha", 0f, 1f)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(1500)
		.newAnimation(vw.get(R.id.item_ent_iv_sombra), "scaleXY", 1, 1.1f)
		.setRepeatCount(1)
	    .setRepeatMode(Animation.REVERSE)
		.setDuration(400)
		.setStartDelay(2000)
		.newAnimation(vw.get(R.id.item_ent_rl_quitarlisto), "translationY", -60, 0)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(2500)
		.start();
	}
	
	/**
	 * Reverses a training item. The name and quitarlisto slide back up by the same offsets they
	 * entered with, the shadow fades out at 500, the overlay shrinks to GONE at 900, and the
	 * locked image grows back at 1400, ending at 1800 ms.
	 */
	public static void entrenarFinishedAnimation(final Views vw){
		// These two go GONE at once, with no animation.
		vw.get(R.id.item_entrenamiento_iv_quitar).setVisibility(View.GONE);
		vw.get(R.id.item_ent_tv_time_remaining).setVisibility(View.GONE);
		// The fade leaves the shadow at alpha 0. Restoring 1 here matters because
		// entrenandoAnimations only scales the shadow and would otherwise show it transparent.
		Runnable listener = new Runnable() {
			@Override
			public void run() {
				vw.get(R.id.item_ent_iv_sombra).setAlpha(1);
			}
		};
		
		new SimpleAnimation()
		.addListenerGeneral(listener, false)
		.newAnimation(vw.get(R.id.item_entrenamiento_tv_nombre),"translationY", 0, -40)
		.setVisibility(View.INVISIBLE, false)
		.setDuration(400)
		.newAnimation(vw.get(R.id.item_ent_rl_quitarlisto),"translationY", 0, -60)
		.setVisibility(View.INVISIBLE, false)
		.setDuration(400)
		.newAnimation(vw.get(R.id.item_ent_iv_sombra), "alpha", 1f, 0)
		.setVisibility(View.INVISIBLE,false)
		.setDuration(400)
		.setStartDelay(500)
		.newAnimation(vw.get(R.id.item_ent_rl_entrenando), "scaleXY", 1f, 0f)
	    .setVisibility(View.GONE, false)
		.setDuration(400)
		.setStartDelay(900)
		.newAnimation(vw.get(R.id.item_ent_iv_bloqueado_disponible),"scaleXY", 0f,1f)
	    .setVisibilityInitial(View.INVISIBLE)
		.setDuration(400)
		.setStartDelay(1400)
		.start();
	}
}
