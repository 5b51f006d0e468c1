/*
 * Inflates an empty section, then in onActivityCreated asks Tournaments/getData for the list. The
 * success Runnable adds one button-styled TextView per tournament, and tapping one asks
 * TournamentMissionController for that tournament's missions.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.missions.TournamentMissionController;
import com.fennenex.data.Lang;
import com.fennenex.error.ErrorManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tournaments screen (missions and the newspaper open it): the tournaments that Tournaments/getData
 * lists, one line each; a line unlocks and shows that tournament's missions.
 */
public class Tournaments extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "torneos"));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request carries empty parameters and mode 2. rError is the holder's onError, which
		// runs when the server can't be reached.
		new ConnectToServerAsyncTask().execute(new Connect_Holder("Tournaments/getData", "", 2, rError, new Runnable() {
			@Override
			public void run() {
				// Stops on an error answer, or when the fragment's view is gone because the screen
				// was left before the answer arrived, since then there is no container for the
				// rows.
				if (ErrorManager.isError(receivedData) || getView() == null)
					return;
				LinearLayout ll = (LinearLayout) getView().findViewById(R.id.seccion_ll_container);
				JSONArray torneos = receivedData.optJSONObject("datos").optJSONArray("torneos");
				for (int i = 0; i < torneos.length(); i++) {
					// Declared final so each row's click listener captures its own tournament and
					// passes that tournament's id.
					final JSONObject torneo = torneos.optJSONObject(i);
					TextView tv = new TextView(getActivity(), null, 0, R.style.Btn);
					tv.setText(torneo.optString("nombre"));
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TournamentMissionController.getInstance().obtainMissions(torneo.optInt("id"), miInterfaz, iMisiones, getActivity());
						}
					});
					ll.addView(tv);
				}
			}
		}));
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
