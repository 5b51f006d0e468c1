/*
 * Shows the list of missions, either the normal list or the missions of one tournament, on a
 * layout whose background is downloaded from the CDN. After the controller fills the container
 * with one item view per mission, a one-second timer drives a tick on the UI thread that refreshes
 * each item's countdown text. For normal missions whose time has gone negative while their
 * duration is positive, the tick clears unused missions and rebuilds the whole list. The timer is
 * held in a field so that both the back-navigation runnable and onDestroyView can cancel it.
 */
package com.fennenex.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.controllers.missions.MissionController;
import com.fennenex.controllers.missions.TournamentMissionController;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.tools.Functions;
import com.fennenex.tools.MissionTypes;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MissionListFragment extends CommonFragment
{
	private MissionTypes missionType;
	private int idTournament;
	private Timer t;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.inc_misiones_lista, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		if(getArguments() != null)
		{
			boolean isATournamentMissionList = getArguments().getBoolean("isATournamentMissionList", false);
			// A missing flag reads as false, so the normal list is shown. If there are no
			// arguments at all, missionType stays null and the checks below also treat it as
			// normal.
			missionType = isATournamentMissionList ? MissionTypes.TYPE_TOURNAMENT : MissionTypes.TYPE_NORMAL;
			// Without this key, Bundle.getInt gives 0.
			idTournament = getArguments().getInt("idTournament");
		}
		
		
		// The background image name is built from the franchise id in Config.
		String fondoUrl = Config.cdn.getUrl("personalizada.bg_tournaments_" + Config.id_franquicia + ".jpg");
		ImageDownloaderProvider.get().setImageCacheTagged(fondoUrl, (ImageView) getView().findViewById(R.id.background));
		
		loadView();
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}

	private void loadView()
	{
		//cabecera del fragment
		((TextView)getView().findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "misiones"));
		
		// A new Timer is created on each load and stored in t, where rBack and onDestroyView find
		// it to cancel it.
		t = new Timer();
		final View v = getView();
		final Context ctx = getActivity();
		List<Mision> listaMisiones;
	
		if(missionType == MissionTypes.TYPE_TOURNAMENT)
			listaMisiones = TournamentMissionController.getInstance().getListaMisionesByTournamentId(this.idTournament);
		else
			listaMisiones = MissionController.getInstance().getListaMisiones();
		
		final List<Mision> list = listaMisiones;
		// Both the controller and the tick use this container; its child views are expected to
		// line up with list by index.
		final LinearLayout ll = (LinearLayout) v.findViewById(R.id.inc_misiones_lista_ll_container);
		
		//Cargar componentes del header
		((TextView)v.findViewById(R.id.inc_misiones_lista_tv_num)).	setText(list.size()+"");
		((TextView)v.findViewById(R.id.inc_misiones_lista_tv_tasks)).setText(Lang.get("misiones", "tareas"));
		((TextView)v.findViewById(R.id.inc_misiones_lista_tv_available)).setText(Lang.get("misiones", "disponibles"));
		
		if(missionType == MissionTypes.TYPE_TOURNAMENT)
			TournamentMissionController.getInstance().loadItemsDynamicMision(miInterfaz, iMisiones, ctx, ll, this.idTournament);
		else
			MissionController.getInstance().loadItemsDynamicMision(miInterfaz, iMisiones, ctx, ll);
		
		// TimerTask runs on a background thread, starting at once and then every 1000 ms. Each tick
		// is posted, so the container and the list are read and changed on the UI thread only.
		final Runnable tick = new Runnable() {
			@Override
			public void run()
			{
				if(ll!=null)
				{
					
					for(int i=0; i<ll.getChildCount(); i++)
					{
						final View item = ll.getChildAt(i);
						if(item != null)
						{
							// This relies on child i having been built from list entry i.
							final Mision m = list.get(i);
							// Missions whose time is exactly 0 are skipped, so their text is left
							// as it is.
							if(m != null && m.getTiempo() != 0)
							{
								// Tournament lists never take this rebuild path; their items only
								// get their text refreshed.
								if(missionType != MissionTypes.TYPE_TOURNAMENT && 
										m.getTiempo() < 0 && m.getDuration() > 0)
								{
									ll.post(new Runnable() {
										@Override
										public void run() 
										{
											MissionController.getInstance().deleteUnusedMisions();
											// The header count is read again from the same list
											// object captured in loadView.
											if(v != null)
											{
												((TextView)v.findViewById(R.id.inc_misiones_lista_tv_num)).setText(list.size()+"");
												((TextView)v.findViewById(R.id.inc_misiones_lista_tv_tasks)).setText(Lang.get("misiones", "tareas"));
												((TextView)v.findViewById(R.id.inc_misiones_lista_tv_available)).setText(Lang.get("misiones", "disponibles"));
											}
											// The container is emptied so that it holds only the
											// views the controller adds next.
											ll.removeAllViews();
											MissionController.getInstance().loadItemsDynamicMision(miInterfaz, iMisiones, ctx, ll);
										}
					    			});
									// Scanning stops once a rebuild is queued, so a tick triggers
									// at most one rebuild.
									return;
								}
								else if(m.getEstado() == 1 || (m.getEstado() == 2 && m.getDuration() > 0))
								{
									item.findViewById(R.id.item_misiones_lista_tv_tiempo).post(new Runnable() {
										@Override
										public void run() 
										{
											// The view is looked up again when the post runs, and
											// the text is only set if it is still found.
											if(item.findViewById(R.id.item_misiones_lista_tv_tiempo) != null)
												((TextView)item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(m.getTiempo()));
										}
					    			});
								}
							}
						}
					}
					
				}
			}
		};
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run()
			{
				ll.post(tick);
			}
		}, 0, 1000);
		
		
		//al volver atrás cancelamos el timer si la última capa es la lista de misiones
		Runnable rBack = new Runnable() {
			@Override
			public void run() 
			{
				// The timer is also cancelled in onDestroyView.
				if(miInterfaz != null && miInterfaz.getLastLayer()!= null && miInterfaz.getLastLayer().getId() == R.layout.inc_misiones_lista && t != null)
					t.cancel();
			}
		};
		// rBack is handed to miInterfaz to run when the user navigates back.
		miInterfaz.checkBackRunnable(false, rBack);
		miInterfaz.setTransition(false);
	}

	@Override
	public void onDestroyView()
	{
		// The timer is cancelled before the view goes away, so ticks stop posting to a detached
		// container.
		if(t != null) t.cancel();
		super.onDestroyView();
	}
}
