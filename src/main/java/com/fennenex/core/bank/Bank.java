package com.fennenex.core.bank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.data.Lang;

/**
 * Bank screen (missions, the newspaper and the bank tutorial open it).
 */
public class Bank extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.banco, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "banco"));
		return v;
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
