/*
 * Shows a team sheet, either the current user's or a rival's, with three tabs: general info,
 * players and equipment. Once the activity exists, the bundle arguments are read and one
 * "Users/getData" request is sent. Its callback inflates the sheet as a layer, fills the header
 * and texts, wires the tabs and draws the tab held in actual. Every tab reads the same
 * receivedData JSON ("Users" → "usuario"), while several values come from UserManager's current
 * user instead. Bus events later patch cash, redraw the players tab or write a bottle count into
 * receivedData, but only after parent exists.
 */
package com.fennenex.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.adapters.FichaEquipoEquipamientosAdapter;
import com.fennenex.adapters.FichaEquipoRosterPlayersAdapter;
import com.fennenex.busevents.lineup.UpdateLineUpNumBottles;
import com.fennenex.busevents.teamfile.UpdateTeamFileCash;
import com.fennenex.busevents.teamfile.UpdateTeamFileRoster;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.shop.Shop;
import com.fennenex.core.shop.model.ShopType;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Equipment;
import com.fennenex.data.Lang;
import com.fennenex.data.Match;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.footballer.PositionType;
import com.fennenex.data.footballer.StatusType;
import com.fennenex.data.planets.planetimage.PlanetImageCacheSingleton;
import com.fennenex.data.roster.Roster;
import com.fennenex.data.user.User;
import com.fennenex.data.user.UserManager;
import com.fennenex.error.ErrorManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.ExpandableHeightGridView;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FichaEquipo extends CommonFragment{
	/**
	 * These constants serve both as the value of actual and as child indexes inside the tabs
	 * container in setTabActive, so the tab views must sit in the layout in this same order.
	 */
	public static final int GENERAL = 0;
	public static final int JUGADORES = 1;
	public static final int EQUIPAMIENTOS = 2;
	/**
	 * id_franquicia picks the shield, background and button images; actual is the tab shown now
	 * and is updated by every load method.
	 */
	private int id_franquicia, actual;
	/**
	 * Null until the data callback inflates the sheet; the event handlers check it so they do
	 * nothing before then.
	 */
	private LinearLayout parent;

	/**
	 * userId and server are only sent in the rival request, and userId is also the target when a
	 * challenge starts from the general tab.
	 */
	private int userId;
	private boolean rival = false;
	private String server;

	private FichaEquipoRosterPlayersAdapter jugAdapterDelanteros, jugAdapterMedios, jugAdapterDefensas, jugAdapterPorteros;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a placeholder is returned here; the real sheet is inflated after the server
		// responds and is shown through miInterfaz.setLayer instead of this view.
		return inflater.inflate(R.layout.vacio, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The bundle must be read before the request, because loadDatos picks its parameters from
		// rival, userId, id_franquicia and server.
		super.onActivityCreated(savedInstanceState);
		loadDataFromBundle();
		loadDatos();
	}
	
	@Override
	public boolean isFullScreenFragment() {
		// True only while the top layer carries the id given to the sheet in loadInflatedView, so
		// it is false until the data has loaded.
		return miInterfaz.getLastLayer().getId() == LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo);
	}
	
	private void loadDataFromBundle(){
		//Recojo parametros para saber que pestaña mostrar
		Bundle arguments = getArguments();
		if (arguments == null){
			// A missing bundle becomes an empty one, so every field falls back to its default: tab
			// 0, not a rival, and the current user's franchise.
			arguments = new Bundle();
		}

		actual = arguments.getInt("actual", 0);

		rival = arguments.getBoolean("rival", false);

		//Si la ficha esta siendo tageada, puede venir un campo "id_franquicia" que no sea el del usuario en el bundle.
		id_franquicia = arguments.getInt("id_franquicia", UserManager.getInstance().getUser().getFranchiseId());

		userId = arguments.getInt("id", arguments.getInt("id"));
		server = arguments.getString("server", arguments.getString("server"));
	}
	
	private void loadDatos(){
		// Both branches call the same endpoint; only the query differs. A rival's sheet needs the
		// user id, franchise and server in the query, while the own sheet sends no parameters.
		ConnectToServerAsyncTask ctsat = new ConnectToServerAsyncTask();
		if (rival) {
			ctsat.execute(new Connect_Holder("Users/getData","&id_usuario="+userId+"&id_franquicia="+id_franquicia+"&server="+server,2,rError,new Runnable() {
				@Override
				public void run() {
					// If the response is an error, the fragment closes without building any view,
					// so parent stays null.
					if(ErrorManager.isError(receivedData)) {
						miInterfaz.finishFragment();
						return;
					}
					loadFichaEquipoView();
				}	
			}));
		}
		else {
			ctsat.execute(new Connect_Holder("Users/getData","",2,rError,new Runnable() {
				@Override
				public void run() {
					if(ErrorManager.isError(receivedData)) {
						miInterfaz.finishFragment();
						return;
					}
					loadFichaEquipoView();
				}
			}));
		}
	}

	/**
	 * Cash is read from UserManager, not from receivedData, so the current user's balance is
	 * shown. Nothing happens until the view exists, nor on a rival's sheet.
	 */
	public void onEvent(UpdateTeamFileCash event) {
		if(parent != null && !rival) {
			TextView tv_cash_num = parent.findViewById(R.id.item_ficha_de_equipo_general_cash_num);
			if (tv_cash_num != null)
				tv_cash_num.setText(""+Functions.formatNumber(UserManager.getInstance().getUser().getCash()));
		}
	}

	/**
	 * The players tab is rebuilt only when it is the one on screen; a later tab switch rebuilds it
	 * anyway, because loadJugadores creates fresh adapters.
	 */
	public void onEvent(UpdateTeamFileRoster event){
		if(parent != null && actual == JUGADORES)
			loadJugadores();
	}
	
	public void onEvent(UpdateLineUpNumBottles event){
		// The bottle count is only stored in the cached user JSON under "manten_ef"; nothing is
		// redrawn here.
		int botellas = event.getAmountOfBottle();
		
		try {
			receivedData.getJSONObject("Users").getJSONObject("usuario").put("manten_ef", botellas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters: every later step looks up views inside parent, so the sheet must be inflated
	 * first, and the tabs are drawn last so setTabActive finds the tab views.
	 */
	private void loadFichaEquipoView(){
		loadInflatedView();
		initializeHeaderViews();
		loadTextos();
		
		setListeners();
		loadCurrentSection();
	}
	
	private void loadInflatedView(){
		// The sheet is inflated into miInterfaz's parent container without attaching, then
		// registered as a layer with a fixed id that isFullScreenFragment and the close button
		// look up.
		parent = (LinearLayout) Layer.inflar(getActivity(), R.layout.ficha_de_equipo, miInterfaz.getParentViewContainer(), false);
		if (parent == null) {
			//Por si el xml falla
			miInterfaz.finishFragment();
			return;
		}
		parent.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
		miInterfaz.setLayer(parent);
	}

	private void loadCurrentSection() {
		// Any value other than 0, 1 or 2 matches no case, so no tab content is drawn.
		switch (actual){
			case GENERAL:
				loadGeneral();
				break;
			case JUGADORES:
				loadJugadores();
				break;
			case EQUIPAMIENTOS:
				loadEquipamientos();
				break;
		
		}
	
	}

	private void initializeHeaderViews() {
		//Inicializo el boton cerrar
		ImageView iv_close = parent.findViewById(R.id.ficha_de_equipo_iv_close);
		// The close icon's drawable is a solid block of the personalized color, tinted with the
		// popup corner drawable.
		iv_close.setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(getActivity())));
		ImageUtils.setTint(iv_close, -1, R.drawable.lineas_top_left_popup_contenido);
		
		//Fondo personalizado
		ImageView iv = parent.findViewById(R.id.ficha_de_equipo_iv_headerbg);
		// The custom background is only requested for franchise ids below 10000; for other ids the
		// header keeps the image from the layout.
		if (id_franquicia < 10000){
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.bg_fichaequipo_" + id_franquicia + ".jpg"), iv);
		}
		//Imagen del escudo personalizado
		ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(Functions.getTeamImgName(id_franquicia)), ((ImageView)parent.findViewById(R.id.ficha_de_equipo_shield)));

		//Imagen de la division
		if(LeaguesInfo.getInstance().hasLeagueInfo() && LeaguesInfo.getInstance().isUserTakingPart() && !LeaguesInfo.getInstance().isFinished()) {
			if (LeaguesInfo.getInstance().getUserDivision() > -1) {
				((ImageView) parent.findViewById(R.id.ficha_equipo_iv_teamdivision)).setImageResource(Functions.getImgResIdFromDivision(LeaguesInfo.getInstance().getUserDivision()));
				((TextView) parent.findViewById(R.id.ficha_de_equipo_tv_teamdivision)).setText(LeaguesInfo.getInstance().getUserDivision() + " " + Lang.get("liga", "division"));
			}
			else
				parent.findViewById(R.id.ficha_equipo_header_division_container).setVisibility(View.INVISIBLE);
		}
		else
			parent.findViewById(R.id.ficha_equipo_header_division_container).setVisibility(View.INVISIBLE);
		//Color del team value
		((TextView) parent.findViewById(R.id.ficha_de_equipo_tv_teamvalue)).setTextColor(Functions.getPersonalizedColor(getActivity()));

		//Ribete nombre equipo
		ImageUtils.setTint((ImageView)parent.findViewById(R.id.ficha_equipo_header_ribete_nombreequipo), R.drawable.nombre_fichaequipo, R.drawable.nombre_fichaequipo_mask);
		
		//Medalla reputacion
		int medalId = UserManager.getInstance().getUser().getLeagueCategory();
		if(medalId > 0){
			parent.findViewById(R.id.ficha_equipo_header_iv_bg_nombre_usuario).setVisibility(View.VISIBLE);
			parent.findViewById(R.id.ficha_equipo_header_iv_nombre_usuario_medal).setVisibility(View.VISIBLE);
			
			((ImageView) parent.findViewById(R.id.ficha_equipo_header_iv_nombre_usuario_medal)).setImageResource(Functions.getReputationMedalResId(medalId));
		}
		else {
			parent.findViewById(R.id.ficha_equipo_header_iv_bg_nombre_usuario).setVisibility(View.GONE);
			parent.findViewById(R.id.ficha_equipo_header_iv_nombre_usuario_medal).setVisibility(View.GONE);
		}

	}

	private void loadTextos(){
		//Pestañas
		((TextView) parent.findViewById(R.id.ficha_equipo_tabs_rl_tab_general).findViewById(R.id.text)).setText(Lang.get("comun", "general"));
		((TextView) parent.findViewById(R.id.ficha_equipo_tabs_rl_tab_jugadores).findViewById(R.id.text)).setText(Lang.get("comun", "jugadores"));
		((TextView) parent.findViewById(R.id.ficha_equipo_tabs_rl_tab_equipamientos).findViewById(R.id.text)).setText(Lang.get("comun", "equipamientos"));	
		
		//Header
		((TextView) parent.findViewById(R.id.ficha_equipo_header_tv_teamvalue_title)).setText(Lang.get("comun", "team_value"));
		String teamValue = "";
		// A rival's team value is always shown as "---"; only the own value is read from
		// "team_value" and formatted.
		if(rival)
			teamValue = "---";
		else
			teamValue =  Functions.formatNumber(Data.getInstance(receivedData).getJSONObject("Users").getJSONObject("usuario").getInt("team_value").toInt());
		
		((TextView) parent.findViewById(R.id.ficha_de_equipo_tv_teamvalue)).setText(teamValue);
		
		//Datos usuario
		((TextView) parent.findViewById(R.id.ficha_equipo_header_tv_nombreequipo)).setText(Data.getInstance(receivedData).getJSONObject("Users").getJSONObject("usuario").getString("nombre_equipo").toString());
		((TextView) parent.findViewById(R.id.ficha_equipo_header_tv_nombreusuario)).setText(Data.getInstance(receivedData).getJSONObject("Users").getJSONObject("usuario").getString("nombre").toString());
	}
	
	private void setListeners(){
		//Tabs
		parent.findViewById(R.id.ficha_equipo_tabs_rl_tab_general).findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGeneral();
            }
        });
		parent.findViewById(R.id.ficha_equipo_tabs_rl_tab_jugadores).findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadJugadores();
            }
        });
		parent.findViewById(R.id.ficha_equipo_tabs_rl_tab_equipamientos).findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEquipamientos();
            }
        });
		//Boton cerrar
		parent.findViewById(R.id.ficha_de_equipo_iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The layer is removed by the same id set in loadInflatedView before the fragment
				// finishes, so the sheet doesn't stay on screen.
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
				miInterfaz.finishFragment();
			}
		});
	}

	private void setTabActive(int cual){
		LinearLayout ll = parent.findViewById(R.id.ficha_de_equipo_tabs);
		// The tab matching cual gets the personalized color bar and dark text, and every other tab
		// gets grey. With cual 1, child 1 is highlighted and children 0 and 2 are greyed.
		for (int i = 0; i < ll.getChildCount(); i++) {
			if(i == cual){
				ll.getChildAt(i).findViewById(R.id.active_bar).setBackgroundColor(Functions.getPersonalizedColor(parent.getContext()));
				((TextView)ll.getChildAt(i).findViewById(R.id.text)).setTextColor(Color.parseColor("#333333"));
			}
			else{
				ll.getChildAt(i).findViewById(R.id.active_bar).setBackgroundColor(Color.parseColor("#C5C5C5"));
				((TextView)ll.getChildAt(i).findViewById(R.id.text)).setTextColor(Color.parseColor("#666666"));
			}
		}
	}
	
	private void loadGeneral(){
		// actual is set before the container check, so the tab bar is highlighted even if the
		// content fails to inflate.
		actual = GENERAL;
		setTabActive(actual);
		LinearLayout ll = parent.findViewById(R.id.inc_ficha_de_equipo_ll_tabcontainer);
		if (ll == null) {
			return;
		}
		ll.removeAllViews();
		View ll_item = Layer.inflar(getActivity(), R.layout.item_ficha_de_equipo_general, ll, false);
		if (ll_item == null) {
			return;
		}
		// The same user JSON is read twice: as a raw JSONObject for level, budget and server, and
		// parsed by Gson into a User for the planet id.
		JSONObject jUser= Data.getInstance(receivedData).getJSONObject("Users").getJSONObject("usuario").toJSONObject();
		User user = UserManager.getInstance().getGson().fromJson(Data.getInstance(receivedData).getJSONObject("Users").getJSONObject("usuario").toJSONObject().toString(), User.class);
		
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_level_title)).setText(Lang.get("comun", "nivel"));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_level_title)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_level_number)).setText(Data.getInstance(jUser).getString("nivel").toString());
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_tv_areafinanciera_title)).setText(Lang.get("ficha_equipo", "area_financiera"));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_tv_areafinanciera_title)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_tv_areafinanciera_conseguirmas)).setText(Lang.get("ficha_equipo", "conseguir_mas"));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_cash_tv)).setText(Lang.get("comun", "cash"));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_cash_num)).setText(""+Functions.formatNumber(Data.getInstance(jUser).getInt("presupuesto").toInt()));
		
		// The own sheet hides the challenge block and links the "get more" button to the coins
		// shop; a rival's sheet hides that button and shows the challenge block instead.
		if(!rival) {
			ll_item.findViewById(R.id.ficha_de_equipo_rl_retar).setVisibility(View.GONE);
			ll_item.findViewById(R.id.item_ficha_de_equipo_general_iv_areafinanciera_conseguirmas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.cambiarDeFragment(Shop.newInstance(ShopType.COINS));
				}
			});
		}
		else {
			ll_item.findViewById(R.id.item_ficha_de_equipo_general_rl_areafinanciera_conseguirmas_btn).setVisibility(View.GONE);
			ll_item.findViewById(R.id.ficha_de_equipo_rl_retar).setVisibility(View.VISIBLE);
			((TextView) ll_item.findViewById(R.id.ficha_de_equipo_tv_retar)).setText(Lang.get("retos", "retar"));
			((TextView) ll_item.findViewById(R.id.ficha_de_equipo_tv_retar_energy_price)).setText("" + Config.config_reto_coste_energia);
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.button_details_"+ id_franquicia +".png"), ((ImageView) ll_item.findViewById(R.id.ficha_de_equipo_iv_retar)));
			ll_item.findViewById(R.id.ficha_de_equipo_iv_retar).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The match is started against this rival's userId and the server from the
					// rival's data, and then the sheet closes at once without waiting for the
					// match request.
					new Match(miInterfaz, new ConnectToServerAsyncTask()).process(userId, Data.getInstance(jUser).getString("server").toString(), null, false);
					miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.ficha_de_equipo));
					miInterfaz.finishFragment();
				}
			});
		}
		// The planet id maps to an image name through planetsManager, and the image cache turns
		// that name into a drawable resource id.
		String planetMapName = Config.planetsManager.getPlanet(user.getPlanetId()).getPlanetImage().get();
		int planetImage = PlanetImageCacheSingleton.getInstance().get(planetMapName);
		((ImageView) ll_item.findViewById(R.id.item_ficha_de_equipo_general_iv_planet)).setImageResource(planetImage);
		
		// The item is added only after it is fully filled, so a failed inflate above leaves the
		// container empty.
		ll.addView(ll_item);

	}
	
	private void loadJugadores(){
		actual = JUGADORES;
		setTabActive(actual);
		
		// Four new adapters are made on every call, so switching back to this tab never appends
		// players to old lists.
		jugAdapterDelanteros = new FichaEquipoRosterPlayersAdapter(this, miInterfaz, id_franquicia, rival, PositionType.FORWARD);
		jugAdapterMedios = new FichaEquipoRosterPlayersAdapter(this, miInterfaz, id_franquicia, rival, PositionType.MIDFIELDER);
		jugAdapterDefensas = new FichaEquipoRosterPlayersAdapter(this, miInterfaz, id_franquicia, rival, PositionType.DEFENSE);
		jugAdapterPorteros = new FichaEquipoRosterPlayersAdapter(this, miInterfaz, id_franquicia, rival, PositionType.GOALKEEPER);

		LinearLayout ll = parent.findViewById(R.id.inc_ficha_de_equipo_ll_tabcontainer);
		if (ll == null) {
			return;
		}
		ll.removeAllViews();
		View ll_item = Layer.inflar(getActivity(), R.layout.item_ficha_de_equipo_jugadores, ll, false);
		if (ll_item == null) {
			return;
		}
		
		//Seteo cantidad de jugadores
		int maxjug = 0, numplayers = 0;
		if (rival){
			numplayers = Data.getInstance(receivedData).getJSONObject("Users").getJSONObject("usuario").getJSONArray("plantilla").toJSONArray().length();
			// For a rival the slot count is the larger of the roster size and
			// Config.config_max_jugadores_plantilla. With a limit of 20 and 23 players it shows
			// 23, so a rival's count is never in red.
			maxjug = (numplayers >= Config.config_max_jugadores_plantilla)? numplayers : Config.config_max_jugadores_plantilla;
		}
		else {
			numplayers = UserManager.getInstance().getUser().getRoster().getFootballersCount();
			maxjug = UserManager.getInstance().getUser().getRoster().getMaxNumberOfFootballersInRoster();
		}
		// Valor
		String color = "";
		// Only the own team can exceed its slots, and then the count is red. Otherwise the
		// personalized color drops its alpha bits: 0xFF1E88E5 & 0xFFFFFF formats as "#1E88E5".
		if( numplayers > maxjug )
			color = "#ff0000";
		else
			color = String.format("#%06X", 0xFFFFFF & Functions.getPersonalizedColor(getActivity()));
		// Composición
		String totJugCount = String.format(Locale.getDefault(), "%s: %s%d%s - %s: %s%d%s",
				Lang.get("comun", "jugadores").toUpperCase(), "<font color='" + color + "'>", numplayers, "</font>",
				"SLOTS", "<font color='#808080'>", maxjug, "</font>");
		// Display
		((TextView)ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_tv_total_plantilla)).setText(Html.fromHtml(totJugCount));
		
		//Seteo los jugadores
		if (rival){
			// A rival's roster is rebuilt by parsing each entry of "plantilla" into a Footballer
			// with Gson, while the own roster is taken from UserManager.
			JSONArray jugs = Data.getInstance(receivedData).getJSONObject("Users").getJSONObject("usuario").getJSONArray("plantilla").toJSONArray();
			Gson gson = new GsonBuilder().create();
			List<Footballer> footballers = new ArrayList<>();
			for (int i = 0; i < jugs.length(); i++) {
				footballers.add(gson.fromJson(Data.getInstance(jugs).getJSONObject(i).toJSONObject().toString(), Footballer.class));
			}
			Roster roster = new Roster(footballers);
			addRostermanagerPlayers(roster);
		} else {
			Roster roster = UserManager.getInstance().getUser().getRoster();
			addRostermanagerPlayers(roster);
		}
		
		//Seteo contadores
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_delanteros_title_num)).setText(""+jugAdapterDelanteros.getPlayersShowingCount());
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_medios_title_num)).setText(""+jugAdapterMedios.getPlayersShowingCount());
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_defensas_title_num)).setText(""+jugAdapterDefensas.getPlayersShowingCount());
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_porteros_title_num)).setText(""+jugAdapterPorteros.getPlayersShowingCount());
		
		
		ExpandableHeightGridView ehgv_d = ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_gv_delanteros);
		ExpandableHeightGridView ehgv_m = ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_gv_medios);
		ExpandableHeightGridView ehgv_df = ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_gv_defensas);
		ExpandableHeightGridView ehgv_p = ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_gv_porteros);
		
		// Each grid is expanded and then given its adapter, one grid per position.
		ehgv_d.setExpanded(true);
		ehgv_m.setExpanded(true);
		ehgv_df.setExpanded(true);
		ehgv_p.setExpanded(true);
		
		ehgv_d.setAdapter(jugAdapterDelanteros);
		ehgv_m.setAdapter(jugAdapterMedios);
		ehgv_df.setAdapter(jugAdapterDefensas);
		ehgv_p.setAdapter(jugAdapterPorteros);

		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_delanteros_title)).setText(Lang.get("comun", "delanteros"));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_medios_title)).setText(Lang.get("comun", "medios"));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_defensas_title)).setText(Lang.get("comun", "defensas"));
		((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_jugadores_porteros_title)).setText(Lang.get("comun", "porteros"));
		
		ll.addView(ll_item);
	}
	
	private void addRostermanagerPlayers(Roster roster) {
		// Each adapter gets only its own position's players, but every one gets the same
		// best-player id, the roster's highest-valued footballer overall.
		jugAdapterDelanteros.add(roster.getFootballersByPosition(PositionType.FORWARD));
		jugAdapterDelanteros.setBestPlayerId(roster.getMaxPlayerValueFootballer().getId());

		jugAdapterMedios.add(roster.getFootballersByPosition(PositionType.MIDFIELDER));
		jugAdapterMedios.setBestPlayerId(roster.getMaxPlayerValueFootballer().getId());

		jugAdapterDefensas.add(roster.getFootballersByPosition(PositionType.DEFENSE));
		jugAdapterDefensas.setBestPlayerId(roster.getMaxPlayerValueFootballer().getId());

		jugAdapterPorteros.add(roster.getFootballersByPosition(PositionType.GOALKEEPER));
		jugAdapterPorteros.setBestPlayerId(roster.getMaxPlayerValueFootballer().getId());
	}

	private void loadEquipamientos(){
		actual = EQUIPAMIENTOS;
		setTabActive(actual);
		LinearLayout ll = parent.findViewById(R.id.inc_ficha_de_equipo_ll_tabcontainer);
		if (ll == null) {
			return;
		}
		ll.removeAllViews();
		// A rival's equipment is never shown: only a "not allowed" message appears, and the method
		// returns before reading "equipamientos".
		if(rival) {
			View ll_item = Layer.inflar(getActivity(), R.layout.item_ficha_de_equipo_equipamientos_rival, ll, false);
			if (ll_item == null) {
				return;
			}
			((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_equipamientos_rival_tv)).setText(Lang.get("ficha_equipo", "no_permitido"));
			ll.addView(ll_item);
			return;
		}
		
		//Datos de equipamientos
		JSONArray equipments = Data.getInstance(receivedData).getJSONObject("Users").getJSONObject("usuario").getJSONArray("equipamientos").toJSONArray();
		
		//Si el tio no tiene equipamientos
		if(equipments.length() == 0){
			View ll_item = Layer.inflar(getActivity(), R.layout.item_ficha_de_equipo_equipamientos_rival, ll, false);
			if (ll_item == null) {
				return;
			}
			ll_item.findViewById(R.id.item_ficha_de_equipo_equipamientos_rival_iv_prohibido).setVisibility(View.GONE);
			((TextView) ll_item.findViewById(R.id.item_ficha_de_equipo_equipamientos_rival_tv)).setText(Lang.get("ficha_equipo", "no_equipamientos"));
			ll.addView(ll_item);
			return;
		}
		
		//Si el tio tiene equipamientos
		View ll_item = Layer.inflar(getActivity(), R.layout.item_ficha_de_equipo_equipamientos, ll, false);
		if (ll_item == null) {
			return;
		}
		// The list item is added to the container before its ListView gets a footer and an
		// adapter.
		ll.addView(ll_item);
		
		LinkedList<Equipment> equiplist = new LinkedList<>();
		Gson gson = new GsonBuilder().create();
		for (int i = 0; i < equipments.length(); i++) {
			// Each JSON entry is parsed into an Equipment in order, so the adapter's list matches
			// the server array.
			equiplist.add(gson.fromJson(equipments.optJSONObject(i).toString(),Equipment.class));
		}

		FichaEquipoEquipamientosAdapter feea = new FichaEquipoEquipamientosAdapter(this, equiplist, Config.cdn);
		ListView lv = (ListView)ll_item.findViewById(R.id.item_ficha_de_equipo_equipamientos_lv);
		
		//Metemos el footer
		View footer = Layer.inflar(getActivity(), R.layout.footer_ficha_equipo_equipments, lv, false);
		if(footer != null) {
			TextView tv = footer.findViewById(R.id.footer_ficha_equipo_equipments_title);
			tv.setText(Lang.get("retos", "total_bonus_equipamientos"));
			tv = footer.findViewById(R.id.footer_ficha_equipo_equipments_total);
			tv.setTextColor(Functions.getPersonalizedColor(getActivity()));
			tv.setText("" + loadTotalBonusEquipment(equiplist));

			// The footer is added as not selectable and before setAdapter, since older Android
			// versions don't allow adding a footer once an adapter is set.
			lv.addFooterView(footer, null, false);
		}

		lv.setAdapter(feea);
	}

	/**
	 * For each equipment, its team value is added once per called-up footballer it fits: every one
	 * when its position is ALL, otherwise those of the same position. An ALL item worth 5 with 11
	 * called-up players adds 55; a DEFENSE item worth 3 with 4 called-up defenders adds 12. The
	 * footballers always come from UserManager's roster, which matches the sheet shown, since
	 * rivals never reach this point.
	 */
	private int loadTotalBonusEquipment(LinkedList<Equipment> equipmentLinkedList) {
		int total = 0;

		List<Footballer> calledUp = UserManager.getInstance().getUser().getRoster().getFootballersByStatus(StatusType.CALLED_UP);

		for(Equipment equipment : equipmentLinkedList) {
			int teamValue = 0;

			for (Footballer footballer : calledUp) {
				PositionType equipmentPosition = equipment.getPositionType();

				if ((PositionType.ALL == equipmentPosition) || footballer.getPositionType() == equipmentPosition) {
					teamValue += equipment.getTeamValue();
				}
			}
			total += teamValue;
		}
		return total;
	}

	@Override
	public boolean hasTransparencies() {
		return false;
	}
}
