/*
 * Shows a grid of club skins built from the global Config.config_todos_equipos map and lets the
 * user buy or equip them. Each grid cell acts according to its estado value: a locked one opens a
 * purchase layer, an equippable one sends an equip request, and an equipped one does nothing. A
 * confirmed purchase goes to the server through buySkin, and its callback then equips the skin
 * locally through loadEquipar without a second request. Both callbacks change estado on the shared
 * Equipo objects and then call populateList, so the grid is rebuilt from that map. The tutorial
 * check runs after the fragment is set up and again once the purchase layer has been posted.
 */
package com.fennenex.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.busevents.navigation.UpdateTabbarColor;
import com.fennenex.busevents.shop.OnConnectItemClick;
import com.fennenex.busevents.tutorial.OnClubEquipped;
import com.fennenex.commons.AnimListener;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.header.HeaderController;
import com.fennenex.core.dialogs.DialogBuilderImpl;
import com.fennenex.core.dialogs.DialogType;
import com.fennenex.core.dialogs.dialogbuilder.BasicBuilder;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Config;
import com.fennenex.data.Equipo;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.user.UserManager;
import com.fennenex.error.ErrorManager;
import com.fennenex.error.errortype.ErrorNoCoins;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalListView;
import com.fennenex.view.PlayerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClubShop extends CommonFragment
{
	private GridView gv;
	private FranAdapter franAdapter;
	/**
	 * Values stored in Equipo.estado and copied into each Holder; NO_DISPONIBLE entries never
	 * reach the grid because add skips them.
	 */
	public static final int BLOQUEADO = 0, EQUIPADO = 1, EQUIPABLE = 2, NO_DISPONIBLE = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.club_shop, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		gv = (GridView) getView().findViewById(R.id.club_shop_gv);
		// The adapter is attached while it is still empty, and loadDatos fills it afterwards.
		franAdapter = new FranAdapter();
		gv.setAdapter(franAdapter);
				
		loadResources();
		loadTextos();
		loadListeners();
		loadDatos();
		loadTutorial();
	}
	
	/**
	 * Leaves an existing tutorial layer alone; any pending sequence takes priority over the
	 * CLUB_SHOP one, which opens only if it is still undone.
	 */
	private void loadTutorial()
	{
		if (TutorialManager.getInstance().hasLayerOnScreen()) return;
		
		if (TutorialManager.getInstance().hasUndoneSequence()) {
			miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
			return;
		}

		if (!TutorialManager.getInstance().hasUndoneSequence(SequenceType.CLUB_SHOP)) return;
		
		miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment(
				SequenceType.CLUB_SHOP));
	}

	private void loadTextos()
	{
		TextView tvSeccion = (TextView) getView().findViewById(R.id.cabecera_02_tv_seccion);
		tvSeccion.setText(Lang.get("seccion", "licencias"));
	}
	
	private void loadResources()
	{
		if (getView() == null) return;
		
		// Franchise ids from 10000 upwards get no themed background; for example, id 12 loads the
		// URL key personalizada.bg_light_12.jpg.
		if (UserManager.getInstance().getUser().getFranchiseId() < 10000)
			ImageDownloaderProvider.get().setImageCacheTagged(
					Config.cdn.getUrl("personalizada.bg_light_" + UserManager.getInstance().getUser().getFranchiseId() + ".jpg"),
					(ImageView) getView().findViewById(R.id.club_shop_iv_background));
	}
	
	private void loadListeners()
	{
	}
	
	public void loadDatos()
	{
		populateList();
	}

	/**
	 * Builds the purchase layer for one locked skin: image, name, discount, description, price, a
	 * buy button and an animated strip of the skin's footballers.
	 */
	private void loadClubShop(final FranAdapter.Holder team)
	{
		View incView = Layer.inflar(getActivity(), R.layout.inc_comprar_equipo, null, false);
		if(incView==null) return;
		// The layer gets a stable id so that buySkin and onEventMainThread can later remove it
		// with removeLayerById on the same layout.
		incView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_comprar_equipo));

		ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.skin_" + team.id_franquicia + ".jpg"), (ImageView)incView.findViewById(R.id.inc_comprar_equipo_iv_imagen));
		((TextView) incView.findViewById(R.id.inc_comprar_equipo_tv_nombre)).setText(team.nombre);
		((TextView) incView.findViewById(R.id.inc_comprar_equipo_tv_descuento)).setText(team.descuento+"% "+Lang.get("comun", "descuento"));
		// The discount label is shown only when descuento is positive.
		incView.findViewById(R.id.inc_comprar_equipo_tv_descuento).setVisibility(team.descuento > 0 ? View.VISIBLE : View.GONE);
		((TextView) incView.findViewById(R.id.inc_comprar_equipo_tv_nombre2)).setText(team.nombre);
		((TextView) incView.findViewById(R.id.inc_comprar_equipo_tv_desc)).setText(team.descripcion);
		ImageView iv = (ImageView) incView.findViewById(R.id.inc_comprar_equipo_iv_comprarequipar_coste);

        // A price is shown only when the skin costs shields and the user has no free franchise; in
        // every other case the label reads as free and the coin icon is hidden.
        if(team.coste_escudos>0 && !UserManager.getInstance().getUser().isFreeFranchise()){
            ((TextView) incView.findViewById(R.id.inc_comprar_equipo_tv_comprarequipar_coste)).setText(Functions.formatNumber(team.coste_escudos));
            iv.setVisibility(View.VISIBLE);
        }else{
            ((TextView) incView.findViewById(R.id.inc_comprar_equipo_tv_comprarequipar_coste)).setText(Lang.get("comun", "gratis"));
            iv.setVisibility(View.GONE);
        }
		
		// Posting defers the tutorial check until the cost label has been attached and laid out.
		incView.findViewById(R.id.inc_comprar_equipo_tv_comprarequipar_coste).post(new Runnable() {
			@Override public void run() {
				loadTutorial();
			}
		});

		// The coin icon id is capped at 10000, so franchise 12345 uses
		// personalizada.ico-coin_10000.png while franchise 12 uses ico-coin_12.png.
		ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.ico-coin_" + (UserManager.getInstance().getUser().getFranchiseId() < 10000 ? UserManager.getInstance().getUser().getFranchiseId() : 10000) + ".png"), iv);
		incView.findViewById(R.id.inc_comprar_equipo_iv_comprarequipar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Buying is allowed when the coins cover coste_escudos or the franchise is free;
				// the coins are only compared here, not deducted. Otherwise ErrorNoCoins is
				// processed and no dialog opens.
				if (UserManager.getInstance().getUser().getCoins() >= team.coste_escudos || UserManager.getInstance().getUser().isFreeFranchise()) {
					String pregunta = Lang.get("licencias", UserManager.getInstance().getUser().isFreeFranchise() ? "pregunta_comprar_gratis" : "pregunta_comprar").replace("$$$", team.nombre);
					final BasicBuilder basicBuilder = new DialogBuilderImpl(miInterfaz).getBuilder(DialogType.BASIC);
					basicBuilder.setMessage(pregunta);
					basicBuilder.setCancelButton(Lang.get("comun", "btn_cancelar"), null);
					basicBuilder.setOKButton(null, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							basicBuilder.dismiss();
							// The dialog is dismissed before the request so it does not stay open
							// while the server call runs.
							buySkin(team);
						}
					});
					basicBuilder.show();
				} else
					new ErrorNoCoins(miInterfaz).process();
			}
		});

		final HorizontalListView hlv = (HorizontalListView)incView.findViewById(R.id.inc_comprar_equipo_jugadores);
		hlv.setDividerWidth(-20);
		final FootballerAdapter footballerAdapter = new FootballerAdapter();
		footballerAdapter.add(team.footballers);
		hlv.setAdapter(footballerAdapter);
		footballerAdapter.notifyDataSetChanged();
		// The strip stays hidden until the slide-in animation starts, so it is not seen at its
		// unanimated position.
		hlv.setVisibility(View.INVISIBLE);

		hlv.post(new Runnable() {
			@Override
			public void run() {
				if(hlv==null || hlv.getChildCount() == 0) return;	// nothing to animate without players

				// With items 100 px wide and 8 players, finalScrollX is 800 and the strip first
				// jumps to that scroll. If the view is 300 px wide, it slides in from -300 over
				// 500 ms after a 500 ms delay. Meanwhile the scroll animates from 500 back to 0
				// over 3 s after a 200 ms delay.
				final int itemWidth = hlv.getChildAt(0).getWidth();
				final int finalScrollX = itemWidth * footballerAdapter.getCount();

				hlv.scrollTo(finalScrollX);

				final float translationX = -hlv.getMeasuredWidth();
				ObjectAnimator transition = ObjectAnimator.ofFloat(hlv, "translationX", translationX, 0f);
				transition.setDuration(500);
				transition.setInterpolator(new LinearInterpolator());
				transition.setStartDelay(500);
				transition.addListener(new AnimListener(){
					@Override
					public void onAnimationStart(Animator animation) {
						hlv.setVisibility(View.VISIBLE);
					}
				});
				transition.start();

				final float delayScrollX = finalScrollX - hlv.getMeasuredWidth();
				ValueAnimator animation = ValueAnimator.ofFloat(delayScrollX, 0f);
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						hlv.scrollTo((int)value);
					}
				});
				animation.setDuration(3000);
				animation.setStartDelay(200);
				animation.start();
			}
		});

		miInterfaz.setLayer(incView);
	}
	
	/**
	 * Sends the purchase to the server. The callback does nothing if receivedData holds an error.
	 */
	private void buySkin(final FranAdapter.Holder team)
	{
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				if(ErrorManager.isError(receivedData)) return;
				
				for(Map.Entry<String,Equipo> entry : Config.config_todos_equipos.entrySet())
				{
					Equipo equipo = entry.getValue();
					if(equipo.id_franquicia == team.id_franquicia)
						equipo.estado = EQUIPABLE;
				}
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_comprar_equipo));
				populateList();
				// applyNow true runs the equip callback at once instead of sending a separate
				// equip request.
				loadEquipar(team.id_franquicia, true);
				// The free-franchise flag is cleared only when the skin bought had a price; taking
				// a zero-cost skin keeps it.
				if(UserManager.getInstance().getUser().isFreeFranchise() && team.coste_escudos > 0)
					UserManager.getInstance().getUser().setFreeFranchise(false);
				HeaderController.getInstance().update();
				EventBus.getDefault().post(new OnClubEquipped());
			}
		};
		(new ConnectToServerAsyncTask()).execute(new Connect_Holder("licencias.php", "op=comprar_skin&id_franquicia="+team.id_franquicia, 2, null, callback));
	}
	
	/**
	 * Equips a franchise, either right away when applyNow is true or after a server equip request.
	 * On an error in receivedData nothing changes.
	 */
	private void loadEquipar(final int id_franquicia, boolean applyNow)
	{
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				if(ErrorManager.isError(receivedData)) return;
				
				// Only the chosen franchise becomes EQUIPADO; any previously equipped entry drops
				// to EQUIPABLE, and BLOQUEADO entries keep their state.
				for(Map.Entry<String,Equipo> entry : Config.config_todos_equipos.entrySet())
				{
					Equipo equipo = entry.getValue();
					if(equipo.id_franquicia == id_franquicia)
						equipo.estado = EQUIPADO;
					else
						equipo.estado = equipo.estado == EQUIPADO ? EQUIPABLE : equipo.estado;
				}
				
				// This must come before loadResources, which reads the user's franchise id to
				// choose the background.
				UserManager.getInstance().getUser().setFranchiseId(id_franquicia);
				Functions.resetPersonlizedColor();
				populateList();
				loadResources();
				setCabeceraLayout();
				EventBus.getDefault().post(new UpdateTabbarColor());
			}
		};
		
		if(applyNow) callback.run();
		else (new ConnectToServerAsyncTask()).execute(new Connect_Holder("licencias.php", "op=equipar&id_franquicia="+id_franquicia, 2, null, callback));
	}
	
	/**
	 * Rebuilds the whole grid from the global map rather than updating single cells.
	 */
	private void populateList()
	{
		franAdapter.add();
		franAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Grid adapter over Holder snapshots. A snapshot is rebuilt by add and is not updated when an
	 * Equipo changes later.
	 */
	private class FranAdapter extends BaseAdapter {
		private List<Holder> list;
		
		public FranAdapter()
		{
			list = new ArrayList<Holder>();
		}
		
		public void clear()
		{
			list.clear();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Returns the index of the first holder with that id, or 0 when none matches, so the
		 * caller then gets the first cell.
		 */
		public int getFantasyTeamPosition() {
			for (int i = 0; i < list.size(); ++i)
				if (list.get(i).id_franquicia == 9997)
					return i;
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder team = getItem(position);
			ViewHolder vh;
			
			// Cells are recycled, so every branch below resets listeners, visibility and the
			// status image left by the previous item.
			if(convertView==null)
			{
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_club_shop, parent, false);
				vh.item_club_shop_iv_escudo = (ImageView) convertView.findViewById(R.id.item_club_shop_iv_escudo);
				vh.item_club_shop_iv_status = (ImageView) convertView.findViewById(R.id.item_club_shop_iv_status);
				vh.item_club_shop_tv_equipar = (TextView) convertView.findViewById(R.id.item_club_shop_tv_equipar);
				vh.item_club_shop_tv_nombre = (TextView) convertView.findViewById(R.id.item_club_shop_tv_nombre);
				convertView.setTag(vh);
			}
			else vh = (ViewHolder) convertView.getTag();
			
			vh.item_club_shop_tv_nombre.setText(team.nombre);
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(Functions.getTeamImgName(team.id_franquicia)), vh.item_club_shop_iv_escudo);
			
			// A locked cell opens the purchase layer when its status image is clicked, and its
			// equip label is hidden.
			if(team.estado==BLOQUEADO)
			{
				vh.item_club_shop_iv_status.setImageResource(R.drawable.celda_clubshop_off);
				vh.item_club_shop_tv_equipar.setVisibility(View.GONE);
				vh.item_club_shop_tv_equipar.setOnClickListener(null);
				vh.item_club_shop_iv_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadClubShop(team);
					}
				});
			}
			else if(EQUIPABLE==team.estado)
			{
				vh.item_club_shop_iv_status.setImageResource(R.drawable.celda_clubshop_off);
				vh.item_club_shop_iv_status.setOnClickListener(null);
				vh.item_club_shop_tv_equipar.setVisibility(View.VISIBLE);
				vh.item_club_shop_tv_equipar.setText(Lang.get("licencias", "equipar"));
				vh.item_club_shop_tv_equipar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadEquipar(team.id_franquicia, false);
					}
				});
			}
			else
			{
				vh.item_club_shop_iv_status.setImageResource(R.drawable.celda_clubshop_on);
				vh.item_club_shop_iv_status.setOnClickListener(null);
				vh.item_club_shop_tv_equipar.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView item_club_shop_tv_nombre, item_club_shop_tv_equipar;
			ImageView item_club_shop_iv_escudo, item_club_shop_iv_status;
		}
		
		public void add()
		{
			clear();
			// The list is cleared first, so a null or empty map leaves the grid empty.
			if(Config.config_todos_equipos==null || Config.config_todos_equipos.size()==0) return;

			for(Map.Entry<String,Equipo> entry : Config.config_todos_equipos.entrySet())
			{
				Holder holder = new Holder();
				Equipo equipo = entry.getValue();
				// Entries with no_confeccion equal to 1 or estado NO_DISPONIBLE are left out of
				// the grid.
				if(equipo.no_confeccion==1 || equipo.estado == NO_DISPONIBLE) continue;
				
				// Ids from 10000 upwards show the user's own team name instead of the configured
				// name.
				if(equipo.id_franquicia >= 10000)
					holder.nombre = UserManager.getInstance().getUser().getTeamName();
				else
					holder.nombre = equipo.nombre;
				
				holder.descuento = equipo.descuento;
				holder.coste_escudos = equipo.coste_escudos;
				holder.orden = equipo.orden;
				holder.estado = equipo.estado;
				holder.id_franquicia = equipo.id_franquicia;
				holder.descripcion = equipo.descripcion;
				holder.footballers = equipo.footballers;
				
				list.add(holder);
			}
			// Sorts by orden ascending through Holder.compareTo, because the map's iteration order
			// is not used for display.
			java.util.Collections.sort(list);
		}
		
		public class Holder implements Comparable<Holder> {
			String nombre, descripcion;
			int descuento, coste_escudos, orden, estado, id_franquicia;
			HashMap<String, Footballer> footballers;

			@Override
			public int compareTo(Holder another) {
				// The difference gives ascending order: orden 3 against 7 returns -4, so 3 comes
				// first.
				return this.orden - another.orden;
			}
		}
	}

	/**
	 * Adapter for the footballer strip in the purchase layer. Each item view is a PlayerView drawn
	 * for the footballer's real team.
	 */
	private class FootballerAdapter extends BaseAdapter {
		private List<Footballer> list;

		public FootballerAdapter()
		{
			list = new ArrayList<Footballer>();
		}

		public void clear()
		{
			list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Footballer getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Footballer footballer = getItem(position);
			ViewHolder vh;

			if(convertView==null)
			{
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_club_shop_jugadores, parent, false);
				// The item layout's root view is cast straight to PlayerView, so that layout's
				// root must be one.
				vh.item_club_shop_jugadores_jv_jugador = (PlayerView)convertView;
				convertView.setTag(vh);
			}
			else vh = (ViewHolder) convertView.getTag();

			vh.item_club_shop_jugadores_jv_jugador.drawPlayer(footballer, false, footballer.getRealTeamId());

			return convertView;
		}

		public void add(HashMap<String, Footballer> footballers)
		{
			// A null map returns before clear, so whatever was loaded before stays in place.
			if(footballers == null) return;

			clear();

			Set<Map.Entry<String, Footballer>> set = footballers.entrySet();
			for (Map.Entry<String, Footballer> entry : set)
				list.add(entry.getValue());
			// Orders players by Functions.PositionComparator rather than by the map's key order.
			Collections.sort(list, new Functions.PositionComparator());
		}

		private class ViewHolder
		{
			PlayerView item_club_shop_jugadores_jv_jugador;
		}
	}

	/**
	 * Passes the adapter position straight to getChildAt, which returns null when the grid has no
	 * child at that index.
	 */
	public View getFantasyTeamViewFromGrid() {
		int position = franAdapter.getFantasyTeamPosition();
		return gv.getChildAt(position);
	}
	
	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
	
	/**
	 * An OnConnectItemClick event closes the purchase layer if it is open. greenrobot EventBus
	 * calls methods with this name on the main thread for registered subscribers.
	 */
	public void onEventMainThread(OnConnectItemClick e) {
		miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_comprar_equipo));
	}
}
