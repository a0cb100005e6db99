// Stand-in for the Umeng social SDK, an outside library that no registry serves.
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {

	public static void safeCloseDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
