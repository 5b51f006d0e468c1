package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.busevents.tutorial.OnPlaySprintClosed;
import com.fennenex.commons.commonfragment.CommonFragment;

import de.greenrobot.event.EventBus;

/**
 * The game screen of a sprint round (arguments "data" rivals, "id_sprint", "partidos_totales",
 * "nombre"); closing it tells Sprints, whose tutorial goes on.
 */
public class SprintsJugar extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(getArguments().getString("nombre"));
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().post(new OnPlaySprintClosed());
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
