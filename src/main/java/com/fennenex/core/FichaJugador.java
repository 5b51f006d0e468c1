/*
 * Builds the player sheet: a layer over the current screen showing one player's profile, value,
 * fantasy point bonuses and a per-match points chart, with optional sell, train, equipment and
 * auction panels. onActivityCreated reads flags and the player from the fragment arguments,
 * inflates the sheet into a layer, then fills it in a fixed order: texts, the chart list, images
 * and visibility, listeners, and data. loadData ends with loadPlayerStats, which builds the chart
 * items and selects the last real match; tapping a bar runs loadInfoDetails again for that match.
 * Auction actions go to the Runnables passed to setFreeAgentCallbacks, and an outside caller can
 * refresh the countdown through updateTimePujas.
 */
package com.fennenex.core;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennenex.animations.FichaJugadorAnimations;
import com.fennenex.busevents.teamfile.UpdateTeamFileRoster;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.fichajugador.PlayerHistoryGraphAdapter;
import com.fennenex.data.fichajugador.PlayerHistoryGraphItem;
import com.fennenex.data.user.Usuario;
import com.fennenex.error.ErrorManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.PlayerView;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout returned by onCreateView is not the visible sheet; the sheet is a separate view added
 * through miInterfaz.setLayer and removed later by the id set on it.
 */
public class FichaJugador extends CommonFragment {
	
	/**
	 * Argument keys. A player comes either as a JSON string under JUGADOR_VALUE or as a
	 * Serializable under JUGADOR_SERIALIZED; the boolean keys switch the optional panels on or
	 * off.
	 */
	public static final String EXTRA_ISMINE                = "extra_is_mine";
	public static final String EXTRA_ID_FRANQUICIA         = "extra_id_franquicia";
	public static final String DESGLOSE_PUNTOS             = "desglose_puntos";
	public static final String RELEASE_AVAIABLE            = "RELEASE_AVAIABLE";
	public static final String JUGADOR_VALUE               = "JUGADOR_VALUE";
	public static final String JUGADOR_SERIALIZED          = "JUGADOR_SERIALIZED";
	public static final String JUGADOR_PUJA_COMPRA         = "JUGADOR_PUJA_COMPRA";
	
	/**
	 * Holds the sheet's layout resource once built, so cerrar can look up the same layer id it was
	 * registered under.
	 */
	private int layoutId = 0;
	private Views vw;
	/**
	 * Open or closed state of the player value panel and the match details panel; each listener
	 * flips its flag after starting the matching animation.
	 */
	private boolean isPlayerUnfold;
	private boolean isDetailsUnfold;
	private Jugador jugador;
	private boolean isMine;
	private int idFranquicia;
	/**
	 * Copied from the arguments before the views are built; loadResources and setListeners use the
	 * same flags, so a button only gets a listener when its container is shown.
	 */
	private boolean showReleaseButton;
	private boolean showPujarComprar;
	private boolean showDesglosePuntos;

	/**
	 * The chart list and its adapter; loadPlayerStats fills the adapter, and loadInfoDetails
	 * recolors its items.
	 */
	private PlayerHistoryGraphAdapter playerHistoryGraphAdapter;
	private LinearLayoutManager layoutManager;
	private RecyclerView historyGraphRecyclerView;
	/**
	 * Set through setFreeAgentCallbacks. Each one may be null, and then its button does nothing
	 * when tapped.
	 */
	private Runnable callbackCompraJugador;
	private Runnable callbackPujarBancoJugador;
	private Runnable callbackPujarCashJugador;

	/**
	 * Helper for callers that open this fragment: it stores the player in the bundle under the key
	 * that getArgumentJugadorValue reads.
	 */
	public static void setBundleJugadorValue(Bundle b, Jugador j) {
		b.putSerializable(JUGADOR_SERIALIZED, j);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns an empty placeholder; the real content is inflated in onActivityCreated once the
		// host can give the parent container.
		return inflater.inflate(R.layout.vacio, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The sheet is inflated against the host's layer container but not attached; it is only
		// attached by the setLayer call at the end of onActivityCreated.
		View v = Layer.inflar(getActivity(), R.layout.inc_ficha_jug, miInterfaz.getParentViewContainer(), false);

		if(v == null){//si la vista se queda a null se finaliza el fragment
			miInterfaz.finishFragment();
		}

		// Defaults used if the player cannot be read; the values from the arguments replace them
		// only after a player was found.
		isMine = true;
		idFranquicia = Config.id_franquicia;

		// Missing arguments fall back to an empty bundle, so every flag below takes its default.
		Bundle b = getArguments();
		if(b == null)	b = new Bundle();

		// Release and auction panels are off unless asked for, while the points breakdown is shown
		// unless DESGLOSE_PUNTOS is false.
		showReleaseButton = b.getBoolean(RELEASE_AVAIABLE, false);
		showPujarComprar = b.getBoolean(JUGADOR_PUJA_COMPRA, false);
		showDesglosePuntos = b.getBoolean(DESGLOSE_PUNTOS, true);

		// Must run before loadTextos, loadResources, setListeners and loadData, because all of
		// them read jugador. Without a player the fragment is finishing, so nothing is built.
		getArgumentJugadorValue();
		if(jugador == null)	return;

		// A sheet opened without these keys is treated as the user's own player in the configured
		// franchise.
		isMine = b.getBoolean(EXTRA_ISMINE, true);
		idFranquicia = b.getInt(EXTRA_ID_FRANQUICIA, Config.id_franquicia);



		layoutId = R.layout.inc_ficha_jug;
		// A stable id derived from the layout resource lets cerrar, the train button and
		// isFullScreenFragment find this layer among others.
		v.setId(LayoutIds.getInstance().getSafeLayoutId(layoutId));
		vw = new Views(v);
		isPlayerUnfold = false;
		isDetailsUnfold = false;
		// Carga las diferentes partes de la interfaz
		loadTextos();
        initHistoryGraphRecyclerView();
		loadResources();
		setListeners();
		loadData();

		// Plays the opening animation using the screen height from index 1 of the size array.
		FichaJugadorAnimations.showSelectorJugadorFragment(Compatibility.getScreenSize(getActivity())[1], vw);

		// Attaching the layer is the last step, so the sheet appears already filled.
		miInterfaz.setLayer(v);
	}



	/**
	 * The JSON string is checked first and wins when both keys are present. If the JSON cannot be
	 * parsed or neither key is set, the fragment is finished and jugador stays null, which makes
	 * onActivityCreated stop.
	 */
	private void getArgumentJugadorValue() {
		// getString returns null for an absent key, which moves the lookup on to the serialized
		// form.
		if(getArguments().getString(JUGADOR_VALUE) != null){
			JSONObject jJugador;
			try {
				jJugador = new JSONObject(getArguments().getString(JUGADOR_VALUE));
				jugador = new Jugador(jJugador);
			} catch (JSONException e) {
				//no se pudo obtener el jugador con el que montar la pantalla asi que se finaliza el fragment
				miInterfaz.finishFragment();
			}

		}else if(getArguments().getSerializable(JUGADOR_SERIALIZED) != null){
			jugador = (Jugador) getArguments().getSerializable(JUGADOR_SERIALIZED);
		}else{
			//no se pudo obtener el jugador con el que montar la pantalla asi que se finaliza el fragment
			miInterfaz.finishFragment();
		}

	}

	/**
	 * Sets the fixed labels from the Lang tables. Several labels carry a $$$ placeholder that is
	 * replaced here with the player's level or full name.
	 */
	private void loadTextos() {
		// CABECERA
        ((TextView)vw.get(R.id.inc_ficha_jug_tv_bday)).setText(Lang.get("ficha_jugador", "nacido"));
        ((TextView)vw.get(R.id.inc_ficha_jug_tv_altura)).setText(Lang.get("ficha_jugador", "altura"));
        ((TextView)vw.get(R.id.inc_ficha_jug_tv_nacionalidad)).setText(Lang.get("ficha_jugador", "nacionalidad"));
        ((TextView)vw.get(R.id.inc_ficha_jug_tv_pie)).setText(Lang.get("ficha_jugador", "pie"));
        ((TextView)vw.get(R.id.inc_ficha_jug_tv_peso)).setText(Lang.get("ficha_jugador", "peso"));
        
        // These two words are literal text, not Lang lookups.
        String expPlayer = "PLAYER";
		String expValue = "VALUE";
		SpannableString expSpan = new SpannableString(expPlayer + "\n" + expValue);
		// The combined text is PLAYER, a newline, then VALUE, 12 characters. This span covers only
		// index 6 to 7, the newline itself, so PLAYER keeps the TextView's own color.
		expSpan.setSpan(
				new ForegroundColorSpan(Color.parseColor("#666666")),
				expPlayer.length(),
				expPlayer.length() + 1,
				0);
		// Colors VALUE, index 7 to 12, darker grey.
		expSpan.setSpan(
				new ForegroundColorSpan(Color.parseColor("#333333")),
				expPlayer.length() + 1,
				expPlayer.length() + 1 + expValue.length(),
				0);
	    // Shrinks PLAYER and the newline, index 0 to 7, to 70% of the text size, so VALUE reads as
	    // the larger word.
	    expSpan.setSpan(
	    		new RelativeSizeSpan(0.7f),
	    		0,
	    		expPlayer.length() + 1,
	    		0);
		((TextView)vw.get(R.id.inc_ficha_jug_tv_playervalue_txt)).setText(expSpan, TextView.BufferType.SPANNABLE);
		
		((TextView) vw.get(R.id.inc_ficha_jug_tv_performance)).setText(Lang.get("ficha_jugador", "fantasy_points"));
		// The level goes into the bonus label's $$$ placeholder, with 0 if no player is set.
		String nivel = jugador == null ? "0" : "" + jugador.getNivel();
        ((TextView)vw.get(R.id.inc_ficha_jug_tv_level)).setText(Lang.get("ficha_jugador", "bonus_nivel").replace("$$$", nivel));
        ((TextView)vw.get(R.id.inc_ficha_jug_tv_training)).setText(Lang.get("ficha_jugador", "bonus_entrenamiento"));
        ((TextView)vw.get(R.id.inc_ficha_jug_tv_equipment)).setText(Lang.get("ficha_jugador", "bonus_equipamiento"));
        
        ((TextView) vw.get(R.id.inc_ficha_jug_tv_ptos_fantasy_conseguidos)).setText(Lang.get("ficha_jugador", "redimiento_vida_real"));

		((TextView)vw.get(R.id.inc_ficha_jug_tv_release_player_button_text)).setText(Lang.get("ficha_equipo", "vender"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_release_player_description_text)).setText(
				Lang.get("ficha_equipo", "recupera_ficha")
						.replace("$$$", jugador.getNombre() + " " + jugador.getApellidos())
		);

		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_restante_titulo)).setText(Lang.get("subasta", "subasta_termina_en"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_mipuja)).setText(Lang.get("subasta", "tu_oferta"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_modospago)).setText(Lang.get("subasta", "elige_metodo"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_pujar)).setText(Lang.get("subasta", "pujar"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_banco)).setText(Lang.get("seccion", "banco"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_banco_tienes)).setText(Lang.get("comun", "tienes"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_banco_pujar)).setText(Lang.get("subasta", "pujar"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_efectivo)).setText(Lang.get("subasta", "disponible"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_efectivo_tienes)).setText(Lang.get("comun", "tienes"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_efectivo_pujar)).setText(Lang.get("subasta", "pujar"));
		((TextView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_ya_titulo)).setText(Lang.get("subasta", "compra_ya_por"));
		
	}

    /**
     * A horizontal list, one bar per match. The click listener fills the details panel for the bar
     * tapped and opens that panel if it is closed.
     */
    private void initHistoryGraphRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        historyGraphRecyclerView = ((RecyclerView)vw.get(R.id.historyGraphRecyclerView));
        historyGraphRecyclerView.setLayoutManager(layoutManager);
        playerHistoryGraphAdapter = new PlayerHistoryGraphAdapter(getActivity());
        // Tapping a bar first reloads the details table, so any height measured next is for the
        // new match's rows.
        playerHistoryGraphAdapter.setOnItemClickListener(new PlayerHistoryGraphAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, PlayerHistoryGraphItem playerHistoryGraphItem) {
                loadInfoDetails(playerHistoryGraphItem);

                // A closed panel is opened with the usual animation and the flag kept in step with
                // the arrow button.
                if (!isDetailsUnfold)    {
                    unfoldView(R.id.inc_ficha_jug_rl_details, R.id.inc_ficha_jug_iv_desplegar_detalles, 600);
                    isDetailsUnfold = !isDetailsUnfold;
                } else {
                    // An open panel is measured again and set to its new natural height at once,
                    // because another match can have a different number of table rows.
                    vw.get(R.id.inc_ficha_jug_rl_details).measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
                    vw.get(R.id.inc_ficha_jug_rl_details).getLayoutParams().height = vw.get(R.id.inc_ficha_jug_rl_details).getMeasuredHeight();
                    vw.get(R.id.inc_ficha_jug_rl_details).requestLayout();
                }
            }
        });
        historyGraphRecyclerView.setAdapter(playerHistoryGraphAdapter);
        // The list's size does not depend on its items, which lets the RecyclerView skip a layout
        // pass when the adapter data changes.
        historyGraphRecyclerView.setHasFixedSize(true);
    }

 	/**
 	 * Fills the header and the bonus values from the player, shows or hides the breakdown
 	 * controls, then builds the chart and, if enabled, the auction panel.
 	 */
 	private void loadData() {
		// CABECERA
		((TextView)vw.get(R.id.inc_ficha_jug_tv_nombre)).setText((jugador.getNombre() + " " + jugador.getApellidos()).toUpperCase());
		((TextView)vw.get(R.id.inc_ficha_jug_tv_posicion)).setText(jugador.getPosicionName());

		// If the birth date does not parse as yyyy-MM-dd, the label shows an empty date and an age
		// of 0.
		int years = 0;
        Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String bday = "";
		try {
			Date date = sdf.parse(jugador.getFechaNacimiento());
			cal.setTime(date);

			// The date is printed in the user's chosen language, found through Config.idiomas, in
			// the medium date style.
			Locale loc = Config.idiomas.get(Usuario.getInstance().getIdioma()).getLocale();
			DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
			bday = dateFormatter.format(date);
			// Age is only the difference of calendar years; month and day are not compared, so a
			// player whose birthday is still ahead this year is shown one year older.
			years = Calendar.getInstance().get(Calendar.YEAR) - cal.get(Calendar.YEAR);

		} catch (ParseException e) {

		}
		((TextView)vw.get(R.id.inc_ficha_jug_tv_bday_value)).setText( bday + "\n" + Lang.get("ficha_jugador", "anyos_edad").replace("$$$", "" + years));
		
		// Height arrives in centimetres. 183 becomes 1.83 m; with the #.## pattern 180 prints as
		// 1.8 m, since trailing zeros are dropped.
		float altura = ((float)jugador.getAltura()) / 100f;
		DecimalFormat df = new DecimalFormat("#.##");
		((TextView)vw.get(R.id.inc_ficha_jug_tv_altura_value)).setText(df.format(altura) + " m");
		
		((TextView)vw.get(R.id.inc_ficha_jug_tv_nacionalidad_value)).setText(jugador.getPais());
		((TextView)vw.get(R.id.inc_ficha_jug_tv_pie_value)).setText(jugador.getPie());
		((TextView)vw.get(R.id.inc_ficha_jug_tv_peso_value)).setText(jugador.getFM5Peso() + " kg");
		((TextView) vw.get(R.id.inc_ficha_jug_tv_playervalue)).setText(Functions.formatearNumero(jugador.getPlayerValue()));

        // The tap area of the small arrow is widened by 20 on each side. It is posted so it runs
        // on the UI queue after layout, when the arrow and its parent have bounds.
        if(showDesglosePuntos){
        	vw.get(R.id.inc_ficha_jug_iv_desplegar_player_value).post(Functions.getTouchDelegateRun((ViewGroup) vw.get(R.id.inc_ficha_jug_iv_desplegar_player_value).getParent(), vw.get(R.id.inc_ficha_jug_iv_desplegar_player_value), 20, 20, 20, 20));
        }

        // With the breakdown off, its arrow, the points block and the details arrow are all gone,
        // so neither panel can be opened.
        vw.get(R.id.inc_ficha_jug_iv_desplegar_player_value).setVisibility(showDesglosePuntos ? View.VISIBLE : View.GONE);
        vw.get(R.id.inc_ficha_jug_rl_puntos_fantasy).setVisibility(showDesglosePuntos ? View.VISIBLE : View.GONE);
        vw.get(R.id.inc_ficha_jug_iv_desplegar_detalles).setVisibility(showDesglosePuntos ? View.VISIBLE : View.GONE);

		((TextView)vw.get(R.id.inc_ficha_jug_tv_performance_value)).setText(
				(jugador.getFantasyPuntos() > 0 ? "+" : "") +
						Functions.formatearNumero(jugador.getFantasyPuntos()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_level_value)).setText(
				(jugador.getFantasyNivel() > 0 ? "+" : "") +
						Functions.formatearNumero(jugador.getFantasyNivel()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_training_value)).setText(
				(jugador.getFantasyEF() > 0 ? "+" : "") +
						Functions.formatearNumero(jugador.getFantasyEF()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_equipment_value)).setText(
				(jugador.getFantasyVG() > 0 ? "+" : "") +
						Functions.formatearNumero(jugador.getFantasyVG()));
		// The details arrow gets the same widened tap area, even when hidden.
		vw.get(R.id.inc_ficha_jug_iv_desplegar_detalles).post(Functions.getTouchDelegateRun((ViewGroup) vw.get(R.id.inc_ficha_jug_iv_desplegar_detalles).getParent(), vw.get(R.id.inc_ficha_jug_iv_desplegar_detalles), 20, 20, 20, 20));

		loadPlayerStats();

		// Auction values are only filled when the auction panel was made visible in loadResources.
		if(showPujarComprar){
			loadPujas();
		}
	}

	/**
	 * Wires the buttons. Listeners for release, train, equipment and auction are attached under
	 * the same conditions that loadResources uses to show their containers.
	 */
	private void setListeners() {

		vw.get(R.id.inc_ficha_jug_iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is removed only in the animation's end callback, so the closing slide
				// plays before cerrar takes the layer away.
				FichaJugadorAnimations.closeSelectorJugadorFragment(Compatibility.getScreenSize(getActivity())[1], vw, new Runnable() {
					@Override
					public void run() {
						cerrar();
					}
				});
			}
		});

		vw.get(R.id.inc_ficha_jug_iv_desplegar_player_value).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Folding starts from the panel's measured content height and unfolding ends
				// there, so the panel fits its content however many rows it has.
				if(isPlayerUnfold) foldView(R.id.inc_ficha_jug_ll_playervalue, R.id.inc_ficha_jug_iv_desplegar_player_value, 600);
				else unfoldView(R.id.inc_ficha_jug_ll_playervalue, R.id.inc_ficha_jug_iv_desplegar_player_value, 600);
				isPlayerUnfold = !isPlayerUnfold;
			}
		});

		vw.get(R.id.inc_ficha_jug_iv_desplegar_detalles).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isDetailsUnfold) foldView(R.id.inc_ficha_jug_rl_details, R.id.inc_ficha_jug_iv_desplegar_detalles, 600);
				else unfoldView(R.id.inc_ficha_jug_rl_details, R.id.inc_ficha_jug_iv_desplegar_detalles, 600);
				isDetailsUnfold = !isDetailsUnfold;
			}
		});

		// These actions only exist when the sheet was opened with RELEASE_AVAIABLE set.
		if(showReleaseButton){
			vw.get(R.id.inc_ficha_jug_iv_release_player_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					releasePlayer();
				}
			});

			// Training closes both this sheet and the team file beneath it, finishing a fragment
			// after each removal, then starts training for this player by player id.
			if(jugador.canTrain()){
                vw.get(R.id.inc_ficha_jug_iv_add_to_train_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The removal order matters: this sheet is the top layer, so it goes
                        // first, then the team file layer under it.
                        miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_ficha_jug));
                        miInterfaz.finishFragment();
                        miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
                        miInterfaz.finishFragment();
                        miInterfaz.startTrainningPlayerFromOutside(jugador.getIdJugador());
                    }
                });
			}
			
			// The equipment shortcut only appears when the equipment bonus is zero or less; it
			// closes the team file and opens the shop on its first tab through the actual
			// argument.
			if(jugador.getFantasyVG() <= 0){
				vw.get(R.id.inc_ficha_jug_iv_buy_equipment_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
                        miInterfaz.finishFragment();
						// The shop fragment is built here with an actual index of 0 and swapped in
						// through the host.
						Tienda tienda = new Tienda();
						Bundle b = new Bundle();
                        b.putInt("actual", 0);
                        tienda.setArguments(b);
						miInterfaz.cambiarDeFragment(tienda);
					}
				});
			}
		}

		if(showPujarComprar){
			// The first bid tap only reveals the payment options: it hides itself and shows the
			// bank and cash choices.
			vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_pujar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_pujar).setVisibility(View.GONE);
					vw.get(R.id.inc_ficha_jug_rl_pujar_comprar_formas_pago).setVisibility(View.VISIBLE);
				}
			});
			
			vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_banco_pujar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Bank bid, cash bid and instant purchase are left to whoever set the
					// callbacks; this sheet does not call the server for them itself.
					if(callbackPujarBancoJugador != null)
						callbackPujarBancoJugador.run();
				}
			});
			
			vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_efectivo_pujar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callbackPujarCashJugador != null)
						callbackPujarCashJugador.run();
				}
			});
			
			vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_comprar_ya).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callbackCompraJugador != null)
						callbackCompraJugador.run();
				}
			});
		}
	}

	
	/**
	 * Removes the layer with the id stored in onActivityCreated and finishes the fragment. It is
	 * public so a caller can close the sheet without the close animation.
	 */
	public void cerrar(){
		miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
		miInterfaz.finishFragment();
	}
	
	/**
	 * Asks for confirmation in a generic popup; on yes it asks the server to sell the player and
	 * closes the sheet only if the reply is not an error.
	 */
	private void releasePlayer() {
		// Creamos customizados
		Map<String, String> strings = new HashMap<String, String>();
		strings.put("str_title", Lang.get("ficha_equipo", "vender_jugador"));
		strings.put("str_message", Lang.get("ficha_equipo", "vender_pregunta").replace("$$$", jugador.getNombre() + " " + jugador.getApellidos()));
		strings.put("str_button_yes", Lang.get("comun", "si"));
		strings.put("str_button_no", Lang.get("comun", "no"));
		
		// Creamos el OnClickListener
		Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
		// ACEPTAR
		ocls.put("ocl_button_yes", new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is removed before the request goes out, so a second tap on yes is not
				// possible.
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
				
				// Runs when the request completes. On success it refreshes the cached user from
				// datos.usuario, posts UpdateTeamFileRoster on the EventBus so the roster view
				// reloads, and closes this sheet; on error the sheet stays open.
				Runnable rVender = new Runnable() {
					public void run() {
						// No muestra error en la llamada
						if(!errorManager.isError(receivedData)) {
							// Actualiza instancia de usuario
							Usuario.getInstance().updateUsuario(Data.getInstance(receivedData).getJSONObject("datos").getJSONObject("usuario").toJSONObject());


							EventBus.getDefault().post(new UpdateTeamFileRoster());
							miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(layoutId));
							miInterfaz.finishFragment();
						}
					}
				};
				
				ConnectToServerAsyncTask venderAT = new ConnectToServerAsyncTask();
				// The request body is id_jugador= plus the player's id.
				venderAT.execute(new Connect_Holder("Users/shellPlayer", "id_jugador=" + jugador.getId(), 2, null, rVender));
			}
		});
		// CANCELAR
		ocls.put("ocl_button_no", new View.OnClickListener() {
			public void onClick(View v) {
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
			}
		});
		
		// Creamos el popup
		View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_ENTRENADOR);
		// The dialog is built, animated and then attached as its own layer above this sheet.
		Dialogs.getInstance().setAnimation(miInterfaz, Dialogs.POPUP_ENTRENADOR, vDialog);
		miInterfaz.setLayer(vDialog);
	}
	
	// ANIMACIONES DESPLEGABLES

	private void foldView(final int idView, final int idButton, final int duration){
		// Measuring with UNSPECIFIED specs gives the panel's full content height, whatever its
		// current layout height.
		vw.get(idView).measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				);
				final float originalHeight = vw.get(idView).getMeasuredHeight();
				// Animates the layout height from the full height down to 0; the panel stays
				// VISIBLE, only at height 0.
				ValueAnimator va = ValueAnimator.ofFloat(originalHeight, 0f);

				// Forces VISIBLE in case the XML starts the panel hidden, so the height change can
				// be seen.
				vw.get(idView).setVisibility(View.VISIBLE);

				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = ((Float) animation.getAnimatedValue()).floatValue();
						vw.get(idView).getLayoutParams().height = (int) value;
						vw.get(idView).requestLayout();
					}
				});

				va.setDuration(duration);
				va.start();

				// The arrow turns back from 180 to 0 degrees over half the duration; with 600 ms
				// it finishes after 300 ms.
				ObjectAnimator rotation = ObjectAnimator.ofFloat(vw.get(idButton), "rotation", 180, 0);
				rotation.setDuration(duration / 2);
				rotation.start();

				vw.get(idView).requestLayout();
	}


	// ANIMACIONES DESPLEGABLES
	private void unfoldView(final int idView, final int idButton, final int duration){
		// Mirror of foldView. The height goes from 0 up to the measured content height, and the
		// arrow turns from 0 to 180 degrees.
		vw.get(idView).measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		);
		final float originalHeight = vw.get(idView).getMeasuredHeight();
		// The panel must already be shown at height 0 or collapsed; the first frame sets its
		// layout height to 0 before it grows.
		ValueAnimator va = ValueAnimator.ofFloat(0f, originalHeight);

		vw.get(idView).setVisibility(View.VISIBLE);

		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				vw.get(idView).getLayoutParams().height = (int) value;
				vw.get(idView).requestLayout();
			}
		});

		va.setDuration(duration);
		va.start();

		// The arrow turns from 0 to 180 over half the duration, so it points the other way while
		// the panel is open.
		ObjectAnimator rotation = ObjectAnimator.ofFloat(vw.get(idButton), "rotation", 0, 180);
		rotation.setDuration(duration / 2);
		rotation.start();

		vw.get(idView).requestLayout();
	}

	/**
	 * Sets images, colors and the visibility of the optional panels; it relies on loadTextos
	 * having already run.
	 */
	private void loadResources(){
		// CABECERA
		((ImageView) vw.get(R.id.inc_ficha_jug_iv_close)).setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(getActivity())));
		ImageUtils.setTint((ImageView) vw.get(R.id.inc_ficha_jug_iv_close), Color.WHITE, R.drawable.lineas_top_left_popup_contenido);

		// The crest file name is built from the real team id.
		String img_name = "ficha_shield_" + jugador.getIdEquipoReal();
		// Ids below 9000 whose config entry has corporativo 0 get the _fake crest. For example,
		// team 12 with corporativo 0 loads ficha_shield_12_fake.png, while an id of 9000 or more
		// always loads the plain crest.
		if(jugador.getIdEquipoReal() < 9000 && Config.config_todos_equipos != null &&
				Config.config_todos_equipos.get(String.valueOf(jugador.getIdEquipoReal())) != null &&
				Config.config_todos_equipos.get(String.valueOf(jugador.getIdEquipoReal())).corporativo == 0)
			img_name += "_fake";
		img_name += ".png";
        ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(img_name), (ImageView) vw.get(R.id.inc_ficha_jug_iv_escudo));
        // The background uses the license number, capped at 10000, so any license from 10000 up
        // shares one image.
        ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.bg_ficha_" + (Config.lic >= 10000 ? 10000 : Config.lic) + ".jpg"), (ImageView) vw.get(R.id.inc_ficha_jug_iv_player_background));
        ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("icon_level" + jugador.getNivel() + ".png"), (ImageView) vw.get(R.id.inc_ficha_jug_iv_level));
        ((PlayerView)vw.get(R.id.inc_ficha_jug_jv)).drawPlayer(jugador, isMine, idFranquicia);
		
		// PLAYERVALUE
		((TextView) vw.get(R.id.inc_ficha_jug_tv_playervalue)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		
		ImageUtils.setTint((ImageView) vw.get(R.id.inc_ficha_jug_iv_desplegar_player_value), R.drawable.btn_desplegar_fichas, Color.WHITE);
		
		// PUNTOS FANTASY
		((TextView)vw.get(R.id.inc_ficha_jug_tv_performance_value)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_level_value)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_training_value)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_equipment_value)).setTextColor(Functions.getPersonalizedColor(getActivity()));

		// Los que no suman puntos se muestran apagados, el resto en blanco
		
		if(jugador.getFantasyPuntos() <= 0)		((ImageView)vw.get(R.id.inc_ficha_jug_iv_performance_back)).setImageResource(R.drawable.fvalue_btn_off);
		else									ImageUtils.setTint((ImageView)vw.get(R.id.inc_ficha_jug_iv_performance_back), R.drawable.fvalue_btn_white, Color.WHITE);
		// Each bonus with a value of zero or less gets the off background, and a positive one gets
		// a white tinted background, which matches the + sign rule in loadData.
		if(jugador.getFantasyNivel() <= 0)		((ImageView)vw.get(R.id.inc_ficha_jug_iv_level_back)).setImageResource(R.drawable.fvalue_btn_off);
		else									ImageUtils.setTint((ImageView)vw.get(R.id.inc_ficha_jug_iv_level_back), R.drawable.fvalue_btn_white, Color.WHITE);
		if(jugador.getFantasyEF() <= 0)			((ImageView)vw.get(R.id.inc_ficha_jug_iv_training_back)).setImageResource(R.drawable.fvalue_btn_off);
		else									ImageUtils.setTint((ImageView)vw.get(R.id.inc_ficha_jug_iv_training_back), R.drawable.fvalue_btn_white, Color.WHITE);
		if(jugador.getFantasyVG() <= 0)			((ImageView)vw.get(R.id.inc_ficha_jug_iv_equipment_back)).setImageResource(R.drawable.fvalue_btn_off);
		else									ImageUtils.setTint((ImageView)vw.get(R.id.inc_ficha_jug_iv_equipment_back), R.drawable.fvalue_btn_white, Color.WHITE);

		ImageUtils.setTint((ImageView) vw.get(R.id.inc_ficha_jug_iv_desplegar_detalles), R.drawable.btn_desplegar_fichas, Color.WHITE);
		ImageUtils.setTint((ImageView) vw.get(R.id.inc_ficha_jug_iv_linea_media), R.drawable.nine_linea_grafico_ficha, Color.WHITE);

		
		// These panels start hidden in the layout and are only shown for a sheet opened with
		// RELEASE_AVAIABLE.
		if(showReleaseButton){
			vw.get(R.id.inc_ficha_jugador_v_release_player_bottom_separator).setVisibility(View.VISIBLE);
			vw.get(R.id.inc_ficha_jug_ll_release_player).setVisibility(View.VISIBLE);

			if(jugador.canTrain()){
                vw.get(R.id.inc_ficha_jug_fl_add_to_train_btn_container).setVisibility(View.VISIBLE);
                ((TextView)vw.get(R.id.inc_ficha_jug_tv_add_to_train_button_text)).setText(Lang.get("ficha_jugador", "anyadir"));
			}else{
                vw.get(R.id.inc_ficha_jug_fl_add_to_train_btn_container).setVisibility(View.GONE);
			}
			
			// Shown under the same condition as the equipment listener in setListeners.
			if(jugador.getFantasyVG() <= 0){
				vw.get(R.id.inc_ficha_jug_fl_buy_equipment_container).setVisibility(View.VISIBLE);
				((TextView)vw.get(R.id.inc_ficha_jug_tv_buy_equipment_button_text)).setText(Lang.get("ficha_jugador", "anyadir"));
			}
		}
		
		if(showPujarComprar){
			vw.get(R.id.inc_ficha_jug_ll_pujar_comprar).setVisibility(View.VISIBLE);
			
			// The coin icon uses the franchise id capped at 10000; the two bid coin images use the
			// id without a cap.
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.ico-coin_" + (Config.id_franquicia <= 10000 ? Config.id_franquicia : 10000) + ".png"), (ImageView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_comprar_ya_coin));
			
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.btn_coins_" + Config.id_franquicia + ".png"), (ImageView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_banco_coste_pujar_coin));
			
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.btn_coins_" + Config.id_franquicia + ".png"), (ImageView) vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_efectivo_coste_pujar_coin));
		}

	}


	@Override
	public boolean isFullScreenFragment() {
		// The fragment counts as full screen only while this sheet is the host's top layer, so it
		// stops counting once a popup is attached above it.
		return miInterfaz.getLastLayer().getId() == LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_ficha_jug);
	}

	/**
	 * Builds the chart from the match info object, whose entries are read under the keys 1 to n,
	 * where n is its key count. A first pass finds the largest match total; a second makes one bar
	 * per non-empty match, scaled to that total, and adds up the average.
	 */
	private void loadPlayerStats(){
		// Bar height cap, 59 dp converted to pixels; the tallest match fills it.
		final int MAX_HEIGHT = (int)Functions.convertDpToPixel(59);
		
		// One entry per match; empty entries are skipped in both passes.
		JSONObject jInfo = jugador.getFM5InfoPartido();
		int ptos;
		
		JSONObject jSingle;
		int max = 0;
		String[] values;
		Iterator<?> iterator;
		String key;
		
		// Buscamos primero el maximo
		for(int i = 1; i <= Data.getInstance(jInfo).toJSONObject().length(); i++){
			// A match total is the sum of every key starting with ptos. For ptos_x_marcar_gol,
			// only the part after the colon counts: a value such as 2:+6 adds the number read from
			// +6.
			ptos = 0;
			// Both passes read the same entries in the same order, so max always matches a bar
			// below.
			jSingle = Data.getInstance(jInfo).getJSONObject("" + i).toJSONObject();
			// Si no hay datos sigue con el siguiente jSingle
			if(Data.getInstance(jSingle).toJSONObject().length() == 0)	continue;
			
			// Keys without the ptos prefix, such as the rival or the date, do not count toward the
			// total.
			iterator = jSingle.keys();
			while(iterator.hasNext()){
			    key = (String) iterator.next();
			    // A goal value with no colon gives a single part and adds nothing.
			    if(key.equals("ptos_x_marcar_gol")){
					values = Data.getInstance(jSingle).getString("ptos_x_marcar_gol").toString().split(":");
					if(values.length > 1)	ptos += Functions.getIntFromStringWithSignal(values[1]);
				}else if(key.startsWith("ptos"))
					ptos += Functions.getIntFromStringWithSignal(Data.getInstance(jSingle).getString(key).toString());
			}
			
			// Only positive totals can raise max, so with all matches at zero or below it stays 0
			// and is then set to 1.
			if(ptos > max)		max = ptos;
		}
		
		// Evita la division entre 0
		if(max == 0)	max = 1;

		// Second pass. The average divides each total by the full entry count, empty entries
		// included: totals 6 and 9 with one empty entry among three give 6/3 + 9/3 = 5. Bar
		// heights use integer math before the float assignment, so with a cap of 118 px, 6 points
		// and max 9, 708 / 9 gives 78.
		List<PlayerHistoryGraphItem> playerHistoryGraphItems=new ArrayList<>();

		float media = 0, altoLinea;
		boolean isLast;
		PlayerHistoryGraphItem currentGraphItem;
		
		// Ahora vamos a dibujar las columnas
		for(int i = 1; i <= Data.getInstance(jInfo).toJSONObject().length(); i++){
			// Inicializa los valores
			ptos = 0;
			// Same empty entry check as the first pass, so skipped entries add no bar.
			jSingle = Data.getInstance(jInfo).getJSONObject("" + i).toJSONObject();
			// Si no hay datos sigue con el siguiente jSingle
			if(Data.getInstance(jSingle).toJSONObject().length() == 0)	continue;
			
			iterator = jSingle.keys();
			while(iterator.hasNext()){
			    key = (String) iterator.next();
			    if(key.equals("ptos_x_marcar_gol")){
					values = Data.getInstance(jSingle).getString("ptos_x_marcar_gol").toString().split(":");
					if(values.length > 1)	ptos += Functions.getIntFromStringWithSignal(values[1]);
				}else if(key.startsWith("ptos"))
					ptos += Functions.getIntFromStringWithSignal(Data.getInstance(jSingle).getString(key).toString());
			}
			
			// Suma a la media
			media += ptos / (Data.getInstance(jInfo).toJSONObject().length() * 1F);
			// Calcula el alto de la linea
			altoLinea = ptos * MAX_HEIGHT / max;

			// Only the entry at index n is marked, so if the last entry is empty no bar gets the
			// highlight color here.
			isLast=false;
			if (i == Data.getInstance(jInfo).toJSONObject().length()) isLast=true;

			currentGraphItem=new PlayerHistoryGraphItem(altoLinea, Color.parseColor("#333333"), ptos, Data.getInstance(jSingle).getString("partido").toString(), Data.getInstance(jSingle).getString("result").toString() ,jSingle);

			// The newest match starts highlighted; loadInfoDetails later repaints all colors when
			// a match is selected.
			if (isLast) currentGraphItem.setFillColor(Functions.getPersonalizedColor(getActivity()));
			playerHistoryGraphItems.add(currentGraphItem);

		}


		// A closing item with no match data is always appended, so the adapter holds one more item
		// than there are bars; loadInfoDetails skips it when recoloring.
		PlayerHistoryGraphItem lastGraphItem= new PlayerHistoryGraphItem(0, Color.parseColor("#333333"), 0 , "" ,"" , null );
		lastGraphItem.setLastItem(true);
		playerHistoryGraphItems.add(lastGraphItem);


		// notifyDataSetChanged redraws the list with the new items, and the scroll brings the
		// newest match and the closing item into view.
		playerHistoryGraphAdapter.setGraphItems(playerHistoryGraphItems);
		playerHistoryGraphAdapter.notifyDataSetChanged();
		// With no history the count is 1, so this scrolls to the closing item alone.
		historyGraphRecyclerView.scrollToPosition(playerHistoryGraphAdapter.getItemCount()-1);

		//Cargando media
		((TextView)vw.get(R.id.inc_ficha_jug_tv_media)).setText("" + (int)media);

		// Places the average line down from the top of the chart: with a cap of 118, an average of
		// 5 and max 10, the margin is 118 - 59 = 59, halfway up.
		if(max != 0){
			// A negative average gives a margin greater than the cap, placing the line below the
			// chart's zero level.
			float p = (float)MAX_HEIGHT - (float)MAX_HEIGHT * media / (float)max;
			RelativeLayout rlMedia = (RelativeLayout)vw.get(R.id.inc_ficha_jug_rl_media);
			RelativeLayout.LayoutParams lpMedia = (RelativeLayout.LayoutParams)rlMedia.getLayoutParams();
			lpMedia.topMargin = (int)p;
			rlMedia.setLayoutParams(lpMedia);
			rlMedia.requestLayout();
		}


		// getItemCount() - 2 is the last real match, one before the closing item (none without history).
		if (playerHistoryGraphAdapter.getItemCount() >= 2)
			loadInfoDetails(playerHistoryGraphAdapter.getItem(playerHistoryGraphAdapter.getItemCount()-2));

	}

	
	/**
	 * Fills the auction panel from the player and the current user's bank and cash balances. Both
	 * payment rows show the same bid cost from the config.
	 */
	private void loadPujas(){
		((TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_restante_valor)).setText(
				Functions.getFormattedTextFromSecsChronoSubastas(jugador.getFinSubasta()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_coste)).setText(
				Functions.formatearNumero(jugador.getPrecioActual()));
		
		((TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_banco_cantidad)).setText(
				Functions.formatearNumero(Usuario.getInstance().getPresupuestoBanco()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_banco_coste_pujar)).setText(
				"" + Config.config_coste_puja_subastas);
		((TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_efectivo_cantidad)).setText(
				Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
		((TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_formas_pago_efectivo_coste_pujar)).setText(
				"" + Config.config_coste_puja_subastas);
		((TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_comprar_ya)).setText(
				Functions.formatearNumero(jugador.getEscudos()));
		
		// The player id is kept as the tag of the countdown view, which lets getJugadorPujaId
		// report which player this sheet shows without its own field.
		vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_restante_valor).setTag(jugador.getId());
	}
	
	/**
	 * Returns the tagged player id, or 0 when the views were not built or no auction data was
	 * loaded.
	 */
	public int getJugadorPujaId(){
		int id = 0;
		
		// vw is null before onActivityCreated finishes, and also when no player was found.
		if(vw != null){
			TextView tvLayerDisplay = (TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_restante_valor);
			if(tvLayerDisplay != null && tvLayerDisplay.getTag() != null)
				id = Integer.parseInt(tvLayerDisplay.getTag().toString());
		}
		
		return id;
	}
	
	/**
	 * Refreshes only the countdown text from the given player's auction end. The update is posted
	 * to the view, so it runs on the UI thread even when called from another thread.
	 */
	public void updateTimePujas(final Jugador j){
		if(vw != null){
			final TextView tvLayerDisplay = (TextView)vw.get(R.id.inc_ficha_jug_tv_pujar_comprar_restante_valor);
			if(tvLayerDisplay != null){
				// A null player makes the posted update do nothing.
				tvLayerDisplay.post(new Runnable() {
					public void run() {
						if(tvLayerDisplay != null && j != null)
							tvLayerDisplay.setText(Functions.getFormattedTextFromSecsChronoSubastas(
									j.getFinSubasta()));
					}
				});
			}
		}
	}
	
	/**
	 * Shows one match in the details panel: highlights its bar, prints the date and rival, and
	 * rebuilds the points table with a row per remaining key and a signed total.
	 */
	private void loadInfoDetails(PlayerHistoryGraphItem playerHistoryGraphItem) {

		JSONObject jInfo =playerHistoryGraphItem.getMatchJsonInfo();

		//unmark all and mark current :

		for (int k =0; k < playerHistoryGraphAdapter.getItemCount()-1 ; k++){
			// Every item but the last is reset to grey; the last is the closing item from
			// loadPlayerStats.
			playerHistoryGraphAdapter.getItem(k).setFillColor(Color.parseColor("#333333"));
		}

		// Only the chosen bar gets the franchise color; notifyDataSetChanged then repaints all
		// bars.
		playerHistoryGraphItem.setFillColor(
				Functions.getPersonalizedColor(getActivity())
		);
		playerHistoryGraphAdapter.notifyDataSetChanged();

        // FECHA
		Calendar cal = Calendar.getInstance();
		// The match date uses the same yyyy-MM-dd format as the birth date, printed in the long
		// style; if it fails to parse the label is blank.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String day = "";
		try {
			Date date = sdf.parse(Data.getInstance(jInfo).getString("fecha").toString());
			cal.setTime(date);
	
			Locale loc = Config.idiomas.get(Usuario.getInstance().getIdioma()).getLocale();
			DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, loc);
			day =dateFormatter.format(date);
		} catch (ParseException e) {
	
		}
		
		((TextView)vw.get(R.id.inc_ficha_jug_tv_det_fecha)).setText(day);
        // RIVAL
		((TextView)vw.get(R.id.inc_ficha_jug_tv_det_desc))
			.setText(getTipoPartido(Data.getInstance(jInfo).getInt("tipo").toInt()) + 
				Data.getInstance(jInfo).getString("rival").toString());
		
        // PUNTOS
		TableLayout tl = (TableLayout)vw.get(R.id.inc_ficha_jug_tablelayout);
		// Any error while building the table is printed and leaves the rows built so far; the
		// total label is not updated.
		try{
			tl.removeAllViews();
			// Works on a copy made from the JSON text, so removing keys does not touch the item's
			// own object, which a later tap reads again.
			JSONObject jTable = new JSONObject(jInfo.toString());
			// Eliminamos los datos que no nos interesan
			jTable.remove("tipo");
			jTable.remove("referencia_partido");
			jTable.remove("partido");
			jTable.remove("partido_largo");
            jTable.remove("result");
			jTable.remove("rival");
			jTable.remove("fecha");
			jTable.remove("titulo");

			// Every key left after the removals gets a row and counts toward the total, in the
			// order the JSON object returns its keys.
			Iterator<?> it = jTable.keys();
			int total = 0;
			
			// The old rows were removed above, so the table has exactly one row per key when the
			// loop ends.
			while(it.hasNext()){
				// A row that fails to inflate is skipped, and its points are not added.
				TableRow v = (TableRow)Layer.inflar(getActivity(), R.layout.item_ficha_jug_tablerow, tl, false);
				
				String key = (String)it.next();
				String value = Data.getInstance(jTable).getString(key).toString();
				
				if(v != null){
					// The description is the Lang text for the key with $$$ replaced by the part
					// before the colon; the value column shows only the points part.
					if(key.equals("ptos_x_marcar_gol")){
						// A value with no colon has no points part, as in loadPlayerStats.
						String[] values = value.split(":");
						String ptos = values.length > 1 ? values[1] : "";
						((TextView)v.findViewById(R.id.item_ficha_jug_tablerow_tv_desc)).setText(Lang.get("puntos", key).replace("$$$", values[0]));
						((TextView)v.findViewById(R.id.item_ficha_jug_tablerow_tv_value)).setText(ptos);
						// An empty points part goes through the same parse call as any other
						// value.
						total += Functions.getIntFromStringWithSignal(ptos);
					}else{
						((TextView)v.findViewById(R.id.item_ficha_jug_tablerow_tv_desc)).setText(Lang.get("puntos", key));
						((TextView)v.findViewById(R.id.item_ficha_jug_tablerow_tv_value)).setText(value);
						// Other keys show their raw value and add its parsed number to the total.
						total += Functions.getIntFromStringWithSignal(value);
					}
					
					((TextView)v.findViewById(R.id.item_ficha_jug_tablerow_tv_value)).setTextColor(Functions.getPersonalizedColor(getActivity()));

					tl.addView(v);
				}
			}
			
			// El signo negativo ya va incluido en el numero
			((TextView)vw.get(R.id.inc_ficha_jug_tv_total)).setText((total >= 0 ? "+" : "") + total);
		}catch(Exception e){e.printStackTrace();}

	}
	
	/**
	 * Maps the match type to a prefix for the rival line: 1 league, 2 cup, 3 champions, each
	 * followed by a colon and a space.
	 */
	private String getTipoPartido(int tipo){
		String texto;
		
		switch(tipo){
			case 1:		texto = Lang.get("ficha_jugador", "puntos_partido_liga") + ": ";	break;
			case 2:		texto = Lang.get("ficha_jugador", "puntos_partido_copa") + ": ";	break;
			case 3:		texto = Lang.get("ficha_jugador", "puntos_partido_champios") + ": "; break;
			// Any other type gives no prefix, so only the rival name is shown.
			default:	texto = "";															break;
		}
		
		return texto;
	}

	/**
	 * Sets the actions for instant purchase, bank bid and cash bid. Call it before the user taps
	 * those buttons; a null value turns its button into a no-op.
	 */
	public void setFreeAgentCallbacks(Runnable compra, Runnable pujaBanco, Runnable pujaCash){
		this.callbackCompraJugador = compra;
		this.callbackPujarBancoJugador = pujaBanco;
		this.callbackPujarCashJugador = pujaCash;
	}

}
