/*
 * Shows a store layer for buying either escudos or cash through in-app billing, with the mode
 * taken from the "isEscudos" argument. onActivityCreated creates an IabManager that reports back
 * to mHandler with "response" codes. Code 1001 calls loadData, which refreshes the inventory and
 * builds one pager card per entry of Config.products_pagos of the matching tipo. A successful
 * purchase (0) updates the header, posts bus events and rebuilds the cards, and -3 shows a payment
 * error. In escudos mode a free-coins card opens a grid of reward providers, and megapremio promo
 * packs are sorted first and get a one-second countdown timer, which onDestroyView cancels.
 */
package com.fennenex.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.busevents.header.UpdateShopHeader;
import com.fennenex.busevents.home.UpdateHome;
import com.fennenex.busevents.teamfile.UpdateTeamFileCash;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.controllers.header.HeaderController;
import com.fennenex.core.myaccount.MyAccount;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Lang;
import com.fennenex.data.Promo;
import com.fennenex.data.user.UserConnectionInfo;
import com.fennenex.data.user.Usuario;
import com.fennenex.data.user.model.AnonymousConnectionInfo;
import com.fennenex.data.user.model.FacebookConnectionInfo;
import com.fennenex.data.user.model.FtbAccountConnectionInfo;
import com.fennenex.error.errortype.ErrorOkWithMessage;
import com.fennenex.iab.IabManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.TapJoyAdsLoader;
import com.fennenex.libftbads.config.SupersonicAdsConfig;
import com.fennenex.libftbads.config.TapJoyConfig;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.HorizontalPager;
import com.gameanalytics.android.GameAnalytics;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's own view is an empty layout; everything visible is pushed as layers through
 * miInterfaz and removed by layout id, so rebuilding the store first removes the previous layer.
 */
public class EscudosCash extends CommonFragment{
	
	/**
	 * Created and started in onActivityCreated and also registered with miInterfaz; buy clicks and
	 * loadData use this field, while price lookups go through miInterfaz.getIabManager().
	 */
	private IabManager iabManager;
	
	/**
	 * Fixed for the life of the fragment; loadData uses it to pick loadEscudosView (tipo 1
	 * products) or loadCashView (tipo 2 products), and it is also passed to the IabManager.
	 */
	private boolean isEscudos;
	/**
	 * When true, the pager scrolls to the last card flagged as an offer after the layer is built.
	 */
	private boolean isScrollToOffer;
	
	/**
	 * Cleared and refilled on every rebuild; after filling (and sorting in escudos mode) index i
	 * is also the page index in the pager.
	 */
	private List<Holder> list = new ArrayList<Holder>();
	/**
	 * The constructor replaces this with the Handler that interprets billing responses, so this
	 * plain instance is only a placeholder until construction finishes.
	 */
	private Handler mHandler = new Handler();
	/**
	 * At most one countdown timer is kept; any previous one is cancelled before a new one is
	 * scheduled, and onDestroyView cancels and clears it.
	 */
	private Timer tMega;
	
	/**
	 * Last escudos card whose buy button was tapped, compared with the purchased sku on success;
	 * loadCashView never sets it, so it stays null in cash mode.
	 */
	private Holder hClicked;
	
	EscudosGratisAdapter freeCoinsAdapter;
	
	/**
	 * Product id of the synthetic free-coins card; the card still requests a price like the
	 * others, but its button opens the provider selector instead of a purchase flow.
	 */
	private final static String GRATIS_PRODUCT_ID = "fm.realmadrid.pack0.shields";
	
	/**
	 * Button kinds stored in HolderEscudosGratis.tipo by setupFreeCoinsAdapter and switched on in
	 * EscudosGratisAdapter.getView.
	 */
	public final static int BOTON_ESCUDOS_GRATIS_TAPJOY = 1;
	public final static int	BOTON_ESCUDOS_GRATIS_VIDEOS = 2;
	public final static int BOTON_ESCUDOS_GRATIS_SUPERSONIC = 3;
	public final static int BOTON_ESCUDOS_GRATIS_FTB = 4;
	public final static int BOTON_ESCUDOS_GRATIS_FB = 5;
	public final static int BOTON_ESCUDOS_GRATIS_EMAIL = 6;
	
	
	/**
	 * Installs the billing response handler: 0 is a completed purchase, -3 a failed one, 1 blocks
	 * back navigation and shows the transition, and 1001 runs loadData; any other code is ignored.
	 * loadData runs only from here (directly or via refreshUI), so the store is first drawn when
	 * the manager sends 1001.
	 */
	public EscudosCash() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.getData() != null) {
					// Back navigation and the transition are restored before anything else so the
					// user is not left blocked if a later step throws.
					if (msg.getData().getInt("response") == 0) {
						miInterfaz.setBackEnabled(true);
						miInterfaz.setTransition(false);
						Usuario.getInstance().setForzarHome(true);
						// The promo is reset only when the tapped card was a megapremio pack and
						// its product equals the reported sku, e.g. hClicked.product "X" with sku
						// "X"; any other purchase leaves the promo running.
						if(hClicked != null && hClicked.megapremio && hClicked.product.equals(msg.getData().getString("sku"))){
							Promo.getInstance().reset();
						}
						// Header and listeners are updated before refreshUI so the rebuilt cards
						// and totals read the new balance from Usuario.
						HeaderController.getInstance().update();
						
						EventBus.getDefault().post(new UpdateShopHeader());
						EventBus.getDefault().post(new UpdateTeamFileCash());
						refreshUI();
					}else if (msg.getData().getInt("response") == -3){
						miInterfaz.setBackEnabled(true);
						miInterfaz.setTransition(false);
						loadErrorPago();
						// The analytics event is sent only while the game analytics flag in Config
						// is on.
						if(Config.config_game_analytics_abierto)
							GameAnalytics.newDesignEvent("Pagos:TransactionFailed",10f);
					}else if (msg.getData().getInt("response") == 1) {
						miInterfaz.setBackEnabled(false);
						miInterfaz.setTransition(true);
					} else if (msg.getData().getInt("response") == 1001) {
						loadData();
					}
				}
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates an empty placeholder; the actual store is added as a layer once billing reports
		// ready.
		return inflater.inflate(R.layout.vacio, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must be non-null; Bundle.getBoolean returns false for a missing key, so
		// an absent flag means cash mode and no scrolling.
		isEscudos = getArguments().getBoolean("isEscudos");
		isScrollToOffer = getArguments().getBoolean("isScrollToOffer");
		loadListeners();
		// mHandler is handed to the manager before startSetup so every setup and purchase result
		// arrives as a message on it; registering with miInterfaz afterwards lets
		// obtainAndShowSkuPrice find the same manager.
		iabManager = new IabManager(getActivity(), mHandler, Config.config_google_public_publisher_key);
		iabManager.setDebugLogging(false);
		iabManager.setIsEscudos(isEscudos);
		iabManager.startSetup();
		miInterfaz.setIabManager(iabManager);
	}
	
	private void loadListeners() {
	}
	
	/**
	 * Asks the manager to refresh its inventory and then rebuilds the layer for the current mode;
	 * the 200 is passed through unchanged.
	 */
	private void loadData() {
		iabManager.refreshInventory(200);
		if (isEscudos) {
			loadEscudosView();
		} else {
			loadCashView();
		}
	}
	
	/**
	 * Builds the escudos store: removes any previous store layer, reads tipo 1 products into list,
	 * optionally adds a free card, sorts megapremio packs first, then inflates one pager page per
	 * Holder and pushes the layer. Does nothing if the fragment is detached.
	 */
	private void loadEscudosView() {
		miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda_shield_cash));
		list.clear();
		if (getActivity() != null) {
			View v = Layer.inflar(getActivity(), R.layout.tienda_shield_cash, null, false);
			// If the layout cannot be inflated the whole fragment is closed instead of showing an
			// empty store.
			if (v == null) {
				miInterfaz.finishFragment();
				return;
			}
			// The layer gets a stable id so close buttons, rebuilds and isFullScreenFragment can
			// find it by layout id.
			v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda_shield_cash));
			
			// Image names use the franchise id capped at 10000, e.g. 42 stays 42 while 12345
			// becomes 10000.
			int idFranquiciaForImages = Config.id_franquicia < 10000 ? Config.id_franquicia : 10000;
			
			((TextView)v.findViewById(R.id.tienda_shield_cash_tv_comprar_escudos_cash)).setText(Lang.get("shieldcash", "comprar_escudos"));
			((TextView)v.findViewById(R.id.tienda_shield_cash_tv_escudos_cash)).setText(Lang.get("comun", "escudos"));
			
			TextView tvshieldcashrlquitapubli  = (TextView) v.findViewById(R.id.tienda_shield_cash_tv_quita_publi);
			tvshieldcashrlquitapubli.setText(Lang.get("shieldcash", "buy_disables_ads"));
			// The ads notice is shown only when AdsManager and its percents exist and the user has
			// not paid; otherwise it is hidden.
			if(AdsManager.getInstance() != null && AdsManager.getInstance().getPercents() != null )
				tvshieldcashrlquitapubli.setVisibility(AdsManager.getInstance().getPercents().getUserHasPaid() ? View.GONE : View.VISIBLE);
			else
				tvshieldcashrlquitapubli.setVisibility(View.GONE);
			
			v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda_shield_cash));
					miInterfaz.finishFragment();
				}
			});
			((ImageView) v.findViewById(R.id.tienda_shield_cash_iv_shields)).setImageResource(R.drawable.ico_coins);
			// A local coin icon is set first and the franchise-specific CDN image is requested for
			// the same view, so the local one remains if the download does not replace it.
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.ico-coin_" + idFranquiciaForImages + ".png"), ((ImageView) v.findViewById(R.id.tienda_shield_cash_iv_shields)));
			((TextView)v.findViewById(R.id.tienda_shield_cash_tv_escudos_cash_total)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
			final HorizontalPager parent = (HorizontalPager) v.findViewById(R.id.tienda_shield_cash_hp);
			parent.setFadingEdgeLength(60);
			// The pager is emptied and reset to page 0 before pages are added, since the same
			// layout is rebuilt after each purchase.
			parent.removeAllViews();
			parent.setCurrentScreen(0, false);
			// With no product list the pager is hidden, but the layer is still shown with header
			// and balance.
			if (Config.products_pagos == null || Config.products_pagos.length() == 0) {
				parent.setVisibility(View.GONE);
			}
			// Entries whose tipo is not 1 are skipped; each kept entry is copied field by field
			// into a Holder.
			for (int i = 0; Config.products_pagos != null && i < Config.products_pagos.length(); i++) {
				Holder h = new Holder();
				JSONObject j = Data.getInstance(Config.products_pagos).getJSONObject(i).toJSONObject();
				if (Data.getInstance(j).getInt("tipo").toInt() == 1) {
					h.id 					= Data.getInstance(j).getInt("id").toInt();
					h.product 				= Data.getInstance(j).getString("product").toString();
					h.escudos 				= Data.getInstance(j).getInt("escudos").toInt();
					h.imagen 				= Data.getInstance(j).getString("imagen").toString();
					h.escudos_gratis 		= Data.getInstance(j).getInt("escudos_gratis").toInt();
					h.nombre 				= Data.getInstance(j).getString("nombre").toString();
					h.oferta 				= Data.getInstance(j).getInt("oferta").toInt() == 1;
					h.popular 				= Data.getInstance(j).getInt("popular").toInt();
					h.precio 				= Data.getInstance(j).getString("precio").toString();
					h.cash 					= Data.getInstance(j).getInt("cash").toInt();
					h.cash_gratis 			= Data.getInstance(j).getInt("cash_gratis").toInt();
					h.megapremio = false;
					// With an active megapremio promo, a pack is marked when its escudos equal the
					// bundle's escudos_base and either time is negative (no limit) or time is
					// still left. Example: time 3600 and last update 600 s ago gives restante
					// 3000, so it is marked; with 0 s left it is not.
					if(Promo.getInstance().isPromo() && Promo.getInstance().getTipoPromo() == Promo.PROMO_MEGAPREMIO){
						int escudosBase = Data.getInstance(Promo.getInstance().getPromo()).getJSONObject("bundle").getInt("escudos_base").toInt();
						int time_megapremio = Data.getInstance(Promo.getInstance().getPromo()).getJSONObject("bundle").getInt("time").toInt();
						int restante = time_megapremio - (int) ((System.currentTimeMillis() - Promo.getInstance().getLastUpdate()) / 1000);
						if(escudosBase == h.escudos && (time_megapremio < 0 || restante > 0)){
							h.megapremio = true;
						}else{
							h.megapremio = false;
						}
					}
					list.add(h);
				}
			}
			// The free card is inserted at index 0 with zero escudos, which later hides its totals
			// and bonus texts.
			if (Config.config_tapjoy_abierto_android) {
				Holder h = new Holder();
				h.product = GRATIS_PRODUCT_ID;
				h.escudos = 0;
				h.escudos_gratis = 0;
				h.nombre = Lang.get("shieldcash", "escudos_gratis");
				h.popular = 0;
				h.cash = 0;
				h.oferta = false;
				h.cash_gratis = 0;
				h.precio = Lang.get("comun", "gratis");
				h.megapremio = false;
				list.add(0, h);
			}
			// The sort is stable and ties compare as 0, so apart from megapremio packs moving to
			// the front the original order is kept, including the free card ahead of paid packs.
			Collections.sort(list,new CompararPorItemEscudosMegapremio());
			// Index of the last card with oferta set, used for the scroll; stays 0 if no card is
			// an offer.
			int posOferta = 0;
			for (int i = 0; i < list.size(); i++) {
				View item = Layer.inflar(getActivity(), R.layout.item_tienda_comprar_shield_cash, null, false);
				final Holder h = list.get(i);
				// If a card fails to inflate the method returns before setLayer, so no store layer
				// is shown for this build.
				if (item == null) return;
				
				// The price is requested asynchronously per card; the text view is filled later by
				// the handler created inside obtainAndShowSkuPrice.
				obtainAndShowSkuPrice(h.product, (TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_precio));
				ImageView buyBtnImage = ((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar));
				ImageUtils.setTint(buyBtnImage, R.drawable.btn_comprar_escudos, R.drawable.mask_comprar_escudos);

				// The free card opens the provider selector and uses a franchise CDN background
				// with a bundled fallback.
				if(h.product.equals(GRATIS_PRODUCT_ID)){
					item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadSelectorEscudosGratis();
						}
					});
					ImageDownloaderProvider.get().setImageTaggedWithResIdOnError(Config.cdn.getUrl("personalizada.boxshield_pack0_" + idFranquiciaForImages + ".png"), ((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_fondo)), R.drawable.boxshield_pack0_10000);
				}else{
					// hClicked must be set before launching the flow so the success handler can
					// compare it with the reported sku.
					item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hClicked = h;
							iabManager.launchPurchaseFlow(h.product, 1000);
						}
					});
					// This link is visible only on megapremio cards; it removes the store layer
					// and switches to the Megapremio fragment.
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_masinfo).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Megapremio mega = new Megapremio();
							miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda_shield_cash));
							miInterfaz.cambiarDeFragment(mega, true);
						}
					});
					((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_fondo)).setImageResource(getIdShieldItem(h.product));
					if(h.oferta) {
						ImageDownloaderProvider.get().setImageTaggedWithResIdOnError(Config.cdn.getUrl("personalizada.boxshieldoferta_" + idFranquiciaForImages + ".png"), ((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_fondo)), R.drawable.boxshield_packoferta);
						posOferta = i;
					}
					// Megapremio cards show the bundle's discount only when it is above 0 and use
					// a bundled background with no CDN lookup.
					if(h.megapremio){
						int descuento = Data.getInstance(Promo.getInstance().getPromo()).getJSONObject("bundle").getInt("descuento").toInt();
						TextView tvDescuento = (TextView) item.findViewById(R.id.item_tienda_comprar_shield_cash__tv_megapremio_oferta);
						
						if(descuento > 0){
							tvDescuento.setText(""+descuento);
							tvDescuento.setVisibility(View.VISIBLE);
						}else{
							tvDescuento.setVisibility(View.GONE);
						}
						
						((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_fondo)).setImageResource(R.drawable.boxcash_starterpack);
					}else{
						// CDN name built from the pack id and capped franchise, e.g. id 3 with
						// franchise 42 gives "personalizada.boxshield_pack3_42.png", with the
						// product-based drawable on error.
						ImageDownloaderProvider.get().setImageTaggedWithResIdOnError(Config.cdn.getUrl("personalizada.boxshield_pack" + h.id + "_" + idFranquiciaForImages + ".png"), ((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_fondo)), getIdShieldItem(h.product));
					}
				}
				
				// Megapremio cards hide title and amounts (empty texts) and show the countdown
				// view instead.
				item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_mega_countdown).setVisibility(h.megapremio ? View.VISIBLE : View.GONE);
				((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_title)).setText(h.megapremio ? "" : h.nombre);
				((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_totales)).setText(h.megapremio ? "" : Functions.formatearNumero(h.escudos));
				((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_totales)).setTextColor(Functions.getPersonalizedColor(getActivity()));
				item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_popular).setVisibility(h.popular == 1 ? View.VISIBLE : View.GONE);
				// Zero escudos (the free card) hides the total amount.
				item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_totales).setVisibility(h.escudos == 0 ? View.GONE : View.VISIBLE);
				// The card's escudos already include the bonus, so the base is the difference,
				// e.g. 1200 escudos with 200 free shows 1000 and "+200 gratis"; megapremio cards
				// get empty texts here.
				if(h.escudos_gratis > 0){
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_base).setVisibility(View.VISIBLE);
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis).setVisibility(View.VISIBLE);
					((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis)).setTextColor(Functions.getPersonalizedColor(getActivity()));
					((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_base)).setText(h.megapremio ? "" : Functions.formatearNumero(h.megapremio ? h.escudos : h.escudos - h.escudos_gratis));
					((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis)).setText(h.megapremio ? "" : "+" + Functions.formatearNumero(h.megapremio ? Config.config_oferta_principiante : h.escudos_gratis) + " " + Lang.get("comun", "gratis"));
				} else {
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_base).setVisibility(View.GONE);
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis).setVisibility(View.GONE);
				}
				
				// One fixed-rate timer per megapremio card, first tick immediately and then every
				// 1000 ms; each tick hops to the UI thread and recomputes the remaining seconds
				// from the promo's time and last update. A later megapremio card cancels the
				// earlier timer, so only the last one counts down.
				if(h.megapremio){
					if(tMega != null) tMega.cancel();
					tMega = new Timer();
					tMega.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(item != null){
										int restante = Data.getInstance(Promo.getInstance().getPromo()).getJSONObject("bundle").getInt("time").toInt() - (int) ((System.currentTimeMillis() - Promo.getInstance().getLastUpdate()) / 1000);
										
										// When time runs out the megapremio layer is removed and
										// the timer stops; if the countdown view is gone the timer
										// also stops.
										if(restante <= 0){
											miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_megapremio));
											if(tMega != null) tMega.cancel();
										} else {
											TextView tvCrono = ((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_mega_countdown));
											if(tvCrono != null){
												tvCrono.setText(Functions.getFormattedTextFromSecs(restante));
											} else {
												if(tMega != null) tMega.cancel();
											}
										}
									}
								}
							});
						}
					}, 0, 1000);
				}
				
    			// Megapremio cards swap the buy button and label for the "more info" link; all
    			// other cards show the buy button.
    			View iv_comprar 	= item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar);
    			TextView tv_comprar = (TextView) item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_comprar);
    			TextView tv_masinfo = (TextView) item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_masinfo);
    			
    			tv_comprar.setVisibility(h.megapremio?View.GONE:View.VISIBLE);
    			iv_comprar.setVisibility(h.megapremio?View.GONE:View.VISIBLE);
    			tv_masinfo.setVisibility(h.megapremio?View.VISIBLE:View.GONE);
    			
    			if (h.megapremio) tv_masinfo.setText(Lang.get("comun", "mas_info"));
    			else tv_comprar.setText(Lang.get("comun", "comprar"));

				parent.addView(item);
			}
			// The page indicator is attached after all pages exist so it can reflect the final
			// page count.
			parent.setSeparadorView((LinearLayout)v.findViewById(R.id.tienda_shield_cash_ll_pageindicator));
			// Scrolling is posted so it runs after the pager has laid out its pages;
			// setCurrentScreen before layout would have no width to scroll to.
			if (isScrollToOffer){
				final int fPosOferta = posOferta;
				parent.post(
					new Runnable()
					{
						@Override
						public void run()
						{
							parent.setCurrentScreen(fPosOferta, true);
						}
					});
			}
			
			// Pushing the layer is the last step; any early return above leaves the store unshown.
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Builds the cash store like loadEscudosView but from tipo 2 products, with the budget as the
	 * total, no free card, no sorting and no megapremio handling.
	 */
	private void loadCashView() {
		miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda_shield_cash));
		list.clear();
		if (getActivity() != null) {
			View v = Layer.inflar(getActivity(), R.layout.tienda_shield_cash, null, false);
			if (v == null) {
				miInterfaz.finishFragment();
				return;
			}
			v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda_shield_cash));
			((TextView)v.findViewById(R.id.tienda_shield_cash_tv_comprar_escudos_cash)).setText(Lang.get("shieldcash", "comprar_cash"));
			((TextView)v.findViewById(R.id.tienda_shield_cash_tv_escudos_cash)).setText(Lang.get("comun", "cash"));

				
			TextView tvshieldcashrlquitapubli  = (TextView) v.findViewById(R.id.tienda_shield_cash_tv_quita_publi);
			tvshieldcashrlquitapubli.setText(Lang.get("shieldcash", "buy_disables_ads"));
			if(AdsManager.getInstance() != null && AdsManager.getInstance().getPercents() != null )
				tvshieldcashrlquitapubli.setVisibility(AdsManager.getInstance().getPercents().getUserHasPaid() ? View.GONE : View.VISIBLE);
			else
				tvshieldcashrlquitapubli.setVisibility(View.GONE);
			

			v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda_shield_cash));
					miInterfaz.finishFragment();
				}
			});
			((TextView)v.findViewById(R.id.tienda_shield_cash_tv_escudos_cash_total)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
			final HorizontalPager parent = (HorizontalPager) v.findViewById(R.id.tienda_shield_cash_hp);
			parent.setFadingEdgeLength(60);
			parent.removeAllViews();
			parent.setCurrentScreen(0, false);
			if (Config.products_pagos == null || Config.products_pagos.length() == 0) {
				parent.setVisibility(View.GONE);
			}
			// Entries whose tipo is not 2 are skipped; cash and cash_gratis drive the amounts
			// shown on these cards.
			for (int i = 0; Config.products_pagos != null && i < Config.products_pagos.length(); i++) {
				Holder h = new Holder();
				JSONObject j = Data.getInstance(Config.products_pagos).getJSONObject(i).toJSONObject();
				if (Data.getInstance(j).getInt("tipo").toInt() == 2) {
					h.id 					= Data.getInstance(j).getInt("id").toInt();
					h.product 				= Data.getInstance(j).getString("product").toString();
					h.escudos 				= Data.getInstance(j).getInt("escudos").toInt();
					h.escudos_gratis 		= Data.getInstance(j).getInt("escudos_gratis").toInt();
					h.cash 					= Data.getInstance(j).getInt("cash").toInt();
					h.oferta 				= Data.getInstance(j).getInt("oferta").toInt() == 1;
					h.cash_gratis 			= Data.getInstance(j).getInt("cash_gratis").toInt();
					h.nombre 				= Data.getInstance(j).getString("nombre").toString();
					h.popular 				= Data.getInstance(j).getInt("popular").toInt();
					h.precio 				= Data.getInstance(j).getString("precio").toString();
					h.megapremio = false;
					list.add(h);
				}
			}
			int posOferta = 0;
			for (int i = 0; i < list.size(); i++) {
				View item = Layer.inflar(getActivity(), R.layout.item_tienda_comprar_shield_cash, null, false);
				final Holder h = list.get(i);
				if (item == null) {
					return;
				}
				obtainAndShowSkuPrice(h.product, (TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_precio));
				ImageView buyBtnImage = ((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar));
				ImageUtils.setTint(buyBtnImage, R.drawable.btn_comprar_escudos, R.drawable.mask_comprar_escudos);
				// The offer image has a fixed name; other cards pick their image by position, e.g.
				// i = 0 loads "boxcash_pack1.png" with getIdCashItem(0) as fallback, regardless of
				// the product id.
				if(h.oferta) {
					ImageDownloaderProvider.get().setImageTaggedWithResIdOnError(Config.cdn.getUrl("personalizada.boxcashoferta_10000.png"), ((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_fondo)), R.drawable.boxcash_packoferta);
					posOferta = i;
				} else {
					ImageDownloaderProvider.get().setImageTaggedWithResIdOnError(Config.cdn.getUrl("boxcash_pack" + (i + 1) + ".png"), ((ImageView)item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_fondo)), getIdCashItem(i));
				}
				((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_title)).setText(h.nombre);
				((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_totales)).setText(Functions.formatearNumero(h.cash));
				((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_totales)).setTextColor(Functions.getPersonalizedColor(getActivity()));
				item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_mega_countdown).setVisibility(h.megapremio ? View.VISIBLE : View.GONE);
				item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_popular).setVisibility(h.popular == 1 ? View.VISIBLE : View.GONE);
				((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_totales)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_totales).setVisibility(h.cash == 0 ? View.GONE : View.VISIBLE);
				// As with escudos, cash includes the bonus, e.g. 5500 cash with 500 free shows
				// 5000 and "+500 gratis".
				if(h.cash_gratis > 0) {
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_base).setVisibility(View.VISIBLE);
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis).setVisibility(View.VISIBLE);
					((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_base)).setText(Functions.formatearNumero(h.cash - h.cash_gratis));
					((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis)).setText("+" + Functions.formatearNumero(h.cash_gratis) + " " + Lang.get("comun", "gratis"));
					((TextView)item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis)).setTextColor(Functions.getPersonalizedColor(getActivity()));
				} else {
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_base).setVisibility(View.GONE);
					item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_escudos_cash_gratis).setVisibility(View.GONE);
				}
				
    			View iv_comprar 	= item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar);
    			TextView tv_comprar = (TextView) item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_comprar);
    			TextView tv_masinfo = (TextView) item.findViewById(R.id.item_tienda_comprar_shield_cash_tv_masinfo);
    			
    			tv_comprar.setVisibility(h.megapremio?View.GONE:View.VISIBLE);
    			iv_comprar.setVisibility(h.megapremio?View.GONE:View.VISIBLE);
    			tv_masinfo.setVisibility(h.megapremio?View.VISIBLE:View.GONE);
    			
    			if (h.megapremio) tv_masinfo.setText(Lang.get("comun", "mas_info"));
    			else tv_comprar.setText(Lang.get("comun", "comprar"));
				
				// Starts the purchase directly; results come back through mHandler like the
				// escudos flow.
				item.findViewById(R.id.item_tienda_comprar_shield_cash_iv_comprar).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iabManager.launchPurchaseFlow(h.product, 1000);
					}
				});
				parent.addView(item);
			}
			// Indicator and optional scroll to the offer follow the same order as in the escudos
			// view.
			parent.setSeparadorView((LinearLayout)v.findViewById(R.id.tienda_shield_cash_ll_pageindicator));
			if (isScrollToOffer){
				final int fPosOferta = posOferta;
				parent.post(
					new Runnable()
					{
						@Override
						public void run()
						{
							parent.setCurrentScreen(fPosOferta, true);
						}
			});
			}
						
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Creates a one-off Handler bound to the calling thread, which getPrecioSku uses to deliver
	 * the SKU details as a "json" string. The price text is set and made visible only for
	 * non-empty JSON; optString yields "" when "price" is absent, and parse errors leave the text
	 * unchanged. No request is made if miInterfaz has no manager.
	 */
	private void obtainAndShowSkuPrice(String productId, final TextView tvPrice){
		Handler mSkuHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.getData() != null && msg.getData().getString("json") != null && msg.getData().getString("json").length() != 0) {
					try {
						JSONObject j = new JSONObject(msg.getData().getString("json"));
						tvPrice.setText(j.optString("price"));
						tvPrice.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(NullPointerException exc){
					}
				}
			}
		};
		Functions.myLog("ESCUDOSCASH", "Entro para realizar la peticion");
		if(miInterfaz.getIabManager() != null) {
			miInterfaz.getIabManager().getPrecioSku(mSkuHandler, productId);
		}
	}
	
	/**
	 * Shows a confirmation popup for the Tapjoy offerwall; accepting removes the popup and opens
	 * the offerwall.
	 */
	private void loadTapjoyAlerta() {
		Map<String, String> strings = new HashMap<String, String>();
		strings.put("str_message", Lang.get("shieldcash", "puede_tardar"));
		strings.put("str_title", Lang.get("shieldcash", "escudos_gratis"));
		strings.put("str_button_yes", Lang.get("comun", "btn_aceptar"));
		strings.put("str_button_no", Lang.get("comun", "btn_cancelar"));
		Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
		ocls.put("ocl_button_yes", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
				AdsManager.getInstance().getTapJoy().showOfferwall();
			}
		});
		View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_GENERICO);
		miInterfaz.setLayer(vDialog);
	}
	
	/**
	 * Same confirmation as loadTapjoyAlerta, but accepting opens the Supersonic offerwall.
	 */
	private void loadSupersonicAlerta() {
		Map<String, String> strings = new HashMap<String, String>();
		strings.put("str_message", Lang.get("shieldcash", "puede_tardar"));
		strings.put("str_title", Lang.get("shieldcash", "escudos_gratis"));
		strings.put("str_button_yes", Lang.get("comun", "btn_aceptar"));
		strings.put("str_button_no", Lang.get("comun", "btn_cancelar"));
		Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
		ocls.put("ocl_button_yes", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
				AdsManager.getInstance().getSupersonic().showOfferwall();
			}
		});
		View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_GENERICO);
		miInterfaz.setLayer(vDialog);
	}
	
	/**
	 * Shows a confirmation popup; accepting turns the transition on and tries a Tapjoy video if
	 * enabled, else a Supersonic rewarded video, else shows an error. Every ending path turns the
	 * transition off again.
	 */
	private void loadVideoEscudos() {
		// Supersonic rewarded-video callbacks: a successful init shows the video at once, and
		// failure, no offers, credit or close all clear the transition; generic events are only
		// logged.
		final OnRewardedVideoListener supersonicCallback = new OnRewardedVideoListener() {
			@Override
			public void onRVInitSuccess(AdUnitsReady adUnitsReady) {
				Functions.myLog("SUPERSONIC: video ready");
				AdsManager.getInstance().getSupersonic().showRewardedVideo();
			}

			@Override
			public void onRVInitFail(String s) {
				Functions.myLog("SUPERSONIC: video not ready");
				ErrorOkWithMessage errorOkWithMessage = new ErrorOkWithMessage(miInterfaz);
				errorOkWithMessage.process(Lang.get("shieldcash", "videos_no_disponibles"));
				miInterfaz.setTransition(false);
			}
			
			@Override
			public void onRVNoMoreOffers() {
				Functions.myLog("SUPERSONIC: no hay mas videos posibles");
				miInterfaz.setTransition(false);
			}
			
			@Override
			public void onRVAdCredited(int i) {
				Functions.myLog("SUPERSONIC: creditos entregados " + i);
				miInterfaz.setTransition(false);
			}
			
			@Override
			public void onRVAdClosed() {
				Functions.myLog("SUPERSONIC: cerrados los videos");
				miInterfaz.setTransition(false);
			}
			
			@Override
			public void onRVGeneric(String s, String s1) {
				Functions.myLog("SUPERSONIC: Evento " + s + " | " + s1);
			}
		};
		
		// Tapjoy first; falls back to Supersonic when no video is available
		TapJoyAdsLoader.OnTapJoyEventLoaded tapjoyCallback = new TapJoyAdsLoader.OnTapJoyEventLoaded() {
			@Override
			public void onEventLoaded() {
				Functions.myLog("Listo video de tapjoy");
				// The show call is posted to the fragment's view so it runs on the UI thread;
				// getView() must still be non-null when the event arrives.
				getView().post(new Runnable() {
					
					@Override
					public void run() {
						AdsManager.getInstance().getTapJoy().showEvent();
						miInterfaz.setTransition(false);
					}
				});
			}
			
			@Override
			public void onEventNotLoaded() {
				Functions.myLog("Tapjoy: Sin videos, maniobra evasiva");
				// Falls back to Supersonic only when its videos are enabled; otherwise the user
				// sees the same "no videos" error as the direct path.
				if(AdsManager.getInstance().getSupersonic().getConfig().isEnabledVideos()) {
					AdsManager.getInstance().getSupersonic().loadRewardedVideo(supersonicCallback);
				} else {
					ErrorOkWithMessage errorOkWithMessage = new ErrorOkWithMessage(miInterfaz);
					errorOkWithMessage.process(Lang.get("shieldcash", "videos_no_disponibles"));
					miInterfaz.setTransition(false);
				}
			}
		};
		
		Map<String, String> strings = new HashMap<String, String>();
		strings.put("str_message", Lang.get("shieldcash", "puede_tardar"));
		strings.put("str_title", Lang.get("shieldcash", "escudos_gratis"));
		strings.put("str_button_yes", Lang.get("comun", "btn_aceptar"));
		strings.put("str_button_no", Lang.get("comun", "btn_cancelar"));
		Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
		ocls.put("ocl_button_yes", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
				miInterfaz.setTransition(true);
				// Turning the transition on before loading means each callback path above is
				// responsible for clearing it.
				if(AdsManager.getInstance().getTapJoy().getConfig().isEnabledVideos()) {
					AdsManager.getInstance().getTapJoy().sendEvent(getActivity(), "ver_video", tapjoyCallback);
				} else if(AdsManager.getInstance().getSupersonic().getConfig().isEnabledVideos()) {
					AdsManager.getInstance().getSupersonic().loadRewardedVideo(supersonicCallback);
				} else {
					ErrorOkWithMessage errorOkWithMessage = new ErrorOkWithMessage(miInterfaz);
					errorOkWithMessage.process(Lang.get("shieldcash", "videos_no_disponibles"));
					miInterfaz.setTransition(false);
				}
			}
		});
		
		View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_GENERICO);
		miInterfaz.setLayer(vDialog);
	}
	
	/**
	 * Maps a card position to a bundled cash background: 0 to 5 give pack1 to pack6, and any other
	 * index (e.g. 7) reuses pack6.
	 */
	private int getIdCashItem(int itemNumber) {
		int drawableResId;
		switch(itemNumber) {
			case 0:
				drawableResId = R.drawable.boxcash_pack1;
				break;
			case 1:
				drawableResId = R.drawable.boxcash_pack2;
				break;
			case 2:
				drawableResId = R.drawable.boxcash_pack3;
				break;
			case 3:
				drawableResId = R.drawable.boxcash_pack4;
				break;
			case 4:
				drawableResId = R.drawable.boxcash_pack5;
				break;
			case 5:
				drawableResId = R.drawable.boxcash_pack6;
				break;
			default:
				drawableResId = R.drawable.boxcash_pack6;
				break;
		}
		return drawableResId;
	}
	
	/**
	 * Picks a bundled shield background by the first matching substring in the order shown, so a
	 * product containing "pack1" wins over later checks; "packshields" maps to the offer box and
	 * anything else to pack1.
	 */
	private int getIdShieldItem(final String product) {
		int	idShieldItem = product.contains("pack1") ? R.drawable.boxshield_pack1 :
		  	      		   product.contains("pack2") ? R.drawable.boxshield_pack2 :
		  	      		   product.contains("pack3") ? R.drawable.boxshield_pack3 :
		  	      		   product.contains("pack4") ? R.drawable.boxshield_pack4 :
		  	      		   product.contains("pack5") ? R.drawable.boxshield_pack5 :
		  	      		   product.contains("pack6") ? R.drawable.boxshield_pack6 :
		  	      		   product.contains("packshields") ? R.drawable.boxshield_packoferta : R.drawable.boxshield_pack1;
		return idShieldItem;
	}
	
	final Runnable rscError = new Runnable() {
		@Override
		public void run() {
			miInterfaz.finishFragment();
		}
	};
	
	/**
	 * Rebuilds the whole store via loadData, which also refreshes the inventory.
	 */
	private void refreshUI() {
		loadData();
	}
	
	@Override
	public void onDestroyView() {
		// The timer task touches card views, so it is cancelled and dropped before the view
		// hierarchy goes away.
		if(tMega != null){
			tMega.cancel();
			tMega = null;
		}
		// Se le indica al home que debe refrescar ciertas propiedades
		EventBus.getDefault().post(new UpdateHome());
		
		super.onDestroyView();
	}
	
	@Override
	public boolean isFullScreenFragment() {
		// True only while the top layer is the store itself; a dialog or the free-coins selector
		// on top makes it false. Assumes getLastLayer() returns a layer.
		return miInterfaz.getLastLayer().getId() == LayoutIds.getInstance().getSafeLayoutId(R.layout.tienda_shield_cash);
	}
	
	/**
	 * One pager card; escudos and cash are totals that already include escudos_gratis and
	 * cash_gratis, and megapremio is computed locally rather than read from the product entry.
	 */
	private class Holder {
		int id;
		String product;
		int escudos;
		String imagen;
		int escudos_gratis;
		String nombre;
		boolean oferta;
		int popular;
		String precio;
		int cash;
		int cash_gratis;
		boolean megapremio;
	}
	/**
	 * Pushes the free-coins selector as its own layer over the store; its close bar, tinted with
	 * the personalized color, removes only this layer.
	 */
	private void loadSelectorEscudosGratis(){
		View v = Layer.inflar(getActivity(), R.layout.inc_escudos_gratis, null, false);
		if (v != null) {
			v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_escudos_gratis));
			int colorPers = Functions.getPersonalizedColor(getActivity());
			ImageView barra = (ImageView) v.findViewById(R.id.iv_close);
			barra.setImageDrawable(new ColorDrawable(colorPers));
			barra.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_escudos_gratis));
				}
			});
			TextView title = (TextView) v.findViewById(R.id.cabecera_pop_rl_titulo_tv_titulo);
			title.setTextColor(colorPers);
			title.setText(Lang.get("shieldcash", "escudos_gratis"));
			
			((TextView) v.findViewById(R.id.cabecera_pop_rl_titulo_tv_pretitulo)).setText(Lang.get("shieldcash","select_provider"));
			
			// The adapter is filled before the layer is pushed, so the grid shows its buttons on
			// first layout.
			setupFreeCoinsAdapter(v);
			
			miInterfaz.setLayer(v);
		}
	}

	/**
	 * Fills the grid in the order given by AdsManager.getItemsOrder, adding a button per known
	 * name only when its rule holds: mail if coins are nonzero and not validated, facebook or ftb
	 * if coins are nonzero and no account id is linked (< 1), tapjoy or supersonic if the
	 * offerwall is enabled, and adcolony as the video button if either provider has videos.
	 * Unknown names are skipped.
	 */
	private void setupFreeCoinsAdapter(View view){
		freeCoinsAdapter = new EscudosGratisAdapter();
		GridView gl_botones = (GridView) view.findViewById(R.id.inc_escudos_gratis_gl_botones);
		// The adapter is attached empty; notifyDataSetChanged after the loop makes the grid pick
		// up the added buttons.
		gl_botones.setAdapter(freeCoinsAdapter);

		if (AdsManager.getInstance() != null){
			List<JSONObject> itemsOrder = AdsManager.getInstance().getItemsOrder();

			for(int i = 0; i < itemsOrder.size(); i++){
				JSONObject jItem = itemsOrder.get(i);

				String itemName = Data.getInstance(jItem).getString("nombre").toString();

				if (itemName.equals("mail")){
					AnonymousConnectionInfo anonymousConnectionInfo = Usuario.getInstance().getUserConnectionInfo().getAnonymousConnectionInfo();
					if (anonymousConnectionInfo.getCoins() != 0 && anonymousConnectionInfo.getValidated() != 1) {
						freeCoinsAdapter.add(BOTON_ESCUDOS_GRATIS_EMAIL);
					}
				} else if(itemName.equals("facebook")){
					FacebookConnectionInfo facebookConnectionInfo = Usuario.getInstance().getUserConnectionInfo().getFacebookConnectionInfo();
					if(facebookConnectionInfo.getCoins() != 0) {
						if(facebookConnectionInfo.getIdFacebook() < 1) {
							freeCoinsAdapter.add(BOTON_ESCUDOS_GRATIS_FB);
						}
					}
				} else if(itemName.equals("ftb")) {
					FtbAccountConnectionInfo ftbAccountConnectionInfo = Usuario.getInstance().getUserConnectionInfo().getFtbAccountConnectionInfo();
					if(ftbAccountConnectionInfo.getCoins() != 0) {
						if(ftbAccountConnectionInfo.getIdFtbAccount() < 1) {
							freeCoinsAdapter.add(BOTON_ESCUDOS_GRATIS_FTB);
						}
					}
				} else if (itemName.equals("tapjoy")) {
					if (AdsManager.getInstance() == null) return;
					TapJoyConfig tConfig = AdsManager.getInstance().getTapJoy().getConfig();
					if (tConfig.isEnabledOfferwall()) {
						freeCoinsAdapter.add(BOTON_ESCUDOS_GRATIS_TAPJOY);
					}
				} else if (itemName.equals("adcolony")){
					if (AdsManager.getInstance() == null) return;
					TapJoyConfig tConfig = AdsManager.getInstance().getTapJoy().getConfig();
					SupersonicAdsConfig sConfig = AdsManager.getInstance().getSupersonic().getConfig();
					if (tConfig.isEnabledVideos() || sConfig.isEnabledVideos()) {
						freeCoinsAdapter.add(BOTON_ESCUDOS_GRATIS_VIDEOS);
					}
				} else if (itemName.equals("supersonic")) {
					if (AdsManager.getInstance() == null) return;
					SupersonicAdsConfig sConfig = AdsManager.getInstance().getSupersonic().getConfig();
					if (sConfig.isEnabledOfferwall()) {
						freeCoinsAdapter.add(BOTON_ESCUDOS_GRATIS_SUPERSONIC);
					}
				}
			}
			freeCoinsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Grid adapter for the free-coins buttons; each item holds only a button type, and getView
	 * configures image, texts and click handler from that type.
	 */
	public class EscudosGratisAdapter extends BaseAdapter {
		private List<HolderEscudosGratis> list = new ArrayList<>();

		public void clear(){
			list.clear();
		}
		@Override
		public int getCount(){
			return list.size();
		}
		@Override
		public HolderEscudosGratis getItem(int position){
			return list.get(position);
		}
		@Override
		public long getItemId(int id){
			// Every item reports id 0, so the grid cannot tell items apart by id.
			return 0;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent){
			HolderEscudosGratis h = list.get(position);
			
			// A recycled view is reused as-is and only the fields set in the matching case below
			// are overwritten.
			if(view == null){
				LayoutInflater inflate = LayoutInflater.from(getActivity().getApplicationContext());
				view = inflate.inflate(R.layout.item_escudos_gratis, parent, false);
			}

			UserConnectionInfo userConnectionInfo = Usuario.getInstance().getUserConnectionInfo();


			// Shared by the account-linking buttons: clears all layers and opens MyAccount, where
			// linking or validating earns the shown coins.
			View.OnClickListener conectarClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View view){
					miInterfaz.removeAllViews();
					miInterfaz.cambiarDeFragment(new MyAccount(), true);
				}
			};

			// Tapjoy and Supersonic open their confirmation popups, videos go to loadVideoEscudos,
			// and ftb, facebook and email show the coin reward and use conectarClickListener.
			switch (h.tipo) {
				case BOTON_ESCUDOS_GRATIS_TAPJOY:
					ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("free_coins_tapjoy.png"), (ImageView) view.findViewById(R.id.image));
					((TextView) view.findViewById(R.id.titulo)).setText("");
					view.findViewById(R.id.text).setVisibility(View.GONE);
					if (AdsManager.getInstance().getTapJoy().getConfig().is_enabledPromoOfferwall()){
						view.findViewById(R.id.item_escudos_gratis_iv_promo).setVisibility(View.VISIBLE);
					}
					view.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadTapjoyAlerta();
						}
					});
				break;
				case BOTON_ESCUDOS_GRATIS_VIDEOS:
					ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("free_coins_video.png"), (ImageView) view.findViewById(R.id.image));
					((TextView) view.findViewById(R.id.titulo)).setText(Lang.get("shieldcash", "ver_video"));
					view.findViewById(R.id.text).setVisibility(View.GONE);
					view.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadVideoEscudos();
						}
					});
				break;
				case BOTON_ESCUDOS_GRATIS_SUPERSONIC:
					ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("free_coins_supersonic.png"), (ImageView) view.findViewById(R.id.image));
					((TextView) view.findViewById(R.id.titulo)).setText("");
					view.findViewById(R.id.text).setVisibility(View.GONE);
					if (AdsManager.getInstance().getSupersonic().getConfig().is_enabledPromoOfferwall()){
						view.findViewById(R.id.item_escudos_gratis_iv_promo).setVisibility(View.VISIBLE);
					}
					view.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadSupersonicAlerta();
						}
					});
				break;
				case BOTON_ESCUDOS_GRATIS_FTB:
					ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("free_coins_ftbaccount.png"), (ImageView) view.findViewById(R.id.image));
					
					((TextView) view.findViewById(R.id.titulo)).setText("");
					((TextView) view.findViewById(R.id.text)).setText(Functions.formatearNumero(userConnectionInfo.getFtbAccountConnectionInfo().getCoins()));
					view.findViewById(R.id.text).setVisibility(View.VISIBLE);
					view.findViewById(R.id.image).setOnClickListener(conectarClickListener);
				break;
				case BOTON_ESCUDOS_GRATIS_FB:
					ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("free_coins_facebook.png"), (ImageView) view.findViewById(R.id.image));
					
					((TextView) view.findViewById(R.id.titulo)).setText("");
					((TextView) view.findViewById(R.id.text)).setText(Functions.formatearNumero(userConnectionInfo.getFacebookConnectionInfo().getCoins()));
					view.findViewById(R.id.text).setVisibility(View.VISIBLE);
					view.findViewById(R.id.image).setOnClickListener(conectarClickListener);
				break;
				case BOTON_ESCUDOS_GRATIS_EMAIL:
					ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("free_coins_mail.png"), (ImageView) view.findViewById(R.id.image));
					
					((TextView) view.findViewById(R.id.titulo)).setText(Lang.get("mi_cuenta", "email"));
					((TextView) view.findViewById(R.id.text)).setText(Functions.formatearNumero(userConnectionInfo.getAnonymousConnectionInfo().getCoins()));
					view.findViewById(R.id.text).setVisibility(View.VISIBLE);
					view.findViewById(R.id.image).setOnClickListener(conectarClickListener);
				break;
			}
			return view;
		}
		
		/**
		 * Appends a button of the given type; callers must call notifyDataSetChanged afterwards
		 * for the grid to update.
		 */
		public void add(int elemento){
			HolderEscudosGratis h = new HolderEscudosGratis();
			h.tipo = elemento;
			list.add(h);
		}
		
		private class HolderEscudosGratis{
			int tipo;
		}
	}
	/**
	 * Shows a message-only dialog for a failed payment, with the animation set to 0 before the
	 * layer is pushed.
	 */
	private void loadErrorPago() {
		Map<String, String> strings = new HashMap<String, String>();
		strings.put("str_message", Lang.get("shieldcash", "error_pago"));
		View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings);
		Dialogs.getInstance().setAnimation(miInterfaz, 0, vDialog);
		miInterfaz.setLayer(vDialog);
	}
	// Sorts megapremio items before the rest
	public static class CompararPorItemEscudosMegapremio implements Comparator<Holder> {
	    @Override
	    public int compare(Holder h1, Holder h2) {
	    	// Returns -1 for (megapremio, not), 1 for (not, megapremio) and 0 when both flags
	    	// match, so it is a consistent ordering and ties keep their original order under a
	    	// stable sort.
	    	int i = 1;
	    	if(h1.megapremio && !h2.megapremio)
	    		i = -1;
	    	else if(h1.megapremio || !h2.megapremio)
	    		i = 0;
	        return i;
	    }
	}
}
