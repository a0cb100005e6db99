/*
 * Rounds to the nearest pixel: 10 dp at scale 1.5 gives (int)(15 + 0.5) = 15.
 */
package com.fenvoza.android.utilty;

public class DisplayUtil {

	/** dp to pixels. */
	public static int dip2px(float dp, float scale) {
		return (int) (dp * scale + 0.5f);
	}
}
