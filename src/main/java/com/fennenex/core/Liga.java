/*
 * Shows the user's league: a franchise background, division and position, buttons for standings,
 * rounds, awards and reward collection, and a banner. When the user is in a running league, the
 * banner shows the next match; otherwise it counts down to the next league. loadDatos is the
 * single rebuild entry point, called at creation and again on UpdateLeague events. It cancels the
 * shared Timer t, and loadDatosNormal then re-inflates the content and creates a fresh Timer for
 * the static banner loaders. Their tasks tick on the Timer thread and update views through
 * runOnUiThread. When a countdown runs out, they cancel the timer and, two minutes later, post
 * UpdateDelayedLeagueInfo on the EventBus.
 */
package com.fennenex.core;

import android.animation.IntEvaluator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.busevents.leagues.UpdateDelayedLeagueInfo;
import com.fennenex.busevents.leagues.UpdateLeague;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Lang;
import com.fennenex.data.Promo;
import com.fennenex.error.ErrorManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.tools.Functions;
import com.fennenex.tools.OrdinalNumbers;
import com.fennenex.view.MarqueeLayout;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Liga extends CommonFragment{
	private int last_completed= 0, last_progress= 0;
	/**
	 * The fragment owns a single Timer. A cancelled Timer can't accept new tasks, so
	 * loadDatosNormal replaces it before each banner load, and loadDatos and onDestroyView cancel
	 * it.
	 */
	private Timer t;
	/**
	 * Created when the fragment is constructed; onDestroyView clears every callback and message
	 * posted to it.
	 */
	private Handler handler = new Handler();
	
	
	
    /**
     * Fills the running-league banner under root from LeaguesInfo: the premium or normal
     * background, the next match's home and away crests, ordinal positions and names, and the
     * round number. It then starts a one-second countdown on t, so t must not be cancelled yet, or
     * scheduling throws IllegalStateException.
     */
    public static void loadBannerNormalData(final View root, final Timer t, final Runnable updateCallback , final CommonFragment fragment, final ErrorManager errorManager){
		
		boolean isPremium = LeaguesInfo.getInstance().isPremium();
		if(isPremium){
			((ImageView)root.findViewById(R.id.liga_normal_banner_iv_back)).setImageResource(R.drawable.bg_ligas_especial);
		}else{
			((ImageView)root.findViewById(R.id.liga_normal_banner_iv_back)).setImageResource(R.drawable.bg_ligas);
		}

		//DATOS PROXIMO PARTIDO
		JSONObject partido= LeaguesInfo.getInstance().getNextMatch();
		
		// The next match JSON is read through Data wrappers, with the "local" and "visitante"
		// objects each giving id, franchise id and name.
		JSONObject local= Data.getInstance(partido).getJSONObject("local").toJSONObject();
		int playerIdLocal= Data.getInstance(local).getInt("id").toInt();
		int playerIdFranquiciaLocal= Data.getInstance(local).getInt("id_franquicia").toInt();
		String playerNameLocal= Data.getInstance(local).getString("nombre").toString();
		// The table position is looked up by player id in LeaguesInfo and shown through
		// OrdinalNumbers.
		int playerPosLocal= LeaguesInfo.getInstance().getPlayerPosition(playerIdLocal);

		ImageView liga_normal_banner_iv_escudo_local = (ImageView)root.findViewById(R.id.liga_normal_banner_iv_escudo_local);
		ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(Functions.getTeamImgName(playerIdFranquiciaLocal)),liga_normal_banner_iv_escudo_local);
		((TextView)root.findViewById(R.id.liga_normal_banner_tv_pos_value_local)).setText(OrdinalNumbers.getInstance().format(playerPosLocal));
		((TextView)root.findViewById(R.id.liga_normal_banner_tv_nombre_local)).setText(playerNameLocal);
		
		
		JSONObject visitante= Data.getInstance(partido).getJSONObject("visitante").toJSONObject();
		int playerIdVisitante= Data.getInstance(visitante).getInt("id").toInt();
		int playerIdFranquiciaVisitante= Data.getInstance(visitante).getInt("id_franquicia").toInt();
		String playerNameVisitante= Data.getInstance(visitante).getString("nombre").toString();
		int playerPosVisitante= LeaguesInfo.getInstance().getPlayerPosition(playerIdVisitante);

		ImageView liga_normal_banner_iv_escudo_visitante = (ImageView)root.findViewById(R.id.liga_normal_banner_iv_escudo_visitante);
		ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(Functions.getTeamImgName(playerIdFranquiciaVisitante)),liga_normal_banner_iv_escudo_visitante);
		((TextView)root.findViewById(R.id.liga_normal_banner_tv_pos_value_visitante)).setText(OrdinalNumbers.getInstance().format(playerPosVisitante));
		((TextView)root.findViewById(R.id.liga_normal_banner_tv_nombre_visitante)).setText(playerNameVisitante);
		
		final TextView marqJornada = ((TextView)root.findViewById(R.id.liga_normal_banner_marqueetv_jornada));
		
		final TextView marqProximo = ((TextView)root.findViewById(R.id.liga_normal_banner_marqueetv_proximo));
		
		marqJornada.setText(Lang.get("comun", "jornada") + " " + LeaguesInfo.getInstance().getCurrentRound());
		marqProximo.setText("");
		// First tick at once, then every 1000 ms. At a fixed rate, ticks delayed by a busy thread
		// are run in quick succession to catch up.
		t.scheduleAtFixedRate(
	    	new TimerTask(){
				@Override
				public void run() {
					if(root != null){
						// If the league info is gone, the countdown stops for good, since a
						// cancelled Timer never runs again.
						if(!LeaguesInfo.getInstance().hasLeagueInfo()){
							t.cancel();
						}else{
							((Activity)root.getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(marqProximo != null && LeaguesInfo.getInstance().hasLeagueInfo()){
										int countdown = LeaguesInfo.getInstance().getCountdown();
										marqProximo.setText(
												Lang.get("liga", "se_juega_en") + " " +
												Functions.getFormattedTextFromSecs(countdown >= 0 ? countdown : 0));
										// At zero or below, ticking stops, the "processing round"
										// text appears and a refresh is scheduled for 120000 ms
										// later, which is two minutes.
										if(countdown <= 0){
											t.cancel();
											marqProximo.setText(Lang.get("liga", "procesando_jornada"));
											int restante = 120000;
											// This Handler is made inside the UI-thread runnable,
											// so the delayed post runs on the main looper.
											new Handler().postDelayed(new Runnable(){
												@Override
												public void run(){
													if(fragment != null){
														EventBus.getDefault().post(new UpdateDelayedLeagueInfo(0));
													}
												}
											}, restante);
										}
									}
								}
							});
						}
					}
				}
			}, 
		    0,
		    1000
		);
		
		MarqueeLayout marquesina = (MarqueeLayout)root.findViewById(R.id.liga_normal_banner_marquesina);
		// One marquee pass lasts 12000 ms.
		marquesina.setDuration(12000);
		marquesina.startAnimation();
    }
    
    /**
     * Fills the finished or not-started banner with the time until the next league and keeps it up
     * to date on t. When no time remains, it shows a "coming soon" text and asks for fresh league
     * info after two minutes.
     */
    public static void loadBannerFinalizadaData(final View root, final Timer t, final Runnable updateCallback, final CommonFragment fragment, final ErrorManager errorManager){
    	final ImageView ivIcon = (ImageView)root.findViewById(R.id.home_liga_iv_icono);
       	final TextView tvMain = (TextView)root.findViewById(R.id.home_liga_no_empezada_finalizada_vacantes_tv_titulo);
    	final TextView tvSobret = (TextView)root.findViewById(R.id.home_liga_no_empezada_finalizada_vacantes_tv_sobretitulo);
    	View llTitulos = root.findViewById(R.id.home_liga_no_empezada_finalizada_vacantes_ll_dobletitulo);
    	((TextView)root.findViewById(R.id.home_liga_no_empezada_finalizada_vacantes_tv_singletitulo)).setVisibility(View.GONE);
		// The single-title view and the two-title block are both hidden first, and the two-title
		// block is shown again once the overline text is set.
		llTitulos.setVisibility(View.GONE);
		final int tProximaLiga = LeaguesInfo.getInstance().getCountdown();
		tvSobret.setText(Lang.get("liga", "siguiente_liga"));
		llTitulos.setVisibility(View.VISIBLE);
		// A positive countdown is shown at once and then refreshed every second. Zero or a
		// negative value goes straight to the delayed refresh in the else branch.
		if(tProximaLiga > 0){
			tvMain.setText(Functions.getFormattedTextFromSecs(tProximaLiga));
			ivIcon.setImageResource(R.drawable.reloj_ligas);
			// Timer.schedule with a period repeats at a fixed delay: each run starts 1000 ms after
			// the previous one.
			t.schedule(
			    	new TimerTask(){
						@Override
						public void run() {
							if(!LeaguesInfo.getInstance().hasLeagueInfo()){
								t.cancel();
							}else if(tvMain != null){
								((Activity)tvMain.getContext()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(LeaguesInfo.getInstance().hasLeagueInfo()){
											int countdown = LeaguesInfo.getInstance().getCountdown();
											tvMain.setText(Functions.getFormattedTextFromSecs(countdown >= 0 ? countdown : 0));
											// Here only a negative countdown ends the ticking. A
											// reading of exactly 0 still shows a formatted zero
											// and waits one more second, unlike the normal banner,
											// which stops at 0.
											if(countdown < 0){
												t.cancel();
												tvMain.setText(Lang.get("liga", "proximamente"));
												int restante = 120000;
												new Handler().postDelayed(new Runnable(){
													@Override
													public void run(){
														if(fragment != null){
															EventBus.getDefault().post(new UpdateDelayedLeagueInfo(0));
														}
													}
												}, restante);
											}
										}
									}
								});
							}
						}
					}, 
				    0,
				    1000
			);
		}else{
			tvMain.setText(Lang.get("liga", "proximamente"));
			//PROXIMAMENTE LA APERTURA DE LA LIGA
			t.schedule(
		    	new TimerTask(){
					@Override
					public void run() {
						if(!LeaguesInfo.getInstance().hasLeagueInfo()){
							t.cancel();
						}else if(tvMain != null){
							((Activity)tvMain.getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									t.cancel();
									EventBus.getDefault().post(new UpdateDelayedLeagueInfo(0));
								}
							});
						}
					}
				}, 
			    120000, //ESPERA INICIAL DE 2 MINUTOS
			    1000
			);
		}	
    }
	
    /***********************************************************************************************
	* FRAGMENT METHODS *
	***********************************************************************************************/
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The base layout holds the header and the container that loadDatosNormal fills.
    	return inflater.inflate(R.layout.liga_estado_base, container, false);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Order matters: the header text needs the view from onCreateView, the content is built
    	// next, and only then may the tutorial switch to another fragment.
    	loadTextos();
    	loadDatos();
    	loadTutorial();
    }
    
    private void loadTutorial(){
		// A tutorial is opened only if none is on screen, and any pending sequence takes priority
		// over the league-specific one.
		boolean hasLayerOnScreen = TutorialManager.getInstance().hasLayerOnScreen();
		if(!hasLayerOnScreen){
			if(TutorialManager.getInstance().hasUndoneSequence()){
				miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
			}else{
				boolean hasUndoneSequenceLeague = TutorialManager.getInstance().hasUndoneSequence(SequenceType.LEAGUE);
				if(hasUndoneSequenceLeague){
					miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment(SequenceType.LEAGUE));
				}
			}
		}
    }
    
    @Override
    public boolean isFullScreenFragment() {
    	// This screen never claims full screen, unlike Ayuda's layer.
    	return false;
    }
     
    /***********************************************************************************************
     * LOAD DATA *
     ***********************************************************************************************/
    public void loadDatos(){ 
  	   //LIMPIAMOS EL TIMER SI  LO HUBIERA
    	if(t != null)
    		t.cancel();
		
    	//COMPROBAMOS SI LA VISTA ESTA CREADA
    	if(getView() != null){
	    	//FONDOR DE LA FRANQUICIA
	       	ImageDownloaderProvider.get().setImageCacheTagged(
	       			Config.cdn.getUrl("personalizada.bg_liga_" + Config.id_franquicia + ".jpg"),
	       			(ImageView) getView().findViewById(R.id.liga_estado_base_iv_background));
	
	       	//SI HAY LIGA ACTIVA
	       	if(LeaguesInfo.getInstance().isLeaguesAvailable()){
	       		//COMPROBAR SI EL USUARIO ESTA PARTICIPANDO
	       		boolean participando = LeaguesInfo.getInstance().isUserTakingPart();
	       		// Both branches load the same content, so only league availability decides here.
	       		// Participation is checked again in loadDatosNormal to choose the banner.
	       		if(!participando){
		    		//PRIMERO CARGAMOS DATOS STANDARD
	       			loadDatosNormal();
	       		}else{
	       			//DATOS APARTADO NORMAL
        		    if(participando)
        		    	loadDatosNormal(); 
	       		}
	       	}
	        //SINO FINALIZAMOS EL FRAGMENT
	       	else{
	       		// With no league available, there is nothing to show and the fragment closes
	       		// itself.
	       		miInterfaz.finishFragment();
	       	}
    	}
    }
    
    
    /***********************************************************************************************
     * NORMAL *
     ***********************************************************************************************/
    private void loadDatosNormal(){
   	 
   	 //COMPRUEBA SI LA VISTA ESTA DISPONIBLE
    	if(getView() != null){
			//INFLA LA VISTA
	        final RelativeLayout container = (RelativeLayout)getView().findViewById(R.id.liga_estado_base_rl_container);
	        // A null result from Layer.inflar leaves the current content and timer as they are.
	        final View flipRoot = Layer.inflar(getActivity(), R.layout.liga_estado_normal, container, false);
	        //COMPRUEBA SI EXISTE EL LAYOUT
	        if(flipRoot != null){
	        	//AÑADE LA VISTA AL CONTENEDOR PRINCIPAL Y LA LIMPIA PREVIAMENTE
	            container.removeAllViews();
	            // Clearing first means repeated rebuilds, for example from UpdateLeague, replace
	            // the content instead of stacking copies.
	            container.addView(flipRoot);
	            
	            final TextView btnClasificacion = (TextView)flipRoot.findViewById(R.id.liga_estado_normal_tv_clasificacion);
	            configBotonClasificacion(btnClasificacion);

	            final TextView btnJornada = (TextView)flipRoot.findViewById(R.id.liga_estado_normal_tv_jornada);
	            configBotonJornadas(btnJornada);

	            final TextView btnPremios = (TextView)flipRoot.findViewById(R.id.liga_estado_normal_tv_premios);
	            configBotonPremios(btnPremios);

	            final TextView btnRecogida = (TextView)flipRoot.findViewById(R.id.liga_estado_normal_tv_recogida);
	            configBotonRecogida(btnRecogida);

	            //SETEA LA DIVISION DEL USUARIO
	                    final int division = LeaguesInfo.getInstance().getUserDivision();
	                    ((TextView)flipRoot.findViewById(R.id.liga_estado_normal_tv_division_y_grupo)).setText(
	                    		division + " " + Lang.get("liga", "division"));
	
	                    //SETEA LA POSICIÓN DEL USUARIO
	                    final int pos = LeaguesInfo.getInstance().getUserPosition();
	                    final TextView tvposicion = (TextView)flipRoot.findViewById(R.id.liga_estado_normal_tv_posicion);
	                    // A position of 0 or less hides the label. Position 3 shows the localized
	                    // "posicion" text followed by ": 3".
	                    if(pos > 0){
		                  tvposicion.setText(Lang.get("comun", "posicion") + ": " + pos);	                    		  
		                  tvposicion.setVisibility(View.VISIBLE);
	                    }else{
		                  tvposicion.setVisibility(View.GONE);

	                    }
	
	            // Both banners are looked up through the whole fragment view, after the new
	            // content was added to it.
	            final View banner = getView().findViewById(R.id.liga_estado_normal_rl_liga_banner_normal);
	            final View bannerFin = getView().findViewById(R.id.liga_estado_normal_rl_liga_banner_finalizada);
	            
	            if(t != null)
	            	t.cancel();
	            // A fresh Timer is needed because the previous one may be cancelled, and a
	            // cancelled Timer refuses new tasks.
	            t = new Timer();

	            // The match banner appears only for a participant in an unfinished league. Every
	            // other case shows the next-league countdown, so exactly one banner is visible.
	            if(LeaguesInfo.getInstance().isUserTakingPart() && !LeaguesInfo.getInstance().isFinished()){
		            banner.setVisibility(View.VISIBLE);
		            bannerFin.setVisibility(View.GONE);	            	
	            	loadBannerNormalData(banner, t, new Runnable(){
						@Override
						public void run(){
							//RECARGA LOS DATOS
							Liga.this.loadDatos();
						}
					}, this, errorManager);
	            }else{
		            banner.setVisibility(View.GONE);
		            bannerFin.setVisibility(View.VISIBLE);
	            	loadBannerFinalizadaData(bannerFin, t, new Runnable(){
						@Override
						public void run(){
							//RECARGA LOS DATOS
							Liga.this.loadDatos();
						}
					}, this, errorManager);
	            }

	        }
		}
   }
    
    /**
	 * AÑADE ETIQUETAS A LOS TEXTOS
	 */
    private void loadTextos(){
    	((TextView) getView().findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "liga")); 
    }
    
    @Override
	public void onDestroyView() {
		// Stopping the timer keeps countdown tasks from touching views after they are gone.
		if(t != null){
			t.cancel();
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		
		super.onDestroyView();
	}
    
	/**
	 * IntEvaluator that also writes each interpolated value into tv with a percent sign. For
	 * example, fraction 0.5 between 0 and 80 yields 40 and the text "40 %".
	 */
	private class TextEvaluator extends IntEvaluator{
		private TextView tv;
		public TextEvaluator(TextView tv) {
			super();
			this.tv = tv;
		}
		
		@Override
		public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
			int num = super.evaluate(fraction, startValue, endValue);
			
			tv.setText(num+" %");
			
			return num;
		}
	}
    
	/**
	 * IntEvaluator that applies each interpolated value as the view's layout width in pixels. For
	 * example, fraction 0.25 between 0 and 400 sets width 100.
	 */
	private class WidthEvaluator extends IntEvaluator{
		private View v;
		public WidthEvaluator(View v) {
			super();
			this.v = v;
		}
		
		@Override
		public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
			int num = super.evaluate(fraction, startValue, endValue);
			
			ViewGroup.LayoutParams params = v.getLayoutParams();
		    params.width = num;
		    v.setLayoutParams(params);
			
			return num;
		}
	} 
	
	private void configBotonJornadas(final TextView btnJornada){
		btnJornada.setText(Lang.get("comun", "jornada"));
		// Without rounds, the button stays visible but inert, with its listener cleared and alpha
		// 0.3 as the disabled look. The same pattern is used for standings and awards.
		if(LeaguesInfo.getInstance().hasRounds()){
			btnJornada.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					miInterfaz.cambiarDeFragment(new LigaJornada());
				}
			});
		}else{
			btnJornada.setOnClickListener(null);
			btnJornada.setAlpha(0.3f);
		}
	}
	
	private void configBotonClasificacion(final TextView btnClasificacion){
		btnClasificacion.setText(Lang.get("torneos", "clasificacion"));
		if(LeaguesInfo.getInstance().hasRanking()){
			btnClasificacion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					miInterfaz.cambiarDeFragment(new LigaClasificacion());
				}
			});
		}else{
			btnClasificacion.setOnClickListener(null);
			btnClasificacion.setAlpha(0.3f);
		}
	}
	
	private void configBotonPremios(final TextView btnPremios){
		btnPremios.setText(Lang.get("comun", "premios"));
		if(LeaguesInfo.getInstance().hasAwards()){
			btnPremios.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					miInterfaz.cambiarDeFragment(new LigaPremios());
				}
			});
		}else{
			btnPremios.setOnClickListener(null);
			btnPremios.setAlpha(0.3f);
		}
	}
	
	private void configBotonRecogida(final TextView btnRecogida){
		btnRecogida.setText(Lang.get("liga", "recoger_premio_liga"));
		// Shown only when a promo string is present and its type is the league promo; otherwise
		// the button is removed from the layout.
		if(Promo.getInstance().getPromo().length() != 0 && Promo.getInstance().getTipoPromo() == Promo.PROMO_LIGA){
			btnRecogida.setVisibility(View.VISIBLE);
			btnRecogida.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vv){
					// After the collector finishes, its Runnable re-runs this method, which hides
					// the button once Promo no longer reports a league promo.
					LeagueRewardCollector leagueRewardCollector = new LeagueRewardCollector(miInterfaz, Liga.this.new ConnectToServerAsyncTask(), new Runnable() {
						@Override
						public void run() {
							configBotonRecogida(btnRecogida);
						}
					});
					leagueRewardCollector.show();
				}
			});
		}else{
			btnRecogida.setOnClickListener(null);
			btnRecogida.setVisibility(View.GONE);
		}
	}
	
	/**
	 * EventBus delivers UpdateLeague here while the fragment is registered; the whole screen is
	 * then rebuilt, including a new timer.
	 */
	public void onEvent(UpdateLeague updateLeague){
		loadDatos();
	}
	
}
