/*
 * Shows five training slots where squad players improve over time, each with a live countdown, a
 * progress arc and an option to finish early for credits. After the entry animation, refresh
 * reloads the improving players from Plantilla into hmJugs, keeping the prior map in hmJugsOld,
 * and updateHueco redraws each slot, starting a one-second Timer for each occupied slot. An empty
 * slot either opens a player selector, whose choice is sent to mejorar_jugador.php with op=mejora,
 * or, when it lies beyond the coach's slot count, leads to hiring or to a locked message.
 * Finishing early posts op=termina and broadcasts EventBus events, and all timers are cancelled in
 * onDestroyView.
 */
package com.fennenex.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.animations.MejorarAnimations;
import com.fennenex.busevents.improveplayer.PlayerFinishedImproving;
import com.fennenex.busevents.improveplayer.PlayerStartedImproving;
import com.fennenex.busevents.improveplayer.UpdateImprove;
import com.fennenex.busevents.improveplayer.UpdateImproveLayer;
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
import com.fennenex.error.ErrorManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.interfaces.ISelectorJugador;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.playgames.GPSAchievements;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.PlayerView;
import com.fennenex.view.TrainingArcEntrenamientoView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Mejorar extends CommonFragment
{
    /**
     * Argument key for a serializable Jugador; when present, that player's finish-early dialog
     * opens once the entry animation has ended and the slots are loaded.
     */
    public static final String ACCELERATE_PLAYER_AT_START_EXTRA = "acceleratePlayer";

    /**
     * Number of slots drawn; it must match the five entries built into hv.
     */
    private static final int MAX_HUECOS = 5;
	private Views vw;              //la vista de la pantalla
	private Views [] hv;           //array de las vistas de los distintos items
	/**
	 * Keys are 0-based slot indexes, derived from the server's 1-based improving position.
	 */
	private Map<Integer, Jugador> hmJugs; //el jugador que está en el hueco index
	/**
	 * Snapshot taken by loadDatos before each reload; updateHueco compares it with hmJugs to
	 * choose the start or finish animation.
	 */
	private Map<Integer, Jugador> hmJugsOld;//estado anterior
	/**
	 * At most one live Timer per slot; updateHueco cancels the old one before scheduling a new
	 * one.
	 */
	private Map<Integer, Timer> hmTimer; //El timer de cada uno de los jugadores.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.mejorar, container, false);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

        vw = new Views(getView());
		loadTextos();
        setListeners();

        // Index 0 to 4 maps to h1 to h5, and updateHueco(i) relies on this order.
        hv = new Views [] {
            new Views(vw.get(R.id.mejorar_rl_h1)),
            new Views(vw.get(R.id.mejorar_rl_h2)),
            new Views(vw.get(R.id.mejorar_rl_h3)),
            new Views(vw.get(R.id.mejorar_rl_h4)),
            new Views(vw.get(R.id.mejorar_rl_h5))
        };

        // The maps are created before the animation callback calls refresh, which reads them.
        hmJugs = new HashMap<Integer, Jugador>();
        hmJugsOld = new HashMap<Integer, Jugador>();
        hmTimer = new HashMap<Integer, Timer>();

        // refresh and any acceleration run only after the show animation completes, so slot data
        // is loaded at that point and not earlier.
        MejorarAnimations.showMejorarFragment(Compatibility.getScreenSize(getActivity())[1], vw, new Runnable(){
            @Override
            public void run() {
                refresh();
                if(getArguments() != null){
                    Jugador playerToAccelerate = (Jugador) getArguments().getSerializable(ACCELERATE_PLAYER_AT_START_EXTRA);
                    if(playerToAccelerate != null) acceleratePlayer(playerToAccelerate);
                }
            }
        });

        // Banners are skipped while any tutorial sequence is still undone.
        if(!TutorialManager.getInstance().hasUndoneSequence()) loadAds();
        loadTutorial();

        // Runs after the show animation has been started, but its work is deferred until layout.
        relocateMiddleSlot();
	}

    /**
     * Centres the third slot on the background image, lifted by half the ad banner height.
     * Example: a 1080x1920 background, a 300x300 slot and a 100 px ad give topMargin
     * 960-150-50=760 and x 540-150=390.
     */
    private void relocateMiddleSlot() {
        View container = vw.get(R.id.mejorar_rl_container);
        // Posting waits for a layout pass, so the widths and heights read below are measured
        // rather than zero.
        container.post(new Runnable() {
            @Override
            public void run() {
                // The view may already be destroyed when the posted runnable runs.
                if (getView() != null) {
                    final RelativeLayout middleSlotContainer = (RelativeLayout) vw.get(R.id.mejorar_rl_h3);
                    final int middleScreenX = vw.get(R.id.mejorar_iv_background).getWidth() / 2;
                    final int middleScreenY = vw.get(R.id.mejorar_iv_background).getHeight() / 2;
                    final int halfSlotWidth = vw.get(R.id.mejorar_rl_h3).getWidth() / 2;
                    final int halfSlotHeight = vw.get(R.id.mejorar_rl_h3).getHeight() / 2;
                    final int adViewHeight = vw.get(R.id.adview).getHeight();

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleSlotContainer.getLayoutParams();
                    params.topMargin = middleScreenY - halfSlotHeight - (adViewHeight / 2);
                    middleSlotContainer.setLayoutParams(params);
                    middleSlotContainer.setX(middleScreenX - halfSlotWidth);
                }
            }
        });
    }

    /**
     * Does nothing while a tutorial layer is showing. Otherwise it opens the next undone tutorial
     * sequence if one exists, and only when none is reported does it check the improve-player
     * sequence specifically.
     */
    private void loadTutorial(){
        boolean hasLayerOnScreen = TutorialManager.getInstance().hasLayerOnScreen();
        if(!hasLayerOnScreen){
            if(TutorialManager.getInstance().hasUndoneSequence()){
                miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
            } else {
                boolean tutoImprovePlayerDone = !TutorialManager.getInstance().hasUndoneSequence(SequenceType.IMPROVE_PLAYER);
                if(!tutoImprovePlayerDone){
                    miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment(SequenceType.IMPROVE_PLAYER));
                }
            }
        }
    }

    /** actualiza los campos de todas las vistas*/
    private void updateViews()
    {
        // Slots are drawn in index order; the availability test in updateHueco uses hmJugs.size(),
        // which the empty-slot branch can shrink during this loop.
        for(int i=0;i<MAX_HUECOS;i++)
            updateHueco(i);
    }

    /** recarga los datos y actualiza todas las vistas */
    public void refresh() {
        // Must come before updateViews, since updateHueco reads hmJugs and hmJugsOld as loaded
        // here.
        loadDatos();
        updateViews();
    }

    /** actualiza el jugador que hay en el hueco index*/
    private void updateHueco(final int i)
    {
        // The captured slot views and index are reused by the timer and click callbacks created
        // below.
        final Views vh = hv[i];

        // Skips all drawing once the fragment's view is gone.
        if(getView() != null) {
            //Primero de todo eliminamos su posible timer, por si estaba mejorando y ahora está libre.
            if(hmTimer.containsKey(i) && hmTimer.get(i) != null)
                hmTimer.get(i).cancel();

            //comprobamos que el jugador exista y siga mejorando
            if(hmJugs.containsKey(i) && hmJugs.get(i).getCountdownMejora()!=0){

                //Asociamos la alarma del jugador.
                hmJugs.get(i).setAlarma();

                //Con cada jugador hacemos un schedule de 1000 milisegundos para recalcular su contador.
                Timer t = new Timer();
                // The Timer fires on its own thread every 1000 ms with no initial delay. The
                // countdown and the views are read and changed only inside runOnUiThread.
                t.scheduleAtFixedRate(new TimerTask() {
                    // Fires on the Timer's own thread, so it only hands work to the UI thread and
                    // does nothing if the fragment is detached.
                    @Override
                    public void run() {

                        // The countdown and the views are read only on the UI thread. If the slot
                        // has been emptied by a later reload, this tick does nothing.
                        if(hmJugs != null)
                        {
                            final Activity activity = getActivity();
                            if(activity != null){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // hmJugs.get(i) is read at tick time, so after a reload
                                        // the tick shows whichever player now occupies slot i.
                                        if(hmJugs.get(i) == null)
                                            return;
                                        //Obtenemos su tiempo restante.
                                        final int restante = hmJugs.get(i).getCountdownMejora();
                                        // Once the countdown reaches zero, ticks stop changing the
                                        // views; the slot is only switched to empty by a later
                                        // refresh.
                                        if(restante>0) {
                                            //Lo pintamos dentro del hueco a la vez que actualizamos la barra de progreso.
                                            if(vh.get(R.id.item_mejorar_tv_time_remaining) != null)
                                                ((TextView) vh.get(R.id.item_mejorar_tv_time_remaining)).setText(Functions.getFormattedTextFromSecsChrono(restante));
                                            if(vh.get(R.id.item_mejorar_taev) != null && hmJugs.containsKey(i))
                                                ((TrainingArcEntrenamientoView) vh.get(R.id.item_mejorar_taev)).setProgress(getCurrentMejora(hmJugs.get(i)));
                                        }
                                    }
                                });
                            }
                        }
                    }
                },0l,1000l);
                // Stored so the next updateHueco for this slot, or onDestroyView, can cancel it.
                hmTimer.put(i,t);

                //Obtenemos una referencia al PlayerView y lo pintamos.
                ((PlayerView) vh.get(R.id.item_mejorar_jv)).drawPlayer(hmJugs.get(i));

                // Opens the player sheet, passing the player's raw JSON under JUGADOR_VALUE.
                vh.get(R.id.item_mejorar_jv).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FichaJugador fichaJugador = new FichaJugador();
                        Bundle b = new Bundle();
                        b.putString("JUGADOR_VALUE", hmJugs.get(i).getJSONObjectRaw().toString());
                        fichaJugador.setArguments(b);
                        miInterfaz.cambiarDeFragment(fichaJugador);
                    }
                });

                //Añadimos el progreso actual en el TrainingArcEntrenamientoView
                ((TrainingArcEntrenamientoView)vh.get(R.id.item_mejorar_taev)).setProgress(getCurrentMejora(hmJugs.get(i)));

                //Pintamos el nombre del jugador en el text view
                ((TextView) vh.get(R.id.item_mejorar_tv_nombre)).setText(hmJugs.get(i).getApodo());
                ((TextView) vh.get(R.id.item_mejorar_tv_player_value)).setText(hmJugs.get(i).getPlayerValue() + "");

                //Tintamos el fondo del hueco.
                ImageUtils.setTint((ImageView) vh.get(R.id.item_mejorar_iv_fondo), R.drawable.shape_jugador_selected, Color.WHITE);

                ImageView item_mejorar_iv_level_start = (ImageView) vh.get(R.id.item_mejorar_iv_level_start);
                // The start and end icons show the level before and after improving. Example: a
                // player at level 4 shows icon_level3 and icon_level4.
                ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("icon_level" + (hmJugs.get(i).getNivel() - 1) + ".png"), item_mejorar_iv_level_start);
                ImageView item_mejorar_iv_level_end = (ImageView) vh.get(R.id.item_mejorar_iv_level_end);
                ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("icon_level" + (hmJugs.get(i).getNivel()) + ".png"), item_mejorar_iv_level_end);

                //Animaciones de mejorando o cancelar mejora
                if(hmJugs.containsKey(i) && !hmJugsOld.containsKey(i)){
                    // Plays the start animation only when the slot was empty in the previous
                    // snapshot, so a periodic refresh does not replay it.
                    MejorarAnimations.mejorandoAnimations(vh);
                }

                //Texto de cabecera
                ((TextView) vh.get(R.id.item_mejorar_tv_quitarlisto)).setText(Lang.get("entrenamiento", "acelerar"));

                //Click en icono cabecera
                vh.get(R.id.item_mejorar_iv_quitarlisto).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the finish-early confirmation for this slot.
                        acelerar(i);
                    }
                });
            }
            else //Si no hay jugador rellenamos el hueco en función de si está disponible o no.
            {
                // A free slot is offered only below the coach's total slot count. With H slots and
                // n improving, libres is H-n, so i-n < H-n means i < H; for example, H=3 and n=1
                // enable indexes 0 to 2. If n exceeds H, libres clamps to 0, so i < n.
                boolean isAvailable = (i - getNumJugMejorando()) < getNumHuecosLibres();
                if(isAvailable)
                {
                    ((ImageView)vh.get(R.id.item_mejorar_iv_bloqueado_disponible)).setImageResource(R.drawable.btn_mas_training);

                    //-----Listeners-----
                    vh.get(R.id.item_mejorar_iv_bloqueado_disponible).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            SelectorJugador.create(miInterfaz, new ISelectorJugador()
                            {
                                @Override
                                public void onPlayerSelected(Jugador j){
                                    // The selector returns the chosen player, and it is sent to
                                    // the server for this slot.
                                    mejorarJugador(i,j);
                                }

                                @Override
                                public void onErrorMejorarSelected(final Jugador j) {
                                    // The selector reports a player who cannot improve, and the
                                    // busy dialog is shown instead.
                                    errorMejorar(j);
                                }
                            }, SelectorJugador.MEJORAR, Compatibility.getScreenSize(getActivity())[1]);
                        }
                    });
                }
                else
                {
                    ((ImageView)vh.get(R.id.item_mejorar_iv_bloqueado_disponible)).setImageResource(R.drawable.btn_bloqued_training);
                    // Slots beyond the coach's capacity use the shared locked handler.
                    vh.get(R.id.item_mejorar_iv_bloqueado_disponible).setOnClickListener(oclBloqueado);
                }

                //Animaciones de mejorado o cancelar mejora
                if (hmJugsOld.containsKey(i) && ! hmJugs.containsKey(i)){ //es decir, un jugador ha dejado de mejorar
                    // A player present before the reload and absent now gets the finish animation;
                    // otherwise the improving overlay is hidden directly.
                    MejorarAnimations.mejorandoFinishedAnimation(vh);
                } else {                                                    //Simplemente lo ocultamos
                    vh.get(R.id.item_mejorar_rl_mejorando).setVisibility(View.GONE);
                    vh.get(R.id.item_mejorar_iv_bloqueado_disponible).setVisibility(View.VISIBLE);
                }

                // Removes a player whose countdown is zero, so finished players no longer count as
                // improving for later slots or for getNumHuecosLibres.
                if(hmJugs.containsKey(i))
                    hmJugs.remove(i);
            }
        }
    }

    /** retorna el progreso con el que hay que rellenar la progress bar*/
    private int getCurrentMejora(Jugador j){
        // restante
        int restante = j.getCountdownMejora();
        // total
        int total = j.getTiempoTotalMejora();
        // Guards against division by zero. Example: 300 s left of 1200 s gives 100 - 300*100/1200
        // = 75; integer division rounds the used share down.
        if(total > 0){
            return (100 - (restante * 100 / total));
        }
        else
            return 0;
    }

    /**
     * show a message telling the user that the player is busy and offer to go to the Alineacion or Entrenamiento section
     */
    private void errorMejorar(final Jugador jugador){
        // Dialogs reads these fixed keys for the title, message and the two button labels.
        final Map<String, String> strings = new HashMap<String, String>();
        strings.put("str_title", Lang.get("alertas", "jugador_ocupado"));
        strings.put("str_message", getMejorarErrorMessage(jugador));
        strings.put("str_button_no", Lang.get("comun", "btn_cancelar"));
        strings.put("str_button_yes", Lang.get("comun", "ir"));

        final Map<String, OnClickListener> ocls = new HashMap<String, OnClickListener>();
        ocls.put("ocl_button_no", new OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
            }
        });
        ocls.put("ocl_button_yes", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes goes to the line-up when the player is called up, else to training when
                // training, then closes both the selector and this popup.
                if (jugador.isConvocado()) {
                    Alineacion alineacion = new Alineacion();
                    miInterfaz.cambiarDeFragment(alineacion, true);
                } else if (jugador.isEntrenando()) {
                    Entrenamiento entrenamiento = new Entrenamiento();
                    miInterfaz.cambiarDeFragment(entrenamiento, true);
                }
                //remove selector jugador
                miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador));
                miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
            }
        });

        // The layer is set only when Dialogs returns a view.
        View v = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_ENTRENADOR);
        if(v != null)
            miInterfaz.setLayer(v);
    }

    /**
     * Substitutes the nickname for $$$ in the matching alert text; it returns an empty string when
     * the player is neither called up nor training.
     */
    private String getMejorarErrorMessage(Jugador j){
        if (j.isConvocado()) {
            return Lang.get("alertas", "jugador_alineado").replace("$$$", j.getApodo());
        } else if (j.isEntrenando()) {
            return Lang.get("alertas", "jugador_entrenando").replace("$$$", j.getApodo());
        }
        return "";
    }

    /**
     * Accelerate the player to improve by id, selected from other sections of the app
     */
    private void acceleratePlayer(Jugador playerToAccelerate){
        // Finds the first slot holding a player with the same id and opens its dialog; nothing
        // happens if the player is not improving.
        for(int key : hmJugs.keySet()){
            if(hmJugs.get(key).getId() == playerToAccelerate.getId()){
                acelerar(key);
                break;
            }
        }
    }

    private void acelerar(final int i){
        // Does nothing for an empty slot.
        if(hmJugs.containsKey(i)){
            //Pedimos el dialog.
            Map<String, String> strings = new HashMap<String, String>();
            strings.put("str_button_yes", Lang.get("comun", "si"));
            strings.put("str_button_no", Lang.get("comun", "no"));
            strings.put("str_title", hmJugs.get(i).getApodo());
            //coste en créditos
            int coste = (int)Math.ceil((float)hmJugs.get(i).getCountdownMejora() / 600.0f);
            strings.put("str_message", Functions.replaceText(Lang.get("mejorar", "completar_mejora"), hmJugs.get(i).getApodo(), coste+""));
            // Passes the player's raw JSON so the POPUP_JUGADOR dialog can draw the player.
            strings.put("str_jugador", hmJugs.get(i).getJSONObjectRaw().toString());

            Map<String, OnClickListener> ocls = new HashMap<String, OnClickListener>();
            ocls.put("ocl_button_yes", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable rAcelerar = new Runnable(){
                        @Override
                        public void run() {
                            //Si no hay error sacamos el popup de jugador.
                            if (!ErrorManager.isError(receivedData)){
                                miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_jugador));

                                //Notificamos que la mejora ha terminado.
                                Bundle b = new Bundle();
                                b.putString("accion", "MEJORAR");
                                // hmJugs.get(i) is read when the response arrives, so it refers to
                                // whoever is then in slot i.
                                b.putString("message",Functions.replaceText(Lang.get("notif_push","mejora_ok"), hmJugs.get(i).getNombre(), hmJugs.get(i).getNivel()+""));
                                b.putString("id_jugador",hmJugs.get(i).getIdJugador()+"");
                                // Asks for the improvement-finished layer, then cancels the
                                // player's alarm, announces the finish and syncs level
                                // achievements.
                                EventBus.getDefault().post(new UpdateImproveLayer(b));
                                hmJugs.get(i).cancelAlarm(1);
                                EventBus.getDefault().post(new PlayerFinishedImproving());
                                GPSAchievements.syncPlayerLevelAchievements();
                            }
                        }
                    };
                    ConnectToServerAsyncTask acelerarAT = new ConnectToServerAsyncTask();
                    // Sends op=termina with the player's server id; rAcelerar is the callback run
                    // after the request.
                    acelerarAT.execute(new Connect_Holder("mejorar_jugador.php", "op=termina&jugador="+hmJugs.get(i).getIdJugador(), 2, null, rAcelerar));
                }
            });
            ocls.put("ocl_button_no", new OnClickListener() {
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

    /** carga los jugadores que están mejorando, guardando el estado anterior */
    public void loadDatos()
    {
        // Reads the squad entries in the improving state.
        JSONObject jMejorando = Plantilla.getInstance().getJSONPlantilla(Jugador.MEJORANDO);
        //Copiamos el valor de hmJugs a otro auxiliar.
        hmJugsOld = new HashMap<Integer, Jugador>(hmJugs);
        hmJugs.clear();

        Iterator<?> it = jMejorando.keys();
        String key;
        while(it.hasNext())
        {
            key = (String)it.next();
            Jugador j = new Jugador(Data.getInstance(jMejorando).getJSONObject(key).toJSONObject());
            // The server position is 1-based, so position 1 fills slot 0. Two players with the
            // same position would leave only the last one read.
            hmJugs.put(j.getPosicionMejorando()-1,j);
        }
    }

    /** devuelve el num de huecos libres*/
    private int getNumHuecosLibres()
    {
        // The coach's improvement slot count minus the players improving, clamped to 0. Example: 3
        // slots and 1 improving gives 2.
        int libres = ((CoachEmployee)employeeManager.getCoach()).getHabilidades().getHuecosMejora()-getNumJugMejorando();
        if(libres<0)
            libres = 0;
        return libres;
    }

    /** número de jugadores mejorando actualmente */
    private int getNumJugMejorando(){
        return hmJugs.size();
    }

    /** al seleccionar un jugador este método es llamado */
    private void mejorarJugador(final int i, final Jugador j)
    {
        Runnable rMejorar = new Runnable(){
            @Override
            public void run() {
                //Si no hay error actualizo el hueco
                if (!ErrorManager.isError(receivedData)) {
                    // Reloads all slots first so hmJugsOld marks the slot as previously empty and
                    // the start animation plays.
                    loadDatos();    //Necesito actualizar toda la colección
                    updateHueco(i);
                    EventBus.getDefault().post(new PlayerStartedImproving(j));
                }
            }
        };
        ConnectToServerAsyncTask mejorarAT = new ConnectToServerAsyncTask();
        // Sends the slot as a 1-based posicion_mejorando, which loadDatos turns back into index i.
        mejorarAT.execute(new Connect_Holder("mejorar_jugador.php", "op=mejora&jugador="+j.getIdJugador()+"&posicion_mejorando="+(i+1), 2, null, rMejorar));
    }

    @Override
    public void onDestroyView() {
        // Cancels every slot timer before the view goes away, so no tick touches destroyed views.
        if(hmTimer != null){
            Set<?> setTimers = hmTimer.keySet();
            Iterator<?> it = setTimers.iterator();
            while(it.hasNext())
            {
                int k = (Integer)it.next();
                Timer t = hmTimer.get(k);
                if(t != null) {
                    t.cancel();
                }
            }
            hmTimer.clear();
        }
        super.onDestroyView();
    }

	private OnClickListener oclBloqueado = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// When the coach can be improved, the user is sent to the hiring screen; otherwise a
			// generic dialog explains that the slot is locked.
			if(employeeManager.getCoach().isMejorable()){
				//redirigir a la seccion de entrenadores
                miInterfaz.cambiarDeFragment(HireEmployee.newInstance(1));
			}
			else{
				Map<String, String> strings = new HashMap<String, String>();
				strings.put("str_title", "");
				strings.put("str_message",Lang.get("mejorar", "entrenador_bloqueado"));
				View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings);
				Dialogs.getInstance().setAnimation(miInterfaz, Dialogs.POPUP_GENERICO, vDialog);
				miInterfaz.setLayer(vDialog);
			}

		}
	};

    /** establece los listener del objeto*/
	private void setListeners(){}

    /** establece los textos propios del objeto*/
	private void loadTextos(){
		((TextView) vw.get(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "mejorar_jugador"));
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}

    /** Se ha actualizado la mejora de un jugador y hay que refrescar los huecos */
	public void onEvent(UpdateImprove updateImprove){
        refresh();
    }

    /**
     * Shows the banner only when the MoPub provider is set up and the ad percentages allow this
     * placement, making the ad view visible before loading it.
     */
    private void loadAds() {
        if(AdsManager.getInstance() != null && AdsManager.getInstance().hasProvider(AdsManager.AdProvider.MoPub)) {
            final AdsManager adsManager = AdsManager.getInstance();

            if (adsManager.getPercents().canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.BANNER_MEJORAR_JUGADOR)) {
                vw.get(R.id.adview).setVisibility(View.VISIBLE);
                MoPubAdsLoader mopub = adsManager.getMoPub();
                String adKey = mopub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB);
                mopub.showBanner(vw.get(R.id.adview), adKey);
            }
        }
    }
}
