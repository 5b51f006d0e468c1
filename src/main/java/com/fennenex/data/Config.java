/*
 * Holds the game's settings as static fields, filled in two stages. init reads the server address
 * and the screen density from resources. load copies the login answer's config object onto the
 * fields by reflection, matching each JSON key to a public field of the same name and converting
 * by the field's type. Keys with no field are skipped, and fields the answer lacks keep their
 * values. CDN builds image addresses from gameURL at each call.
 */
package com.fennenex.data;

import android.content.Context;

import com.fennenex.core.R;
import com.fennenex.data.planets.PlanetsManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Game configuration. gameURL comes from @string/game_url at start (a run may assign another);
 * the config_* fields and the others below come from the login answer's "config" object, each
 * under its own name.
 */
public class Config {
	public static String gameURL;
	/**
	 * Reads gameURL at each call, so it follows any later change of the address.
	 */
	public static final CDN cdn = new CDN();
	public static String ticket = "";
	public static String url_services = "";
	public static String config_server_version = "";
	public static String img_prefix = "";
	public static int lic;
	public static int id_franquicia;
	public static float scale = 1f;
	/**
	 * Filled by load through loadMap: one Idioma for each key of the config's idiomas object; the
	 * values are not read.
	 */
	public static Map<String, Idioma> idiomas = new HashMap<>();
	public static PlanetsManager planetsManager = new PlanetsManager();
	public static JSONArray products_pagos;
	/**
	 * Stays null until load finds an object under this key; Gson reads each value into an Equipo.
	 */
	public static Map<String, Equipo> config_todos_equipos;
	public static Map<String, String> config_gms_logros_map = new HashMap<>();
	public static String config_google_public_publisher_key = "";
	public static String config_hastag = "";
	public static String config_appstore_url_twitter = "";
	public static String config_private_key_chorizo = "";
	public static boolean config_game_analytics_abierto;
	public static boolean config_tapjoy_abierto_android;
	public static int config_oferta_principiante;
	public static int config_coste_puja_subastas;
	public static int config_reto_coste_energia;
	public static int config_max_jugadores_plantilla;
	public static int config_max_contract;
	public static int config_mejora_base_tiempos;
	public static int config_velocidad_entrenamiento = 1;
	public static int config_improve_player_cost_type;
	public static int config_improve_player_cost_value;
	public static int config_league_live_movie_time = 1;
	public static int config_misiones_max_num;
	public static int config_misiones_nivel_min;
	public static JSONObject config_misiones_tiempo = new JSONObject();

	/** Image addresses on the game's CDN. */
	public static class CDN {
		public String getCdnBaseUrl() {
			// Example: getUrl("shield.png") returns gameURL + "cdn/shield.png".
			return gameURL + "cdn/";
		}

		public String getUrl(String name) {
			return getCdnBaseUrl() + name;
		}
	}

	/** A language of the game, keyed in idiomas by its code. */
	public static class Idioma {
		private final String code;

		public Idioma(String code) {
			this.code = code;
		}

		public Locale getLocale() {
			return new Locale(code);
		}
	}

	/** Reads the settings of this install: the server address and the screen scale. */
	public static void init(Context context) {
		gameURL = context.getString(R.string.game_url);
		// The display density, in pixels per dp (1 at mdpi, 2 at xhdpi).
		scale = context.getResources().getDisplayMetrics().density;
	}

	/** Takes every field that the login answer's config object names. */
	@SuppressWarnings("unchecked")
	public static void load(JSONObject config) {
		for (Iterator<String> it = config.keys(); it.hasNext(); ) {
			String key = it.next();
			Field f;
			try {
				// getField finds only public fields, so any public static field can be set from
				// the config, and a key with no field goes to continue.
				f = Config.class.getField(key);
			} catch (NoSuchFieldException e) {
				continue;
			}
			try {
				Class<?> t = f.getType();
				// A value of the wrong kind gives 0 for an int and NaN for a float, which are
				// optDouble's defaults. For a boolean, 1 or true counts as true. optJSONArray and
				// optJSONObject store null for a value of another kind. Fields of other types,
				// such as cdn or planetsManager, are left as they are.
				if (t == int.class)
					f.setInt(null, config.optInt(key));
				else if (t == float.class)
					f.setFloat(null, (float) config.optDouble(key));
				else if (t == boolean.class)
					f.setBoolean(null, config.optInt(key) == 1 || config.optBoolean(key));
				else if (t == String.class)
					f.set(null, config.optString(key));
				else if (t == JSONArray.class)
					f.set(null, config.optJSONArray(key));
				else if (t == JSONObject.class)
					f.set(null, config.optJSONObject(key));
				else if (t == Map.class && config.optJSONObject(key) != null)
					f.set(null, loadMap(key, config.optJSONObject(key)));
			} catch (IllegalAccessException e) {
				// A field that reflection will not set stops the whole load with an unchecked
				// exception; keys read before it stay applied.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The field name picks how values are read: idiomas keeps only the keys, config_todos_equipos
	 * parses each value object into an Equipo, and config_gms_logros_map takes the values as
	 * strings.
	 */
	private static Map<String, ?> loadMap(String key, JSONObject json) {
		Map<String, Object> map = new HashMap<>();
		Gson gson = new Gson();
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			String k = it.next();
			if ("idiomas".equals(key))
				map.put(k, new Idioma(k));
			else if ("config_todos_equipos".equals(key))
				map.put(k, gson.fromJson(json.optJSONObject(k).toString(), Equipo.class));
			else
				map.put(k, json.optString(k));
		}
		// The field gets this new map, so entries from an earlier load are dropped, not merged.
		return map;
	}
}
