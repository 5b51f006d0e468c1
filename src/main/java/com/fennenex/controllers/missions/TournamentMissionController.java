/*
 * Keeps tournament missions in memory, keyed by tournament id, and turns them into screens and
 * list rows. The map is filled either from a server reply in obtainMissions or from a JSON array
 * passed to updateMissions. After a fetch, launchMision either opens a mission list fragment or
 * starts the only mission directly through MissionController. loadItemsDynamicMision builds one
 * row per stored mission, with progress for states 1 and 2 and a collect action for other states.
 * Each load replaces the whole map, so only the last loaded tournament is kept, and every reading
 * method needs a load to have happened first, since the field starts out null.
 */
package com.fennenex.controllers.missions;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.MissionListFragment;
import com.fennenex.core.R;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.error.ErrorManager;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.tools.Functions;
import com.fennenex.tools.MissionTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class TournamentMissionController {
	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	private static TournamentMissionController instance;
	/**
	 * Mission lists per tournament id. Each load builds a new map, so it holds at most one entry.
	 */
	private HashMap<Integer, List<Mision>> tournamentMissions;
	
	private TournamentMissionController(){}
	
	public static TournamentMissionController getInstance(){
		if(instance==null)
			instance = new TournamentMissionController();
		return instance;
	}
	
	/**
	 * Chooses by count. With two or more missions it opens MissionListFragment, flagged as a
	 * tournament list and given the id so the list can be rebuilt from this controller. With
	 * exactly one mission it starts that mission. With none it does nothing. A list must already
	 * be stored under idTournament.
	 */
	public void launchMision(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt, int idTournament){

        //Si hay más de una, cargo la lista de vuelta
        if(tournamentMissions.get(idTournament).size()>1){
			miInterfaz.setTransition(true);
			MissionListFragment missionListFragment = new MissionListFragment();
			Bundle b = new Bundle();
			b.putBoolean("isATournamentMissionList",true);
			b.putInt("idTournament", idTournament);
			missionListFragment.setArguments(b);
			miInterfaz.cambiarDeFragment(missionListFragment, false);
        }else if(!tournamentMissions.get(idTournament).isEmpty()){
			launchDynamicMision(miInterfaz, iMisiones, cxt, tournamentMissions.get(idTournament).get(0));
        }
	}
	
	/**
	 * Tournament missions start through the same MissionController path as other missions.
	 */
	private void launchDynamicMision(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt, Mision m) {
        MissionController.getInstance().launchDynamicMision(miInterfaz,iMisiones,cxt,m);
    }
	
	private void loadMisionNueva(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt,final Mision m){
        MissionController.getInstance().loadMisionNueva(miInterfaz, iMisiones, cxt, m);
	}
	
	/**
	 * Used by the collect rows in loadItemsDynamicMision. The work is done by MissionController.
	 */
	private void loadMisionRecoger(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt, final Mision m){
        MissionController.getInstance().loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
	}

	/**
	 * Requests the tournament's missions from the server. The runnable travels inside the
	 * Connect_Holder and reads the task's received data, stores the parsed list, then launches.
	 */
	public void obtainMissions(final int idTournament, final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt){
		final ConnectToServerAsyncTaskMaster restQuery = new ConnectToServerAsyncTaskMaster(true);
		final Runnable rMisiones =  new Runnable() {
            @Override
            public void run() {
                // When there is no response or an error answer (shown by the task), nothing is stored
                // or launched.
                if(restQuery.getReceivedData() != null && !ErrorManager.isError(restQuery.getReceivedData())){
                    Functions.myLog("MISSIONS", ""+restQuery.getReceivedData());
                    // A new map drops any missions stored earlier for another tournament.
                    tournamentMissions = new HashMap<>();
                    List<Mision> missionsFromThisTournament = new ArrayList<>();

                    // Expects the missions under datos.misiones_torneos in the reply. Each element
                    // becomes a Mision tagged TYPE_TOURNAMENT.
                    JSONArray missionJsonArray = restQuery.getReceivedData().optJSONObject("datos").optJSONArray("misiones_torneos");

                    for(int i = 0; i<missionJsonArray.length(); i++){
                        Mision mission = new Mision(missionJsonArray.optJSONObject(i));
                        mission.setType(MissionTypes.TYPE_TOURNAMENT);
                        missionsFromThisTournament.add(mission);
                    }

                    tournamentMissions.put(idTournament, missionsFromThisTournament);
					// Runs only after the put above, so launchMision finds the list it checks.
					launchMision(miInterfaz, iMisiones, cxt, idTournament);
                }
            }
        };

		// The tournament id is sent as id_pack; for example, id 7 gives
		// op=desbloquear_misiones&id_pack=7.
		restQuery.execute(new Connect_Holder("torneos.php", "op=desbloquear_misiones&id_pack="+idTournament, 2, null, rMisiones));

	}

	/**
	 * Parses the same way as the fetch callback but sends no request and launches nothing. It also
	 * replaces the map, so earlier entries are lost.
	 */
	public void updateMissions(int idTournament, JSONArray tournamentMissionsReceivedFromPack){
		tournamentMissions = new HashMap<>();
		List<Mision> missionsFromThisTournament = new ArrayList<>();

		for(int i = 0; i<tournamentMissionsReceivedFromPack.length(); i++){
			Mision mission = new Mision(tournamentMissionsReceivedFromPack.optJSONObject(i));
			mission.setType(MissionTypes.TYPE_TOURNAMENT);
			missionsFromThisTournament.add(mission);
		}

		tournamentMissions.put(idTournament, missionsFromThisTournament);
	}
	
	/**
	 * Returns null for any id other than the one last stored.
	 */
	public List<Mision> getListaMisionesByTournamentId(int idTournament){
		return tournamentMissions.get(idTournament);
	}
	
	/**
	 * Appends one row per stored mission to ll, in list order. A row whose inflation returns null
	 * is skipped.
	 */
	public void loadItemsDynamicMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, LinearLayout ll, int idTournament){
		for(int i=0; i<tournamentMissions.get(idTournament).size(); i++){
			final View item = Layer.inflar(cxt, R.layout.item_misiones_lista, ll, false);
			if(item!=null){
				final Mision m = tournamentMissions.get(idTournament).get(i);
				
				((TextView)item.findViewById(R.id.item_misiones_lista_tv_titulo)).setText(m.getTitulo());
				
				//recompensa
				LinearLayout llRecompensa = (LinearLayout)item.findViewById(R.id.item_misiones_lista_ll_recompensa);
                // Hides every reward slot first. Each child of the reward container must be a
                // LinearLayout, or the cast throws.
                for(int j=0;j<llRecompensa.getChildCount();j++)
                    ((LinearLayout)llRecompensa.getChildAt(j)).setVisibility(View.GONE);

                // States 1 and 2 get the in-progress layout. Every other state falls to the
                // collect layout below.
                if(m.getEstado()==1||m.getEstado()==2){
					// Changes the shared Mision object itself, so showing a state-1 row leaves it
					// stored as state 2.
					if(m.getEstado()==1)
						m.setEstado(2);

                    item.findViewById(R.id.item_misiones_lista_colored_bg).setBackgroundColor(Color.parseColor("#2a3235"));

                    item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.GONE);
					item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.VISIBLE);
					((TextView)item.findViewById(R.id.item_misiones_lista_tv_progreso)).setText(m.getProgreso()+"/"+m.getTotal());

                    // Clock and time are hidden only for a timed mission (duration above 0) whose
                    // time has gone below 0. Untimed missions still show them.
                    if(m.getDuration()>0&&m.getTiempo()<0){
                        item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(View.GONE);
						item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.GONE);
					}else{
                        item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.VISIBLE);
                    }

					// the bar width is only known once the item has been laid out
					item.post(new Runnable() {
						@Override
						public void run() {
							// The bar's current laid-out width is taken as the full length and
							// then scaled down to the progress.
							FrameLayout llBarra = (FrameLayout)item.findViewById(R.id.item_misiones_lista_fl_barra);
							// Float division keeps the fraction: 3 of 4 gives 0.75, so a 200 px
							// bar becomes 150 px. With a total of 0 the ratio is NaN or Infinity,
							// and the int cast then gives 0 or Integer.MAX_VALUE.
							float porcentaje = (float)m.getProgreso() / (float)m.getTotal() * 1.0f;
							float width = (float)llBarra.getWidth() * porcentaje;
							// The bar's parent must be a RelativeLayout for this cast to hold.
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)llBarra.getLayoutParams();
							lp.width = (int)width;
							llBarra.setLayoutParams(lp);
						}
					});

					// Tapping an in-progress row starts the mission again through
					// MissionController.
					item.findViewById(R.id.item_misiones_lista_view_recoger).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							launchDynamicMision(miInterfaz, iMisiones, cxt, m);
						}
					});
				}else{
                    // For other states: personalized background colour, tick shown, progress and
                    // clock hidden, and the time text reused as a white collect label.
                    item.findViewById(R.id.item_misiones_lista_colored_bg).setBackgroundColor(Functions.getPersonalizedColor(cxt));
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

					// Tapping here collects the mission through
					// MissionController.loadMisionRecoger.
					item.findViewById(R.id.item_misiones_lista_view_recoger).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
						}
					});
		    	}
				
				ll.addView(item);
			}
		}
	}
	
	/**
	 * Screen lookup by mission type is handled by MissionController.
	 */
	private CommonFragment getFragmentToGo(int tipoMision){
		return MissionController.getInstance().getFragmentToGo(tipoMision);
	}


	/**
	 * Removes, in place, every mission in state 0 or expired from the stored list, so later
	 * readers see the shorter list. Matches are gathered first and removed after the loop, because
	 * removing inside a for-each loop would throw ConcurrentModificationException. Example: states
	 * 0, 1 and an expired 2 leave only the state-1 mission.
	 */
	public synchronized void deleteUnusedMisions(int idTournament){
		List<Mision> toDelete = new ArrayList<>();
		for(Mision m:tournamentMissions.get(idTournament)){
			if(m.getEstado()==0||
				hasExpired(m)
       			){
				toDelete.add(m);
			}
		}
		tournamentMissions.get(idTournament).removeAll(toDelete);
	}

	/**
	 * True only for a non-tutorial timed mission in state 2 whose time is below 0. For example,
	 * duration 60, state 2, time -1 is expired, but the same values with isTutorial true are kept.
	 */
	private boolean hasExpired(Mision m){
		return !m.isTutorial()&&m.getDuration()>0&&m.getEstado()==2&&m.getTiempo()<0;//Es de tiempo real y ha terminado, la tengo que recoger
	}
}
