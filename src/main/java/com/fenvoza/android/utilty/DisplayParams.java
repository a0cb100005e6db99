/*
 * Creates one shared instance on the first getInstance call and reads the density only then. Later
 * calls ignore their context, so the value is never refreshed.
 */
package com.fenvoza.android.utilty;

import android.content.Context;

/**
 * Display metrics of the device. fontScale holds the display density.
 */
public class DisplayParams {
	private static DisplayParams instance;

	public float fontScale;

	private DisplayParams(Context context) {
		fontScale = context.getResources().getDisplayMetrics().density;
	}

	public static DisplayParams getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayParams(context);
		}
		return instance;
	}
}
