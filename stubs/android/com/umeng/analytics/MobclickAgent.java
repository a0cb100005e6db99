// Stand-in for the Umeng analytics SDK, an outside library that no registry serves.
// It records nothing and reaches no service.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
