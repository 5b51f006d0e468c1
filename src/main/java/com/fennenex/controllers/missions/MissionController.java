/*
 * Holds the single shared mission list built from the user JSON and builds the list rows and
 * popups that show those missions. loadMisiones replaces the list from the "misiones" object and
 * may call loadPeticion. loadPeticion asks the server for another mission after a random delay,
 * and its success callback feeds the returned user back into loadMisiones. launchMision and
 * launchRecogerLastMision choose a view by list size, tutorial flag and state: states 1 and 2 open
 * the description popup and state 3 opens the reward popup. From the description popup, the Go
 * button routes by mission id through getFragmentToGo.
 */
package com.fennenex.controllers.missions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.Alineacion;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.Mejorar;
import com.fennenex.core.MissionListFragment;
import com.fennenex.core.R;
import com.fennenex.core.Retos;
import com.fennenex.core.Tournaments;
import com.fennenex.core.bank.Bank;
import com.fennenex.core.fans.Fans;
import com.fennenex.core.freeagents.FreeAgents;
import com.fennenex.core.hireemployee.HireEmployee;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.data.user.Usuario;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.tools.MissionTypes;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionController{
    /**
     * Created lazily by getInstance and replaced by reset. Callers that keep an old reference keep
     * the old list and timers.
     */
    private static MissionController instance=null;
    /**
     * True while a delayed mission request is waiting or in flight. While it is set, loadPeticion
     * schedules nothing more.
     */
    private boolean loading;
    /**
     * Cancelled by reset and by the Go button of the description popup.
     */
    private Timer t;
    /**
     * Drives the once-a-second countdown in the description popup. It is replaced each time a
     * popup with a duration opens, so only one countdown runs.
     */
    private Timer tDesc;
    /**
     * Id of the mission whose reward popup is open, or -99 when none is. It is checked by
     * loadMisionRecoger.
     */
    private int tryingToGetRewardsFromMissionId;

    /**
     * The reference is replaced, not cleared, whenever loadMisiones gets a "misiones" object. A
     * list taken earlier from getListaMisiones then stops tracking new data.
     */
    private List<Mision> lista_misiones;
    
    private MissionController(){
    	tryingToGetRewardsFromMissionId = -99;
    	lista_misiones=new ArrayList<>();
    	loading=false;
		if(t!=null)t.cancel();
		t=new Timer();
		if(tDesc!=null)tDesc.cancel();
		tDesc=new Timer();
    }
    
    public static MissionController getInstance(){
    	if(instance==null) instance = new MissionController();
    	
    	return instance;
    }

    /**
     * Cancels both timers before swapping in a fresh instance. The list, the loading flag and the
     * reward guard all return to their starting values.
     */
    public void reset() {
        t.cancel();
        tDesc.cancel();
        instance = new MissionController();
    }

    /**
     * A null user is ignored. Pruning runs first, so the size check below counts only live
     * missions. The request is judged on the old list, before it is replaced. Example: with a max
     * of 3, one live old mission and three in the new JSON, a request is still scheduled. The
     * delayed runnable in loadPeticion checks the size again and drops it.
     */
    public void loadMisiones(JSONObject usuario){
    	if(usuario != null) {
			deleteUnusedMisions();

			if(usuario.optJSONObject("misiones")==null
					|| lista_misiones.size()<Config.config_misiones_max_num){
				// Runs before the list is rebuilt, so loadPeticion sizes its delay lookup from the
				// old count.
				loadPeticion();
				if(usuario.optJSONObject("misiones") == null)
					Functions.myLog("MISIONES", "Intento pedir mas misiones porque usuario.optJSONObject(misiones) == null");
				else
					Functions.myLog("MISIONES", "Intento pedir mas misiones porque usuario.optJSONObject(misiones).length() = "+usuario.optJSONObject("misiones").length());
			}
    		if(usuario.optJSONObject("misiones")!=null){
    	    	Functions.myLog("MISIONES","lenght: " + usuario.optJSONObject("misiones").length()); 
    	    	JSONObject misionsFromUser=usuario.optJSONObject("misiones");
    	    	
    	    	// Missions absent from the new JSON disappear. The list order follows the key
    	    	// order of the JSON object.
    	    	lista_misiones = new ArrayList<Mision>();
    	
    	    	Mision m;
    	    	String key;
    	    	Iterator<?> it = misionsFromUser.keys();
    	    	
        		while(it.hasNext()) {
        			key = (String) it.next();
        			m = new Mision(misionsFromUser.optJSONObject(key));
        			lista_misiones.add(m);
        			//gameanalytics
        			if(Config.config_game_analytics_abierto &&
        			   m.getEstado() == 1){
        				// Sent for each state-1 mission on every load. A mission that stays new
        				// across loads is reported again.
        				GameAnalytics.newDesignEvent("Mision:Nueva",0f,""+m.getId_mision(),0f,0f,0f);
        			}
        		}
    		}
    	}
    }

	/**
	 * Needs a user level at or above config_misiones_nivel_min, no pending tutorial sequence, no
	 * request already waiting, and room under config_misiones_max_num. Otherwise nothing happens
	 * and loading is left as it was.
	 */
	private synchronized void loadPeticion() {
		if(Usuario.getInstance().getLevel()>=Config.config_misiones_nivel_min
				&& !TutorialManager.getInstance().hasUndoneSequence() && !loading){
			if(lista_misiones.size()<Config.config_misiones_max_num) {
				final ConnectToServerAsyncTaskMaster ct = new ConnectToServerAsyncTaskMaster(true);
				// Success path. It clears loading first so the nested loadMisiones call can
				// schedule the next request. This repeats until the list reaches the max or the
				// config has no entry for the next count.
				final Runnable rMisiones=new Runnable() {
					@Override
					public void run() {
						loading=false;
						if(ct.getReceivedData()!=null
								&& Data.getInstance(ct.getReceivedData()).getInt("status").toInt()==0){///OK
							Usuario.getInstance().updateUsuario((Data.getInstance(ct.getReceivedData()).getJSONObject("usuario").toJSONObject()));
							loadMisiones(Data.getInstance(ct.getReceivedData()).getJSONObject("usuario").toJSONObject());
						}
					}
				};
				
				// The delay range is keyed by the count the list would reach. With 2 missions the
				// key is "3". A missing key means no request.
				JSONObject j=Data.getInstance(Config.config_misiones_tiempo).getJSONObject((lista_misiones.size()+1)+"").toJSONObject();
				if(j==null){ 
					loading=false;
				}
				else{ 
					loading=true;
					Random r=new Random();
					int seconds=0;
					// Example: min 30 and max 90 give range 60, so seconds lands in 30..89. If min
					// equals max or exceeds it, no request is made and loading is cleared.
					int range=Data.getInstance(j).getInt("max").toInt()-Data.getInstance(j).getInt("min").toInt();
					if(range>0){
						seconds=r.nextInt(range)
							+Data.getInstance(j).getInt("min").toInt();
					}
					else{ loading=false; return;}
					
					// new Handler() binds to the calling thread's Looper, so this must run on a
					// thread that has one. The delay is in milliseconds, hence the factor of 1000.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Checked again when the delay ends, because another load may have
							// filled the list in the meantime.
							if(lista_misiones.size() < Config.config_misiones_max_num){
								loading=true;
								// The first runnable only clears loading. rMisiones handles the
								// reply.
								ct.execute(new Connect_Holder("misiones.php", "op=asignar", 2, new Runnable() {
									@Override
									public void run() {
										loading=false;
									}
								}, rMisiones));
							}else{
								loading=false;
							}
						}
					}, (seconds)*1000);
				}
			}
		}
	}
    
    /**
     * Counts state-1 missions without pruning first, so expired or state-0 entries still in the
     * list are counted.
     */
    public int getNumNewMision(){
    	int i=0;
    	for(Mision m : lista_misiones){
    		if(m.getEstado() == 1) i++;
    	}
    	return i;
    }

	public int getMisionesCount() {
		deleteUnusedMisions();
		return lista_misiones.size();
	}
    
    /**
     * Prunes first, then moves every state-1 mission to state 2, which clears the count from
     * getNumNewMision.
     */
    public void setAllMisionToNotNew(){
    	deleteUnusedMisions();
    	for(Mision m : lista_misiones){
    		if(m.getEstado() == 1) m.setEstado(2); //De nueva a desbloqueada
    	}
    }
    
    /**
     * An empty list does nothing. Only the first entry is checked for the tutorial flag, so a
     * tutorial mission at index 0 opens directly even when others exist. Otherwise two or more
     * missions open the list fragment as a non-tournament list, and exactly one opens directly.
     */
    public void launchMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt){
    	if(lista_misiones.size()!=0){
			if (lista_misiones.get(0).isTutorial()){
				launchTutorialMision(lista_misiones.get(0), miInterfaz, iMisiones, cxt);
			} else if(lista_misiones.size() > 1){
	        	miInterfaz.setTransition(true);
				MissionListFragment missionListFragment = new MissionListFragment();
				Bundle b = new Bundle();
				b.putBoolean("isATournamentMissionList", false);
				b.putInt("idTournament", -1);
				missionListFragment.setArguments(b);
				miInterfaz.cambiarDeFragment(missionListFragment);
	        }else{
	        	launchDynamicMision(miInterfaz, iMisiones, cxt, lista_misiones.get(0));
	        }
    	}
    	
    }

	/**
	 * Appends one row per mission to llContent, skipping any row whose inflation fails. Building a
	 * row also moves a state-1 mission to state 2, so showing the list clears the new count.
	 * States 1 and 2 get a progress row. Every other state, including 0 if it has not been pruned,
	 * gets a collect row that opens the reward popup.
	 */
	public void loadItemsDynamicMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, LinearLayout llContent) {
    	for(int i=0; i<lista_misiones.size(); i++){
			final View item = Layer.inflar(cxt, R.layout.item_misiones_lista, llContent, false);
			if(item == null) continue;

    		final Mision m = lista_misiones.get(i);

    		((TextView)item.findViewById(R.id.item_misiones_lista_tv_titulo)).setText(m.getTitulo());

    		LinearLayout llRecompensa = (LinearLayout)item.findViewById(R.id.item_misiones_lista_ll_recompensa);
    		// Hides every reward slot first. Only the types found below are shown again.
    		for(int j = 0; j < llRecompensa.getChildCount(); j++){
    			((LinearLayout)llRecompensa.getChildAt(j)).setVisibility(View.GONE);
    		}

    		JSONArray jRecompensa = m.getRecompensa();
    		JSONObject j;
    		// Reward types map to fixed slots: 2 to child 0, 1 to child 1, 5 to child 2. Other
    		// types show nothing. A repeated type overwrites the amount in the same slot.
    		for(int k = 0; k < jRecompensa.length(); k++){
    			j = jRecompensa.optJSONObject(k);
    			//DINERO
    			if(j.optInt("tipo") == 2){
    				LinearLayout llpremio = (LinearLayout)llRecompensa.getChildAt(0);
    				llpremio.setVisibility(View.VISIBLE);
    				((TextView)llpremio.getChildAt(1)).setText(Functions.formatearNumero(j.optInt("cantidad")));

    	    	}else if(j.optInt("tipo") == 1){ //SC
    				LinearLayout llpremio = (LinearLayout)llRecompensa.getChildAt(1);
    				llpremio.setVisibility(View.VISIBLE);
    				((TextView)llpremio.getChildAt(1)).setText(Functions.formatearNumero(j.optInt("cantidad")));

    	    	}else if(j.optInt("tipo") == 5){ //Puntos reputacion
    				LinearLayout llpremio = (LinearLayout)llRecompensa.getChildAt(2);
    				llpremio.setVisibility(View.VISIBLE);
    				((TextView)llpremio.getChildAt(1)).setText(Functions.formatearNumero(j.optInt("cantidad")));
    	    	}
    		}

    		if((m.getEstado() == 1 || m.getEstado() == 2)){ //Nueva o Bloqueada

        		if(m.getEstado() == 1) m.setEstado(2);//Nueva a desbloqueada

        		((View)item.findViewById(R.id.item_misiones_lista_colored_bg)).setBackgroundColor(Color.parseColor("#2a3235"));

    			item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.GONE);
        		item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.VISIBLE);
        		((TextView)item.findViewById(R.id.item_misiones_lista_tv_progreso)).setText(m.getProgreso()+"/"+m.getTotal());
        		  		
        		// A duration of 0 means the mission has no time limit, so the clock is hidden.
        		if(m.getDuration()==0){
        			item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(View.GONE);
        			item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.GONE);
        		}
        		else{
        			item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(View.VISIBLE);
        			item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.VISIBLE);
        		}
			  	  		
        		// Posted so the bar width is read after layout, since getWidth returns 0 before
        		// then. Example: progress 3 of total 4 on a 200 px bar gives a fill width of 150
        		// px.
        		item.post(new Runnable() {
					@Override
					public void run() {
		        		FrameLayout llBarra = (FrameLayout) item.findViewById(R.id.item_misiones_lista_fl_barra);
		        		float porcentaje = (((float)m.getProgreso()/(float)m.getTotal())*1f);
		        		float widthTotal = llBarra.getWidth();
		        		float widthProgreso = widthTotal*porcentaje;
		        		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)llBarra.getLayoutParams();
		        		lp.width = (int)widthProgreso;
		        		llBarra.setLayoutParams(lp);
					}
				});
        		
        		
        		// Tapping the row goes through launchDynamicMision, which reads the state at tap
        		// time, not the state when the row was built.
        		item.findViewById(R.id.item_misiones_lista_view_recoger).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchDynamicMision(miInterfaz, iMisiones, cxt, m);
					}
				});
        		
        		
    		}else{
    			
    			((View)item.findViewById(R.id.item_misiones_lista_colored_bg)).setBackgroundColor(Functions.getPersonalizedColor(cxt));
    			item.findViewById(R.id.item_misiones_lista_ll_back).setBackgroundResource(R.drawable.celda_misiones_list);
    			item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.VISIBLE);
        		item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.GONE);
        		item.findViewById(R.id.item_misiones_lista_iv_barra_back).setVisibility(View.GONE);
        		item.findViewById(R.id.item_misiones_lista_fl_barra).setVisibility(View.GONE);
        		item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.GONE);
        		
        		item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.GONE);
        		item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.VISIBLE);
        		((TextView)item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setText(Lang.get("comun", "recoger"));
        		((TextView)item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setTextColor(cxt.getResources().getColor(R.color.white));
        		
        		
        		// The collect row calls loadMisionRecoger directly, whatever the mission's state.
        		item.findViewById(R.id.item_misiones_lista_view_recoger).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
					}
				});
    		}
    		llContent.addView(item);
    	}
	}
    
    /**
     * States other than 1, 2 and 3 do nothing.
     */
    public void launchDynamicMision(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt, Mision m){
		if(m.getEstado() == 1 || m.getEstado() == 2) { //Nueva o Bloqueada
			loadMisionNueva(miInterfaz, iMisiones, cxt, m);

		} else if(m.getEstado() == 3) { //Completada
			loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
		}
		
	}
    
    /**
     * Builds the description popup, shows it as a layer, then may open a tutorial fragment over
     * it. A failed inflation returns before anything is shown.
     */
    public void loadMisionNueva(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final Mision m){
    	View v = Layer.inflar(cxt, R.layout.inc_misiones_desc, null, false);
    	if(v==null) return;
    	
		// The popup gets a stable id so the close and Go handlers can remove it with
		// removeLayerById.
		v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_desc));

		//PERSONALIZACION
		ImageView barra=(ImageView)v.findViewById(R.id.iv_close);
    	barra.setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(cxt)));
    	// A non-tutorial title containing a colon is split after this. Example: "Liga: Gana 3"
    	// gives the pretitle "Liga" and the title "Gana 3", with its first space dropped. Text
    	// after a second colon is not shown.
    	ImageUtils.setTint(barra, -1, R.drawable.lineas_top_left_popup_contenido);
    	//FIN PERSONALIZACION

    	if(!m.isTutorial() && m.getTitulo().toLowerCase().contains(":")){
			((TextView)v.findViewById(R.id.cabecera_pop_rl_titulo_tv_pretitulo)).setText(m.getTitulo().split(":")[0]);
			((TextView)v.findViewById(R.id.cabecera_pop_rl_titulo_tv_titulo)).setText(m.getTitulo().split(":")[1].replaceFirst(" ", ""));
		}else{
			((TextView)v.findViewById(R.id.cabecera_pop_rl_titulo_tv_pretitulo)).setText(Lang.get("misiones", "nueva_tarea"));
			((TextView)v.findViewById(R.id.cabecera_pop_rl_titulo_tv_titulo)).setText(m.getTitulo());
		}

		((TextView)v.findViewById(R.id.cabecera_pop_rl_titulo_tv_titulo)).setTextColor(Functions.getPersonalizedColor(cxt)); 			
		// findViewById also matches the view itself, so this colors the popup root, whose id was
		// set above.
		v.findViewById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_desc)).setBackgroundColor(Functions.getPersonalizedColor(cxt));

		((ImageView)v.findViewById(R.id.cabecera_popup_iv_empleado)).setImageResource(R.drawable.default_executive_mini_start);
    	
    	//Texto descripcion
    	((TextView)v.findViewById(R.id.inc_misiones_desc_tv_descripcion)).setText(m.getTexto());
    	((TextView)v.findViewById(R.id.inc_misiones_desc_tv_recompensa)).setText(Lang.get("torneos", "recompensa"));
    	
		//Recompensa
		LinearLayout llRecompensa = (LinearLayout)v.findViewById(R.id.inc_misiones_desc_ll_recompensa);		
		for(int i = 0; i < llRecompensa.getChildCount(); i++){
			llRecompensa.getChildAt(i).setVisibility(View.GONE);
		}
		
		JSONArray jRecompensa = m.getRecompensa();
		JSONObject j;
		for(int i = 0; i < jRecompensa.length(); i++){
			// Same slot mapping as in the list rows, read through Data wrappers.
			j = Data.getInstance(jRecompensa).getJSONObject(i).toJSONObject();
			//DINERO
			if(Data.getInstance(j).getInt("tipo").toInt() == 2){
				LinearLayout llPremio = (LinearLayout)llRecompensa.getChildAt(0);
				llPremio.setVisibility(View.VISIBLE);
				((TextView)llPremio.getChildAt(1)).setText(Functions.formatearNumero(Data.getInstance(j).getInt("cantidad").toInt()));
				
	    	}else if(Data.getInstance(j).getInt("tipo").toInt() == 1){ //SC
	    		LinearLayout llPremio = (LinearLayout)llRecompensa.getChildAt(1);
				llPremio.setVisibility(View.VISIBLE);
				// The coin slot also loads an icon image for the current franchise from the CDN.
				ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.ico-coin_"+Config.id_franquicia+".png"), (ImageView)llPremio.getChildAt(0));				
				((TextView)llPremio.getChildAt(1)).setText(Functions.formatearNumero(Data.getInstance(j).getInt("cantidad").toInt()));
				
	    	}else if(Data.getInstance(j).getInt("tipo").toInt() == 5){ //Puntos reputacion
	    		LinearLayout llPremio = (LinearLayout)llRecompensa.getChildAt(2);
				llPremio.setVisibility(View.VISIBLE);				
				((TextView)llPremio.getChildAt(1)).setText(Functions.formatearNumero(Data.getInstance(j).getInt("cantidad").toInt()));
	    		
	    	}
		}

		//Barra progreso
		if(m.isTutorial()) {
			// Tutorial missions show no duration and no progress.
			v.findViewById(R.id.inc_misiones_desc_tv_duracion).setVisibility(View.GONE);
			v.findViewById(R.id.inc_misiones_desc_ll_duracion).setVisibility(View.GONE);
			v.findViewById(R.id.inc_misiones_desc_progreso).setVisibility(View.GONE);
		} else {

			v.findViewById(R.id.inc_misiones_desc_progreso).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.item_misiones_desc_tv_progreso)).setText(m.getProgreso() + "/" + m.getTotal());
			final FrameLayout llBarra = (FrameLayout) v.findViewById(R.id.item_misiones_desc_fl_barra);
			// Same post-layout bar sizing as in the list rows.
			llBarra.post(new Runnable() {
				public void run() {
					float porcentaje = (((float) m.getProgreso() / (float) m.getTotal()) * 1f);
					float widthTotal = llBarra.getWidth();
					float widthProgreso = widthTotal * porcentaje;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llBarra.getLayoutParams();
					lp.width = (int) widthProgreso;
					llBarra.setLayoutParams(lp);
				}
			});



			if (m.getDuration() > 0) {
				((TextView) v.findViewById(R.id.inc_misiones_desc_tv_duracion)).setText(Lang.get("subasta", "duracion"));
				v.findViewById(R.id.inc_misiones_desc_tv_duracion).setVisibility(View.VISIBLE);
				v.findViewById(R.id.inc_misiones_desc_ll_duracion).setVisibility(View.VISIBLE);
				final TextView tvCrono = (TextView) v.findViewById(R.id.inc_misiones_desc_tv_cronometro);

				// Cancels any countdown left by an earlier popup. Timer tasks run off the UI
				// thread, so the text is set through post. The time is read from the mission on
				// every tick.
				if(tDesc!=null)tDesc.cancel();
				tDesc = new Timer();
				tDesc.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						if (tvCrono == null) return;
						tvCrono.post(new Runnable() {
							@Override
							public void run() {
								if (tvCrono != null)
									tvCrono.setText(Functions.getFormattedTextFromSecs(m.getTiempo()));
							}
						});
					}
				}, 0, 1000);
			}
		}
		
		//Botones
		View.OnClickListener closeListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing stops the countdown and removes only this popup. The mission list layer
				// stays.
				tDesc.cancel();
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_desc));
			}
		};
		v.findViewById(R.id.inc_misiones_desc_iv_later).setOnClickListener(closeListener);
		barra.setOnClickListener(closeListener);
		((TextView)v.findViewById(R.id.inc_misiones_desc_tv_later)).setText(Lang.get("misiones", "en_otro_momento"));
		
		
		v.findViewById(R.id.inc_misiones_desc_iv_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go stops both timers and removes the list and description layers before routing.
				tDesc.cancel();
				t.cancel();
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_lista));
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_desc));

				// Ids that getFragmentToGo does not map return null. Of those, 10, 109, 111 and
				// 112 open the shop through iMisiones. Any other unmapped id only closes the
				// popups.
				CommonFragment cf = getFragmentToGo(m.getId_mision());
				if(cf != null){
					miInterfaz.cambiarDeFragment(cf);
				}else{
	
					if(m.getId_mision() == 10
                            || m.getId_mision() == 112
                            || m.getId_mision() == 111
                            || m.getId_mision() == 109){
						//Misiones con objetivos de comprar cosas
						iMisiones.abrirTienda();
						
					}else if(m.getId_mision() == 104){
						//CASA
						tDesc.cancel();
						t.cancel();
						miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_lista));
						miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_desc));
					}
					
				}
			}
		});
		((TextView)v.findViewById(R.id.inc_misiones_desc_tv_now)).setText(Lang.get("misiones", "ir_ya"));

		// Tournament missions hide the reward and duration sections. A countdown started above
		// keeps running on the hidden view until the popup closes.
		if(m.getType() == MissionTypes.TYPE_TOURNAMENT){
			v.findViewById(R.id.inc_misiones_desc_tv_recompensa).setVisibility(View.GONE);
			v.findViewById(R.id.inc_misiones_desc_ll_recompensa).setVisibility(View.GONE);
			v.findViewById(R.id.inc_misiones_desc_tv_duracion).setVisibility(View.GONE);
			v.findViewById(R.id.inc_misiones_desc_ll_duracion).setVisibility(View.GONE);
		}


    	// The layer is set before loadTutorial so that a tutorial fragment opens on top of it.
    	miInterfaz.setLayer(v);
		loadTutorial(miInterfaz);
    }

	/**
	 * Does nothing while a tutorial layer is on screen. An undone sequence of any type takes
	 * priority over the missions sequence.
	 */
	private void loadTutorial(MiInterfaz miInterfaz) {
		boolean hasLayerOnScreen=TutorialManager.getInstance().hasLayerOnScreen();
		if(!hasLayerOnScreen){
			if(TutorialManager.getInstance().hasUndoneSequence()){
				miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
			}else {
				// This holds true when the MISSIONS sequence is done, so the
				// missions tutorial opens only while that sequence is undone.
				boolean missionsSequenceDone=!TutorialManager.getInstance().hasUndoneSequence(SequenceType.MISSIONS);
				if(!missionsSequenceDone) {
					miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment(SequenceType.MISSIONS));
				}
			}
		}
	}
    
    public void loadMisionRecoger(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final Mision m){
    	// Ignores a second reward popup for the same mission id while the first is open. -99 is
    	// the "none open" value, set again when either button closes the popup.
    	if(m.getId_mision()==tryingToGetRewardsFromMissionId){
    		return;
		}
    	// The guard id is recorded only after inflation succeeds, so a failed inflation does not
    	// block later attempts.
    	View v = Layer.inflar(cxt, R.layout.inc_misiones_recoger, null, false);
    	if(v==null) return;

    	tryingToGetRewardsFromMissionId=m.getId_mision();
		v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_recoger));

		//PERSONALIZACION
		ImageView barra=(ImageView)v.findViewById(R.id.iv_close);
    	barra.setImageDrawable(new ColorDrawable(Functions.getPersonalizedColor(cxt)));
    	ImageUtils.setTint(barra, -1, R.drawable.lineas_top_left_popup_contenido);
    	//FIN PERSONALIZACION

    	((TextView)v.findViewById(R.id.cabecera_pop_rl_titulo_tv_pretitulo)).setText(Lang.get("misiones", "mision_completada"));
    	((TextView)v.findViewById(R.id.cabecera_pop_rl_titulo_tv_titulo)).setText(Lang.get("misiones", "recoge_recompensa"));
		((TextView)v.findViewById(R.id.cabecera_pop_rl_titulo_tv_titulo)).setTextColor(Functions.getPersonalizedColor(cxt)); 			
		v.findViewById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_recoger)).setBackgroundColor(Functions.getPersonalizedColor(cxt));

		((ImageView)v.findViewById(R.id.cabecera_popup_iv_empleado)).setImageResource(R.drawable.default_executive_mini_complete);
    	
    	//Texto descripcion
		if(m.getTexto() == null || m.getTexto().equals("") || m.getTexto().equals("null")){
			// An empty text, or the literal string "null", hides the description.
			v.findViewById(R.id.inc_misiones_recoger_tv_descripcion).setVisibility(View.GONE);
		}else{
			((TextView)v.findViewById(R.id.inc_misiones_recoger_tv_descripcion)).setText(m.getTexto());
		}
		((TextView)v.findViewById(R.id.inc_misiones_recoger_tv_recompensa)).setText(Lang.get("torneos", "recompensa"));
    	
		//Recompensa
		LinearLayout llRecompensa = (LinearLayout)v.findViewById(R.id.inc_misiones_recoger_ll_recompensa);		
		// Same reset-then-show slot handling as the description popup.
		for(int i = 0; i < llRecompensa.getChildCount(); i++){
			llRecompensa.getChildAt(i).setVisibility(View.GONE);
		}
		
		JSONArray jRecompensa = m.getRecompensa();
		JSONObject j;
		for(int i = 0; i < jRecompensa.length(); i++){
			j = Data.getInstance(jRecompensa).getJSONObject(i).toJSONObject();
			//DINERO
			if(Data.getInstance(j).getInt("tipo").toInt() == 2){
				LinearLayout llPremio = (LinearLayout)llRecompensa.getChildAt(0);				
				llPremio.setVisibility(View.VISIBLE);
				((TextView)llPremio.getChildAt(1)).setText(Functions.formatearNumero(Data.getInstance(j).getInt("cantidad").toInt()));
				
	    	}else if(Data.getInstance(j).getInt("tipo").toInt() == 1){ //SC
	    		LinearLayout llPremio = (LinearLayout)llRecompensa.getChildAt(1);				
				llPremio.setVisibility(View.VISIBLE);
				ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl("personalizada.ico-coin_"+Config.id_franquicia+".png"), (ImageView)llPremio.getChildAt(0));
				((TextView)llPremio.getChildAt(1)).setText(Functions.formatearNumero(Data.getInstance(j).getInt("cantidad").toInt()));
				
	    	}else if(Data.getInstance(j).getInt("tipo").toInt() == 5){ //Puntos reputacion
	    		LinearLayout llPremio = (LinearLayout)llRecompensa.getChildAt(2);				
				llPremio.setVisibility(View.VISIBLE);
				((TextView)llPremio.getChildAt(1)).setText(Functions.formatearNumero(Data.getInstance(j).getInt("cantidad").toInt()));
	    		
	    	}
		}
		
		// The close bar also collects the reward. Both buttons clear the guard, remove the popup
		// and call recoger with this mission.
		barra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryingToGetRewardsFromMissionId = -99;
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_recoger));
				iMisiones.recoger(m);
			}
		});

		v.findViewById(R.id.inc_misiones_recoger_iv_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryingToGetRewardsFromMissionId = -99;
				miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_recoger));
				iMisiones.recoger(m);
			}
		});
		
		((TextView)v.findViewById(R.id.inc_misiones_recoger_tv_now)).setText(Lang.get("misiones", "recoger_ahora"));
    	// Back navigation is turned off before the popup is shown.
    	miInterfaz.setBackEnabled(false);
    	miInterfaz.setLayer(v);
    }

    /**
     * Same state dispatch as launchDynamicMision, used for tutorial missions.
     */
    private void launchTutorialMision(Mision m, MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt){
		if(m.getEstado() == 1 || m.getEstado() == 2) { //Nueva o Bloqueada
			loadMisionNueva(miInterfaz, iMisiones, cxt, m);
			
		}else if(m.getEstado() == 3){ //Completada
			loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
		}
	}
    
    /**
     * Opens only the first state-3 mission in list order. A list with none does nothing.
     */
    public void launchRecogerLastMision(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt){
    	Mision m;
    	for(int i = 0; i < lista_misiones.size(); i++){
    		m = lista_misiones.get(i);
    		if(m.getEstado() == 3){ //Completada
    			if (m.isTutorial()){
    				launchTutorialMision(m, miInterfaz, iMisiones, cxt);
    			}else{
    				launchDynamicMision(miInterfaz, iMisiones, cxt, m);
    			}
    			break;
    		}
    	}
    }
   
    /**
     * Returns a new fragment on each call. Ids without a case return null, and callers must handle
     * that.
     */
    public CommonFragment getFragmentToGo(int id_mision){
    	CommonFragment cf = null;
    	
    	switch(id_mision){			
		case 1: //ELEGIR ALINEACION DEL PARTIDO
			cf = new Alineacion();
			break;
		case 2: //USAR HABITOS DE ENTRENAMIENTO(NO)
		case 102: //USAR MEJORA DE ENTRENAMIENTO
			cf = new Entrenamiento();
			break;
		case 3: //COBRAR FANS(SI)/ASISTENCIA_FANS
		case 105: //ASISTENCIA_FANS(SI)
			cf = new Fans();
			break;
		case 4: //GANAR TROFEOS EN LA LIGA REGULAR.
		case 100: //TROFEOS_LIGA
		case 108: //TROFEOS_CDE
		case 200: //COMPLETAR LEAGUECHALLENGE
		case 201: //NIVEL_LEAGUE_CHALLENGER
			cf = new Retos();
			break;
		case 5: //CONSEGUIR X DINERO
			cf = new Bank();
			break;
		case 6: //GANAR/JUGAR TORNEOS
		case 103: //JUGAR TORNEO EA M ESPECIFICO
		case 107: //JUGAR TORNEO CDE
			cf = new Tournaments();
			break;
		case 7: //MEJORAR JUGADORES(SI)
		case 101: //MEJORAR JUGADORES DE LA TITULAR DE UN NIVEL ESPECIFICO
			cf = new Mejorar();
			break;		
		case 9: //CONTRATAR EL REVOLVER (NO)
			cf = HireEmployee.newInstance(1);
			break;
		case 110: //VERIFICAR SI LA FRANQUICIA TIENE UN JUGADOR CON UNA POSICION ESPECIFICA SUPERIOR A UN NIVEL
			cf = new FreeAgents();
			break;
		
	}
    
		return cf;
    }

	/**
	 * Collects the matches first and removes them afterwards, because removing inside the for-each
	 * loop would throw ConcurrentModificationException. It is synchronized on the instance, as
	 * loadPeticion is.
	 */
	public synchronized void deleteUnusedMisions() {
		List<Mision> toDelete=new ArrayList<>();
		for (Mision m : lista_misiones) {
			if (m.getEstado()==0 || hasExpired(m)) {
				toDelete.add(m);
			}
		}
		lista_misiones.removeAll(toDelete);
	}

	/**
	 * Only a non-tutorial state-2 mission with a duration can expire. Example: a duration of 3600
	 * with a remaining time of -1 is expired. States 1 and 3 never expire here.
	 */
	private boolean hasExpired(Mision m) {
		return !m.isTutorial() && m.getDuration() > 0 && m.getEstado() == 2 &&m.getTiempo()<0;
	}

	/**
	 * Returns the live list, not a copy. Changes made through it affect this controller until the
	 * next loadMisiones replaces it.
	 */
	public List<Mision> getListaMisiones(){
		return lista_misiones;
	}
}
