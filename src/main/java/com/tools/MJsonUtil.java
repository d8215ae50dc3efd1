package com.tools;

import org.json.JSONObject;

/**
 * Non-throwing reads: a missing or null field gives "" or 0.
 */
public class MJsonUtil {

	public static String getString(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key);
	}

	public static double getDouble(JSONObject o, String key) {
		return o.optDouble(key, 0);
	}

	public static int getInt(JSONObject o, String key) {
		return o.optInt(key, 0);
	}
}
