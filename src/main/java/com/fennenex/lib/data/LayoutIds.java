package com.fennenex.lib.data;

import android.util.SparseIntArray;
import android.view.View;

/** Gives each layout shown as a layer one view id, stable for the process and distinct per layout. */
public class LayoutIds {
	private static LayoutIds instance;

	private final SparseIntArray ids = new SparseIntArray();

	public static synchronized LayoutIds getInstance() {
		if (instance == null)
			instance = new LayoutIds();
		return instance;
	}

	public synchronized int getSafeLayoutId(int layoutResId) {
		int id = ids.get(layoutResId);
		if (id == 0) {
			id = View.generateViewId();
			ids.put(layoutResId, id);
		}
		return id;
	}
}
