/*
 * Lists league prizes from the awards LeaguesInfo holds. For each award entry it turns every item
 * into a gift item through GiftItemFactoryImpl and collects their titles. It then shows one row
 * with the position formatted by OrdinalNumbers and the titles joined by commas.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItemFactory;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItemFactoryImpl;
import com.fennenex.data.Lang;
import com.fennenex.tools.OrdinalNumbers;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * League prizes, opened from Liga: one row a position, its prizes as a prize line ("50 Coins, 20,000 Cash").
 */
public class LigaPremios extends CommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("comun", "premios"));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.seccion_ll_container);
		GiftItemFactory giftItemFactory = new GiftItemFactoryImpl();
		JSONArray premios = LeaguesInfo.getInstance().getAwards();
		for (int i = 0; i < premios.length(); i++) {
			JSONObject premio = premios.optJSONObject(i);
			JSONArray items = premio.optJSONArray("items");
			List<String> titles = new ArrayList<>();
			// Titles keep the order of the items array. For two items titled "50 Coins" and
			// "20,000 Cash", TextUtils.join gives "50 Coins, 20,000 Cash", and an empty items
			// array gives an empty prize line.
			for (int j = 0; j < items.length(); j++) titles.add(giftItemFactory.getGiftItem(items.optJSONObject(j)).getTitle());
			// A missing posicion reaches OrdinalNumbers.format as 0, because optInt falls back to
			// 0.
			View item = Layer.inflar(getActivity(), R.layout.item_liga_premios, ll, false);
			((TextView) item.findViewById(R.id.item_liga_premios_tv_posicion)).setText(OrdinalNumbers.getInstance().format(premio.optInt("posicion")));
			((TextView) item.findViewById(R.id.item_liga_premios_tv_premios)).setText(TextUtils.join(", ", titles));
			ll.addView(item);
		}
		return v;
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
