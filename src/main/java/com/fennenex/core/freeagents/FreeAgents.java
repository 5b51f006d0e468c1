/*
 * Shows the free-agent auctions screen: it inflates the shared section layout and sets the header
 * from the language table. It reports itself as not full screen, so MainActivity keeps its header
 * visible over it.
 */
package com.fennenex.core.freeagents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.data.Lang;

/**
 * Free-agent auctions screen (missions and the newspaper open it).
 */
public class FreeAgents extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "fichajes"));
		return v;
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
