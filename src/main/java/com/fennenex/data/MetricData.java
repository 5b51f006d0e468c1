package com.fennenex.data;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** Ad metrics sent with a reward; toString() is the JSON of its flat map. */
public class MetricData {
	private final Map<String, String> values = new LinkedHashMap<>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return new Gson().toJson(values);
	}
}
