/*
 * Finances tab fragment. It titles the screen and its bank label from the language strings, and
 * both the bank icon and the label open a new Bank through miInterfaz. After the activity is
 * created, it switches to the tutorial fragment when a tutorial sequence is running and no
 * tutorial layer is shown.
 */
package com.fennenex.core.finances;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.core.bank.Bank;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.data.Lang;

/** The Finances screen (its tab): its bank button opens Bank. */
public class Finances extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.finanzas, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "finanzas"));
		((TextView) v.findViewById(R.id.finanzas_tv_banco)).setText(Lang.get("seccion", "banco"));
		// One listener is shared by the icon and the label, so both taps act the same, and each
		// tap builds a fresh Bank fragment.
		View.OnClickListener bank = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				miInterfaz.cambiarDeFragment(new Bank());
			}
		};
		v.findViewById(R.id.finanzas_iv_banco).setOnClickListener(bank);
		v.findViewById(R.id.finanzas_tv_banco).setOnClickListener(bank);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTutorial();
	}

	/** The tutorial under way, which led here, goes on. */
	private void loadTutorial() {
		if (!TutorialManager.getInstance().hasLayerOnScreen() && TutorialManager.getInstance().getCurrentSequence() != null)
			miInterfaz.cambiarDeFragment(TutorialManager.getInstance().getTutorialFragment());
	}
}
