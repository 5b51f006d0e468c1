package com.fennenex.data;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;

/** The game's texts: sections of keys in assets/lang.json, and strings.xml. */
public class Lang {
	private static JSONObject texts = new JSONObject();
	private static Context context;

	/** Loads assets/lang.json; called once at start. */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		try (InputStream in = context.getAssets().open("lang.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			texts = new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			texts = new JSONObject();
		}
	}

	/** The text of key in section; the key itself when there is none (never null). */
	public static String get(String section, String key) {
		JSONObject s = texts.optJSONObject(section);
		String text = s == null ? null : s.optString(key, null);
		return text == null ? key : text;
	}

	public static String get(int stringResId) {
		return context.getString(stringResId);
	}

	/** The string with arg in place of its first "$$$". */
	public static String get(int stringResId, String arg) {
		return get(stringResId).replaceFirst("\\$\\$\\$", Matcher.quoteReplacement(arg));
	}
}
