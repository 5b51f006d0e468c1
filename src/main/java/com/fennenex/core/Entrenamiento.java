/*
 * Shows the five training slots of the squad and keeps each one in step with the server. loadDatos
 * fills hmJugs with the players training, keyed by slot, and updateHueco draws each slot from that
 * map. It gives every occupied slot a one-second Timer that redraws the countdown, and it cancels
 * the timer when the slot empties or the player finishes. Training, speeding up and removing a
 * player each post a request, then reload the data and redraw. Timers run off the UI thread, so
 * each tick hops back to it, and onDestroyView cancels them all.
 */
package com.fennenex.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.animations.EntrenamientoAnimations;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.hireemployee.HireEmployee;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Plantilla;
import com.fennenex.data.employees.CoachEmployee;
import com.fennenex.data.user.Usuario;
import com.fennenex.error.ErrorManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.interfaces.ISelectorJugador;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.PlayerView;
import com.fennenex.view.TrainingArcEntrenamientoView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The tutorial, ads and slot layout are set up in onActivityCreated, and the server calls run from
 * slot and popup clicks.
 */
public class Entrenamiento extends CommonFragment {
	private Views vw;
	/**
	 * Training players keyed by zero-based slot index, which is the server's one-based training
	 * position minus one.
	 */
	private Map<Integer, Jugador> hmJugs;
	/**
	 * At most one repeating one-second Timer per slot index, kept while that slot shows a player
	 * still counting down.
	 */
	private Map<Integer, Timer> hmTimer;
	/**
	 * Slot index to the id of the player last drawn there, so a tick only refreshes the time and
	 * arc instead of redrawing the whole slot.
	 */
	private Map<Integer, Integer> hmPainted;
	/**
	 * Matches the five slot containers bound into hv, so slot indexes run from 0 to 4.
	 */
	private static final int MAX_HUECOS = 5;
	private int huecosLibres;
	/**
	 * Argument key holding the id of a player to send straight to training when the fragment
	 * opens.
	 */
	public final static String ID_JUGADOR = "id_jugador";
	/**
	 * Holds one Views per slot container, indexed the same way as hmJugs, hmTimer and hmPainted.
	 */
	private Views hv[];

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.entrenamiento, container, false);
	}
	   
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		vw = new Views(getView());

		loadTextos();
		//botones
		setListeners();
		// The slots are bound before loadDatos and the slot drawing, because updateHueco reads
		// hv[i] for every index.
		hv = new Views[MAX_HUECOS];
		hv[0] = new Views(vw.get(R.id.entrenamiento_rl_h1));
		hv[1] = new Views(vw.get(R.id.entrenamiento_rl_h2));
		hv[2] = new Views(vw.get(R.id.entrenamiento_rl_h3));
		hv[3] = new Views(vw.get(R.id.entrenamiento_rl_h4));
		hv[4] = new Views(vw.get(R.id.entrenamiento_rl_h5));

		if(Config.lic < 10000)
			ImageDownloaderProvider.get()
							.setImageCacheTagged(Config.cdn.getUrl("personalizada.bg_entrenamiento_"+Config.id_franquicia+".jpg"),
											(ImageView)vw.get(R.id.entrenamiento_iv_background));

		//sacamos los jugadores
		hmJugs = new HashMap<Integer, Jugador>();
		// The maps are created here, so any path that reaches loadDatos or updateHueco before
		// onActivityCreated would find them null.
		hmTimer = new HashMap<Integer, Timer>();
		hmPainted = new HashMap<Integer, Integer>();
		loadDatos();

		//si llega un jugador para poder entrenar lo seteamos y llamamos al manager como si hubiera pulsado en los huecos
		//estas lineas tienen que haber detras del loadDatos porque hacen una coprobacion de cuantos tiene en entrenamiento!!!
        if(getArguments()!=null && getArguments().containsKey(ID_JUGADOR)){
            JSONObject jPlantilla = Plantilla.getInstance().getJSONPlantilla();
            Jugador j = new Jugador(Data.getInstance(jPlantilla).getJSONObject(getArguments().getInt(ID_JUGADOR)+ "").toJSONObject());
            showAlertEntrenar(j);
        }

		//Animaciones
		EntrenamientoAnimations.showEntrenamientoFragment(Compatibility.getScreenSize(getActivity())[1], vw, new Runnable() {
			@Override
			public void run() {
				updateViews();
			}
		});

		// Ads
		if (!TutorialManager.getInstance().hasUndoneSequence()) {
			loadAds();
		}

		// Tutorial
		loadTutorial();


		// Modify margin of middle slot
		relocateMiddleSlot();
	}

	/**
	 * Centres slot three over the background image and shifts it up by half the ad view's height.
	 * The work is posted to the container so that it runs after layout, when getWidth and
	 * getHeight no longer return 0. For example, a 1080x1920 background, a 300x300 slot and a 100
	 * px ad view give topMargin 960 - 150 - 50 = 760 and x 540 - 150 = 390.
	 */
	private void relocateMiddleSlot() {
		final View container = vw.get(R.id.entrenamiento_rl_container);
		container.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout middleSlotContainer = (RelativeLayout) vw.get(R.id.entrenamiento_rl_h3);

				int middleScreenX = vw.get(R.id.entrenamiento_iv_background).getWidth()/2;
				int middleScreenY = vw.get(R.id.entrenamiento_iv_background).getHeight()/2;

				int halfSlotWidth = vw.get(R.id.entrenamiento_rl_h3).getWidth()/2;
				int halfSlotHeight = vw.get(R.id.entrenamiento_rl_h3).getHeight()/2;

				int adViewHeight = vw.get(R.id.adview).getHeight();

				// Modify margin top
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleSlotContainer.getLayoutParams();
				params.topMargin = middleScreenY - halfSlotHeight - (adViewHeight / 2);
				middleSlotContainer.setLayoutParams(params);

				// Modify x position
				middleSlotContainer.setX(middleScreenX - halfSlotWidth);
			}
		});
	}

	/**
	 * Does nothing while a tutorial layer is on screen. If no sequence is pending at all, it opens
	 * the training tutorial only when that sequence is still undone. Otherwise it opens whatever
	 * tutorial fragment the manager has pending.
	 */
	private void loadTutorial() {
		boolean hasLayerOnScreen = TutorialManager.getInstance().hasLayerOnScreen();
		if (!hasLayerOnScreen) {
			if (!TutorialManager.getInstance().hasUndoneSequence()) {
				boolean tutoTrainingDone = !TutorialManager.getInstance().hasUndoneSequence(SequenceType.TRAINING);
				if (!tutoTrainingDone) {
					miInterfaz.cambiarDeFragment(
							TutorialManager.getInstance().getTutorialFragment(SequenceType.TRAINING));
					return;
				}
			} else {
				miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
			}
		}
	}

	private void updateViews() {
		for(int i=0; i<MAX_HUECOS; i++){
			updateHueco(i);
		}
	}

	/**
	 * Draws slot i from hmJugs and reconciles its timer. It runs on every timer tick, after each
	 * server call and once after the entry animation. It returns at once when the fragment has no
	 * view, so a late tick does nothing.
	 */
	private void updateHueco(final int i){
		Views vh = hv[i];
		if(getView()!=null){
			if(hmJugs.containsKey(i)){
				final int restante = hmJugs.get(i).getCountdownEntrenamiento();
				// Removes the add-player click from the hidden empty-slot button while a player
				// occupies the slot.
				vh.get(R.id.item_ent_iv_bloqueado_disponible).setOnClickListener(null);
				// Same player as last drawn: only the time label, the arc and the shadow image
				// change.
				if(hmPainted.containsKey(i) && hmJugs.get(i).getIdJugador() == hmPainted.get(i).intValue()){
					//En este caso no se repinta el jugador, por lo que solo se recogen los valores que se animan, y se pintan.
					//El jugador que hay ya, se ha querido actualizar -> solo presentamos que baja el tiempo y sube el arco
					if(vh.get(R.id.item_ent_tv_time_remaining)!=null)
						((TextView)vh.get(R.id.item_ent_tv_time_remaining)).setText(Functions.getFormattedTextFromSecsChrono(restante));
					if (vh.get(R.id.item_ent_taev)!=null){
						((TrainingArcEntrenamientoView)vh.get(R.id.item_ent_taev)).setProgress(hmJugs.get(i).getEf());
						updateBackgroundCircle(vh);
					}
				}else{
					//en este caso si que se pinta todo!!
					vh.get(R.id.item_ent_rl_entrenando).setVisibility(View.VISIBLE);
					vh.get(R.id.item_ent_iv_bloqueado_disponible).setVisibility(View.GONE);
					((PlayerView)vh.get(R.id.item_entrenamiento_jv)).drawPlayer(hmJugs.get(i));
					vh.get(R.id.item_entrenamiento_jv).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							FichaJugador fichaJugador = new FichaJugador();
							Bundle b = new Bundle();
							FichaJugador.setBundleJugadorValue(b, hmJugs.get(i));
							fichaJugador.setArguments(b);
							miInterfaz.cambiarDeFragment(fichaJugador);
						}
					});
					((TextView)vh.get(R.id.item_entrenamiento_tv_nombre)).setText(hmJugs.get(i).getApodo());
					((TextView)vh.get(R.id.item_entrenamiento_tv_player_value)).setText(hmJugs.get(i).getPlayerValue()+"");
					ImageUtils.setTint((ImageView)vh.get(R.id.item_entrenamiento_iv_fondo), R.drawable.shape_jugador_selected,
							Color.WHITE);
					//si le queda tiempo aplicamos la animacion correspondiente
					if(restante > 0)
						EntrenamientoAnimations.entrenandoAnimations(vh);
					else
						EntrenamientoAnimations.readyAnimations(vh);
					vh.get(R.id.item_entrenamiento_iv_quitar).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							quitarEntrenar(i, true);
						}
					});
					// Records the drawn player, so the next tick takes the light path above.
					hmPainted.put(i, hmJugs.get(i).getIdJugador());
				}
				((TrainingArcEntrenamientoView)vh.get(R.id.item_ent_taev)).setProgress(restante<=0?100:hmJugs.get(i).getEf());
				// While time remains, the action button speeds up the training. Once it is done,
				// the button collects the player without a confirmation popup.
				if(restante > 0){
					((TextView)vh.get(R.id.item_ent_tv_quitarlisto)).setText(Lang.get("entrenamiento", "acelerar"));
					vh.get(R.id.item_ent_iv_quitarlisto).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							acelerar(i);
						}
					});
				}else{
					vh.get(R.id.item_ent_tv_time_remaining).setVisibility(View.GONE);
					vh.get(R.id.item_entrenamiento_iv_quitar).setVisibility(View.GONE);
					((TextView)vh.get(R.id.item_ent_tv_quitarlisto)).setText(Lang.get("comun", "ok"));
					vh.get(R.id.item_ent_iv_quitarlisto).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							quitarEntrenar(i, false);
						}
					});
				}

				//si ya habia un timer y el jugador ha terminado, lo paramos
				if(hmTimer.containsKey(i) && hmTimer.get(i)!=null && restante <= 0){
					hmTimer.get(i).cancel();
					hmTimer.remove(i);
				}else{
					//si no hay timer y hay tiempo restante creamos el timer
					//hay jugador pero no timer
					if(!hmTimer.containsKey(i) || (hmTimer.get(i)==null && restante>0)){
						Timer t = new Timer();
						//cada 1000ms 1 seg lanzamos el metodo updateHueco
						t.scheduleAtFixedRate(new TimerTask() {
							public void run() {
								// Ticks run on the Timer thread, so the maps and views are read on
								// the UI thread, and nothing is done once the fragment is detached.
								// Ticking goes on while the countdown is zero or more. Otherwise
								// the timer cancels and forgets itself.
								final Activity activity = getActivity();
								//trasladamos a viewthread todo lo relativo a la actualizacion
								if(activity != null) activity.runOnUiThread(new Runnable() {
									public void run() {
										if((hmJugs.containsKey(i) && hmJugs.get(i) != null && hmJugs.get(i).getCountdownEntrenamiento() >= 0) || !hmTimer.containsKey(i) || hmTimer.get(i) == null){
											updateHueco(i);
										}else{
											hmTimer.get(i).cancel();
											hmTimer.remove(i);
										}
									}
								});
							}
						}, 0, 1000); 
						// Stored before the first tick can run, because the tick body is posted to
						// the UI thread, which is busy with this call.
						hmTimer.put(i, t);
					}
				}
			}else{//no hay jugador
				// Slot now empty: stop its timer. If a player was drawn there, fade it out.
				// Otherwise just show the empty or locked button.
				if (hmTimer.containsKey(i) && hmTimer.get(i)!=null) {
					hmTimer.get(i).cancel();
					hmTimer.remove(i);
				}
				if (hmPainted.containsKey(i)){
					//tenemos que ejecutar el fadeout!!!
					EntrenamientoAnimations.entrenarFinishedAnimation(vh);
					hmPainted.remove(i);
				}else{
					vh.get(R.id.item_ent_rl_entrenando).setVisibility(View.GONE);
					vh.get(R.id.item_ent_iv_bloqueado_disponible).setVisibility(View.VISIBLE);
				}
				// Counts free slots from the front. With a coach allowing 3 slots and 1 player
				// training, libres is 2, so empty slots with i - 1 < 2 (indexes 0 to 2) get the
				// add button and indexes 3 and 4 show as locked. isSlotAvailable applies the same
				// rule.
				if(i - getNumJugEntrenando() < getNumHuecosLibres()){
					((ImageView)vh.get(R.id.item_ent_iv_bloqueado_disponible)).setImageResource(R.drawable.btn_mas_training);
					vh.get(R.id.item_ent_iv_bloqueado_disponible).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SelectorJugador.create(miInterfaz, new ISelectorJugador(){

								@Override
								public void onPlayerSelected(Jugador j) {
									// The chosen player is sent to train in this exact slot.
									entrenarJugador(i, j);
								}

								@Override
								public void onErrorMejorarSelected(Jugador j) {
								}
								
							}, 1, Compatibility.getScreenSize(getActivity())[1]);
						}
					});
				}else{
					((ImageView)vh.get(R.id.item_ent_iv_bloqueado_disponible)).setImageResource(R.drawable.btn_bloqued_training);
					vh.get(R.id.item_ent_iv_bloqueado_disponible).setOnClickListener(oclBloqueado);
				}
			}
		}
	}

	/**
	 * Maps arc progress to one of four shadow images: 0 to 29 uses image 4, 30 to 59 image 3, 60
	 * to 94 image 2, and 95 and above image 1.
	 */
	private void updateBackgroundCircle(Views vh){
		int progress = ((TrainingArcEntrenamientoView)vh.get(R.id.item_ent_taev)).getProgress();
		if(progress <= 29)
			((ImageView)vh.get(R.id.item_ent_iv_sombra)).setImageResource(R.drawable.animacion_grande_4);
		else if(progress >= 30 && progress <= 59)
			((ImageView)vh.get(R.id.item_ent_iv_sombra)).setImageResource(R.drawable.animacion_grande_3);
		else if(progress >= 60 && progress <= 94)
			((ImageView)vh.get(R.id.item_ent_iv_sombra)).setImageResource(R.drawable.animacion_grande_2);
		else
			((ImageView)vh.get(R.id.item_ent_iv_sombra)).setImageResource(R.drawable.animacion_grande_1);
	}

	/**
	 * Asks for confirmation before buying the end of slot i's training. On success the server call
	 * closes the popup, plays the ready animation, reloads and redraws the slot.
	 */
	private void acelerar(final int i){
		if(hmJugs.containsKey(i)){
			Map<String, String> strings = new HashMap<String, String>();
			strings.put("str_button_yes", Lang.get("comun", "si"));
			strings.put("str_button_no", Lang.get("comun", "no"));
			strings.put("str_title", hmJugs.get(i).getApodo());
			// Cost is one unit per started half hour of remaining countdown, rounded up. For
			// example, 4000 s gives ceil(2.22) = 3, and exactly 1800 s gives 1.
			int coste = (int)Math.ceil(hmJugs.get(i).getCountdownEntrenamiento()/1800.0f);
			strings.put("str_message", Functions.replaceText(Lang.get("entrenamiento", "completar_entrenamiento"), hmJugs.get(i).getApodo(), coste+""));
			strings.put("str_jugador", hmJugs.get(i).getJSONObjectRaw().toString());
			Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
			ocls.put("ocl_button_yes", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Runnable rAcelerar = new Runnable() {
						@Override
						public void run() {
							// receivedData is checked with ErrorManager before touching views, so
							// a failed call leaves the popup and slot as they were.
							if(!ErrorManager.isError(receivedData)){
								miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_jugador));
								//Lanzamos la animacion de entrenamiento terminado
								EntrenamientoAnimations.readyAnimations(hv[i]);

								loadDatos();
								updateHueco(i);
							}
						}
					};
					ConnectToServerAsyncTask acelerarAT = new ConnectToServerAsyncTask();
					acelerarAT.execute(new Connect_Holder("Roster/buyTraining", "jugador="+hmJugs.get(i).getIdJugador(), 2, null, rAcelerar));
				}
			});
			ocls.put("ocl_button_no", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_jugador));
				}
			});
			View v = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_JUGADOR);
			if(v != null)
				miInterfaz.setLayer(v);
		}
	}

	/**
	 * Click handler for locked slots. It opens the coach hire screen when a next coach can be
	 * hired, and otherwise shows a generic dialog saying the slot is locked.
	 */
	private View.OnClickListener oclBloqueado = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(canHireNextCoach()) //Si quieren contratar el siguiente entrenador se le lleva a la tienda fantasma
				miInterfaz.cambiarDeFragment(HireEmployee.newInstance(1));
			else{
				Map<String, String> strings = new HashMap<String, String>();
				strings.put("str_title", "");
				strings.put("str_message", Lang.get("entrenamiento", "entrenador_bloqueado"));
				View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings);
				Dialogs.getInstance().setAnimation(miInterfaz, Dialogs.POPUP_GENERICO, vDialog);
				miInterfaz.setLayer(vDialog);
			}
		}
	};

	/**
	 * Takes the player out of slot i through the server. mostrarPopup is true for the remove
	 * button, which first asks for confirmation with a message scaled to the player's progress,
	 * and false for collecting a finished player.
	 */
	private void quitarEntrenar(final int i, final boolean mostrarPopup){
		if(hmJugs.containsKey(i)){
			Runnable rGo = new Runnable() {
				@Override
				public void run() {
					Runnable rQuitar = new Runnable() {
						@Override
						public void run() {
							if(!ErrorManager.isError(receivedData)){
								miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_jugador));
								// After reload the slot no longer holds the player, so updateHueco
								// cancels its timer and plays the fade-out, since hmPainted still
								// has the slot.
								loadDatos();
								updateHueco(i);
							}
						}
					};
					ConnectToServerAsyncTask quitarAT = new ConnectToServerAsyncTask();
					quitarAT.execute(new Connect_Holder("Roster/removeFromTraining",
									"jugador="+hmJugs.get(i).getIdJugador(), 2, null, rQuitar));
				}
			};
			if(mostrarPopup){
				Map<String, String> strings = new HashMap<String, String>();
				strings.put("str_button_yes", Lang.get("comun", "si"));
				strings.put("str_button_no", Lang.get("comun", "no"));
				strings.put("str_title", hmJugs.get(i).getApodo());
				strings.put("str_message", getTextoFromJugador(hmJugs.get(i)));
				strings.put("str_jugador", hmJugs.get(i).getJSONObjectRaw().toString());
				Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
				ocls.put("ocl_button_yes", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rGo.run();
					}
				});
				ocls.put("ocl_button_no", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_jugador));
					}
				});
				View v = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_JUGADOR);
				if(v != null)
					miInterfaz.setLayer(v);
			}else
				rGo.run();
		}
	}

	/**
	 * Picks the removal warning by getEf: below 25, below 50, or 50 and above, with the player's
	 * nickname put in place of "$$$".
	 */
	private String getTextoFromJugador(Jugador j){
		if(j.getEf() < 25)
			return Lang.get("entrenamiento", "quitar_entrenando_rango1").replace("$$$", j.getApodo());
		else if(j.getEf() < 50)
			return Lang.get("entrenamiento", "quitar_entrenando_rango2").replace("$$$", j.getApodo());
		else
			return Lang.get("entrenamiento", "quitar_entrenando_rango3").replace("$$$", j.getApodo());
	}

	//Metodo para mirar y setear en el map los jugadores que estan entrenando
	public void loadDatos(){
		// Rebuilds hmJugs from scratch from the roster filtered by the training state, so slots
		// whose player left simply drop out.
		JSONObject jEntrenando = Plantilla.getInstance().getJSONPlantilla(Jugador.ENTRENANDO);
		hmJugs.clear();
		for(Iterator<?> keys = jEntrenando.keys(); keys.hasNext();){
			String key = (String) keys.next();
			Jugador j = new Jugador(Data.getInstance(jEntrenando).getJSONObject(key).toJSONObject());
			// The server's positions are one-based, so position 1 lands in slot 0. Two players
			// with the same position would keep only the last one read.
			hmJugs.put(j.getPosicionEntrenando()-1, j);
		}
		huecosLibres = getNumHuecosLibres();
	}

	/**
	 * Coach slot capacity minus players in training, clamped at zero. For example, capacity 2 with
	 * 3 players training gives 0, not -1.
	 */
	public int getNumHuecosLibres() {
		int libres = ((CoachEmployee)employeeManager.getCoach()).getHabilidades().getHuecosEntrenamiento()
				      - getNumJugEntrenando();
		if (libres < 0)
			libres = 0;
		return libres;
	}

	private int getNumJugEntrenando() {
		return hmJugs.size();
	}

	private void setListeners(){}

	private void loadTextos(){
		((TextView)vw.get(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "entrenamiento"));
	}

	/**
	 * True when the active buttons' "equipo" object has a non-null "mejorar_empleado" entry.
	 */
	private boolean canHireNextCoach(){
		return !Data.getInstance(Usuario.getInstance().getBotonesActivos()).getJSONObject("equipo").toJSONObject().isNull("mejorar_empleado"); //Comprobamos que esta "disponible" el fantasma
	}
	
	/**
	 * A player who is busy improving is not sent. Instead a dialog offers to go to the Mejorar
	 * screen. Otherwise the player is posted to train at position i + 1, and on success all slots
	 * reload and redraw.
	 */
	private void entrenarJugador(final int i, Jugador j){
		if(j.isMejorando()){
			Map<String, String> strings = new HashMap<String, String>();
			strings.put("str_title", Lang.get("alertas", "jugador_ocupado"));
			strings.put("str_message", Lang.get("alertas", "terminar_mejora").replace("$$$", j.getNombre()+" "+j.getApellidos()));
			strings.put("str_button_yes", Lang.get("comun", "ir"));
			strings.put("str_button_no", Lang.get("comun", "btn_cancelar"));
			Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
			ocls.put("ocl_button_yes", new View.OnClickListener() {
				public void onClick(View v) {
					miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
					miInterfaz.cambiarDeFragment(new Mejorar(), true);
				}
			});
			
			View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_ENTRENADOR);
			miInterfaz.setLayer(vDialog);
		}else{
			Runnable rEntrenar = new Runnable() {
				@Override
				public void run() {
					if(!ErrorManager.isError(receivedData)){
						loadDatos();
						updateViews();
					}
				}
			};
			ConnectToServerAsyncTask entrenarAT = new ConnectToServerAsyncTask();
			entrenarAT.execute(new Connect_Holder("Roster/train", "jugador="+j.getIdJugador()+"&posicion_entrenando="+(i+1), 2, null, rEntrenar));
		}
	}

	/**
	 * Cancels every slot timer before the view goes away, so no tick tries to redraw a destroyed
	 * layout. Clearing the map also lets a recreated view start fresh timers.
	 */
	@Override
	public void onDestroyView(){
		//cojo los handlers que estan ejecutandose y lo paro para que no de problemas al volver y cargar todo nuevamente
		if(hmTimer != null){
			Set<?> setTimers = hmTimer.keySet();
			for(Iterator<?> keys = setTimers.iterator(); keys.hasNext();){
				int k = (Integer) keys.next();
				Timer t = hmTimer.get(k);
				if(t != null)
					t.cancel();
			}
			hmTimer.clear();
		}
		super.onDestroyView();
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}

	/**
	 * Used when a player id arrives in the arguments. It closes any player popup and, if the coach
	 * has a free slot, trains the player in the lowest index missing from hmJugs. Otherwise it
	 * shows an error naming the player.
	 */
	private void showAlertEntrenar(Jugador j){
		miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_jugador));
		if(getNumHuecosLibres() > 0){ //Buscamos hueco libre
			int pos = 0;
			boolean isPosicionEncontrada = false;
			//Guardamos en una variable si se ha encontrado hueco, y mientras no se haya encontrado, y no lleguemos al numero maximo de huecos, seguimos buscando
			while(pos < MAX_HUECOS && !isPosicionEncontrada)
				if(!hmJugs.containsKey(pos))
					isPosicionEncontrada = true;
				else
					pos++;
			entrenarJugador(pos, j);
		}else{ //Mostrar error por no tener huecos libres
			Map<String, String> strings = new HashMap<String, String>();
			strings.put("str_message", Lang.get("error", "msg_ko_entrenar_huecos").replace("$$$", j.getApodo()));
			View v = Dialogs.getInstance().createDialog(miInterfaz, strings);
			Dialogs.getInstance().setAnimation(miInterfaz, Dialogs.POPUP_ENTRENADOR, v);
			miInterfaz.setLayer(v);
		}
	}

	/**
	 * Shows the training banner only when the ads manager exists, has the MoPub provider and its
	 * percentages allow this placement.
	 */
	private void loadAds() {
		if (AdsManager.getInstance() == null) {
			return;
		}

		boolean hasMoPub = AdsManager.getInstance().hasProvider(AdsManager.AdProvider.MoPub);
		if (hasMoPub) {
			AdsManager adsManager = AdsManager.getInstance();
			AdsPercents adsPercents = adsManager.getPercents();
			boolean canShowAd = adsPercents.canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.BANNER_ENTRENAMIENTO);
			if (canShowAd) {
				MoPubAdsLoader mopub = adsManager.getMoPub();
				String adKey = mopub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB);
				mopub.showBanner(vw.get(R.id.adview), adKey);
			}
		}
	}

	/**
	 * Returns the container of the lowest slot index that isSlotAvailable accepts, or null when
	 * every slot is taken or locked.
	 */
	public View getFirstSlotAvailable() {
		View view;
		for (int i = 0; i < MAX_HUECOS; i++) {
			if (isSlotAvailable(i)) {
				switch (i) {
					case 0:
						view = vw.get(R.id.entrenamiento_rl_h1);
						break;
					case 1:
						view = vw.get(R.id.entrenamiento_rl_h2);
						break;
					case 2:
						view = vw.get(R.id.entrenamiento_rl_h3);
						break;
					case 3:
						view = vw.get(R.id.entrenamiento_rl_h4);
						break;
					case 4:
					default:
						view = vw.get(R.id.entrenamiento_rl_h5);
						break;
				}
				return view;
			}
		}
		return null;
	}

	/**
	 * An empty slot counts as available only when it is within the free-slot count from the front,
	 * the same rule that decides between the add and locked buttons.
	 */
	private boolean isSlotAvailable(int i) {
		boolean isSlotFree = !hmJugs.containsKey(i);
		return isSlotFree && i - getNumJugEntrenando() < getNumHuecosLibres();
	}
}
