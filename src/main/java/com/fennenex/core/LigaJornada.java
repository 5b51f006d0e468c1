/*
 * Lists league matches from the rounds LeaguesInfo already holds, with no server call. Each array
 * entry becomes one inflated row showing the round number, home team, result and away team,
 * appended to the section container in array order.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.data.Lang;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * League rounds, opened from Liga: one row a match (round, home team, result, away team).
 */
public class LigaJornada extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("comun", "jornada"));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.seccion_ll_container);
		JSONArray jornadas = LeaguesInfo.getInstance().getRounds();
		// An empty rounds array leaves the container empty. A missing round shows as 0 and missing
		// team names or result as empty text, since optInt and optString fall back to those.
		for (int i = 0; i < jornadas.length(); i++) {
			JSONObject partido = jornadas.optJSONObject(i);
			// Rows are inflated without attaching, and addView then adds each one exactly once at
			// the end of the list.
			View item = Layer.inflar(getActivity(), R.layout.item_liga_jornada, ll, false);
			((TextView) item.findViewById(R.id.item_liga_jornada_tv_jornada)).setText("" + partido.optInt("jornada"));
			((TextView) item.findViewById(R.id.item_liga_jornada_tv_local)).setText(partido.optString("local"));
			((TextView) item.findViewById(R.id.item_liga_jornada_tv_resultado)).setText(partido.optString("resultado"));
			((TextView) item.findViewById(R.id.item_liga_jornada_tv_visitante)).setText(partido.optString("visitante"));
			ll.addView(item);
		}
		return v;
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
