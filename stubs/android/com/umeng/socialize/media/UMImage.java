// Stand-in for the Umeng social SDK, an outside library that no registry serves.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
