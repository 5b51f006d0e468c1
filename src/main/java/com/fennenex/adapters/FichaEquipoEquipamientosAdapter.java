package com.fennenex.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.FichaEquipo;
import com.fennenex.core.R;
import com.fennenex.data.Config;
import com.fennenex.data.Equipment;
import com.fennenex.imagedownloader.ImageDownloaderProvider;

import java.util.LinkedList;

/** The team's equipment on the team sheet: image, name and team value bonus of each item. */
public class FichaEquipoEquipamientosAdapter extends BaseAdapter {
	private final FichaEquipo fragment;
	private final LinkedList<Equipment> items;
	private final Config.CDN cdn;

	public FichaEquipoEquipamientosAdapter(FichaEquipo fragment, LinkedList<Equipment> items, Config.CDN cdn) {
		this.fragment = fragment;
		this.items = items;
		this.cdn = cdn;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Equipment getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : Layer.inflar(fragment.getActivity(), R.layout.item_ficha_de_equipo_equipamiento, parent, false);
		Equipment equipment = items.get(i);
		ImageDownloaderProvider.get().setImageCacheTagged(cdn.getUrl(equipment.getImage()), (ImageView) v.findViewById(R.id.item_ficha_de_equipo_equipamiento_iv));
		((TextView) v.findViewById(R.id.item_ficha_de_equipo_equipamiento_tv_nombre)).setText(equipment.getName());
		((TextView) v.findViewById(R.id.item_ficha_de_equipo_equipamiento_tv_team_value)).setText("+" + equipment.getTeamValue());
		return v;
	}
}
