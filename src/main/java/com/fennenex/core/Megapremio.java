/*
 * Builds a limited-time bundle offer screen: it fills up to four item slots from the promo's
 * "bundle" JSON, runs a per-second countdown, shows the matching store price and starts an in-app
 * purchase. onActivityCreated calls loadDatos, which either reuses the activity's IabManager and
 * wires texts and buttons at once, or creates a manager bound to iabHandler and waits for its
 * response 1001 message to do so. A response 0 message marks the purchase done and calls
 * loadDatosResuelto, which redraws the items as obtained and swaps the buy buttons for Continue.
 * megapremioProduct, incluyeFranquiciaGratis and the tMega timer are shared between the loaders,
 * the handlers and the button listeners.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Promo;
import com.fennenex.data.user.Usuario;
import com.fennenex.iab.IabManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.tools.Functions;
import com.fennenex.view.PlayerView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Megapremio extends CommonFragment
{
	/**
	 * Product id of the first paid product whose "escudos" equals the bundle's "escudos_base";
	 * null until loadTextos finds a match, and while null the buy button only logs.
	 */
	private String 	megapremioProduct 				= null;
	/**
	 * Countdown timer, cancelled before a new one starts, when time runs out, when a label is
	 * missing, when the view is destroyed and after a purchase.
	 */
	private Timer 	tMega;
	/**
	 * Set by loadItems when a shown item has type 10; read by the Continue button to grant the
	 * free franchise and open ClubShop.
	 */
	private boolean incluyeFranquiciaGratis 		= false;
	/**
	 * Either the activity's shared manager or one created in loadDatos and handed to miInterfaz.
	 */
	private IabManager iabManager;
	
	/**************************************************************************
    **************************** CONTROL FRAGMENT *****************************
    **************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Layout
    	return inflater.inflate(R.layout.inc_megapremio, container, false);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	//Carga datos y eventos
        loadDatos();
    }
	

	/**************************************************************************
    *************************** Control Top Frame *****************************
    **************************************************************************/
    @Override
    public boolean isFullScreenFragment(){
    	return false;
    }
	
	
    /**************************************************************************
    ****************************** Handlers IAB ********************************
    **************************************************************************/
	public Handler iabHandler = new Handler() { 
 	   public void handleMessage(Message m) { 
 		   super.handleMessage(m);
 		   
 		   if (m.getData() != null){
 			   // Response 1001 is the only path that wires texts and listeners when loadDatos had
 			   // to create its own manager.
 			   if (m.getData().getInt("response") == 1001){
				   // Load datos de megapremio si hay activity
				   if (getView() != null){
					   loadTextos();
					   loadListeners();
				   }
			   }
 			   // Compra realizada por google play
 			   else if (m.getData().getInt("response") == 0){
 				   // Purchase succeeded: the free franchise is granted, and a receivedData string
 				   // that fails to parse falls back to an empty object before the items lookup.
 				   Usuario.getInstance().setFreeFranchise();
 				   JSONObject json;
 				   try{json = new JSONObject(m.getData().getString("receivedData"));}
 				   catch (JSONException e) {json = new JSONObject();}
 				   // Items under InAPPPurchases.megapremio.megapremio.items are drawn as obtained,
 				   // with ticks and green marks.
 				   JSONArray items 		= 	Data.getInstance(json).
							   			getJSONObject("InAPPPurchases").
							   			getJSONObject("megapremio").
							   			getJSONObject("megapremio").
							   			getJSONArray("items").
							   			toJSONArray();
 				   loadDatosResuelto(items);
 				   
 				   // Reinicia los datos de promo
	    		   Promo.getInstance().reset();
 				   
 				   // Desbloquea el userInteface
	    		   miInterfaz.setTransition(false);
 			   }
 			   else{
 				  // Any other response only unlocks the interface that the buy button locked.
 				  miInterfaz.setTransition(false);
 			   }
 		   }
	   } 
	};
	
	
    /**************************************************************************
    ****************************** Load datos  *********************************
    **************************************************************************/
	public void loadDatos(){
		/**
		 * Se reutiliza la instancia de IAB de la actividad si existe.
		 * Si no existe, se crea y se configura
		 */
		if (getCommonActivity().getIabManager() != null){
			// The shared manager needs no setup here, so texts and listeners load right away.
			iabManager = getCommonActivity().getIabManager();
			loadTextos();
			loadListeners();
		}
		else{
			iabManager = new IabManager(getActivity(), iabHandler, Config.config_google_public_publisher_key);
		 	iabManager.setDebugLogging(false);
		 	iabManager.setIsEscudos(true);
	    	iabManager.startSetup();
	    	miInterfaz.setIabManager(iabManager);
	    	// Texts and listeners are not loaded on this path; they follow when iabHandler
	    	// receives response 1001.
	    	iabManager.refreshInventory(200);
		}

		
		JSONObject promo 		= Promo.getInstance().getPromo();
		// Slots are first drawn as not yet obtained.
		loadItems(Data.getInstance(promo).getJSONObject("bundle").getJSONArray("items").toJSONArray(), false);
		// Cancelling any earlier timer keeps repeated loadDatos calls from stacking several
		// countdowns.
		if(tMega != null)tMega.cancel();
		// Seconds the offer lasts, counted from Promo's last update time; zero or less hides the
		// countdown.
		int time_megapremio 	= Data.getInstance(promo).getJSONObject("bundle").getInt("time").toInt();
		
		View llCrono		 	= getView().findViewById(R.id.inc_megapremio_ll_cronometro);
		
		
		final TextView tvDias 			= (TextView)	getView().findViewById(R.id.inc_megapremio_tv_dias_value);
		final TextView tvHoras 			= (TextView)	getView().findViewById(R.id.inc_megapremio_tv_horas_value);
		final TextView tvMins 			= (TextView)	getView().findViewById(R.id.inc_megapremio_tv_mins_value);
		final TextView tvSegs 			= (TextView)	getView().findViewById(R.id.inc_megapremio_tv_segs_value);
		
		//Cronometro de cuenta atras para finalizar la promo
		if (time_megapremio > 0){
			tMega 					= new Timer();
			// The task runs every 1000 ms from the start on a timer thread, so each tick hops to
			// the UI thread and skips work when the activity or view is gone.
			tMega.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if(Megapremio.this.getActivity() != null){
						Megapremio.this.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (Megapremio.this.getView() != null){

									// Time is re-read on every tick so a changed promo takes
									// effect; e.g. time 3600 with the last update 600 seconds ago
									// leaves restante = 3000.
									int time_megapremio 	= Data.getInstance(Promo.getInstance().getPromo()).getJSONObject("bundle").getInt("time").toInt();
									long mLastUpdate		=  Promo.getInstance().getLastUpdate();
									int transcurrido = (int) ((System.currentTimeMillis() - mLastUpdate)/1000);
									int restante = time_megapremio - transcurrido;
									// Once the offer has run out, the timer stops and the screen
									// closes itself.
									if(restante <= 0){
										if(tMega != null) tMega.cancel();
										miInterfaz.finishFragment();
									}
									else{
										// Without all four labels the countdown stops rather than
										// fail on every tick.
										if (tvDias == null || tvHoras == null || tvMins == null || tvSegs == null){
											if (tMega != null) tMega.cancel();
										}
										else{
											tvDias.setText("" 	+ Functions.getDaysFromSecs(restante));
											tvHoras.setText("" 	+ Functions.getHoursFromSecs(restante));
											tvMins.setText("" 	+ Functions.getMinsFromSecs(restante));
											tvSegs.setText("" 	+ Functions.getSecsFromSecs(restante));
										}
									}
								}
							}
						});
					}
				}
			}, 0, 1000);
		}
		else{
			llCrono.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The countdown stops with the view; loadDatos starts it again when the view is made anew.
	 */
	@Override
	public void onDestroyView() {
		if (tMega != null) tMega.cancel();
		super.onDestroyView();
	}
	
	/**
	 * After a purchase: redraws the items as obtained, hides the buy buttons and countdown, shows
	 * Continue and stops the timer.
	 */
	public void loadDatosResuelto(JSONArray items){
		loadItems(items, true);
		View root = getView();
		if (root != null){
			root.findViewById(R.id.inc_megapremio_rl_botones).setVisibility(View.GONE);
			root.findViewById(R.id.inc_megapremio_bt_continuar).setVisibility(View.VISIBLE);
			root.findViewById(R.id.inc_megapremio_ll_cronometro).setVisibility(View.GONE);
			if (tMega != null) tMega.cancel();
		}
	}
	
	
    /**************************************************************************
    ****************************** Auxiliares **********************************
    **************************************************************************/
	private void loadTextos(){
		// Kept final so the asynchronous price handler can use the same view.
		final View root = getView();
		if (root != null){
			((TextView)		root.findViewById(R.id.inc_megapremio_bt_continuar)).setText(	Lang.get("comun", "continuar"));
			((TextView)		root.findViewById(R.id.inc_megapremio_bt_comprar)).setText(		Lang.get("comun", "comprar"));
				
			((TextView)		root.findViewById(R.id.inc_megapremio_tv_dias_title)).setText(	Lang.get("oferta_principiante", "dias"));
			((TextView)		root.findViewById(R.id.inc_megapremio_tv_horas_title)).setText(	Lang.get("oferta_principiante", "horas"));
			((TextView)		root.findViewById(R.id.inc_megapremio_tv_mins_title)).setText(	Lang.get("oferta_principiante", "minutos"));
			((TextView)		root.findViewById(R.id.inc_megapremio_tv_segs_title)).setText(	Lang.get("oferta_principiante", "segundos"));
			
			// Discount as a percentage, shown as "<descuento>% OFF" and used to rebuild the price
			// before the discount.
			final double descuento 	= Data.getInstance(Promo.getInstance().getPromo()).getJSONObject("bundle").getDouble("descuento").toDouble();
			((TextView) 	getView().findViewById(R.id.inc_megapremio_tv_descuento)).setText(descuento + "% OFF");
			
			int escudosBase 		= Data.getInstance(Promo.getInstance().getPromo()).getJSONObject("bundle").getInt("escudos_base").toInt();
			// Every product with a matching "escudos" count sets megapremioProduct and asks for
			// its price, so with several matches the last one wins.
			for (int i = 0; i < Config.products_pagos.length(); i++) {
				if (Data.getInstance(Config.products_pagos).
					getJSONObject(i).
					getInt("escudos").toInt() == escudosBase){
					
					megapremioProduct = Data.getInstance(Config.products_pagos).
							getJSONObject(i).
							getString("product").
							toString();
			
					// The price comes back later through this handler as a JSON string under
					// "json".
					iabManager.getPrecioSku(new Handler(){
						@Override
						public void handleMessage(Message msg) {
							String data 			= msg.getData().getString("json");
							String pricetag 		= "";
							double value 			= 0;
							if (root != null && data != null && data.length() > 0){
								try {
									JSONObject json 	= new JSONObject(data);
									// price_amount_micros holds the price in millionths, so
									// 4990000 becomes 4.99 after the division below.
									value 				= json.optDouble("price_amount_micros", 0);
									pricetag 			= json.optString("price", "");
								}
								catch (JSONException e) {
									// On bad JSON the value stays 0 and nothing is shown.
									e.printStackTrace();
								}
								
								if (value > 0){
									value 		/= 1000000;
									// Price before the discount: with value 4.99 and descuento 50,
									// total = 100 * 4.99 / 50 = 9.98, shown as the previous price
									// next to the store's formatted price.
									double total 	= 100*value/(100-descuento);
									if (root.findViewById(R.id.inc_megapremio_tv_precio_prev) != null && 
											root.findViewById(R.id.inc_megapremio_tv_precio_desc) != null){
										((TextView) root.findViewById(R.id.inc_megapremio_tv_precio_prev)).setText("" + Functions.formatearNumero(total));
										((TextView) root.findViewById(R.id.inc_megapremio_tv_precio_desc)).setText("" + pricetag);
									}
								}
							}
						}
					}, megapremioProduct);
				}
			}
		}

	}
	
	/**
	 * Wires the close, Continue and buy buttons; it uses getView() without a check, so it needs
	 * the view to exist.
	 */
	private void loadListeners(){
		//Botones del cabecero
		getView().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.finishFragment();	
			}
		});
		
		//Botón Continuar
		getView().findViewById(R.id.inc_megapremio_bt_continuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen closes first; with a free-franchise item the flag is also set and
				// ClubShop opens.
				miInterfaz.finishFragment();
				if(incluyeFranquiciaGratis){
					Usuario.getInstance().setFreeFranchise();
					miInterfaz.cambiarDeFragment(new ClubShop());
				}
			}
		});
		
		//Boton Comprar kit con descuento
		getView().findViewById(R.id.inc_megapremio_bt_comprar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The interface stays locked until iabHandler gets a response and unlocks it.
				if (megapremioProduct != null){
					//Desactiva el userInterface para esperar al callback de compra
					miInterfaz.setTransition(true);
					iabManager.launchPurchaseFlow(megapremioProduct, 1000);
				}
				else Functions.myLog("No tengo sku de megapremio.");
			}
		});
	}
	
	/**
	 * Fills the four fixed item slots from items; resuelto shows the green mark and tick on each
	 * shown item.
	 */
	private void loadItems(JSONArray items, boolean resuelto){
		View v = getView();
		if (v != null){
			// Reset so only items in the current list can set the flag.
			incluyeFranquiciaGratis = false;
			for (int i = 0; i < 4; i++) {
				String id 		= "inc_megapremio_rl_item_" + i;
				int viewid 		= 0;
				try {
					// The slot's view id is looked up by its field name in R.id, from
					// inc_megapremio_rl_item_0 to inc_megapremio_rl_item_3.
					Class<R.id> 	res = R.id.class;
				 	Field field 	= res.getField(id);
					viewid 			= field.getInt(null);
				}
				catch (Exception e) {
					Functions.myLog("Failure to get drawable id." + e.getMessage());
				}
				
				View item;
				item = v.findViewById(viewid);

				// Slots past the end of the list are hidden, so an empty list hides all four.
				if(i >= items.length()){
					item.setVisibility(View.GONE);
				}
				else{
					JSONObject datoitem = items.optJSONObject(i);
					item.setVisibility(View.VISIBLE);
					
					item.findViewById(R.id.marca_verde).setVisibility(resuelto? View.VISIBLE : View.GONE);
					item.findViewById(R.id.tick).setVisibility(resuelto? View.VISIBLE : View.GONE);
					
					final int tipo = datoitem.optInt("tipo", 0);
					final int cantidad = datoitem.optInt("cantidad", 0);
					final ImageView imagen = (ImageView)item.findViewById(R.id.image);
					final TextView titulo = (TextView)item.findViewById(R.id.tv_titulo);
					final TextView sobretexto = (TextView)item.findViewById(R.id.tv_sobretexto);
					final TextView teamvalue = (TextView)item.findViewById(R.id.team_value);
					// Hidden by default; only type 4 shows a team value.
					teamvalue.setVisibility(View.GONE);
					// Stays -1 for types that carry no position, which hides the position icon
					// below.
					int codPosicion = -1;
					switch(tipo){
						case 1:
							imagen.setImageResource(R.drawable.shield_inicio);
							// Only for ids below 10000 is the default shield replaced by a
							// downloaded one named after Config.id_franquicia.
							if (Config.id_franquicia < 10000){
								ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.shields_inicio_" + Config.id_franquicia + ".png"), imagen);
							}
							titulo.setText(	"+ " + Functions.formatearNumero(cantidad));
							break;
						case 2:
							imagen.setImageResource(R.drawable.cash_inicio);
							titulo.setText(	"+ " + Functions.formatearNumero(cantidad));
							break;
						case 3:
							// Types 3, 4 and 11 read their details from the "datos" object; 3 and
							// 4 take name, image and position from it.
							JSONObject datoEst = datoitem.optJSONObject("datos");
							titulo.setText(datoEst.optString("nombre"));
							ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(datoEst.optString("imagen")), imagen);
							codPosicion = datoEst.optInt("posicion", -1);
							break;
						case 4:
							JSONObject datoEqui = datoitem.optJSONObject("datos");
							titulo.setText("x" + datoEqui.optString("partidos_valido") + "\n" +datoEqui.optString("nombre"));
							ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(datoEqui.optString("imagen")), imagen);
							codPosicion = datoEqui.optInt("posicion", -1);
							teamvalue.setVisibility(View.VISIBLE);
							teamvalue.setText("+" + datoEqui.optString("team_value"));
							break;
						case 9:
							// Type 9 hides the plain image and draws a Jugador built from "datos"
							// in a PlayerView, titled with its nickname.
							PlayerView jugadorView = (PlayerView) item.findViewById(R.id.jugador);
							Jugador j = new Jugador(datoitem.optJSONObject("datos"));
							imagen.setVisibility(View.GONE);
							jugadorView.setVisibility(View.VISIBLE);
							jugadorView.drawPlayer(j);
							titulo.setText(j.getApodo());
							break;
						case 10:
							imagen.setImageResource(R.drawable.megapremio_kit);
							sobretexto.setText(Lang.get("megapremio", "tu_club_gratis"));
							titulo.setText(Lang.get("megapremio", "elige_uno"));
							// Type 10 is the free-club kit; it marks the bundle so Continue grants
							// the free franchise.
							incluyeFranquiciaGratis = true;
							break;
						case 11:
							JSONObject datoJ = datoitem.optJSONObject("datos");
							// Type 11 shows a hidden portrait with a random-player title and takes
							// only the position from "datos".
							imagen.setImageResource(R.drawable.portrait_oculto_premios_sprints);
							titulo.setText(Lang.get("oferta_principiante", "jugador_aleatorio"));
							codPosicion = datoJ.optInt("posicion", -1);
							break;
					}
					
					//Posicion
					ImageView posicion 		= (ImageView)item.findViewById(R.id.posicion);
					// Position codes 0 to 4 pick an icon; any other value, including the default
					// -1, hides the icon.
					switch(codPosicion){
						case 0:
							posicion.setImageResource(R.drawable.megapremio_icon_all);
							break;
						case 1:
							posicion.setImageResource(R.drawable.megapremio_icon_gk);
							break;
						case 2:
							posicion.setImageResource(R.drawable.megapremio_icon_df);
							break;
						case 3:
							posicion.setImageResource(R.drawable.megapremio_icon_md);
							break;
						case 4:
							posicion.setImageResource(R.drawable.megapremio_icon_fw);
							break;
						default:
							posicion.setVisibility(View.GONE);
							break;
					}
				}
			}
		}
	}
}
