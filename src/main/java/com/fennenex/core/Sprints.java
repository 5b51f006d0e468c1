/*
 * Loads the player's sprint rounds from the server and shows one pager page per round, then opens
 * the prize, collect and play screens from each page. loadDatos sends the request, and on success
 * it stamps last_update and calls populateSprints. populateSprints rebuilds every page and hands
 * each round to a loader chosen by its status code. The static countdown array and last_update are
 * shared with the timer ticks in updateContadoresUI, which turn them into live remaining times.
 * The timer and the coming-soon crono views are stopped before each rebuild, on pause and when the
 * view is destroyed, so no tick writes to pages that have been removed.
 */
package com.fennenex.core;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.busevents.sprints.UpdateSprings;
import com.fennenex.busevents.tutorial.OnPlaySprintClosed;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.sprints.sprintcollect.SprintCollect;
import com.fennenex.core.sprints.sprintsprizes.SprintPrizes;
import com.fennenex.core.sprints.sprintsprizes.model.Category;
import com.fennenex.core.sprints.sprintsprizes.model.CategoryType;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItem;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItemFactory;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItemFactoryImpl;
import com.fennenex.core.starterpack.customviews.giftitems.model.NullGiftItem;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Lang;
import com.fennenex.data.user.UserManager;
import com.fennenex.error.ErrorManager;
import com.fennenex.error.errortype.ErrorNoEnergy;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.tools.Functions;
import com.fennenex.view.CronoTimeView;
import com.fennenex.view.HorizontalPager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose pages mirror the rondas array of the latest Sprints response held in the
 * inherited receivedData; each page is an item_sprints view with one state block made visible.
 */
public class Sprints extends CommonFragment
{
	/**
	 * Rank categories; getCategoriaFromStr and getDrawableFromCategoria are the only code shown
	 * that converts to and from them.
	 */
	public enum Categoria
	{
		AP,A,BP,B,CP,C,DP,D,EP,E,FP,F,NONE
	};
	
	/**
	 * Status codes compared with each round's "status" int; a round with any other code still gets
	 * a page, but no state block is shown on it.
	 */
	private static final int COMING_SOON = 1;
	private static final int OPEN = 2;
	private static final int OPEN_AND_PLAYING = 3;
	private static final int FINISH_TO_COLLECT = 4;
	private static final int FINISH = 5;
	private static final int PROCESS_PENDING = 6;
	
	/**
	 * Seconds remaining per round, indexed by position in rondas; static, filled by
	 * populateSprints and read by every timer tick.
	 */
	private static long[] countdown;
	/**
	 * Wall-clock milliseconds of the last successful fetch; ticks subtract the seconds elapsed
	 * since then from countdown.
	 */
	private static long last_update;

	/**
	 * One repeating timer; loadOpenOrPlaying replaces it, and it is cancelled before every
	 * rebuild, in onPause and in onDestroyView.
	 */
	private Timer t;
	/**
	 * Set in onActivityCreated and cleared only when a tutorial fragment is actually opened, so
	 * the tutorial check repeats on each refresh until one is shown.
	 */
	private boolean isFirstTime;
	/**
	 * Crono views started for coming-soon rounds, kept so they can be stopped when pages are
	 * rebuilt or the view goes away.
	 */
	private List<CronoTimeView> lCronos = new ArrayList<>();
	/**
	 * Index of the first open or playing round, or -1 when there is none; it stays 0, the int
	 * default, until populateSprints first runs.
	 */
	private int offset;
	/**
	 * Receives messages from the coming-soon crono views; a message whose data holds isUpdate=true
	 * triggers a full reload.
	 */
	private Handler mHandler;

	/**
	 * Exact, case-sensitive match, for example "B+" gives BP; lowercase, unknown text or null
	 * gives NONE, since equals is called on the literal.
	 */
	public static Categoria getCategoriaFromStr(String categoria)
	{
		if("A+".equals(categoria))
			return Categoria.AP;
		if("A".equals(categoria))
			return Categoria.A;
		if("B+".equals(categoria))
			return Categoria.BP;
		if("B".equals(categoria))
			return Categoria.B;
		if("C+".equals(categoria))
			return Categoria.CP;
		if("C".equals(categoria))
			return Categoria.C;
		if("D+".equals(categoria))
			return Categoria.DP;
		if("D".equals(categoria))
			return Categoria.D;
		if("E+".equals(categoria))
			return Categoria.EP;
		if("E".equals(categoria))
			return Categoria.E;
		if("F+".equals(categoria))
			return Categoria.FP;
		if("F".equals(categoria))
			return Categoria.F;
		return Categoria.NONE;
	}
	
	/**
	 * Any value not listed, including NONE or null, falls back to the ranks_a drawable.
	 */
	public static int getDrawableFromCategoria(Categoria categoria)
	{
		if(Categoria.AP == categoria)
			return R.drawable.ranks_a_plus;
		if(Categoria.A == categoria)
			return R.drawable.ranks_a;
		if(Categoria.BP == categoria)
			return R.drawable.ranks_b_plus;
		if(Categoria.B == categoria)
			return R.drawable.ranks_b;
		if(Categoria.CP == categoria)
			return R.drawable.ranks_c_plus;
		if(Categoria.C == categoria)
			return R.drawable.ranks_c;
		if(Categoria.DP == categoria)
			return R.drawable.ranks_d_plus;
		if(Categoria.D == categoria)
			return R.drawable.ranks_d;
		if(Categoria.EP == categoria)
			return R.drawable.ranks_e_plus;
		if(Categoria.E == categoria)
			return R.drawable.ranks_e;
		if(Categoria.FP == categoria)
			return R.drawable.ranks_f_plus;
		if(Categoria.F == categoria)
			return R.drawable.ranks_f;
		
		return R.drawable.ranks_a;
	}

	/**
	 * Only inflates the layout; pages are added later, once the server response arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// incluimos la vista principal
		return inflater.inflate(R.layout.sprints, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Reset each time the activity is created, so the tutorial check in populateSprints runs
		// again.
		isFirstTime = true;

		// A no-argument Handler binds to the looper of the creating thread, here the main thread,
		// so loadDatos runs there when a crono sends a message.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg != null && msg.getData() != null)
				{
					// A message without the isUpdate key reads as false and is ignored.
					boolean isUpdate = msg.getData().getBoolean("isUpdate");
					if (isUpdate) loadDatos();
				}
			}

		};

		loadTextos();
	}

	/**
	 * Builds the header key from the planet id, for example planet 3 gives "sprints_planet_3" in
	 * the "seccion" group; does nothing when the view is gone.
	 */
	private void loadTextos()
	{
		if(getView() == null)
			return;
		
		int id_planet = UserManager.getInstance().getUser().getPlanetId();
		String seccion = String.format("sprints_planet_%s", id_planet);
		
		((TextView)getView().findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", seccion));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every return to the fragment fetches fresh data, which also restarts the timer that
		// onPause cancelled.
		loadDatos();
	}

	@Override
	public void onPause()
	{
		// Stops ticks while paused; the reload in onResume creates a new timer if an open round is
		// still present.
		if (t != null) t.cancel();
		super.onPause();
	}

	/**
	 * The request runs asynchronously; onComplete reads the response from receivedData after it is
	 * stored.
	 */
	public void loadDatos()
	{// Peticion Sprints
		Runnable onComplete = new Runnable()
		{
			@Override
			public void run()
			{
				// On an error response the old pages and last_update stay as they were.
				if (ErrorManager.isError(receivedData)) return;
				// Stamped before populateSprints so that the countdown values in this response
				// pair with this exact instant.
				last_update = System.currentTimeMillis();
				populateSprints();
			}
		};
		new CommonFragment.ConnectToServerAsyncTask().execute(new Connect_Holder("Sprints/getData", "", 2, null, onComplete));
	}

	private void populateSprints()
	{
		// Reset before the view check, so offset reads -1 whenever a rebuild was skipped.
		offset = -1;
		
		if (getView() == null) return;

		// The old timer must stop before its pages are removed; loadOpenOrPlaying creates a new
		// one if any round is open.
		if (t != null) t.cancel();

		HorizontalPager sprintsHP = ((HorizontalPager) getView().findViewById(R.id.sprints_hp));
		sprintsHP.setItemDivider(1f);
		sprintsHP.removeAllViews();

		for (CronoTimeView c : lCronos)
			c.stopCrono();
		// Cronos of removed pages are stopped and forgotten here; otherwise they would keep
		// running and could still post reload messages.
		lCronos.clear();

		// Obtenemos el array de rondas
		JSONArray jASprints = Data.getInstance(receivedData).getJSONObject("Sprints").getJSONArray("rondas").toJSONArray();
		// The pager child index equals i only as long as every page inflates; updateContadoresUI
		// relies on that when it reads countdown[page].
		countdown = new long[jASprints.length()];

		for (int i = 0; i < jASprints.length(); i++)
		{
			// Cargamos el layout Sprint item
			View vSprint = Layer.inflar(getActivity(), R.layout.item_sprints, sprintsHP, false);

			// Comprobamos que se haya cargado el skin
			if (vSprint != null)
			{
				JSONObject jSprint = Data.getInstance(jASprints).getJSONObject(i).toJSONObject();

				// Nombre de la liga
				String name = Data.getInstance(jSprint).getString("nombre").toString();
				// Read for every round, whatever its status, so each page index has a value.
				countdown[i] = Data.getInstance(jSprint).getLong("countdown").toLong();

				// Aplicamos el nombre a la vista
				TextView nombre_tv = (TextView) vSprint.findViewById(R.id.item_sprints_tv_name);
				nombre_tv.setText(name);
				
				int status = Data.getInstance(jSprint).getInt("status").toInt();
				// Dispatch on status: 1 coming soon, 2 or 3 live, 4 or 5 finished, 6 processing.
				if(COMING_SOON == status) // Coming soon
				{
					loadComingSoon(jSprint, vSprint);
				}
				else if(OPEN == status || OPEN_AND_PLAYING == status) // Open and playing
				{
					// Remembers the first live round, for example statuses [5, 2, 3] give offset
					// 1, and the pager opens on that page.
					if(offset == -1)
						offset = i;
					loadOpenOrPlaying(jSprint, vSprint);
				}
				else if(FINISH_TO_COLLECT == status || FINISH == status) // Finish to Collect
				{
					loadFinishOrCollect(jSprint, vSprint);
				}
				else if(PROCESS_PENDING == status) // Process pending
				{
					loadProcessPending(jSprint, vSprint);
				}
				
				// The page is added even when its status matched no branch.
				sprintsHP.addView(vSprint);
			}
		}

		// Asignamos el layout donde se pintaran los indicadores
		sprintsHP.setSeparadorView((LinearLayout) getView().findViewById(R.id.sprints_ll_pageindicator));

		// Ponemos el offset en la ronda sin haber disputado
		sprintsHP.setCurrentScreen(offset, true);
		
		// With no rounds the pager does not respond to touch, and no tutorial is offered.
		sprintsHP.setTouchable(jASprints.length() > 0);

		if (jASprints.length() > 0) loadTutorial(isFirstTime);
	}

	/**
	 * The parameter shadows the field; onEvent(OnPlaySprintClosed) passes true to force a check.
	 * An undone general sequence wins over the sprints sequence, and a tutorial layer already on
	 * screen postpones the check without clearing the flag.
	 */
	private void loadTutorial(boolean isFirstTime)
	{
		if(!isFirstTime) return;
		
		if(TutorialManager.getInstance().hasLayerOnScreen()) return;
		
		if(TutorialManager.getInstance().hasUndoneSequence())
		{
			this.isFirstTime = false;
			miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
		}
		else if(TutorialManager.getInstance().hasUndoneSequence(SequenceType.SPRINTS))
		{
			this.isFirstTime = false;
			miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment(SequenceType.SPRINTS));
		}
	}

	/**
	 * Shows the finished artwork with a visible corner icon and a running processing animation;
	 * the icon's background must be an AnimationDrawable or the cast fails.
	 */
	private void loadProcessPending(final JSONObject jSprint, View vSprint)
	{
		// Layout de ultima ronda
		View procesando_ll = vSprint.findViewById(R.id.item_sprints_ll_procesando);
		
		ImageView background = (ImageView)vSprint.findViewById(R.id.item_sprints_iv_body);
		ImageView cornerImg	= (ImageView)vSprint.findViewById(R.id.item_sprints_shield);
		
		ImageView icon		= (ImageView) vSprint.findViewById(R.id.item_sprints_procesando_iv_procesando);
		TextView text		= (TextView) vSprint.findViewById(R.id.item_sprints_procesando_tv_procesando);
		ImageView iconRw	= (ImageView) vSprint.findViewById(R.id.item_sprints_procesando_iv_recompensas);
		TextView textRw		= (TextView) vSprint.findViewById(R.id.item_sprints_procesando_tv_recompensas);
		
		procesando_ll.setVisibility(View.VISIBLE);
		
		background.setImageResource(R.drawable.img_default_slider_finished_sprints);
		cornerImg.setVisibility(View.VISIBLE);
		cornerImg.setImageResource(R.drawable.icon_finished_slider_sprints);
		
		// Procesando
		text.setText(Lang.get("sprints", "procesando_resultados"));
		((AnimationDrawable)icon.getBackground()).start();
		// Recompensas
		iconRw.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// categoria and premios are read when the icon is clicked, from the round captured
				// at build time; a missing categoria is passed as an empty string.
				loadRecompensas(
						Data.getInstance(jSprint).getString("categoria", "").toString(), 
						Data.getInstance(jSprint).getJSONArray("premios").toJSONArray());
			}
		});
		textRw.setText(Lang.get("sprints", "recompensas"));
	}
	
	/**
	 * Visibility rules: FINISH with puntos of zero or less, or missing (default -1), shows only
	 * the not-played block. FINISH with points shows the rank and hides collect. FINISH_TO_COLLECT
	 * shows the rank and collect whatever the points, for example status 4 with puntos 0.
	 */
	private void loadFinishOrCollect(final JSONObject jSprint, View vSprint)
	{
		int status = Data.getInstance(jSprint).getInt("status").toInt();
		
		// Layout de ultima ronda
		View finishOrCollect_ll = vSprint.findViewById(R.id.item_sprints_ll_foc);
		
		ImageView background = (ImageView)vSprint.findViewById(R.id.item_sprints_iv_body);
		ImageView cornerImg	= (ImageView)vSprint.findViewById(R.id.item_sprints_shield);
		
		RelativeLayout foc_rank			= (RelativeLayout)vSprint.findViewById(R.id.item_sprints_foc_rl_rank_points);
		TextView foc_tv_title			= (TextView) vSprint.findViewById(R.id.item_sprints_foc_tv_rank_title);
		TextView foc_tv_rank			= (TextView) vSprint.findViewById(R.id.item_sprints_foc_tv_rank);
		TextView foc_tv_points_title	= (TextView) vSprint.findViewById(R.id.item_sprints_foc_tv_points_title);
		TextView foc_tv_points			= (TextView) vSprint.findViewById(R.id.item_sprints_foc_tv_points);
		RelativeLayout foc_noparticipado = (RelativeLayout)vSprint.findViewById(R.id.item_sprints_foc_rl_not_played);
		TextView foc_tv_noparticipado = (TextView) vSprint.findViewById(R.id.item_sprints_foc_tv_noparticipado);
		ImageView foc_iv_trofeo			= (ImageView)vSprint.findViewById(R.id.item_sprints_iv_foc_ranking_played);
		ImageView foc_iv_trofeo_nojugado= (ImageView)vSprint.findViewById(R.id.item_sprints_iv_foc_ranking_not_played);
		ImageView foc_iv_ranking		= (ImageView) vSprint.findViewById(R.id.item_sprints_foc_iv_recompensas);
		TextView foc_tv_ranking			= (TextView) vSprint.findViewById(R.id.item_sprints_foc_tv_recompensas);
		RelativeLayout foc_recompensa	= (RelativeLayout)vSprint.findViewById(R.id.item_sprints_foc_rl_recompensa);
		ImageView foc_iv_recompensa		= (ImageView)vSprint.findViewById(R.id.item_sprints_foc_iv_recompensa);
		TextView foc_tv_recompensa		= (TextView) vSprint.findViewById(R.id.item_sprints_foc_tv_recompensa);
		
		finishOrCollect_ll.setVisibility(View.VISIBLE);
		
		// Icono de no participado
		foc_iv_trofeo_nojugado.setImageResource(R.drawable.ranks_x);
		// Ocultamos los rankings que no corresponda
		if(FINISH == status && Data.getInstance(jSprint).getInt("puntos", -1).toInt() <=0)
		{
			foc_rank.setVisibility(View.GONE);
			foc_noparticipado.setVisibility(View.VISIBLE);
			foc_recompensa.setVisibility(View.GONE);
		}
		else
		{
			if(FINISH == status)
			{
				foc_recompensa.setVisibility(View.GONE);
			}
			else
			{
				foc_recompensa.setVisibility(View.VISIBLE);
			}
			foc_rank.setVisibility(View.VISIBLE);
			foc_noparticipado.setVisibility(View.GONE);
			// Le asignamos su icono en funcion de su categoria
			foc_iv_trofeo.setImageResource(Functions.getIdImgSprintsCategoria(Data.getInstance(jSprint).getString("categoria").toString()));
		}
		
		background.setImageResource(R.drawable.img_default_slider_finished_sprints);
		
		cornerImg.setImageResource(R.drawable.icon_finished_slider_sprints);

		foc_tv_title.setText(Lang.get("sprints", "rank"));
		// Rank and points are read without defaults and written even when their block is hidden.
		foc_tv_rank.setText(Integer.toString(Data.getInstance(jSprint).getInt("posicion_ranking").toInt()));
		foc_tv_points_title.setText(Lang.get("sprints", "puntos"));
		foc_tv_points.setText(Integer.toString(Data.getInstance(jSprint).getInt("puntos").toInt()));
		foc_tv_noparticipado.setText(Lang.get("sprints", "no_has_participado"));
		foc_iv_ranking.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadRecompensas(
						Data.getInstance(jSprint).getString("categoria", "").toString(), 
						Data.getInstance(jSprint).getJSONArray("premios").toJSONArray());
			}
		});
		foc_tv_ranking.setText(Lang.get("sprints", "recompensas"));
		// Collect parses every prize category, takes the gift items of the first category whose
		// type matches the player's categoria, and opens SprintCollect with the round id; if no
		// category matches, the list passed is empty.
		foc_iv_recompensa.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				long id = Data.getInstance(jSprint).getLong("id").toLong();
				CategoryType categoryType = CategoryType.getCategoryType(Data.getInstance(jSprint).getString("categoria").toString());
				
				final GiftItemFactory giftItemFactory = new GiftItemFactoryImpl();
				// Each gift item is re-read as an org.json object and built by the factory;
				// malformed JSON gives a NullGiftItem instead of aborting the whole parse.
				Gson gson = new GsonBuilder().registerTypeAdapter(GiftItem.class, new JsonDeserializer<GiftItem>()
				{
					@Override
					public GiftItem deserialize(JsonElement json, Type typeOfT,
							JsonDeserializationContext context) throws JsonParseException
					{
						JSONObject object;
						try
						{
							object = new JSONObject(json.toString());
							return giftItemFactory.getGiftItem(object);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							return new NullGiftItem();
						}
					}
				}).create();
				
				List<Category> lCategory = new ArrayList<Category>();
				JSONArray jACategories = Data.getInstance(jSprint).getJSONArray("premios").toJSONArray();
				for(int i=0; i<Data.getInstance(jACategories).toJSONArray().length();i++)
				{
					lCategory.add(gson.fromJson(Data.getInstance(jACategories).getJSONObject(i).toJSONObject().toString(), Category.class));
				}
				
				List<GiftItem> lGiftItems =  new ArrayList<GiftItem>();
				for(Category category : lCategory)
				{
					// Only the first matching category is used; later duplicates are ignored.
					if(category.getCategoryType() == categoryType)
					{
						lGiftItems =  category.getGiftItems();
						break;
					}
				}
				
				miInterfaz.cambiarDeFragment(SprintCollect.newInstance(id, categoryType, lGiftItems));
			}
		});
		foc_tv_recompensa.setText(Lang.get("comun", "recoger"));
	}

	/**
	 * Fills the live block: ranking or not-played icon, artwork, blinking live dot, countdown,
	 * rewards and play button. A play label depends on whether the player is already entered.
	 */
	private void loadOpenOrPlaying(final JSONObject jSprint, View vSprint)
	{
		int status = Data.getInstance(jSprint).getInt("status").toInt();
		
		// Layout open live
		View live_ll = vSprint.findViewById(R.id.item_sprints_ll_live);
		live_ll.setVisibility(View.VISIBLE);
		
		ImageView background = (ImageView) vSprint.findViewById(R.id.item_sprints_iv_body);
		ImageView cornerImg	= (ImageView)vSprint.findViewById(R.id.item_sprints_shield);

		LinearLayout liveContainer = (LinearLayout) vSprint.findViewById(R.id.item_sprints_ll_barra_live_sprints);

		ImageView live_iv_hasplayed			= (ImageView) live_ll.findViewById(R.id.item_sprints_iv_live_rank_played);
		ImageView live_iv_hasntplayed		= (ImageView) live_ll.findViewById(R.id.item_sprints_iv_live_rank_not_played);
		View live_rank						= live_ll.findViewById(R.id.item_sprints_live_rl_rank);
		TextView live_tv_title				= (TextView) live_ll.findViewById(R.id.item_sprints_live_tv_rank_title);
		TextView live_tv_rank				= (TextView) live_ll.findViewById(R.id.item_sprints_live_tv_rank);
		TextView live_tv_points_title		= (TextView) live_ll.findViewById(R.id.item_sprints_live_tv_points_title);
		TextView live_tv_points				= (TextView) live_ll.findViewById(R.id.item_sprints_live_tv_points);
		RelativeLayout live_not_playedLayout= (RelativeLayout) live_ll.findViewById(R.id.item_sprints_live_rl_not_played);
		TextView live_tv_not_played			= (TextView) live_ll.findViewById(R.id.item_sprints_live_tv_noparticipado);
		ImageView live_iv_recompensas		= (ImageView) live_ll.findViewById(R.id.item_sprints_live_iv_recompensas);
		TextView live_tv_recompensas		= (TextView) live_ll.findViewById(R.id.item_sprints_live_tv_recompensas);
		ImageView live_iv_play				= (ImageView) live_ll.findViewById(R.id.item_sprints_live_iv_play);
		TextView live_tv_play				= (TextView) live_ll.findViewById(R.id.item_sprints_live_tv_play);
		ImageView live_iv_play_coste		= (ImageView) live_ll.findViewById(R.id.item_sprints_live_iv_play_coste);
		TextView live_tv_play_coste			= (TextView) live_ll.findViewById(R.id.item_sprints_live_tv_play_coste);
		
		// A missing ranking defaults to -1; any negative value means the player has not taken
		// part.
		int posicion_ranking = Data.getInstance(jSprint).getInt("posicion_ranking", -1).toInt();
		
		// Ocultamos o mostramos los rankings segun si ha participado o no
		if(posicion_ranking < 0)
		{
			// Icono de no participado
			live_iv_hasntplayed.setImageResource(R.drawable.ranks_x);
			live_not_playedLayout.setVisibility(View.VISIBLE);
			live_rank.setVisibility(View.GONE);
		}
		else
		{
			// Le asignamos su icono en funcion de su categoria
			live_iv_hasplayed.setImageResource(Functions.getIdImgSprintsCategoria(Data.getInstance(jSprint).getString("categoria").toString()));
			live_not_playedLayout.setVisibility(View.GONE);
			live_rank.setVisibility(View.VISIBLE);
		}
		
		// Cargamos el skin del sprint
		if (Data.getInstance(jSprint).getString("imagen").toString().length() > 0)
		{
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(Data.getInstance(jSprint).getString("imagen").toString()), background);
		}
		else
		{
			background.setImageResource(R.drawable.img_default_slider_live_sprints);
		}
		
		cornerImg.setVisibility(View.GONE);
		liveContainer.setVisibility(View.VISIBLE);

		// Cargamos la animacion del punto parpadeando
		View vElem = liveContainer.findViewById(R.id.item_sprints_iv_punto_barra_live);
		// The dot fades from alpha 1 to 0 over 1000 ms and back, forever.
		new SimpleAnimation().newAnimation(vElem, "alpha", 1f, 0f).setDuration(1000).setRepeatCount(ValueAnimator.INFINITE).setRepeatMode(ValueAnimator.REVERSE).start();
		
		((TextView) liveContainer.findViewById(R.id.item_sprints_tv_live)).setText(Lang.get("sprints", "live"));

		// Countdown
		// - Obtenemos el countdown
		long countdown = Data.getInstance(jSprint).getLong("countdown").toLong();
		TextView tvCountdown = (TextView) liveContainer.findViewById(R.id.item_sprints_tv_live_countdown);
		// Written at once, because the first timer tick comes only after 1000 ms.
		tvCountdown.setText(Functions.getFormattedTextFromSecs(countdown));

		//Actualizamos cada segundo el contador
		if (t != null) t.cancel();
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run()
			{			
				// Runs on the Timer thread; updateContadoresUI reaches the views only through
				// post.
				updateContadoresUI();
		}},1000,1000);
		
		
		live_tv_not_played.setText(Lang.get("sprints", "no_has_participado"));
		live_tv_title.setText(Lang.get("sprints", "rank"));
		live_tv_rank.setText(Integer.toString(posicion_ranking));
		live_tv_points_title.setText(Lang.get("sprints", "puntos"));
		live_tv_points.setText(Integer.toString(Data.getInstance(jSprint).getInt("puntos").toInt()));
		
		live_iv_recompensas.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadRecompensas(
						Data.getInstance(jSprint).getString("categoria", "").toString(), 
						Data.getInstance(jSprint).getJSONArray("premios").toJSONArray());
			}
		});
		live_tv_recompensas.setText(Lang.get("sprints", "recompensas"));

		live_tv_play.setText(Lang.get("animacion", "jugar"));
		// When the player is already entered, the play label fills its row centred and the energy
		// cost is hidden; for OPEN the cost is shown.
		if(OPEN_AND_PLAYING == status)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) live_tv_play.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			live_tv_play.setLayoutParams(params);
			live_tv_play.setGravity(Gravity.CENTER);
			live_tv_play.setCompoundDrawablePadding(0);
			live_iv_play_coste.setVisibility(View.GONE);
			live_tv_play_coste.setVisibility(View.GONE);
		}
		else
		{
			live_iv_play_coste.setVisibility(View.VISIBLE);
			live_tv_play_coste.setVisibility(View.VISIBLE);
		}
		live_tv_play_coste.setText(""+Data.getInstance(jSprint).getInt("coste_energia").toInt());
		live_iv_play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadJugar(jSprint);
			}
		});
	}
	
	/**
	 * Synchronized on the fragment and called from the timer thread. It looks up the countdown
	 * text in every page, not only live ones, and schedules the new text on each view's UI thread.
	 */
	private void updateContadoresUI() 
	{
		synchronized(this)
		{
			if (getActivity() == null) return;
			
			
			HorizontalPager sprintsHp = ((HorizontalPager) getView().findViewById(R.id.sprints_hp));
			if (sprintsHp == null) return;
			
			for(int i = 0; i < sprintsHp.getChildCount(); i++)
			{
				final TextView time = (TextView) sprintsHp.getChildAt(i).findViewById(R.id.item_sprints_tv_live_countdown);
				final int page = i;
				time.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Elapsed whole seconds are truncated; for example countdown 90 with
						// last_update 30.5 s ago gives 90 - 30 = 60 shown.
						long seconds = (int) (System.currentTimeMillis() - last_update) / 1000;
						
						// Pages beyond the countdown array, and negative results, show 0.
						if(page < countdown.length) seconds = countdown[page] - seconds;
						else seconds = 0;
						if(seconds <= 0) seconds = 0;
						
						time.setText(Functions.getFormattedTextFromSecs(seconds));
						
					}
				});
			}
		}

	}

	/**
	 * Only OPEN and OPEN_AND_PLAYING act; other statuses ignore the tap. OPEN first checks energy
	 * against coste_energia and signs up; an already entered round goes straight to the play
	 * screen.
	 */
	private void loadJugar(final JSONObject jSprint)
	{
		int status = Data.getInstance(jSprint).getInt("status").toInt();
		
		if(OPEN == status)
		{
			Runnable onComplete = new Runnable()
			{
				@Override
				public void run()
				{
					if (ErrorManager.isError(receivedData)) return;
	
					last_update = System.currentTimeMillis();
					// The pages are rebuilt from the signUp response, so that response must carry
					// the same Sprints.rondas structure.
					populateSprints();
					
					// Takes the fresh copy of the round with the same id, so the play screen gets
					// updated rivals; if no round matches, the old data is used.
					JSONObject sprint = jSprint;
					for (int i = 0; i < Data.getInstance(receivedData).getJSONObject("Sprints").getJSONArray("rondas").toJSONArray().length(); i++)
					{
						JSONObject jCandidate = Data.getInstance(receivedData).getJSONObject("Sprints").getJSONArray("rondas").getJSONObject(i).toJSONObject();
						
						if (Data.getInstance(jCandidate).getInt("id").toInt() == Data.getInstance(jSprint).getInt("id").toInt())
						{
							sprint = jCandidate;
							break;
						}
					}
	
					goToSprintJugar(sprint);
				}
			};
	
			// Si no tiene energia suficiente mostramos popup correspondiente
			int energia_usuario = UserManager.getInstance().getUser().getEnergy();
			// Too little energy shows the no-energy popup and sends no request; equal energy is
			// enough.
			if(energia_usuario < Data.getInstance(jSprint).getInt("coste_energia").toInt())
			{
				new ErrorNoEnergy(miInterfaz).process();
			}
			else // Si tenemos energia llamamos a la funcion
			{
				final String api = "Sprints/signUp";
				// Form-encoded body, for example id 42 gives "id_sprint=42".
				final String post = "id_sprint="+Data.getInstance(jSprint).getInt("id").toInt();
				// Peticion inscripcion en sprint
				new ConnectToServerAsyncTask().execute(new Connect_Holder(api, post, 2, null, onComplete));
			}
		}
		else if(OPEN_AND_PLAYING == status)
		{
			goToSprintJugar(jSprint);
		}
	}

	/**
	 * Passes rivals as a JSON string plus id (default -1), total matches and name in the arguments
	 * bundle, then swaps to the play fragment.
	 */
	private void goToSprintJugar(JSONObject jSprint)
	{
		SprintsJugar sprintsJugar = new SprintsJugar();
		Bundle data = new Bundle();
		data.putString("data", Data.getInstance(jSprint).getJSONArray("rivales").toJSONArray().toString());
		data.putInt("id_sprint", Data.getInstance(jSprint).getInt("id", -1).toInt());
		data.putInt("partidos_totales", Data.getInstance(jSprint).getInt("partidos_totales").toInt());
		data.putString("nombre", Data.getInstance(jSprint).getString("nombre").toString());
		sprintsJugar.setArguments(data);

		miInterfaz.cambiarDeFragment(sprintsJugar);
	}
	
	/**
	 * Shows the locked state: artwork or default, corner icon, a running crono and a faded,
	 * disabled play area with its cost.
	 */
	private void loadComingSoon(final JSONObject jSprint, View vSprint)
	{
		ImageView background 	= (ImageView)vSprint.findViewById(R.id.item_sprints_iv_body);
		ImageView cornerImg		= (ImageView)vSprint.findViewById(R.id.item_sprints_shield);
		
		View vIncrypted 		= vSprint.findViewById(R.id.item_sprints_ll_coming_soon);
		
		vIncrypted.setVisibility(View.VISIBLE);
		
		// Cargamos el skin del sprint
		if (Data.getInstance(jSprint).getString("imagen").toString().length() > 0)
		{
			ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(Data.getInstance(jSprint).getString("imagen").toString()), background);
		}
		else
		{
			background.setImageResource(R.drawable.img_default_slider_coming_sprints);
		}
		
		cornerImg.setImageResource(R.drawable.icon_coming_slider_sprints);
		
		CronoTimeView ctv_crono = (CronoTimeView)vSprint.findViewById(R.id.item_sprints_ctv_crono);
		ctv_crono.setVisibility(View.VISIBLE);
		// The crono gets mHandler so it can ask for a reload through an isUpdate message.
		ctv_crono.setHandler(mHandler);
		// Starts from the round's tiempo_comienzo and the current time; the crono is recorded so
		// later rebuilds can stop it.
		ctv_crono.startCrono(Data.getInstance(jSprint).getLong("tiempo_comienzo").toLong(),System.currentTimeMillis());
		lCronos.add(ctv_crono);
		
		((TextView)vSprint.findViewById(R.id.item_sprints_coming_soon_tv_recompensas)).setText(Lang.get("sprints", "recompensas"));
		
		View vRlPlay	= vSprint.findViewById(R.id.item_sprints_coming_soon_rl_play);
		
		// Deshabilitamos la view, simulamos un disabled
		ObjectAnimator.ofFloat(vRlPlay, "alpha", 1f, 0.2f).setDuration(0).start();
		vRlPlay.findViewById(R.id.item_sprints_coming_soon_iv_play).setEnabled(false);
		vRlPlay.findViewById(R.id.item_sprints_coming_soon_iv_play_coste).setEnabled(false);
		 
		((TextView)vRlPlay.findViewById(R.id.item_sprints_coming_soon_tv_play)).setText(Lang.get("animacion", "jugar"));
		((TextView)vRlPlay.findViewById(R.id.item_sprints_coming_soon_tv_play_coste)).setText(""+Data.getInstance(jSprint).getInt("coste_energia").toInt());
		
		// Here the listener is on the rewards text itself, not on an icon as on the other pages.
		vSprint.findViewById(R.id.item_sprints_coming_soon_tv_recompensas).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadRecompensas(
						Data.getInstance(jSprint).getString("categoria", "").toString(), 
						Data.getInstance(jSprint).getJSONArray("premios").toJSONArray());
			}
		});
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Cancelling and clearing the timer keeps its thread from posting to views that no longer
		// exist.
		if (t != null)
		{
			t.cancel();
			t = null;
		}
		
		for (CronoTimeView c : lCronos)
			c.stopCrono();
		lCronos.clear();
	}

	/**
	 * Turns every prize category into a Category through the same gift-item adapter as collect,
	 * then opens SprintPrizes with the whole list and the type parsed from the player's categoria.
	 */
	private void loadRecompensas(String categoria, JSONArray jAPremios)
	{
		final GiftItemFactory giftItemFactory = new GiftItemFactoryImpl();
		CategoryType categoryType = CategoryType.getCategoryType(categoria);
		
		Gson gson = new GsonBuilder().registerTypeAdapter(GiftItem.class, new JsonDeserializer<GiftItem>()
		{
			@Override
			public GiftItem deserialize(JsonElement json, Type typeOfT,
					JsonDeserializationContext context) throws JsonParseException
			{
				JSONObject object;
				try
				{
					object = new JSONObject(json.toString());
					return giftItemFactory.getGiftItem(object);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					return new NullGiftItem();
				}
			}
		}).create();
		
		List<Category> lCategory = new ArrayList<Category>();
		
		for(int i=0; i<Data.getInstance(jAPremios).toJSONArray().length();i++)
		{
			lCategory.add(gson.fromJson(Data.getInstance(jAPremios).getJSONObject(i).toJSONObject().toString(), Category.class));
		}

        SprintPrizes spf = SprintPrizes.newInstance(lCategory, categoryType);
		miInterfaz.cambiarDeFragment(spf);
	}
	
	@Override
	public boolean isFullScreenFragment()
	{
		return false;
	}
	
	public void onEvent(UpdateSprings event) {
		// Ignored while the fragment is being removed; otherwise it refreshes from the server.
		if (isRemoving()) return;
		
		loadDatos();
	}
	
	/**
	 * Returns 0 before the first rebuild and -1 when no round is live.
	 */
	public int getActiveSprintIndex() {
		return offset;
	}
	
	public void onEvent(OnPlaySprintClosed event) {
		// Passing true skips the isFirstTime gate, so a pending tutorial can open after the play
		// screen closes.
		loadTutorial(true);
	}
}
