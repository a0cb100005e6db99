/*
 * Checks whether a newer app build exists. checkAppUpdate starts an AsyncTask whose background
 * step sends a "checkVersion" request with the admin account pair through NetworkUtil.getContent.
 * Its main-thread step then parses the JSON reply. When _Status is "1" and Mapx.versionCode is
 * above the installed versionCode, a dialog offers to open downloadUrl through ACTION_VIEW. Every
 * other result shows a toast only when showResult is true, so silent background checks stay quiet.
 * The singleton holds no state of its own; each call gets a fresh task.
 */
package com.fenvoza.hsk.app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：向账号服务器查询最新版本，有新版本时提示并用浏览器打开下载地址
 */
public class UpdateManager {

	/**
	 * Created on the first call to getUpdateManager and reused after that.
	 */
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * @param showResult true时，没有新版本也提示
	 */
	public void checkAppUpdate(Context context, boolean showResult) {
		new CheckVersionTask(context, showResult).execute();
	}

	/**
	 * Returns 0 when the package lookup fails, so any server versionCode above 0 then counts as
	 * newer.
	 */
	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private void showUpdateDialog(final Context context, String versionName, final String downloadUrl) {
		// The progress layout is used only to show the version text. The bar is set to 0, and
		// nothing here moves it afterwards.
		View view = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.update_progress);
		TextView progressText = (TextView) view.findViewById(R.id.update_progress_text);
		progress.setProgress(0);
		progressText.setText("最新版本：V" + versionName);
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setView(view)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The download is handed to whatever app handles ACTION_VIEW for that URI;
						// nothing is downloaded inside the app.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private class CheckVersionTask extends AsyncTask<String, Void, String> {
		/**
		 * Kept for the whole request, because onPostExecute needs it for the toasts, the resources
		 * and the dialog.
		 */
		private Context context;
		private boolean showResult;

		CheckVersionTask(Context context, boolean showResult) {
			this.context = context;
			this.showResult = showResult;
		}

		@Override
		protected String doInBackground(String... params) {
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "checkVersion");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			requestparams.addQueryStringParameter("params", "{}");
			// The raw reply string goes to onPostExecute, which does all parsing on the main
			// thread.
			return NetworkUtil.getContent(context, requestparams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				// Any status other than "1" ends the check. The server's _Message is shown only
				// when the user asked for a result.
				if (!"1".equals(obj.getString("_Status"))) {
					if (showResult) {
						ActivityUtils.showTextShort(context, obj.getString("_Message"));
					}
					return;
				}
				// Mapx arrives as a JSON string nested inside the reply, so it is parsed a second
				// time.
				JSONObject mapx = new JSONObject(obj.getString("Mapx"));
				// Compared as integers. For example, a server value of 12 against an installed 11
				// opens the dialog, while 11 against 11 shows the no-new-version toast, and only
				// when showResult is true.
				int versionCode = Integer.parseInt(mapx.getString("versionCode"));
				if (versionCode > getVersionCode(context)) {
					showUpdateDialog(context, mapx.getString("versionName"), mapx.getString("downloadUrl"));
				} else if (showResult) {
					ActivityUtils.showTextShort(context, context.getResources().getString(R.string.nofind_version));
				}
			} catch (JSONException e) {
				// A reply that is not the expected JSON, or lacks one of the keys read above, ends
				// up here and shows the long load_fail toast, again only with showResult.
				e.printStackTrace();
				if (showResult) {
					ActivityUtils.showText(context, context.getResources().getString(R.string.load_fail));
				}
			}
		}
	}
}
