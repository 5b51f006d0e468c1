/*
 * Builds the standings once, in onCreateView, from the ranking LeaguesInfo already holds, with no
 * server call. Each entry becomes an inflated row appended to the section container in array
 * order, and the row whose team id equals the current user's id is set in bold. Tapping a row
 * opens FichaEquipo through miInterfaz, passing that team's id, franchise id, server and whether
 * it is a rival.
 */
package com.fennenex.core;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.data.Lang;
import com.fennenex.data.user.UserManager;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * League standings, opened from Liga: one row a team (position, name, points), the user's own in
 * bold; a tap opens that team's sheet (a rival's, or the user's own).
 */
public class LigaClasificacion extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("torneos", "clasificacion"));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.seccion_ll_container);
		JSONArray clasificacion = LeaguesInfo.getInstance().getRanking();
		for (int i = 0; i < clasificacion.length(); i++) {
			JSONObject equipo = clasificacion.optJSONObject(i);
			// Ids are read with optInt, so an entry without "id" yields 0 and counts as the user's
			// own only if the user's id is also 0.
			boolean propio = equipo.optInt("id") == UserManager.getInstance().getUser().getId();
			View item = Layer.inflar(getActivity(), R.layout.item_liga_clasificacion, ll, false);
			((TextView) item.findViewById(R.id.item_liga_clasificacion_tv_posicion)).setText("" + equipo.optInt("posicion"));
			TextView nombre = (TextView) item.findViewById(R.id.item_liga_clasificacion_tv_nombre);
			nombre.setText(equipo.optString("nombre"));
			if (propio) nombre.setTypeface(Typeface.DEFAULT_BOLD);
			((TextView) item.findViewById(R.id.item_liga_clasificacion_tv_puntos)).setText("" + equipo.optInt("puntos"));
			// The lambda captures this row's equipo and propio, so each row opens its own team.
			// The Bundle is built at tap time, and the user's own team gets rival false.
			item.setOnClickListener(view -> {
				FichaEquipo fichaEquipo = new FichaEquipo();
				Bundle bundle = new Bundle();
				bundle.putBoolean("rival", !propio);
				bundle.putInt("id", equipo.optInt("id"));
				bundle.putInt("id_franquicia", equipo.optInt("id_franquicia"));
				bundle.putString("server", equipo.optString("server"));
				fichaEquipo.setArguments(bundle);
				miInterfaz.cambiarDeFragment(fichaEquipo);
			});
			ll.addView(item);
		}
		return v;
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
