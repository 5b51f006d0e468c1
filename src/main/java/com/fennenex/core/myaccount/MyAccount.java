/*
 * Shows the account section: it inflates the shared section layout, sets only its header to the
 * localized mi_cuenta text, and reports itself as not full screen.
 */
package com.fennenex.core.myaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.data.Lang;

/**
 * Account screen (the newspaper and the coins shop open it).
 */
public class MyAccount extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "mi_cuenta"));
		return v;
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
