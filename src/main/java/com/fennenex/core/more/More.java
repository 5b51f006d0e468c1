/*
 * Builds a menu screen at runtime. After inflating the layout and setting the header, it appends
 * one tappable text row per entry to a LinearLayout. Each row's listener asks miInterfaz to switch
 * to another fragment: one of four help pages built by ayuda with their type, the inbox, or the
 * user renewals list. Rows appear in the order they are added.
 */
package com.fennenex.core.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.Ayuda;
import com.fennenex.core.R;
import com.fennenex.core.messages.Messages;
import com.fennenex.core.renewals.userrenewals.UserRenewalsFragment;
import com.fennenex.data.Lang;

/**
 * The "more" menu (the newspaper's type 10 opens it): the four help pages, the inbox and the
 * renewals; each entry opens its screen.
 */
public class More extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.more, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("seccion", "mas"));
		LinearLayout items = (LinearLayout) v.findViewById(R.id.more_ll_items);
		// Each lambda builds its target fragment only when the row is tapped, so every tap gets a
		// new instance.
		addItem(items, Lang.get("seccion", "ayuda"), view -> miInterfaz.cambiarDeFragment(ayuda(Ayuda.AYUDA)));
		addItem(items, Lang.get("comun", "bases_premios"), view -> miInterfaz.cambiarDeFragment(ayuda(Ayuda.BASES)));
		addItem(items, Lang.get("comun", "politica_privacidad"), view -> miInterfaz.cambiarDeFragment(ayuda(Ayuda.POLITICA)));
		addItem(items, Lang.get("comun", "aviso_legal"), view -> miInterfaz.cambiarDeFragment(ayuda(Ayuda.AVISO)));
		addItem(items, Lang.get("mensajes", "titulo"), view -> miInterfaz.cambiarDeFragment(Messages.newInstance()));
		addItem(items, Lang.get("contracts", "contracts_info"), view -> miInterfaz.cambiarDeFragment(UserRenewalsFragment.newInstance()));
		return v;
	}

	private void addItem(LinearLayout items, String text, View.OnClickListener onClick) {
		// The four-argument TextView constructor applies R.style.Btn as the default style; that
		// constructor needs API level 21 or later.
		TextView item = new TextView(getActivity(), null, 0, R.style.Btn);
		item.setText(text);
		item.setOnClickListener(onClick);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only a bottom margin of 8 is set, and setMargins takes pixels.
		lp.setMargins(0, 0, 0, 8);
		items.addView(item, lp);
	}

	/** Ayuda shows the page of that type, in the user's language. */
	private static Ayuda ayuda(int tipo) {
		// The type goes into the arguments Bundle under Ayuda.ARG_TIPO, which Android keeps when
		// it recreates the fragment.
		Ayuda ayuda = new Ayuda();
		Bundle b = new Bundle();
		b.putInt(Ayuda.ARG_TIPO, tipo);
		ayuda.setArguments(b);
		return ayuda;
	}
}
