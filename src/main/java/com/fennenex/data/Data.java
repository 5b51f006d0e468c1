package com.fennenex.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reading of org.json values: a missing key or a value of another kind reads as 0, "",
 * an empty object or an empty array, and nothing throws.
 */
public class Data {
	private final Object value;

	private Data(Object value) {
		// An explicit JSON null is stored as null, so it reads the same as a missing key.
		this.value = (value == JSONObject.NULL) ? null : value;
	}

	public static Data getInstance(JSONObject json) {
		return new Data(json);
	}

	public static Data getInstance(JSONArray array) {
		return new Data(array);
	}

	private Object opt(String key) {
		return value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
	}

	public boolean has(String key) {
		return value instanceof JSONObject && ((JSONObject) value).has(key);
	}

	public Data getJSONObject(String key) {
		return new Data(opt(key));
	}

	public Data getJSONObject(int index) {
		return new Data(value instanceof JSONArray ? ((JSONArray) value).opt(index) : null);
	}

	public Data getJSONArray(String key) {
		return new Data(opt(key));
	}

	public Data getInt(String key) {
		return new Data(opt(key));
	}

	public Data getInt(String key, int defaultValue) {
		Object v = opt(key);
		// The default applies only to a missing or null key; a present value of another kind is
		// kept, e.g. "abc" then reads as 0, not as the default.
		return new Data(v == null || v == JSONObject.NULL ? Integer.valueOf(defaultValue) : v);
	}

	public Data getLong(String key) {
		return new Data(opt(key));
	}

	public Data getDouble(String key) {
		return new Data(opt(key));
	}

	public Data getString(String key) {
		return new Data(opt(key));
	}

	public Data getString(String key, String defaultValue) {
		Object v = opt(key);
		return new Data(v == null || v == JSONObject.NULL ? defaultValue : v);
	}

	/**
	 * Strings are trimmed and parsed, e.g. " 12.5 " gives 12.5 and "x" gives 0; true gives 1,
	 * false gives 0, and objects, arrays and null give 0.
	 */
	private double number() {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public int toInt() {
		// Numbers convert directly, e.g. 3.9 gives 3; a string "3.9" also gives 3 through the
		// double cast.
		return value instanceof Number ? ((Number) value).intValue() : (int) number();
	}

	public long toLong() {
		// A Long converts directly rather than through double, which would lose digits above 2^53.
		return value instanceof Number ? ((Number) value).longValue() : (long) number();
	}

	public double toDouble() {
		return number();
	}

	@Override
	public String toString() {
		// A missing value gives "" rather than "null".
		return value == null ? "" : value.toString();
	}

	public JSONObject toJSONObject() {
		return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
	}

	public JSONArray toJSONArray() {
		return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
	}
}
