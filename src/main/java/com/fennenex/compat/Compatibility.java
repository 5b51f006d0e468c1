/*
 * Small platform helpers that keep static state. init must run before debuggable is read, because
 * the flag stays false until then. getUniqueUserID makes a random id once and keeps it in the
 * app's private preferences.
 */
package com.fennenex.compat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import java.util.UUID;

public class Compatibility {
	public static boolean debuggable;

	public static void init(Context context) {
		debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	/** An id for this install, made once and kept. */
	public static String getUniqueUserID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		// Only a call that finds no stored id creates one. apply() writes in the background, so
		// the new id is returned before it reaches disk.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).apply();
		}
		return id;
	}
}
