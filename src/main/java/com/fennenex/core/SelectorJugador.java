/*
 * Builds a popup layer where the user picks an idle footballer from the roster, filtered by
 * position tabs, and hands the choice back through ISelectorJugador. create() inflates and wires
 * the layer once. In improve mode (tipo equal to MEJORAR), a tap on a grid cell opens a
 * before/after preview instead of returning at once: it shows improve time, level icons, sub-level
 * percentages and cost, and animates the value gain. Only the improve buttons then pass the player
 * on. The same instance also serves as video-ad callback and as callback for the server call that
 * registers the rewarded video, and these callbacks read the footballer and views that the latest
 * preview stored.
 */
package com.fennenex.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.ads.adscapping.AdsCappingManager;
import com.fennenex.ads.fmads.VideoCallback;
import com.fennenex.ads.model.AdsManagerSingleton;
import com.fennenex.ads.model.VideoLocation;
import com.fennenex.ads.model.network.videorewardssections.PlayerLevelUp;
import com.fennenex.animations.SelectorJugadorAnimations;
import com.fennenex.busevents.tutorial.OnPlayerToImprovePreview;
import com.fennenex.commons.Layer;
import com.fennenex.connect.ServerResponse;
import com.fennenex.controllers.employees.FMEmployeeManager;
import com.fennenex.core.improve.interactor.ImprovePlayerRegisterOptinVideoReward;
import com.fennenex.core.improve.interactor.ImprovePlayerRegisterOptinVideoRewardImpl;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.shop.model.BuyMessage;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.MetricData;
import com.fennenex.data.Plantilla;
import com.fennenex.data.currency.Currency;
import com.fennenex.data.currency.CurrencyType;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.footballer.FootballerManager;
import com.fennenex.data.footballer.PositionType;
import com.fennenex.data.footballer.StatusType;
import com.fennenex.data.planets.planetimage.PlanetImageCacheSingleton;
import com.fennenex.data.user.UserManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.interfaces.ISelectorJugador;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.PlayerView;
import com.fennenex.view.button.Button;
import com.fennenex.view.button.PayButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts both as the builder of the selector layer and as the receiver of video-ad and
 * reward-registration results, so the ad flow started from the preview comes back to this same
 * instance.
 */
public class SelectorJugador implements VideoCallback, ImprovePlayerRegisterOptinVideoReward.Callback {

    /**
     * Mode value compared with tipo in create() and in the adapter; any other tipo selects a
     * player on the first tap.
     */
    public static final int MEJORAR = 2;
    /**
     * Value currently written in the "after" value label; previewMejorar resets it and updateValue
     * raises it one step at a time.
     */
    public static int showedValue = 0;
    /** Runs the counting animation, so a new count can drop the steps of the one before. */
    private final Handler valueHandler = new Handler();

    /**
     * Set by previewMejorar; the ad callbacks hide it, so those callbacks expect a preview to have
     * run first.
     */
    private View accelerateButton;
    /**
     * Row with the reduced improve time; hidden on every preview and made visible only after the
     * server has registered the watched video.
     */
    private View tiempoMejoraRewardedLayout;

    private ISelectorJugador iSelector;
    private MiInterfaz miInterfaz;
    private int tipo;
    /**
     * Player shown in the latest preview; onReward sends its id and level to the server.
     */
    private Footballer footballer;
    /**
     * Passed to the show and close animations of the layer.
     */
    private int height;

    public SelectorJugador(MiInterfaz miInterfaz, ISelectorJugador iSelector, int tipo,
                           int height)
    {
        this.miInterfaz = miInterfaz;
        this.iSelector = iSelector;
        this.tipo = tipo;
        this.height = height;
    }

    /**
     * Builds the layer in one call; the instance stays reachable only through the listeners and
     * callbacks it registers.
     */
    public static void create(MiInterfaz miInterfaz, ISelectorJugador iSelector, int tipo, int height) {
        new SelectorJugador(miInterfaz, iSelector, tipo, height).create();
    }

    /**
     * Inflates, wires and attaches the layer only if no view with the layer's id is already
     * present, so a second call while it is open does nothing.
     */
    public void create() {
        //Si no existe creamos la capa. Sino no se hace nada porque ya existe.
        View v = miInterfaz.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador));
        if(v==null) //Si no está cargada la vista, se genera. Si no, se ignora.
        {
            final Context context = miInterfaz.getMApplicationContext();
            v = Layer.inflar(context, R.layout.inc_selector_jugador, miInterfaz.getParentViewContainer(), false);
            // If inflation fails, nothing is attached and the method returns silently.
            if(v==null)return;

            // Giving the root this id lets the getLayerById guard above and every removeLayerById
            // call find the same view.
            v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador));

            // Views wraps the root for child lookups by id and is shared by every listener and by
            // the adapter.
            final Views vw = new Views(v);

            //OTROS
            showPreviewMejorar(vw, false);

            // Shows the coach employee's picture in the header image.
            ImageDownloaderProvider.get().setImageMainSectionEmployee(
                    (ImageView) vw.get(R.id.inc_selector_jugador_iv_jugador), FMEmployeeManager.getInstance().getCoach());

            //Asignamos el color a la cruz de la X
            ((ImageView)vw.get(R.id.inc_selector_jugador_iv_close)).
                    setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(context)));

            // Tints the close icon white using the popup corner drawable.
            ImageUtils.setTint(
                    ((ImageView) vw.get(R.id.inc_selector_jugador_iv_close)),
                    Color.WHITE, R.drawable.lineas_top_left_popup_contenido);
            // Plays the close animation first and removes the layer only in its end Runnable, so
            // the view stays attached while it animates out.
            vw.get(R.id.inc_selector_jugador_iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectorJugadorAnimations.closeSelectorJugadorFragment(height, vw, new Runnable() {
                        @Override
                        public void run() {
                            miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador));
                        }
                    });
                }
            });

            //FILTROS.
            final Filtros filters = new Filtros();

            // Each position tab flips its flag in the shared Filtros, swaps its icon, rebuilds the
            // adapter list from the roster and redraws the grid. Because all tabs share one
            // Filtros, changes add up: turning off GK and then DF leaves only midfielders and
            // forwards.
            vw.get(R.id.inc_selector_jugador_iv_gk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filters.isGKOn = !filters.isGKOn;
                    ((ImageView)view).setImageResource(filters.isGKOn ?R.drawable.tab_gk_on:R.drawable.tab_gk_off);

                    FootballerAdapter fa = ((FootballerAdapter)((GridView)vw.get(R.id.inc_selector_jugador_gv)).getAdapter());
                    fa.addPlayers(filters);
                    fa.notifyDataSetChanged();
                }
            });

            // Back arrow in the preview returns to the filters and the grid; the preview data
            // stays in the views until the next preview overwrites it.
            vw.get(R.id.inc_selector_jugador_iv_mejorar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPreviewMejorar(vw, false);
                }
            });

            vw.get(R.id.inc_selector_jugador_iv_df).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filters.isDFOn = !filters.isDFOn;
                    ((ImageView)view).setImageResource(filters.isDFOn ?R.drawable.tab_df_on:R.drawable.tab_df_off);

                    FootballerAdapter fa = ((FootballerAdapter)((GridView)vw.get(R.id.inc_selector_jugador_gv)).getAdapter());
                    fa.addPlayers(filters);
                    fa.notifyDataSetChanged();
                }
            });

            vw.get(R.id.inc_selector_jugador_iv_md).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filters.isMDOn = !filters.isMDOn;
                    ((ImageView)view).setImageResource(filters.isMDOn ?R.drawable.tab_md_on:R.drawable.tab_md_off);

                    FootballerAdapter fa = ((FootballerAdapter)((GridView)vw.get(R.id.inc_selector_jugador_gv)).getAdapter());
                    fa.addPlayers(filters);
                    fa.notifyDataSetChanged();
                }
            });

            vw.get(R.id.inc_selector_jugador_iv_fw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filters.isFWOn = !filters.isFWOn;
                    ((ImageView)view).setImageResource(filters.isFWOn ?R.drawable.tab_fw_on:R.drawable.tab_fw_off);

                    FootballerAdapter fa = ((FootballerAdapter)((GridView)vw.get(R.id.inc_selector_jugador_gv)).getAdapter());
                    fa.addPlayers(filters);
                    fa.notifyDataSetChanged();
                }
            });

            vw.get(R.id.inc_selector_jugador_iv_actives).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filters.isActivesOn = !filters.isActivesOn;
                    ((ImageView)view).setImageResource(filters.isActivesOn ?R.drawable.tab_actives_on:R.drawable.tab_actives_off);

                    FootballerAdapter fa = ((FootballerAdapter) ((GridView) vw.get(R.id.inc_selector_jugador_gv)).getAdapter());
                    fa.addPlayers(filters);
                    fa.notifyDataSetChanged();
                }
            });

            //Color de la cabecera
            ImageUtils.setTint(((ImageView)vw.get(R.id.inc_selector_jugador_iv_mountains)),
                    R.drawable.cabecera_training,
                    R.drawable.cabecera_training_mask);

            //Grupo de jugadores
            final FootballerAdapter fa = new FootballerAdapter(miInterfaz.getMApplicationContext(), tipo, iSelector, miInterfaz, vw);
            ((GridView)vw.get(R.id.inc_selector_jugador_gv)).setAdapter(fa);

            //Value actives.
            ((TextView)vw.get(R.id.inc_selector_jugador_tv_actives)).setText(Lang.get("entrenamiento", "jugadores_activos"));

            //Condiciones con el tipo.
            if(MEJORAR == tipo)
            {
                //Textos
                ((TextView)vw.get(R.id.inc_selector_jugador_tv_mensaje)).setText(Lang.get("mejorar", "selecciona_jugador2"));
                ((TextView)vw.get(R.id.inc_selector_jugador_tv_titulo)).setText(Lang.get("seccion", "mejorar_jugador"));
                //Jugadores activos.
                vw.get(R.id.inc_selector_jugador_rl_actives).setVisibility(View.GONE);
            }

            //Cargar la capa en el padre.
            miInterfaz.setLayer(v);

            // When a tutorial step is pending, the layer is attached without the show animation
            // and the tutorial fragment is loaded instead. v.post defers that switch until after
            // the current work on the main thread has finished, with the layer already set.
            if(hasToDisplayTutorial())
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        loadTutorial(miInterfaz);
                    }
                });
            else
                SelectorJugadorAnimations.showSelectorJugadorFragment(height, vw);
        }
    }

    /**
     * Replaces the current fragment with the one TutorialManager supplies.
     */
    private void loadTutorial(MiInterfaz miInterfaz) {
        miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
    }

    /**
     * True only when a tutorial sequence is unfinished and no tutorial layer is already on screen,
     * so a second tutorial is never stacked.
     */
    private boolean hasToDisplayTutorial() {
        boolean hasLayerOnScreen = TutorialManager.getInstance().hasLayerOnScreen();

        return TutorialManager.getInstance().hasUndoneSequence() && !hasLayerOnScreen;
    }

    /**
     * Runs when a grid cell is tapped in improve mode. It stores the footballer for onReward,
     * swaps the grid for the preview panel, fills the before and after columns, sets up the
     * video-reward offer and the cost buttons, and finally starts the value count once the select
     * animation ends.
     */
    private void previewMejorar(final Views vw, Footballer footballer, final MiInterfaz miInterfaz) {
        this.footballer = footballer;
        // FootballerManager supplies the improve time, the level multipliers and the value after
        // improving for this player.
        FootballerManager footballerBo = new FootballerManager(footballer);
        showPreviewMejorar(vw, true);

        //Nombre
        ((TextView) vw.get(R.id.inc_selector_jugador_tv_nombre_mejora)).setText(footballer.getNickname());

        //Tiempo de mejora
        final Context context = vw.get(R.id.inc_selector_jugador_ll_tiempo_mejora).getContext();
        // Header row of the improve time uses the user's personalized color.
        vw.get(R.id.inc_selector_jugador_ll_tiempo_mejora).setBackgroundColor(Functions.getPersonalizedColor(context));
        ((TextView) vw.get(R.id.inc_selector_jugador_tv_tiempo_mejora)).setText(Lang.get("mejorar", "tiempo_mejora"));

        //Obtener el tiempo de mejora
        int time = footballerBo.obtainImproveTime();
        ((TextView) vw.get(R.id.inc_selector_jugador_tv_duracion)).setText(Functions.getFormattedTextFromSecs(time));

        //Jugador (Icono)
        ((PlayerView) vw.get(R.id.inc_selector_jugador_jv_antes_jugador)).drawPlayer(footballer);

        //Nivel
        ImageDownloaderProvider.get().setImageCacheTagged(
                Config.cdn.getUrl("icon_level" + footballer.getLevel() + ".png"),
                ((ImageView) vw.get(R.id.inc_selector_jugador_iv_antes_nivel)));

        //Planet
        String planet = Config.planetsManager.getPlanet(footballer.getPlanetId()).getPlanetImage().get();
        // Planet picture resource from the cache; the same image is used for both columns.
        int ruta = PlanetImageCacheSingleton.getInstance().get(planet);
        ((ImageView)vw.get(R.id.inc_selector_jugador_iv_preview_planet)).setImageResource(ruta);
        ((ImageView)vw.get(R.id.inc_selector_jugador_iv_postview_planet)).setImageResource(ruta);

        //Valor del jugador
        ((TextView) vw.get(R.id.inc_selector_jugador_tv_antes_player_value)).
                setText(Functions.formatNumber(footballer.getPlayerValue()));

        //Subnivel
        String subnivel = "+" + (int)(footballerBo.obtainLevelMultiplier(footballer.getLevel()) * 100) + "%";
        ((TextView) vw.get(R.id.inc_selector_jugador_tv_antes_percent)).setText(subnivel);

        //Jugador después
        ((PlayerView) vw.get(R.id.inc_selector_jugador_jv_despues_jugador)).drawPlayer(footballer);

        //Nivel después
        ImageDownloaderProvider.get().setImageCacheTagged(
                Config.cdn.getUrl("icon_level" + (footballer.getLevel() + 1) + ".png"),
                ((ImageView) vw.get(R.id.inc_selector_jugador_iv_despues_nivel)));

        //Valor del jugador después
        final int finalValue = footballerBo.obtainImprovingPoints();
        // Gain in player value, used only to pace the count animation below.
        final int puntosMejora = finalValue - footballer.getPlayerValue();
        // Resets the shared counter to the current value so the "after" label starts from the old
        // value and animates up to finalValue. A count still running for another player stops.
        valueHandler.removeCallbacksAndMessages(null);
        showedValue = footballer.getPlayerValue();
        ((TextView) vw.get(R.id.inc_selector_jugador_tv_despues_player_value)).
                setText(Functions.formatNumber(showedValue));

        //Subnivel después
        String subnivel2 = "+" + (int)(footballerBo.obtainLevelMultiplier(footballer.getLevel() + 1) * 100) + "%";
        ((TextView)vw.get(R.id.inc_selector_jugador_tv_despues_percent)).setText(subnivel2);

        //Video rewards
        accelerateButton = vw.get(R.id.inc_selector_jugador_cl_accelerate_button);
        // The click on accelerateButton leads to the ad callbacks, which use these two views, so
        // both are captured here.
        tiempoMejoraRewardedLayout = vw.get(R.id.inc_selector_jugador_ll_tiempo_mejora_rewarded);

        // Video-reward settings for this section; a null config hides the accelerate offer.
        PlayerLevelUp config = AdsManagerSingleton.getInstance().getVideoRewards().getSections().getPlayerLevelUp();
        // Reset on every preview, so a reduced time earned for one player does not stay shown for
        // the next.
        tiempoMejoraRewardedLayout.setVisibility(View.GONE);

        // The offer appears only when the config exists and the capping manager allows a video at
        // this location.
        if(config != null && AdsCappingManager.getInstance().hasToShowVideo(VideoLocation.IMPROVE_PLAYER)) {
            // Example: saveTimePct 0.25 and time 3600 seconds give savePct 25 and
            // accelerateTimeResult 3600 - 900 = 2700 seconds.
            int savePct = (int) (config.getSaveTimePct() * 100);
            long accelerateTimeResult = (long) (time - (time * config.getSaveTimePct()));

            // The "$$$" token in the localized text is replaced by the whole percentage, for
            // example 25.
            String timeOff = Lang.get("video_reward", "time_off").replace("$$$", String.valueOf(savePct));
            ((TextView) vw.get(R.id.inc_selector_jugador_tv_extra_bonus)).
                    setText(Lang.get("video_reward", "extra_bonus"));
            ((TextView) vw.get(R.id.inc_selector_jugador_tv_time_off)).setText(timeOff);
            ((TextView) vw.get(R.id.inc_selector_jugador_tv_watch_video)).setText(Lang.get("video_reward", "ver_video"));
            ((TextView) vw.get(R.id.inc_selector_jugador_tv_tiempo_mejora_rewarded)).
                    setText(Functions.getFormattedTextFromSecs(accelerateTimeResult));

            // Shows the loading overlay, registers this instance for video events, then requests
            // the video. The flow continues in onVideoLoaded, onReward or onError.
            accelerateButton.setOnClickListener(view -> {
                ((MainActivity) miInterfaz.getActivity()).showLoading();
                ((MainActivity)miInterfaz.getActivity()).getFMAds().attachVideoCallback(this);
                ((MainActivity)miInterfaz.getActivity()).getFMAds().loadVideo(VideoLocation.IMPROVE_PLAYER, this);
            });
            accelerateButton.setVisibility(View.VISIBLE);
        } else {
            accelerateButton.setVisibility(View.GONE);
        }

        //Botones.
        CurrencyType cType = CurrencyType.getCurrencyType(Config.config_improve_player_cost_type);
        Currency cost = new Currency(cType, obtainImprovingPrice(footballer.getLevel() + 1));

        final Button bt = (Button) vw.get(R.id.inc_selector_jugador_bt_improve);
        final PayButton pb = (PayButton) vw.get(R.id.inc_selector_jugador_pb_improve);

        // A zero cost shows the plain improve button; any other amount shows the pay button with
        // that currency. Both buttons get the same click action in the adapter.
        if(cost.getAmount()==0)
        {
            bt.setVisibility(View.VISIBLE);
            bt.setText(Lang.get("mejorar", "mejorar_jugador"));
            pb.setVisibility(View.GONE);
        }
        else
        {
            bt.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            pb.setCurrency(cost);
        }

        //Animación.
        SelectorJugadorAnimations.selectPlayerAnimation(vw, new Runnable() {
            @Override
            public void run() {
                // Spreads the count over roughly 800 ms. For a gain of 40 the delay is 800/40 = 20
                // ms per step; a gain of 0 uses 10 ms. Integer division gives 0 ms for gains above
                // 800.
                updateValue(finalValue, (TextView) vw.get(R.id.inc_selector_jugador_tv_despues_player_value),(puntosMejora != 0 ? (800/puntosMejora) : 10));
            }
        });
    }

    /**
     * Counts showedValue up by one every msDelay ms until it reaches finalValue, rescheduling
     * itself on valueHandler each tick. If finalValue is below the current value, the first tick
     * clamps straight down to finalValue and stops. Because showedValue is static, every instance
     * shares this counter.
     */
    private void updateValue(final int finalValue, final TextView textToBeUpdated, final int msDelay) {//EN MILISEGUNDOS
        // Posting on valueHandler, not on the view, is what lets previewMejorar cancel pending
        // ticks with removeCallbacksAndMessages.
        valueHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showedValue++;
                if(showedValue>finalValue)showedValue=finalValue;
                textToBeUpdated.setText(Functions.formatNumber(showedValue));

                // Each tick posts the next one instead of looping, so the main thread stays free
                // between steps. Example: from 100 to 103, three ticks write 101, 102 and 103,
                // then the count stops.
                if(finalValue!=showedValue)
                    updateValue(finalValue, textToBeUpdated, msDelay);
            }
        }, msDelay);

    }

    /**
     * Switches between the two states of the layer: true hides the filters and grid and shows the
     * name bar and preview panel, false does the reverse. create() starts in the grid state.
     */
    private void showPreviewMejorar(Views vw, boolean hasToShow)
    {
        if(hasToShow)
        {
            vw.get(R.id.inc_selector_jugador_rl_filters).setVisibility(View.GONE);
            vw.get(R.id.inc_selector_jugador_rl_mejora_nombre).setVisibility(View.VISIBLE);
            vw.get(R.id.inc_selector_jugador_rl_gv).setVisibility(View.GONE);
            vw.get(R.id.inc_selector_jugador_ll_preview_mejorar).setVisibility(View.VISIBLE);
        }
        else
        {
            vw.get(R.id.inc_selector_jugador_rl_filters).setVisibility(View.VISIBLE);
            vw.get(R.id.inc_selector_jugador_rl_mejora_nombre).setVisibility(View.GONE);
            vw.get(R.id.inc_selector_jugador_rl_gv).setVisibility(View.VISIBLE);
            vw.get(R.id.inc_selector_jugador_ll_preview_mejorar).setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter over the roster's idle footballers. It is an inner class so that its cell
     * clicks can call the outer previewMejorar and reach the Views of this layer.
     */
    public class FootballerAdapter extends BaseAdapter {

        private Context context;
        private List<Footballer> footballers;
        private int tipo;
        private ISelectorJugador iSelectorJugador;
        private MiInterfaz miInterfaz;
        private Views vw;

        public FootballerAdapter(Context context, int tipo, ISelectorJugador iSelectorJugador,
                                 MiInterfaz mi, Views vw)
        {
            this.context = context;
            this.tipo = tipo;
            this.footballers = new ArrayList<>();
            this.iSelectorJugador = iSelectorJugador;
            this.miInterfaz = mi;
            this.vw = vw;

            // A fresh Filtros has every flag on, so the grid starts with idle players of all four
            // positions.
            this.addPlayers(new Filtros());//No filtra todo. Hay que incializar los filtros
        }

        /**
         * Caches the child views of a cell so recycled cells skip findViewById.
         */
        private class ViewHolder
        {
            RelativeLayout item_entrenando_mejorando_jugador_rl_raiz;
            PlayerView jugadorView;
            ImageView item_entmej_jugador_iv_nivel;
            ImageView item_entmej_jugador_iv_pos;
            TextView item_entmej_jugador_tv_nombre;
            TextView item_entmej_jugador_tv_player_value;
            ImageView ivPlanet;
        }

        @Override
        public int getCount() {
            return footballers.size();
        }

        @Override
        public Footballer getItem(int position) {
            return footballers.get(position);
        }

        /**
         * Linear search by footballer id. An id that is absent yields 0, the same result as a
         * match at the first position.
         */
        public int getPosition(int idFootballer)
        {
            int pos=0;
            boolean encontrado = false;
            while(pos<footballers.size() && !encontrado)
                if(footballers.get(pos).getId() == idFootballer)
                    encontrado = true;
                else
                    pos++;
            return(encontrado?pos:0);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Footballer footballer = footballers.get(position);
            ViewHolder holder;

            // Inflates and builds a holder only when the grid offers no recycled view; otherwise
            // the holder stored in the tag is reused.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_entrenando_mejorando_jugador, parent, false);
                holder = new ViewHolder();
                holder.jugadorView = (PlayerView) convertView.findViewById(R.id.item_entmej_jugador_jv);
                holder.item_entrenando_mejorando_jugador_rl_raiz = (RelativeLayout) convertView.findViewById(R.id.item_entrenando_mejorando_jugador_rl_raiz);
                holder.item_entmej_jugador_iv_nivel = (ImageView) convertView.findViewById(R.id.item_entmej_jugador_iv_nivel);
                holder.item_entmej_jugador_iv_pos = (ImageView) convertView.findViewById(R.id.item_entmej_jugador_iv_pos);
                holder.item_entmej_jugador_tv_nombre = (TextView) convertView.findViewById(R.id.item_entmej_jugador_tv_nombre);
                holder.item_entmej_jugador_tv_player_value = (TextView) convertView.findViewById(R.id.item_entmej_jugador_tv_player_value);
                holder.ivPlanet = (ImageView) convertView.findViewById(R.id.item_entrenando_mejorando_jugador_iv_planet);

                convertView.setTag(holder);
            }
            else holder = (ViewHolder) convertView.getTag();

            // The level icon is set only in improve mode.
            if(MEJORAR == tipo)
            {
                holder.item_entmej_jugador_iv_nivel.setVisibility(View.VISIBLE);
                ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("icon_level"+footballer.getLevel()+".png"), holder.item_entmej_jugador_iv_nivel);
            }
            // Position types other than the four listed leave the icon as it was.
            switch (footballer.getPositionType())
            {
                case GOALKEEPER:
                    holder.item_entmej_jugador_iv_pos.setImageResource(R.drawable.position_gk);
                    break;
                case DEFENSE:
                    holder.item_entmej_jugador_iv_pos.setImageResource(R.drawable.position_df);
                    break;
                case MIDFIELDER:
                    holder.item_entmej_jugador_iv_pos.setImageResource(R.drawable.position_md);
                    break;
                case FORWARD:
                    holder.item_entmej_jugador_iv_pos.setImageResource(R.drawable.position_fw);
                    break;
            }
            holder.item_entmej_jugador_tv_nombre.setText(footballer.getNickname());
            holder.item_entmej_jugador_tv_player_value.setText(Functions.formatNumber(footballer.getPlayerValue()));
            holder.jugadorView.drawPlayer(footballer);

            // The listener is set again on every bind, so it captures the footballer now shown in
            // this possibly recycled cell.
            holder.item_entrenando_mejorando_jugador_rl_raiz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(MEJORAR==tipo)
                    {
                        // In improve mode the tap only opens the preview; the two improve buttons
                        // then get new listeners bound to this player, replacing those of any
                        // earlier preview, so the last previewed player is the one passed on.
                        previewMejorar(vw, footballer, miInterfaz);

                        vw.get(R.id.inc_selector_jugador_bt_improve).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        miInterfaz.removeLayerById(LayoutIds.getInstance().
                                                getSafeLayoutId(R.layout.inc_selector_jugador));
                                        // Removes the layer first, then passes the roster's
                                        // instance found by id in Plantilla rather than the
                                        // adapter's own object.
                                        iSelectorJugador.onPlayerSelected(Plantilla.getInstance().getPlayer(footballer.getId()));
                                    }
                                });

                        vw.get(R.id.inc_selector_jugador_pb_improve).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        miInterfaz.removeLayerById(LayoutIds.getInstance().
                                                getSafeLayoutId(R.layout.inc_selector_jugador));
                                        iSelectorJugador.onPlayerSelected(Plantilla.getInstance().getPlayer(footballer.getId()));
                                    }
                        });

                        // Tells event-bus subscribers that a player preview has opened.
                        EventBus.getDefault().post(new OnPlayerToImprovePreview());
                    } else {
                        // In other modes a tap closes the layer and returns the player at once.
                        miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador));
                        iSelectorJugador.onPlayerSelected(Plantilla.getInstance().getPlayer(footballer.getId()));
                    }
                }
            });

            final String planet = Config.planetsManager.getPlanet(footballer.getPlanetId()).getPlanetImage().get();
            int ruta = PlanetImageCacheSingleton.getInstance().get(planet);
            holder.ivPlanet.setImageResource(ruta);

            return convertView;
        }

        /**
         * Rebuilds the list from scratch from the idle footballers, keeping a player only when the
         * flag for its position is on. With every position flag off the grid is empty.
         */
        public void addPlayers(Filtros filters)
        {
            this.footballers.clear();
            for(Footballer f: UserManager.getInstance().getUser().getRoster().getFootballersByStatus(StatusType.IDLE))
                if(
                        (filters.isGKOn && f.getPositionType() == PositionType.GOALKEEPER) ||
                                (filters.isDFOn && f.getPositionType() == PositionType.DEFENSE) ||
                                (filters.isMDOn && f.getPositionType() == PositionType.MIDFIELDER) ||
                                (filters.isFWOn && f.getPositionType() == PositionType.FORWARD)
                        )
                    this.footballers.add(f);
        }
    }

    /**
     * Toggle state shared by the tab listeners; every flag starts on.
     */
    private class Filtros {
        private boolean isGKOn=true;
        private boolean isDFOn=true;
        private boolean isMDOn=true;
        private boolean isFWOn=true;
        private boolean isActivesOn=true;
    }

    /**
     * Sums the cost over the levels. With base value C: next level 2 or lower costs C, level 3
     * costs 2C + C = 3C, level 4 costs 3C + 3C = 6C, which is C·(n-1)·n/2 for n of 2 or more.
     */
    private int obtainImprovingPrice(int nextLevel) {
        if (nextLevel <= 2)
            return Config.config_improve_player_cost_value;
        return Config.config_improve_player_cost_value*(nextLevel-1) +
                obtainImprovingPrice(nextLevel-1);
    }

    /**
     * Detaches from further video events, then registers the reward on the server with the id and
     * level of the previewed footballer. The loading overlay stays up until a registration
     * callback hides it.
     */
    @Override
    public void onReward(VideoLocation location, String reward, MetricData metricData) {
        ((MainActivity)miInterfaz.getActivity()).getFMAds().detachVideoCallback(this);
        new ImprovePlayerRegisterOptinVideoRewardImpl().execute(metricData, this, footballer.getId(), footballer.getLevel());
    }

    /**
     * Hides the offer once the video is loaded; the loading overlay is left as it is here.
     */
    @Override
    public void onVideoLoaded() {
        accelerateButton.setVisibility(View.GONE);
        tiempoMejoraRewardedLayout.setVisibility(View.GONE);
    }

    /**
     * Detaches, clears the loading overlay, removes the offer for this preview and tells the user
     * no videos are available.
     */
    @Override
    public void onError() {
        ((MainActivity)miInterfaz.getActivity()).getFMAds().detachVideoCallback(this);
        ((MainActivity) miInterfaz.getActivity()).hideLoading();
        accelerateButton.setVisibility(View.GONE);
        tiempoMejoraRewardedLayout.setVisibility(View.GONE);
        miInterfaz.showInfoDialog(Lang.get("shieldcash", "videos_no_disponibles"));
    }

    /**
     * After the server confirms, the accelerate button is replaced by the row with the reduced
     * improve time prepared in previewMejorar.
     */
    @Override
    public void onImprovePlayerRegisterOptinVideoReward(JSONObject response) {
        ((MainActivity) miInterfaz.getActivity()).hideLoading();
        accelerateButton.setVisibility(View.GONE);
        tiempoMejoraRewardedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatusServerError(JSONObject response) {
    }

    /**
     * Clears the loading overlay and shows the connection dialog with the error text.
     */
    @Override
    public void onConnectionError(boolean hasInternetConnection, String error) {
        ((MainActivity) miInterfaz.getActivity()).hideLoading();
        ((MainActivity) miInterfaz.getActivity()).showNoConnectionDialog(error);
    }

    /**
     * Clears the loading overlay and hands the status, title and message to MainActivity's
     * server-error handling.
     */
    @Override
    public void onStatusServerError(ServerResponse serverResponse) {
        ((MainActivity) miInterfaz.getActivity()).hideLoading();
        ((MainActivity) miInterfaz.getActivity()).processServerError(serverResponse.getStatus(), serverResponse.getTitle(), serverResponse.getMessage());
    }

    @Override
    public void updateAppsFlyer() {
        //nothing
    }

    @Override
    public void updateLevelUp() {
        //nothing
    }

    @Override
    public void updateBuyMessage(BuyMessage buyMessage) {
        //nothing
    }

    /**
     * Forwards the planet level-up request to MainActivity.
     */
    @Override
    public void launchPlanetLevelUp() {
        ((MainActivity) miInterfaz.getActivity()).launchPlanetLevelUp();
    }

    /**
     * Forwards the World Cup planet level-up request to MainActivity.
     */
    @Override
    public void launchWorldCupPlanetLevelUp() {
        ((MainActivity) miInterfaz.getActivity()).launchWorldCupPlanetLevelUp();
    }
}
