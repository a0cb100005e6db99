// Stand-in for the Umeng social SDK's WeChat callback screen, an outside library that no
// registry serves. There is no WeChat result to hand on, so it just finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
