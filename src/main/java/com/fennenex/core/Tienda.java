/*
 * Runs a shop screen. It asks the server (tienda.php, op=dame_datos) for the items and merges the
 * "limited", "general" and "equipamientos" arrays of the reply into one master list. Each tab
 * change rebuilds the adapter's filtered, sorted copy of that list and shows it in a GridView. A
 * one-second Timer counts down the remaining seconds of limited items and, when one reaches zero,
 * signals a main-thread Handler that reloads the whole shop. A purchase shows a confirmation
 * dialog, sends op=comprar, then reparses the reply and refreshes the grid and the header figures.
 * An unfinished tutorial can force the special tab and scroll to the first coin-priced item.
 */
package com.fennenex.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Flip3dAnimation;
import com.fennenex.busevents.header.UpdateShopHeader;
import com.fennenex.busevents.lineup.UpdateLineUpNumBottles;
import com.fennenex.busevents.tutorial.OnTutorialEquipmentPurchased;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.header.HeaderController;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Lang;
import com.fennenex.data.user.Usuario;
import com.fennenex.error.ErrorManager;
import com.fennenex.error.errortype.ErrorNoCash;
import com.fennenex.error.errortype.ErrorNoCoins;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.interfaces.BaseBehavior;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.gameanalytics.android.GameAnalytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * miInterfaz, receivedData, lastReceivedData and rError are not declared in this class, so they
 * come from CommonFragment. Every server callback here reads the reply through receivedData.
 */
public class Tienda extends CommonFragment {
	public static final String NARANJA = "#ff9900";
	/**
	 * Tab codes held in currentTab. K_GENERAL shows items built from the "general" array and
	 * ESPECIAL shows every other item. The values 1 to 4 keep only non-general items whose
	 * posicion matches the tab or is 0. ESCUDOS and DINERO share the values 1 and 2 with the
	 * submenu tabs.
	 */
	public static final int K_GENERAL = -50;
	public static final int ESPECIAL = 0;
	public static final int ESCUDOS = 1;
	public static final int DINERO = 2;
	public static final String GRIS = "#cccccc";
	public static final String ROJO = "#cc3333";
	public static final String VERDE = "#33cc00";
	private Views vw;
	/**
	 * Starts on the general tab unless the "actual" argument names another one in
	 * onActivityCreated.
	 */
	private int currentTab = K_GENERAL;
	/**
	 * Master list of every item from the last parsed reply. The adapter keeps its own filtered
	 * copy, and the countdown walks this master list, so items on hidden tabs keep counting down
	 * too.
	 */
	private  List<TiendaAdapter.Equipamiento> listaCompleta;
	private TiendaAdapter tiendaAdapter;
	/**
	 * Created in loadTiendaView and cancelled by the Handler before a reload and by onDestroyView.
	 */
	private Timer t;
	private TimerTask tt;
	/**
	 * Bound to the main looper, so the layer removal and reload it triggers run on the UI thread
	 * even though the Timer thread sends the message.
	 */
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only a placeholder layout is returned here; the real shop view is inflated later in
		// loadTiendaView and shown as a layer through miInterfaz.setLayer.
		return inflater.inflate(R.layout.vacio, container,false);	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments, or without "actual", currentTab keeps K_GENERAL.
		if(getArguments()!=null)
			currentTab = getArguments().getInt("actual", K_GENERAL);	
		
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// A countdown reached 0: the shop is loaded again, in place of this layer.
				if (m.getData().getBoolean("update")) {
					// The timer is stopped before reloading because loadTiendaView creates a new
					// Timer. The old layer is removed first because the reload adds a fresh layer
					// with the same id.
					t.cancel();
					miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda));
					loadDatos();
				}
			}
		};
		// Both the adapter and the master list must exist before loadDatos, since the reply
		// callback fills them and creates items through tiendaAdapter.new.
		tiendaAdapter = new TiendaAdapter(getActivity());
		listaCompleta = new ArrayList<TiendaAdapter.Equipamiento>();
		loadDatos();
	}

	/**
	 * Sends the shop request and runs rDatos with the reply in receivedData. The order inside
	 * matters: the items must be parsed before populateList filters them, and loadTiendaView must
	 * build vw before loadTutorial reads the grid.
	 */
	private void loadDatos() {
		Runnable rDatos = new Runnable() {			
			@Override
			public void run() {		
				// An error reply closes the whole fragment instead of showing an empty shop.
				if(ErrorManager.isError(receivedData)){
					miInterfaz.finishFragment();
				}
				else{
					loadEquipamientos();
					loadTiendaView();
					populateList();
					loadTutorial();
				}						
			}
		};
		
		ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
		// rDatos is handed to the request together with rError; it still checks
		// ErrorManager.isError itself before touching the reply.
		datosAT.execute(new Connect_Holder[] {new Connect_Holder("tienda.php", "op=dame_datos", 2, rError, rDatos)});
	}
	
	/**
	 * Does nothing while a tutorial layer is already on screen. If any tutorial sequence is
	 * unfinished, it switches to the special tab, scrolls to the tutorial item and opens the
	 * general tutorial fragment. Otherwise it does the same for an unfinished SHOP sequence, but
	 * only once the grid exists.
	 */
	private void loadTutorial(){
		boolean hasLayerOnScreen = TutorialManager.getInstance().hasLayerOnScreen();
		
		if(!hasLayerOnScreen){
			if (TutorialManager.getInstance().hasUndoneSequence()) {
				currentTab = ESPECIAL;
				changeEquipmentsTabColors();
				populateList();
				
				// This call also flags the found item as isTutorialEquipment, which later makes
				// comprarItem post OnTutorialEquipmentPurchased.
				int equipmentPosition = tiendaAdapter.getTutorialEquipmentPosition();
				((GridView)vw.get(R.id.tienda_gv)).smoothScrollToPosition(equipmentPosition);
				
				miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
			} else {
				boolean hasUndoneShopSequence = TutorialManager.getInstance().hasUndoneSequence(SequenceType.SHOP);
				
				if(hasUndoneShopSequence && vw != null && vw.get(R.id.tienda_gv) != null){
					currentTab = ESPECIAL;
					changeEquipmentsTabColors();
					populateList();
					
					int equipmentPosition = tiendaAdapter.getTutorialEquipmentPosition();
					((GridView)vw.get(R.id.tienda_gv)).smoothScrollToPosition(equipmentPosition);
					
					miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment(SequenceType.SHOP));
				}
			}
		}
	}
	
	/**
	 * Returns early and keeps the previous master list when "datos" is missing or all three arrays
	 * are absent. The arrays are appended in the order limited, general, equipamientos. Only the
	 * "general" array yields items with general set to true.
	 */
	private synchronized void loadEquipamientos(){
		if(receivedData != null && receivedData.optJSONObject("datos") != null){
			JSONArray general = receivedData.optJSONObject("datos").optJSONArray("general");
			JSONArray equipamientos = receivedData.optJSONObject("datos").optJSONArray("equipamientos");
			JSONArray limitados = receivedData.optJSONObject("datos").optJSONArray("limited");
			
			if(general == null && equipamientos == null && limitados == null)
				return;
			
			// The adapter's list is emptied too; it stays empty until populateList refills it from
			// the new master list.
			listaCompleta.clear();
			if(tiendaAdapter != null)
				tiendaAdapter.clear();
			
			if(limitados != null){
				for(int i=0; i<limitados.length(); ++i){
					// Equipamiento is an inner class of TiendaAdapter, so it needs the adapter
					// instance created in onActivityCreated. Whether an item counts as limited
					// comes from its tipo_limited field, not from which array it came from.
					TiendaAdapter.Equipamiento e = tiendaAdapter.new Equipamiento(limitados.optJSONObject(i), false);
					listaCompleta.add(e);
				}
			}
			
			if(general != null){
				for(int i=0; i<general.length(); ++i){
					TiendaAdapter.Equipamiento e = tiendaAdapter.new Equipamiento(general.optJSONObject(i), true);
					listaCompleta.add(e);
				}
			}
			
			if(equipamientos != null){
				for(int i=0; i<equipamientos.length(); ++i){
					TiendaAdapter.Equipamiento e = tiendaAdapter.new Equipamiento(equipamientos.optJSONObject(i), false);
					listaCompleta.add(e);
				}
			}
		}
	}

	/**
	 * Inflates the shop layout and wires it up. The id is set so the layer can later be removed by
	 * id and recognised in isFullScreenFragment. vw must be built before loadResources,
	 * loadTextos, setListeners and updateHeader, since all of them look views up through it.
	 */
	private View loadTiendaView() {
		View v = Layer.inflar(getActivity(), R.layout.tienda, null, false);
		
		if(v==null){
			// If inflation yields nothing, the fragment closes and the caller receives null.
			miInterfaz.finishFragment();
			return null;
		}
		
		v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda));
		vw = new Views(v);
		loadResources();
		loadTextos();
		setListeners();
		updateHeader();
		
		((GridView)v.findViewById(R.id.tienda_gv)).setAdapter(tiendaAdapter);
		
		// setup de la tarea de decrementar contadores y del timer que las ejecutará periódicamente
		final View vTienda = v;
		// Runs on the Timer's own thread. Both adapter calls are synchronized on the adapter, so a
		// tick's countdown and its label update don't interleave with another tick.
		tt = new TimerTask() {
			@Override
			public synchronized void run() {
				if(tiendaAdapter != null){
					tiendaAdapter.decrementarContadores(mHandler);
					tiendaAdapter.updateContadoresUI((GridView)vTienda.findViewById(R.id.tienda_gv));
				}
			}
		};
		t = new Timer();
		// First run immediately (delay 0), then every 1000 ms at a fixed rate, so one tick takes
		// one second off each countdown.
		t.scheduleAtFixedRate(tt, 0, 1000);
		
		// The position submenu starts hidden whichever tab is active.
		vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);

		miInterfaz.setLayer(v);
		return v;
	}

	private void loadTextos(){
		((TextView)vw.get(R.id.tienda_tv_equipamientos_todos)).setText(Lang.get("comun", "todos"));
		((TextView)vw.get(R.id.tienda_tv_equipamientos_porteros)).setText(Lang.get("comun", "portero"));
		((TextView)vw.get(R.id.tienda_tv_equipamientos_defensas)).setText(Lang.get("comun", "defensa"));
		((TextView)vw.get(R.id.tienda_tv_equipamientos_medios)).setText(Lang.get("comun", "medio"));
		((TextView)vw.get(R.id.tienda_tv_equipamientos_delanteros)).setText(Lang.get("comun", "delantero"));
		((TextView)vw.get(R.id.tienda_tv_general)).setText(Lang.get("comun", "general"));
		((TextView)vw.get(R.id.tienda_tv_equipamientos)).setText(Lang.get("comun", "equipamientos"));
	}
	
	/**
	 * Needs vw to be built already. Energy is shown as "current/max" with the max part at 0.8
	 * size. For example, energy 7 of 10 gives "7/10"; the span starts at 1+1=2 and ends at 2+2=4,
	 * covering "10".
	 */
	public void updateHeader() {
		((TextView)vw.get(R.id.tienda_tv_cash)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
		((TextView)vw.get(R.id.tienda_tv_escudos)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
		
		String ener_1 = Usuario.getInstance().getEnergia()+"";
		String ener_slash = "/";
		String ener_2 = Usuario.getInstance().getEnergiaMaxima()+"";
		SpannableString enerSpan = new SpannableString(ener_1+ener_slash+ener_2);
		enerSpan.setSpan(new RelativeSizeSpan(0.8f), ener_1.length()+ener_slash.length(), ener_1.length()+ener_slash.length()+ener_2.length(), 0);
		((TextView)vw.get(R.id.tienda_tv_energy)).setText(enerSpan, TextView.BufferType.SPANNABLE);
		
		((TextView)vw.get(R.id.tienda_tv_team_value)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
	}
	
	/**
	 * greenrobot EventBus delivers posted UpdateShopHeader events to onEvent(UpdateShopHeader) on
	 * registered subscribers; this one only refreshes the four header figures.
	 */
	public void onEvent(UpdateShopHeader updateShopHeader){
		updateHeader();
	}
	
	
	/**
	 * Rebuilds the adapter's filtered list for currentTab, then redraws the grid. The submenu is
	 * hidden after any tab change, but only once vw exists.
	 */
	private void populateList(){
		this.tiendaAdapter.add();
		tiendaAdapter.notifyDataSetChanged();
		if(vw != null)
			vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
	}
	
	private void loadResources(){
		((ImageView)vw.get(R.id.iv_close)).setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(getActivity())));		
		ImageUtils.setTint(((ImageView)vw.get(R.id.iv_close)), Color.WHITE, R.drawable.lineas_top_left_popup_contenido);
		
		// The franchise id in the image name is capped at 10000. For example, id 42 requests
		// "..._42.png" and id 12345 requests "..._10000.png".
		ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.header_shop_shields_"+(Config.id_franquicia > 10000 ? 10000 : Config.id_franquicia)+".png"), ((ImageView)vw.get(R.id.tienda_iv_shields)));
		((TextView)vw.get(R.id.tienda_tv_cash)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((TextView)vw.get(R.id.tienda_tv_escudos)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((TextView)vw.get(R.id.tienda_tv_energy)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((TextView)vw.get(R.id.tienda_tv_team_value)).setTextColor(Functions.getPersonalizedColor(getActivity()));
		((ImageView)vw.get(R.id.tienda_iv_general_active_bar)).setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(getActivity())));
	}
	
	@Override
	public boolean isFullScreenFragment() {
		// True only while the shop layer is the topmost layer, so it turns false while a dialog or
		// another layer covers it.
		return miInterfaz.getLastLayer().getId()==LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda);
	}
	
	
	private void setListeners(){
		// The layer is removed before the fragment finishes, because the shop view lives in
		// miInterfaz's layer stack rather than in the fragment's own view.
		vw.get(R.id.iv_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda));
				miInterfaz.finishFragment();
			}
		});
		
		// Both header icons open EscudosCash; only the "isEscudos" flag differs (false for cash,
		// true for shields).
		vw.get(R.id.tienda_iv_cash).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EscudosCash ec = new EscudosCash();
				Bundle b = new Bundle();
				b.putBoolean("isEscudos", false);
				ec.setArguments(b);
				miInterfaz.cambiarDeFragment(ec);
			}
		});
		
		vw.get(R.id.tienda_iv_shields).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EscudosCash ec = new EscudosCash();
				Bundle b = new Bundle();
				b.putBoolean("isEscudos", true);
				ec.setArguments(b);
				miInterfaz.cambiarDeFragment(ec);
			}
		});
		
		// The first tap while on the general tab switches to the special tab and refreshes the
		// list. Later taps only toggle the position submenu. For example, K_GENERAL becomes
		// ESPECIAL, and the next tap shows the submenu.
		vw.get(R.id.tienda_iv_equipamientos).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeEquipmentsTabColors();
				
				if(K_GENERAL == currentTab){
					currentTab = ESPECIAL;
					populateList();
				}else
					vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(vw.get(R.id.tienda_ll_equipamientos_submenu).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		
		// Tapping the general tab while already on it does nothing.
		vw.get(R.id.tienda_iv_general).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(K_GENERAL != currentTab){
					((TextView)vw.get(R.id.tienda_tv_general)).setTextColor(Color.BLACK);
					((TextView)vw.get(R.id.tienda_tv_equipamientos)).setTextColor(Integer.parseInt("816A63", 16) - 16777216);//utilizado para pasar a negativo -> 4286671459 
					vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
					
					((ImageView)vw.get(R.id.tienda_iv_general_active_bar)).setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(getActivity())));
					((ImageView)vw.get(R.id.tienda_iv_equipamientos_active_bar)).setImageResource(R.color.tab_bar_my_account_selector_not_pressed);
					
					currentTab = K_GENERAL;
					populateList();
				}
			}
		});
		
		// The submenu entries set currentTab to ESPECIAL or to 1 to 4. These values are matched
		// against each item's posicion in add and anyadirVacio.
		vw.get(R.id.tienda_tv_equipamientos_todos).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
				currentTab = ESPECIAL;
				populateList();
			}
		});
		
		// The tab numbers follow the submenu order, from 1 for the entry labelled with the
		// "portero" text to 4 for the "delantero" text.
		vw.get(R.id.tienda_tv_equipamientos_porteros).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
				currentTab = 1;
				populateList();
			}
		});
		
		vw.get(R.id.tienda_tv_equipamientos_defensas).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
				currentTab = 2;
				populateList();
			}
		});
		
		vw.get(R.id.tienda_tv_equipamientos_medios).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
				currentTab = 3;
				populateList();
			}
		});
		
		vw.get(R.id.tienda_tv_equipamientos_delanteros).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vw.get(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
				currentTab = 4;
				populateList();
			}
		});
	}
	
	/**
	 * Changes only colours and the active bar; currentTab is left to the caller.
	 */
	private void changeEquipmentsTabColors(){
		// The text colour arithmetic gives 0x816A63 = 8481379, and 8481379 - 16777216 = -8295837,
		// which as a 32-bit int is 0xFF816A63: the same RGB with full alpha.
		if(vw != null){
			((TextView)vw.get(R.id.tienda_tv_general)).setTextColor(Integer.parseInt("816A63", 16) - 16777216);
			((TextView)vw.get(R.id.tienda_tv_equipamientos)).setTextColor(Color.BLACK);
			
			((ImageView)vw.get(R.id.tienda_iv_general_active_bar)).setImageResource(R.color.tab_bar_my_account_selector_not_pressed);
			((ImageView)vw.get(R.id.tienda_iv_equipamientos_active_bar)).setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(getActivity())));
		}
	}
	
	/**
	 * java.util.Timer keeps its thread running until cancelled, so without this the countdown task
	 * would keep touching the adapter and views after they are gone.
	 */
	@Override
	public void onDestroyView() {
		if (t != null) t.cancel();
		super.onDestroyView();
	}

	/**
	 * A non-static inner class, so add() can read the fragment's currentTab and listaCompleta, and
	 * its click handlers can call comprarItem and miInterfaz directly. list holds only the items
	 * shown for the current tab.
	 */
	public class TiendaAdapter extends BaseAdapter{
		private List<Equipamiento> list;
		private Context context;
		/**
		 * Private, so only Tienda creates it.
		 */
		private TiendaAdapter(Context context){
			this.list = new ArrayList<Equipamiento>();
			this.context = context;
		}
		
		public void clear(){
			list.clear();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Equipamiento getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}
		
		/**
		 * Scans the current filtered, sorted list, so the index it returns matches the grid
		 * position. It finds the first item priced in coins that isn't limited, flags it as the
		 * tutorial item and returns its index, or -1 if there is none. For example, with the list
		 * [limited, cash, coins] it returns 2.
		 */
		public int getTutorialEquipmentPosition() {
			int position = 0;
			boolean found = false;
			
			while(position < list.size() && !found){
				Equipamiento equipment = list.get(position);
				
				if(equipment.tipo == Equipamiento.TIPO_COINS && !equipment.limitado){
					equipment.isTutorialEquipment = true;
					found = true;
				} else {
					position++;
				}
			}
			
			return !found ? - 1 : position;
		}
		
		/**
		 * Each row inflates one layout that contains both a limited and a normal sub-layout, and
		 * only one of them is shown per item. Returns null when no context was given.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if(context == null)
				return null;

			final Equipamiento e = list.get(position);
			final ViewHolder holder;
			if(v == null){
				holder = new ViewHolder();
				LayoutInflater inflate = LayoutInflater.from(context);
				v = inflate.inflate(R.layout.item_tienda_item_general, parent, false);
				
				holder.item_tienda_limitado_tv_tiempo = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_tiempo);
				holder.item_tienda_limitado_tv_titulo = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_titulo);
				holder.item_tienda_limitado_iv_imagen = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_imagen);
				holder.item_tienda_limitado_iv_new = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_new);
				holder.item_tienda_limitado_iv_info = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_info);
				holder.item_tienda_limitado_ll_value = (LinearLayout)v.findViewById(R.id.item_tienda_limitado_ll_value);
				holder.item_tienda_limitado_tv_value = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_value);
				holder.item_tienda_limitado_iv_posicion = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_posicion);
				holder.item_tienda_limitado_iv_bloqueado = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_bloqueado);
				holder.item_tienda_limitado_ll_info = (LinearLayout)v.findViewById(R.id.item_tienda_limitado_ll_info);
				holder.item_tienda_limitado_tv_info = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_info);
				holder.item_tienda_limitado_tv_usos = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_usos);
				holder.item_tienda_limitado_tv_tienes = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_tienes);
				holder.item_tienda_limitado_button = (View)v.findViewById(R.id.item_tienda_limitado_button);
				holder.item_tienda_limitado_tv_coste = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_coste);
				holder.item_tienda_limitado_iv_coste = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_coste);
				holder.item_tienda_limitado_tv_requiere = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_requiere);
				holder.item_tienda_limitado_rl_imagen = (RelativeLayout)v.findViewById(R.id.item_tienda_limitado_rl_imagen);
				
				holder.item_tienda_normal_tv_titulo = (TextView)v.findViewById(R.id.item_tienda_normal_tv_titulo);
				holder.item_tienda_normal_iv_imagen = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_imagen);
				holder.item_tienda_normal_iv_new = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_new);
				holder.item_tienda_normal_iv_info = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_info);
				holder.item_tienda_normal_ll_value = (LinearLayout)v.findViewById(R.id.item_tienda_normal_ll_value);
				holder.item_tienda_normal_tv_value = (TextView)v.findViewById(R.id.item_tienda_normal_tv_value);
				holder.item_tienda_normal_iv_posicion = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_posicion);
				holder.item_tienda_normal_iv_bloqueado = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_bloqueado);
				holder.item_tienda_normal_ll_info = (LinearLayout)v.findViewById(R.id.item_tienda_normal_ll_info);
				holder.item_tienda_normal_tv_info = (TextView)v.findViewById(R.id.item_tienda_normal_tv_info);
				holder.item_tienda_normal_tv_usos = (TextView)v.findViewById(R.id.item_tienda_normal_tv_usos);
				holder.item_tienda_normal_tv_tienes = (TextView)v.findViewById(R.id.item_tienda_normal_tv_tienes);
				holder.item_tienda_normal_button = (View)v.findViewById(R.id.item_tienda_normal_button);
				holder.item_tienda_normal_tv_coste = (TextView)v.findViewById(R.id.item_tienda_normal_tv_coste);
				holder.item_tienda_normal_iv_coste = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_coste);
				holder.item_tienda_normal_tv_requiere = (TextView)v.findViewById(R.id.item_tienda_normal_tv_requiere);
				holder.item_tienda_normal_rl_imagen = (RelativeLayout)v.findViewById(R.id.item_tienda_normal_rl_imagen);
				
				holder.include_item_tienda_normal = (View)v.findViewById(R.id.include_item_tienda_normal);
				holder.include_item_tienda_limitado = (View)v.findViewById(R.id.include_item_tienda_limitado);
				
				holder.item_tienda_limitado_tv_tiempo = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_tiempo);
				holder.item_tienda_limitado_tv_titulo = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_titulo);
				holder.item_tienda_limitado_iv_imagen = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_imagen);
				holder.item_tienda_limitado_iv_new = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_new);
				holder.item_tienda_limitado_iv_info = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_info);
				holder.item_tienda_limitado_ll_value = (LinearLayout)v.findViewById(R.id.item_tienda_limitado_ll_value);
				holder.item_tienda_limitado_tv_value = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_value);
				holder.item_tienda_limitado_iv_posicion = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_posicion);
				holder.item_tienda_limitado_iv_bloqueado = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_bloqueado);
				holder.item_tienda_limitado_ll_info = (LinearLayout)v.findViewById(R.id.item_tienda_limitado_ll_info);
				holder.item_tienda_limitado_tv_info = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_info);
				holder.item_tienda_limitado_tv_usos = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_usos);
				holder.item_tienda_limitado_tv_tienes = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_tienes);
				holder.item_tienda_limitado_button = (View)v.findViewById(R.id.item_tienda_limitado_button);
				holder.item_tienda_limitado_tv_coste = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_coste);
				holder.item_tienda_limitado_iv_coste = (ImageView)v.findViewById(R.id.item_tienda_limitado_iv_coste);
				holder.item_tienda_limitado_tv_requiere = (TextView)v.findViewById(R.id.item_tienda_limitado_tv_requiere);
				holder.item_tienda_limitado_rl_imagen = (RelativeLayout)v.findViewById(R.id.item_tienda_limitado_rl_imagen);
				
				holder.item_tienda_normal_tv_titulo = (TextView)v.findViewById(R.id.item_tienda_normal_tv_titulo);
				holder.item_tienda_normal_iv_imagen = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_imagen);
				holder.item_tienda_normal_iv_new = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_new);
				holder.item_tienda_normal_iv_info = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_info);
				holder.item_tienda_normal_ll_value = (LinearLayout)v.findViewById(R.id.item_tienda_normal_ll_value);
				holder.item_tienda_normal_tv_value = (TextView)v.findViewById(R.id.item_tienda_normal_tv_value);
				holder.item_tienda_normal_iv_posicion = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_posicion);
				holder.item_tienda_normal_iv_bloqueado = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_bloqueado);
				holder.item_tienda_normal_ll_info = (LinearLayout)v.findViewById(R.id.item_tienda_normal_ll_info);
				holder.item_tienda_normal_tv_info = (TextView)v.findViewById(R.id.item_tienda_normal_tv_info);
				holder.item_tienda_normal_tv_usos = (TextView)v.findViewById(R.id.item_tienda_normal_tv_usos);
				holder.item_tienda_normal_tv_tienes = (TextView)v.findViewById(R.id.item_tienda_normal_tv_tienes);
				holder.item_tienda_normal_button = (View)v.findViewById(R.id.item_tienda_normal_button);
				holder.item_tienda_normal_tv_coste = (TextView)v.findViewById(R.id.item_tienda_normal_tv_coste);
				holder.item_tienda_normal_iv_coste = (ImageView)v.findViewById(R.id.item_tienda_normal_iv_coste);
				holder.item_tienda_normal_tv_requiere = (TextView)v.findViewById(R.id.item_tienda_normal_tv_requiere);
				holder.item_tienda_normal_rl_imagen = (RelativeLayout)v.findViewById(R.id.item_tienda_normal_rl_imagen);
				
				// Caching the holder as the tag lets recycled rows skip every findViewById.
				v.setTag(holder);
			}else
				holder = (ViewHolder)v.getTag();
			
			// A recycled row may still be mid-flip or hold another item's click listeners, so both
			// faces are reset before binding.
			holder.item_tienda_limitado_ll_info.clearAnimation();
			holder.item_tienda_limitado_ll_info.setOnClickListener(null);
			holder.item_tienda_limitado_rl_imagen.clearAnimation();
			holder.item_tienda_limitado_rl_imagen.setOnClickListener(null);
			
			holder.item_tienda_normal_ll_info.clearAnimation();
			holder.item_tienda_normal_ll_info.setOnClickListener(null);
			holder.item_tienda_normal_rl_imagen.clearAnimation();
			holder.item_tienda_normal_rl_imagen.setOnClickListener(null);
			
			if(e.limitado){
				holder.include_item_tienda_normal.setVisibility(View.GONE);
				// The empty placeholder is INVISIBLE rather than GONE, so it still takes up its
				// grid cell.
				if(e.vacio){
					holder.include_item_tienda_limitado.setVisibility(View.INVISIBLE);
					return v;
				}
				holder.include_item_tienda_limitado.setVisibility(View.VISIBLE);
				
				holder.item_tienda_limitado_tv_titulo.setText(e.nombre);
				holder.item_tienda_limitado_tv_value.setText("+"+Functions.formatearNumero(e.team_value));
				holder.item_tienda_limitado_tv_usos.setText("x"+Functions.formatearNumero(e.partidos_valido));
				holder.item_tienda_limitado_tv_tienes.setText(Lang.get("comun", "tienes")+" "+Functions.formatearNumero(e.contador));
				
				ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(e.imagen), holder.item_tienda_limitado_iv_imagen);
				holder.item_tienda_limitado_iv_posicion.setImageResource(Functions.getIdImgPosJugador(e.posicion));
				
				holder.item_tienda_limitado_iv_new.setVisibility(e.nuevo ? View.VISIBLE : View.GONE);
				
				// A locked item hides the buy button and shows the level requirement instead. For
				// example, min_nivel 12 replaces "$$$" in the "bloqueado_nivel" text with "12".
				if(e.bloqueado){
					holder.item_tienda_limitado_iv_bloqueado.setVisibility(View.VISIBLE);
					holder.item_tienda_limitado_button.setVisibility(View.GONE);
					holder.item_tienda_limitado_tv_requiere.setVisibility(View.VISIBLE);
					holder.item_tienda_limitado_tv_requiere.setText(Lang.get("comun", "bloqueado_nivel").replace("$$$", e.min_nivel+""));
				}else{
					holder.item_tienda_limitado_iv_bloqueado.setVisibility(View.GONE);
					holder.item_tienda_limitado_button.setVisibility(View.VISIBLE);
					holder.item_tienda_limitado_tv_requiere.setVisibility(View.GONE);
					holder.item_tienda_limitado_tv_coste.setText(Functions.formatearNumero(e.coste));
					// For coins, the bundled icon is set first and then a franchise-specific icon
					// is requested from the CDN. Cash uses only the bundled icon, and tipo 0
					// leaves whatever icon the row had.
					if(e.tipo == 1){
						holder.item_tienda_limitado_iv_coste.setImageResource(R.drawable.ico_coins);
						ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.ico-coin_"+(Config.id_franquicia > 10000 ? 10000 : Config.id_franquicia)+".png"), holder.item_tienda_limitado_iv_coste);
					}else
					if(e.tipo == 2)
						holder.item_tienda_limitado_iv_coste.setImageResource(R.drawable.ico_cash);
				}
				
				// A zero partidos_valido hides both the use count and the owned count. INVISIBLE
				// keeps their space in the layout.
				if(e.partidos_valido == 0){
					holder.item_tienda_limitado_tv_usos.setVisibility(View.INVISIBLE);
					holder.item_tienda_limitado_tv_tienes.setVisibility(View.INVISIBLE);
				}else{
					holder.item_tienda_limitado_tv_usos.setVisibility(View.VISIBLE);
					holder.item_tienda_limitado_tv_tienes.setVisibility(View.VISIBLE);
					holder.item_tienda_limitado_tv_usos.setText("x"+Functions.formatearNumero(e.partidos_valido));
					holder.item_tienda_limitado_tv_tienes.setText(Lang.get("comun", "tienes")+" "+Functions.formatearNumero(e.contador));
				}
				
				if(e.team_value == 0)
					holder.item_tienda_limitado_ll_value.setVisibility(View.GONE);
				else{
					holder.item_tienda_limitado_ll_value.setVisibility(View.VISIBLE);
					holder.item_tienda_limitado_tv_value.setText("+"+Functions.formatearNumero(e.team_value));
				}
				
				// The row always starts on the image face, since a recycled view may have been
				// left showing the info face.
				holder.item_tienda_limitado_rl_imagen.setVisibility(View.VISIBLE);
				holder.item_tienda_limitado_ll_info.setVisibility(View.GONE);
				// Without description text, the info icon is hidden and tapping the image does
				// nothing.
				if(e.descripcion.equals("")){
					holder.item_tienda_limitado_iv_info.setVisibility(View.GONE);
					holder.item_tienda_limitado_rl_imagen.setOnClickListener(null);
				}else{
					holder.item_tienda_limitado_tv_info.setText(e.descripcion);
					holder.item_tienda_limitado_iv_info.setVisibility(View.VISIBLE);
					// Tapping the image flips to the description, and tapping the description
					// flips back.
					holder.item_tienda_limitado_rl_imagen.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View vOnClick) {
								flipViews(holder.item_tienda_limitado_rl_imagen, holder.item_tienda_limitado_ll_info);
							}
						}
					);
					holder.item_tienda_limitado_ll_info.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View vOnClick) {
								flipViews(holder.item_tienda_limitado_ll_info, holder.item_tienda_limitado_rl_imagen);
							}
						}
					);
				}
				
				// Purchase routing: tipo 0 opens EscudosCash, picking shields when op is
				// "ir_a_comprar_escudos". Cash or coin items whose balance is below coste raise
				// the matching error. Everything else reaches the confirmation dialog. For
				// example, coste 500 with 300 escudos on a tipo 1 item raises ErrorNoCoins, while
				// 500 escudos passes, because the check uses a strict less-than.
				holder.item_tienda_limitado_tv_coste.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(e.tipo == 0){
							EscudosCash ec = new EscudosCash();
							Bundle b = new Bundle();
							b.putBoolean("isEscudos", e.op.equals("ir_a_comprar_escudos"));
							ec.setArguments(b);
							miInterfaz.cambiarDeFragment(ec);
						}
						
						else if (e.tipo == 2 && Usuario.getInstance().getPresupuesto() < e.coste) {
							ErrorNoCash errorNoCash = new ErrorNoCash(miInterfaz);
							errorNoCash.process();
						} else if (e.tipo == 1 && Usuario.getInstance().getEscudos() < e.coste) {
							ErrorNoCoins errorNoCoins = new ErrorNoCoins(miInterfaz);
							errorNoCoins.process();
						} else {
							comprarItem(e);
						}
					}
				});
				
				// Without a countdown (fecha_limited 0) the label shows the stock; otherwise it
				// shows the remaining seconds formatted.
				if(e.fecha_limited == 0)
					holder.item_tienda_limitado_tv_tiempo.setText(Lang.get("comun", "unidades_2")+": "+e.stock);
				else
					holder.item_tienda_limitado_tv_tiempo.setText(Functions.getFormattedTextFromSecs(e.fecha_limited));
				
				// updateContadoresUI reads this tag on each tick to find which item a visible row
				// shows.
				holder.item_tienda_limitado_tv_tiempo.setTag(e.id);
			}else{
				holder.include_item_tienda_limitado.setVisibility(View.GONE);
				holder.include_item_tienda_normal.setVisibility(View.VISIBLE);
				
				holder.item_tienda_normal_tv_titulo.setText(e.nombre);
				if(e.partidos_valido == 0){
					holder.item_tienda_normal_tv_usos.setVisibility(View.INVISIBLE);
					holder.item_tienda_normal_tv_tienes.setVisibility(View.INVISIBLE);
				}else{
					holder.item_tienda_normal_tv_usos.setVisibility(View.VISIBLE);
					holder.item_tienda_normal_tv_tienes.setVisibility(View.VISIBLE);
					holder.item_tienda_normal_tv_usos.setText("x"+Functions.formatearNumero(e.partidos_valido));
					holder.item_tienda_normal_tv_tienes.setText(Lang.get("comun", "tienes")+" "+Functions.formatearNumero(e.contador));
				}
				
				ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(e.imagen), holder.item_tienda_normal_iv_imagen);
				
				if(e.team_value == 0)
					holder.item_tienda_normal_ll_value.setVisibility(View.GONE);
				else{
					holder.item_tienda_normal_ll_value.setVisibility(View.VISIBLE);
					holder.item_tienda_normal_tv_value.setText("+"+Functions.formatearNumero(e.team_value));
				}
				
				holder.item_tienda_normal_rl_imagen.setVisibility(View.VISIBLE);
				holder.item_tienda_normal_ll_info.setVisibility(View.GONE);
				if(e.descripcion.equals("")){
					holder.item_tienda_normal_iv_info.setVisibility(View.GONE);
					holder.item_tienda_normal_rl_imagen.setOnClickListener(null);
				}else{
					holder.item_tienda_normal_tv_info.setText(e.descripcion);
					holder.item_tienda_normal_iv_info.setVisibility(View.VISIBLE);
					holder.item_tienda_normal_rl_imagen.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View vOnClick) {
								flipViews(holder.item_tienda_normal_rl_imagen, holder.item_tienda_normal_ll_info);
							}
						}
					);
					holder.item_tienda_normal_ll_info.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View vOnClick) {
								flipViews(holder.item_tienda_normal_ll_info, holder.item_tienda_normal_rl_imagen);
							}
						}
					);
				}
				
				// General items have no position icon; the others show the icon for their
				// posicion.
				if(e.general)
					holder.item_tienda_normal_iv_posicion.setVisibility(View.GONE);
				else{
					holder.item_tienda_normal_iv_posicion.setVisibility(View.VISIBLE);
					holder.item_tienda_normal_iv_posicion.setImageResource(Functions.getIdImgPosJugador(e.posicion));
				}
				
				holder.item_tienda_normal_iv_new.setVisibility(e.nuevo ? View.VISIBLE : View.GONE);
				
				if(e.bloqueado){
					holder.item_tienda_normal_iv_bloqueado.setVisibility(View.VISIBLE);
					holder.item_tienda_normal_button.setVisibility(View.GONE);
					holder.item_tienda_normal_tv_requiere.setVisibility(View.VISIBLE);
					holder.item_tienda_normal_tv_requiere.setText(Lang.get("comun", "bloqueado_nivel").replace("$$$", e.min_nivel+""));
				}else{
					holder.item_tienda_normal_iv_bloqueado.setVisibility(View.GONE);
					holder.item_tienda_normal_button.setVisibility(View.VISIBLE);
					holder.item_tienda_normal_tv_requiere.setVisibility(View.GONE);
					// A zero cost shows the "comprar_mas" text with no currency icon.
					if(e.coste == 0){
						holder.item_tienda_normal_tv_coste.setText(Lang.get("comun", "comprar_mas"));
						holder.item_tienda_normal_iv_coste.setVisibility(View.GONE);
					}else{
						holder.item_tienda_normal_iv_coste.setVisibility(View.VISIBLE);
						holder.item_tienda_normal_tv_coste.setText(Functions.formatearNumero(e.coste));
						if(e.tipo == 1){
							holder.item_tienda_normal_iv_coste.setImageResource(R.drawable.ico_coins);
							ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.ico-coin_"+(Config.id_franquicia > 10000 ? 10000 : Config.id_franquicia)+".png"), holder.item_tienda_normal_iv_coste);
						}else
						if(e.tipo == 2)
							holder.item_tienda_normal_iv_coste.setImageResource(R.drawable.ico_cash);
					}
				}
				
				// While any tutorial sequence is unfinished, the balance checks and the tipo 0
				// redirect are skipped and the confirmation dialog opens directly.
				holder.item_tienda_normal_tv_coste.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TutorialManager.getInstance().hasUndoneSequence()) {
							comprarItem(e);
						} else {
							if(e.tipo == 0){
								EscudosCash ec = new EscudosCash();
								Bundle b = new Bundle();
								b.putBoolean("isEscudos", e.op.equals("ir_a_comprar_escudos"));
								ec.setArguments(b);
								miInterfaz.cambiarDeFragment(ec);
							}
							
							else if (e.tipo == 2 && Usuario.getInstance().getPresupuesto() < e.coste) {
								ErrorNoCash errorNoCash = new ErrorNoCash(miInterfaz);
								errorNoCash.process();
							} else if (e.tipo == 1 && Usuario.getInstance().getEscudos() < e.coste) {
								ErrorNoCoins errorNoCoins = new ErrorNoCoins(miInterfaz);
								errorNoCoins.process();
							} else {
								comprarItem(e);
							}
						}
					}
				});
			}
			
			return v;
		}
		
		
		/**
		 * Rebuilds list from the master list for currentTab. If the master list is empty, it
		 * returns and keeps the old list. On the general tab only general items pass. On other
		 * tabs only non-general items pass: all of them for ESPECIAL, otherwise those whose
		 * posicion is 0 or equals the tab. For example, on tab 3, items with posicion 3 or 0 are
		 * kept and posicion 2 is dropped.
		 */
		public void add(){
			if(listaCompleta.size() == 0)
				return;
			
			clear();
			for(int i=0; i<listaCompleta.size(); ++i){
				Equipamiento e = listaCompleta.get(i);
				if((currentTab == K_GENERAL && e.general))
					list.add(e);
				else
				if(!e.general && currentTab != K_GENERAL){
					if(currentTab == ESPECIAL || e.posicion == 0 || currentTab == e.posicion)
						list.add(e);
				}
			}
			
			// When anyadirVacio reports an odd count of limited items for this tab, one empty
			// placeholder is added so that count becomes even. It is marked limited so it sorts
			// with the limited items, and general only when on the general tab (result 1).
			int anyadirVacio = anyadirVacio(listaCompleta);
			if(anyadirVacio != 0){
				Equipamiento e = new Equipamiento(anyadirVacio==1, true, true);
				list.add(e);
			}
			
			// Collections.sort on a List is stable, so limited items come first and each group
			// keeps its insertion order. For example, [normal A, limited B, limited C,
			// placeholder] becomes [B, C, placeholder, A].
			Collections.sort(list);
		}
		
		/**
		 * One shop item as parsed from the reply, or an empty placeholder. Comparison looks only
		 * at the limitado flag.
		 */
		public class Equipamiento implements Comparable<Equipamiento>{
			/**
			 * tipo decides payment. 0 sends the user to EscudosCash, 1 is paid in escudos (checked
			 * against getEscudos) and 2 in presupuesto (checked against getPresupuesto).
			 */
			public static final int TIPO_PASARELA = 0;
			public static final int TIPO_COINS = 1;
			public static final int TIPO_CASH = 2;
			
			public int id;
			public String nombre;
			public String imagen;
			public int coste;
			public int tipo;
			public int posicion;
			public int min_nivel;
			/**
			 * Any value above 0 makes the item limited. anyadirVacio counts value 1 on the general
			 * tab and value 2 on the other tabs.
			 */
			public int tipo_limitado;
			public int team_value;
			public boolean bloqueado;
			public int partidos_valido;
			public int contador;
			public int stock;
			public boolean general;
			public String op;
			public boolean vacio;
			public boolean limitado;
			public boolean nuevo;
			public String img_comun;
			/**
			 * Remaining seconds, decremented once per timer tick; 0 means there is no countdown
			 * and the stock is shown instead.
			 */
			public long fecha_limited;
			public String descripcion;
			public boolean isTutorialEquipment;
			
			/**
			 * Used for placeholders; every other field keeps its Java default, and getView returns
			 * before reading them for a vacio limited item.
			 */
			public Equipamiento(boolean general, boolean limitado, boolean vacio){
				this.vacio = vacio;
				this.limitado = limitado;
				this.general = general;
				this.isTutorialEquipment = false;
			}
			
			/**
			 * Missing keys fall back to 0 or "" through the opt* getters; a null object leaves
			 * every field at its Java default.
			 */
			public Equipamiento(JSONObject e, boolean general){
				if(e != null){
					id = e.optInt("id");	
					
					min_nivel = e.optInt("min_nivel");
					
					tipo_limitado = e.optInt("tipo_limited");
					
					tipo = e.optInt("tipo");
					coste = e.optInt("coste");
					imagen = e.optString("imagen");
					
					posicion = e.optInt("posicion");
					
					team_value = e.optInt("team_value");
					
					// nuevo and bloqueado are true only when the reply holds exactly 1.
					nuevo = e.optInt("nuevo")==1;
					partidos_valido = e.optInt("partidos_valido");
					img_comun = e.optString("img_comun");
					contador = e.optInt("contador");
					
					bloqueado = e.optInt("bloqueado")==1;
					
					nombre = e.optString("nombre");
					descripcion = e.optString("desc");
					
					fecha_limited = e.optLong("fecha_limited");
					stock = e.optInt("stock");
					
					op = e.optString("op");
				}
				vacio = false;
				// limitado is derived here, after parsing, from tipo_limited.
				limitado = tipo_limitado > 0;
				
				this.general = general;
				isTutorialEquipment = false;
			}

			/**
			 * A limited item maps to 0 and any other item to 1, so limited items sort first. For
			 * example, limited compared with normal gives 0 - 1 = -1.
			 */
			@Override
			public int compareTo(Equipamiento another) {
				int thisLim = limitado ? 0 : 1;
				int anoLim = another.limitado ? 0 : 1;
				
				return thisLim - anoLim;
			}
		}
		
		/**
		 * Runs on the Timer thread and walks the master list. Only items with fecha_limited above
		 * 0 are decremented. The tick on which an item goes from 1 to 0 sends one "update"
		 * message, so two items expiring together send two messages. A null handler makes the call
		 * do nothing.
		 */
		public synchronized void decrementarContadores(Handler h){		
			if(h != null)
				for(Equipamiento e : listaCompleta)
					if(e.fecha_limited > 0){
						e.fecha_limited--;
						if(e.fecha_limited == 0){
							Message msg = new Message();
							msg.getData().putBoolean("update", true);
							h.sendMessage(msg);
						}
					}
		}	
		
		/**
		 * Called from the Timer thread, so the text changes are posted to each TextView's UI
		 * queue. Only the rows currently laid out in the grid are visited. Each row's tag id is
		 * looked up in the filtered list. Any failure for a row, such as a missing tag or an item
		 * not found, is swallowed and that row is skipped.
		 */
		public synchronized void updateContadoresUI(GridView gv){
			if(gv != null)
				for(int i=0; i<gv.getChildCount(); ++i){
					final View hijo = gv.getChildAt(i);
					final TextView display = (TextView) hijo.findViewById(R.id.item_tienda_limitado_tv_tiempo);
					
					if(display == null)
						continue;				
					
					try{		
						int key = Integer.parseInt(display.getTag().toString());
						final Equipamiento e = getEquipamientoFromId(key);
						// Items whose countdown is already 0 keep the text set in getView.
						if(display != null && e.fecha_limited > 0)
							display.post(new Runnable() {                        
								@Override
					            public void run() {
					        		if(display != null)
					              		try{
					                  		display.setText(Functions.getFormattedTextFromSecs(e.fecha_limited));
					              		}catch(Exception ignored){}
					            }
					      });
					}catch(Exception ignored){}
				}
		}	
		
		/**
		 * Linear search of the filtered list that returns the first item with this id, or null
		 * when none matches.
		 */
		public Equipamiento getEquipamientoFromId(int id){
			boolean encontrado = false;
			int i=0;
			while(!encontrado && i<list.size()){
				if(list.get(i).id == id){
					encontrado = true;
					break;
				}
				i++;
			}
			
			return encontrado ? list.get(i) : null;
		}
		
		
		/**
		 * Holds the subviews of both the limited and the normal sub-layout, so a recycled row can
		 * switch between item kinds.
		 */
		private class ViewHolder{
			TextView item_tienda_limitado_tv_tiempo;
			TextView item_tienda_limitado_tv_titulo;
			ImageView item_tienda_limitado_iv_imagen;
			ImageView item_tienda_limitado_iv_new;
			ImageView item_tienda_limitado_iv_info;
			LinearLayout item_tienda_limitado_ll_value;
			TextView item_tienda_limitado_tv_value;
			ImageView item_tienda_limitado_iv_posicion;
			ImageView item_tienda_limitado_iv_bloqueado;
			LinearLayout item_tienda_limitado_ll_info;
			TextView item_tienda_limitado_tv_info;
			TextView item_tienda_limitado_tv_usos;
			TextView item_tienda_limitado_tv_tienes;
			View item_tienda_limitado_button;
			TextView item_tienda_limitado_tv_coste;
			ImageView item_tienda_limitado_iv_coste;
			TextView item_tienda_limitado_tv_requiere;
			RelativeLayout item_tienda_limitado_rl_imagen;
			
			TextView item_tienda_normal_tv_titulo;
			ImageView item_tienda_normal_iv_imagen;
			ImageView item_tienda_normal_iv_new;
			ImageView item_tienda_normal_iv_info;
			LinearLayout item_tienda_normal_ll_value;
			TextView item_tienda_normal_tv_value;
			ImageView item_tienda_normal_iv_posicion;
			ImageView item_tienda_normal_iv_bloqueado;
			LinearLayout item_tienda_normal_ll_info;
			TextView item_tienda_normal_tv_info;
			TextView item_tienda_normal_tv_usos;
			TextView item_tienda_normal_tv_tienes;
			View item_tienda_normal_button;
			TextView item_tienda_normal_tv_coste;
			ImageView item_tienda_normal_iv_coste;
			TextView item_tienda_normal_tv_requiere;
			RelativeLayout item_tienda_normal_rl_imagen;
			
			View include_item_tienda_normal;
			View include_item_tienda_limitado;
		}
	}
	
	/**
	 * Builds a yes/no confirmation dialog whose message fills the "aviso_equipamiento" text with
	 * the name, the formatted cost and the currency word ("escudos" for tipo 1, otherwise "cash").
	 * Only the yes button is given a listener here.
	 */
	private void comprarItem(final TiendaAdapter.Equipamiento e) {
		Map<String, String> strings = new HashMap<String, String>();
		strings.put("str_message", Functions.replaceText(Lang.get("tienda", "aviso_equipamiento"), e.nombre, Functions.formatearNumero(e.coste), Lang.get("comun", e.tipo == 1 ? "escudos" : "cash")));
		strings.put("str_button_yes", Lang.get("comun", "comprar"));
		strings.put("str_button_no", Lang.get("comun", "btn_cancelar"));
		
		Map<String, OnClickListener> ocls = new HashMap<String, OnClickListener>();
		ocls.put("ocl_button_yes", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog layer is removed before the request is sent.
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
				Runnable rBuy = new Runnable(){
					@Override
					public void run() {
						// On an error reply, receivedData is set back to lastReceivedData, and
						// nothing else on screen changes.
						if(ErrorManager.isError(receivedData))
							receivedData = lastReceivedData;
						else{
							// Logs the spend as a GameAnalytics design event, named by currency,
							// with the cost as its value and the item id as the area.
							if(Config.config_game_analytics_abierto){
									GameAnalytics.newDesignEvent(
											e.tipo == 1 ? "ShieldsGastados:TiendaGeneral" : "CashGastado:TiendaGeneral", 
											e.coste * 1.0f, 
											e.id + "", 
											0.0f,
											0.0f,
											0.0f	);
								}
							
							// The purchase reply is parsed as a new item list. If it lacks the
							// item arrays, loadEquipamientos keeps the old list. The grid, both
							// headers and the bottle count are refreshed after the purchase
							// message is shown.
							PurchaseMessage purchaseMessage = new PurchaseMessage(miInterfaz, Data.getInstance(receivedData).getJSONObject("datos").getJSONObject("mensaje").toJSONObject(), null);
							purchaseMessage.show();
							loadEquipamientos();
							populateList();
							HeaderController.getInstance().update();
							updateHeader();
							int amountOfBottle = Usuario.getInstance().getNumBotellas();
							EventBus.getDefault().post(new UpdateLineUpNumBottles(amountOfBottle));
					}
					}					
				};
				ConnectToServerAsyncTask buyAT = new ConnectToServerAsyncTask();
				// The "tipo" parameter is "1" for general items and "2" for all others.
				buyAT.execute(new Connect_Holder[] {new Connect_Holder("tienda.php", "op=comprar&id="+e.id+"&tipo="+(e.general ? "1" : "2"), 2, null, rBuy)});
				// The tutorial event is posted as soon as the request starts, not when its reply
				// arrives, and the flag is cleared so it fires once per item.
				if (e.isTutorialEquipment) {
					e.isTutorialEquipment = false;
					EventBus.getDefault().post(new OnTutorialEquipmentPurchased());
				}
			}
		});
		View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, 0);
		Dialogs.getInstance().setAnimation((BaseBehavior) getActivity(), 0, vDialog);
		miInterfaz.setLayer(vDialog);
	}
		
	/**
	 * Counts limited items in the given list for the current tab. On K_GENERAL it counts
	 * tipo_limitado 1 and on ESPECIAL it counts tipo_limitado 2. On tabs 1 to 4 it counts
	 * tipo_limitado 2 whose posicion equals the tab or is 0. For example, on tab 2, items at
	 * positions 2, 0 and 2 count 3, so the result is 2; positions 2, 0 and 3 count 2, so the
	 * result is 0.
	 */
	private int anyadirVacio(List<TiendaAdapter.Equipamiento> limited){
		int num_limitados = 0;
		for(int i=0; i<limited.size(); ++i){
			if((limited.get(i).limitado)){
				switch(currentTab){
					case K_GENERAL:
						if((limited.get(i).tipo_limitado == 1))
							num_limitados++;
					break;
					case ESPECIAL:
						if((limited.get(i).tipo_limitado == 2))
							num_limitados++;
					break;
					case 1:
						if((limited.get(i).tipo_limitado == 2) && (limited.get(i).posicion == 1 || limited.get(i).posicion == 0))
							num_limitados++;
					break;
					case 2:
						if((limited.get(i).tipo_limitado == 2) && (limited.get(i).posicion == 2 || limited.get(i).posicion == 0))
							num_limitados++;
					break;
					case 3:
						if((limited.get(i).tipo_limitado == 2) && (limited.get(i).posicion == 3 || limited.get(i).posicion == 0))
							num_limitados++;
					break;
					case 4:
						if((limited.get(i).tipo_limitado == 2) && (limited.get(i).posicion == 4 || limited.get(i).posicion == 0))
							num_limitados++;
					break;
				}
			}
		}
		
		// An even count needs no placeholder. An odd count returns 1 on the general tab and 2
		// elsewhere.
		return num_limitados % 2 == 0 ? 0 : (currentTab == K_GENERAL ? 1 : 2);
	}
	
	/**
	 * Two-step card flip, each step 300 ms with a linear interpolator. The direction depends on
	 * whether the first view is visible. If it is, that view turns 0 to -90 and the other turns 90
	 * to 0. If not, the roles swap and the angles become 0 to 90, then -90 to 0.
	 */
	private void flipViews(View vorigen_o, View vdestino_o){
		final boolean izquierda = vorigen_o.getVisibility() == View.VISIBLE;		
		final int angulo_a = izquierda ? 0 : 0;
		final int angulo_b = izquierda ? -90 : 90;
		final int angulo_a2 = izquierda ? 90 : -90;
		final View vorigen = (izquierda ? vorigen_o : vdestino_o);
		final View vdestino = (izquierda ? vdestino_o : vorigen_o);
		
		// Posted so the view is laid out and getWidth and getHeight are known when the rotation
		// pivot is computed.
		vorigen.post(new Runnable() {		
			@Override
			public void run() {
				final float x = vorigen.getWidth()/2f;
				final float y = vorigen.getHeight()/2f;
				
		        Flip3dAnimation r = new Flip3dAnimation(angulo_a, angulo_b, x, y, true);
		        r.setDuration(300);
		        r.setInterpolator(new LinearInterpolator());
		        r.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The views swap visibility only between the two steps, so the second view
						// appears edge-on and turns in.
						vorigen.setVisibility(View.GONE);
						vdestino.setVisibility(View.VISIBLE);
						
						Flip3dAnimation r = new Flip3dAnimation(angulo_a2, 0, x, y, true);
				        r.setDuration(300);
				        r.setInterpolator(new LinearInterpolator());
				        // Fill-after keeps the second view at its final 0 degree state once the
				        // animation ends.
				        r.setFillAfter(true);
						vdestino.startAnimation(r);
					}
				});
		        vorigen.startAnimation(r);
			}
		});
	}
}
