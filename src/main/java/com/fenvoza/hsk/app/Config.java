/*
 * Reads and writes one private preferences file. Each setter commits synchronously and ignores the
 * returned success flag. The wrapper methods only forward to setValue and getValue, so every name
 * pair shares the same data.
 */
package com.fenvoza.hsk.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent settings in one SharedPreferences file. setValue/setStringValue and
 * setValue/setBooleanValue write the same keys; a missing boolean reads false, a missing string "".
 */
public class Config {

	private static final String NAME = "hsk_config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void setValue(Context context, String key, String value) {
		// commit writes to disk before returning, so the value has been stored by the time the
		// call ends.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setValue(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void setStringValue(Context context, String key, String value) {
		setValue(context, key, value);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		setValue(context, key, value);
	}

	public static String getValue(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static String getStringValue(Context context, String key) {
		return getValue(context, key);
	}

	public static boolean getBooleanValue(Context context, String key) {
		// Reading a key with a type other than the one stored, such as getValue on a boolean key,
		// throws ClassCastException.
		return getPreferences(context).getBoolean(key, false);
	}
}
