/*
 * Static UI helpers: toasts centred on screen in long or short length, a themed dialog built and
 * shown in one call, and scrolling a ScrollView back to its origin.
 */
package com.fenvoza.hsk.app.utilty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.Toast;

/**
 * 界面工具类：居中提示、对话框、滚动
 */
public class ActivityUtils {

	public static void showText(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		// Centre gravity with zero offsets puts the toast in the middle of the screen instead of
		// the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showTextShort(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Builds a dialog with the given theme and content layout and shows it. The last two
	 * arguments are not used.
	 */
	public static Dialog structDialog(Activity activity, int layoutId, int themeId, int flag, Object obj) {
		// The dialog is already showing when it is returned, so dismissing it is left to the
		// caller.
		Dialog dialog = new Dialog(activity, themeId);
		dialog.setContentView(layoutId);
		dialog.show();
		return dialog;
	}

	/**
	 * ScrollView滚动到最顶端
	 */
	public static void setScrollViewToTop(ScrollView scrollView) {
		scrollView.scrollTo(0, 0);
	}
}
