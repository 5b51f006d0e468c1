package com.fennenex.commons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennenex.tools.Functions;

public class Layer {
	/** Inflates a layout; null when it can't be inflated. */
	public static View inflar(Context context, int layoutResId, ViewGroup root, boolean attachToRoot) {
		try {
			return LayoutInflater.from(context).inflate(layoutResId, root, attachToRoot);
		} catch (RuntimeException e) {
			Functions.myLog("Layer", "inflar: " + e);
			return null;
		}
	}
}
