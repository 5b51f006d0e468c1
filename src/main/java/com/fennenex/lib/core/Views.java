package com.fennenex.lib.core;

import android.util.SparseArray;
import android.view.View;

/** Looks views up under one root and keeps them, so each id is searched once. */
public class Views {
	private final View root;
	private final SparseArray<View> cache = new SparseArray<>();

	public Views(View root) {
		this.root = root;
	}

	/** The view with this id under the root, or null when there is none. */
	public View get(int id) {
		View v = cache.get(id);
		if (v == null && root != null) {
			v = root.findViewById(id);
			if (v != null)
				cache.put(id, v);
		}
		return v;
	}
}
