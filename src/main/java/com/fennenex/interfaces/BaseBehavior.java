package com.fennenex.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The layer host: the activity that shows popups and screens as layers over its fragments. */
public interface BaseBehavior {
	Context getMApplicationContext();

	ViewGroup getParentViewContainer();

	void setLayer(View layer);

	void removeLayerById(int layerId);

	void setBackEnabled(boolean enabled);
}
