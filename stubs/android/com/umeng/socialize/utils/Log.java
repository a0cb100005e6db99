// Stand-in for the Umeng social SDK's logger, an outside library that no registry serves.
// A null message is logged as "null" (android.util.Log throws on it).
package com.umeng.socialize.utils;

public class Log {
	private static final String TAG = "umengsocial";

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
