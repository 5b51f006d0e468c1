/*
 * Shows the team section with a training entry whose icon and label both open a new Entrenamiento
 * screen. Once the activity is created, it checks the tutorial manager. If a tutorial sequence is
 * under way and no tutorial layer is on screen, it shows that tutorial's fragment.
 */
package com.fennenex.core.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.R;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.data.Lang;

/** The Team screen (its tab): its training button opens Entrenamiento. */
public class Team extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.equipo, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "equipo"));
		((TextView) v.findViewById(R.id.equipo_tv_entrenamiento)).setText(Lang.get("seccion", "entrenamiento"));
		// One listener is shared by the training icon and its label, so tapping either opens
		// Entrenamiento.
		View.OnClickListener training = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				miInterfaz.cambiarDeFragment(new Entrenamiento());
			}
		};
		v.findViewById(R.id.equipo_iv_entrenamiento).setOnClickListener(training);
		v.findViewById(R.id.equipo_tv_entrenamiento).setOnClickListener(training);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The tutorial check runs here, after onCreateView has built the view.
		super.onActivityCreated(savedInstanceState);
		loadTutorial();
	}

	/** The tutorial under way, which led here, goes on. */
	private void loadTutorial() {
		// Both conditions must hold: with a layer already on screen, or with no current sequence,
		// nothing is opened, so a second tutorial layer is never stacked.
		if (!TutorialManager.getInstance().hasLayerOnScreen() && TutorialManager.getInstance().getCurrentSequence() != null)
			miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
	}
}
