// Stand-in for the Umeng social SDK (third-party sign-in), an outside library that no registry
// serves. It signs nobody in to a real service: getPlatformInfo answers on the main thread with
// onStart, then onComplete with a fixed user of that platform, "uid" = "<platform>-1001" and
// "name" = "<platform>_user" (platform in lower case, e.g. "qq-1001" and "qq_user").
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	private static final int ACTION_GET_PROFILE = 2;
	private static UMShareAPI instance;

	public static UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		String key = platform.name().toLowerCase(Locale.US);
		final Map<String, String> data = new HashMap<String, String>();
		data.put("uid", key + "-1001");
		data.put("name", key + "_user");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onComplete(platform, ACTION_GET_PROFILE, data);
			}
		});
	}

	/**
	 * Does nothing in this stub, unlike the real SDK, which passes the platform's returned result
	 * on to the waiting listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
