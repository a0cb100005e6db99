/*
 * Left navigation menu. onCreateView inflates fragment_left_menu; initView builds a progress
 * dialog and finds the list; initListener attaches the item click handler; initData fills a
 * two-column DataTable (icon resource, label) with ten rows and stores its adapter in the static
 * AppContext.mAdapterMenu. A click records the position in AppContext and calls
 * setPositionAndNotify on that adapter. Depending on the position, it then asks the host
 * HSKMainActivity to show a screen, opens PaperChooseActivity or starts sharing. Sharing opens a
 * share board over six platforms, and the platform picked there receives a UMWeb built from the
 * url, sharetitle, description and localImage fields. ShareGetNetDataTask can overwrite url and
 * sharetitle from the server before opening the same board.
 */
package com.fenvoza.hsk.app.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.MenuFragmentAdapter;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperChooseActivity;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左菜单
 * 
 */

public class MenuFragment extends Fragment {

	private View mSelfView;
	private ListView mLeftMenuList;
	/**
	 * Set in initView; most click cases call show methods on it, so the host must be an
	 * HSKMainActivity.
	 */
	private HSKMainActivity mHskMainActivity;
	/**
	 * The share listener closes this dialog on result, error and cancel through
	 * SocializeUtils.safeCloseDialog.
	 */
	private ProgressDialog progressDialog;
	// 获取分享地址
	private ShareGetNetDataTask mShareGetNetDataTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("info", "onSecondCreateView");
		mSelfView = inflater.inflate(R.layout.fragment_left_menu, null);
		initView();
		initListener();
		initData();
		return mSelfView;
	}

	private void initView() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getText(R.string.plase_later));
		progressDialog.setCanceledOnTouchOutside(false);
		mLeftMenuList = (ListView) mSelfView
				.findViewById(R.id.left_fragment_menu_list);
		mHskMainActivity = (HSKMainActivity) getActivity();
	}

	private void initData() {
		// Row order fixes positions 0 to 9, which the switch in initListener dispatches on; adding
		// or reordering a row needs the matching change there.
		DataTable dt = new DataTable();
		dt.insertColumn("hint");
		dt.insertColumn("name");
		dt.insertRow(new Object[] { R.drawable.icon_home,
				getResources().getString(R.string.left_home) });
		dt.insertRow(new Object[] { R.drawable.paper,
				getResources().getString(R.string.left_paper) });
		dt.insertRow(new Object[] { R.drawable.iocn_exercise,
				getResources().getString(R.string.left_special) });
		dt.insertRow(new Object[] { R.drawable.icon_wrongquestion,
				getResources().getString(R.string.left_wrong) });
		dt.insertRow(new Object[] { R.drawable.left_collection,
				getResources().getString(R.string.left_collect) });
		dt.insertRow(new Object[] { R.drawable.icon_order,
				getResources().getString(R.string.left_order) });

		dt.insertRow(new Object[] { R.drawable.left_exam,
				getResources().getString(R.string.select_level_fragment) });
		dt.insertRow(new Object[] { R.drawable.icon_message,
				getResources().getString(R.string.left_message) });

		dt.insertRow(new Object[] { R.drawable.left_mune_share,
				getResources().getString(R.string.left_share) });
		dt.insertRow(new Object[] { R.drawable.icon_setting,
				getResources().getString(R.string.left_setting) });

		// Kept in a static AppContext field so the click handler, and any other code, reach the
		// same adapter instance.
		AppContext.mAdapterMenu = new MenuFragmentAdapter(getActivity(), dt,
				R.layout.item_fragment_menu);
		mLeftMenuList.setAdapter(AppContext.mAdapterMenu);
	}

	private void initListener() {
		mLeftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every click updates the stored position, including position 1, which opens
				// PaperChooseActivity, and position 8, which starts sharing.
				AppContext.getInstance().setMunePosition(position);
				AppContext.mAdapterMenu.setPositionAndNotify();
				switch (position) {
				// Most cases clear AppContext.isFeedBack before switching screens; case 7 leaves
				// it as it was.
				case 0:
					AppContext.isFeedBack = false;
					mHskMainActivity.showHSKHomeFragment();
					break;
				// Position 1 opens PaperChooseActivity instead of swapping a fragment and leaves
				// isFeedBack unchanged.
				case 1:
					Intent intent = new Intent();
					intent.setClass(getActivity(), PaperChooseActivity.class);
					getActivity().startActivity(intent);
					break;
				case 2:
					AppContext.isFeedBack = false;
					mHskMainActivity.showMySpecialTraininFragment();
					break;
				case 3:
					AppContext.isFeedBack = false;
					mHskMainActivity.showMyWrongFragment();
					break;
				case 4:
					AppContext.isFeedBack = false;
					mHskMainActivity.showMyCollectFragment();
					break;
				case 5:
					AppContext.isFeedBack = false;
					mHskMainActivity.showMyOrderFragment();
					break;
				case 6:
					AppContext.isFeedBack = false;
					mHskMainActivity.showSelectLevelFragment();
					break;
				case 7:
					mHskMainActivity.showMyMessageFragment();

					break;
				// Shares with the current field values; this path does not fetch a link from the
				// server.
				case 8:
					AppContext.isFeedBack = false;
					startShare();
					break;
				case 9:
					AppContext.isFeedBack = false;
					mHskMainActivity.showSettingFragment();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * A task in PENDING or RUNNING state is cancelled with interruption, then a fresh task is
	 * started with no parameters.
	 */
	private void startThreadShare() {
		if (mShareGetNetDataTask != null
				&& mShareGetNetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mShareGetNetDataTask.cancel(true);
		}
		mShareGetNetDataTask = new ShareGetNetDataTask();
		mShareGetNetDataTask.execute();
	}

	/**
	 * doInBackground queries the HSK endpoint with method=ShareLink and the AppContext admin
	 * credentials; onPostExecute parses the reply on the UI thread and opens the share board.
	 */
	private class ShareGetNetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			RequestParams requestparams = new RequestParams();

			requestparams.addQueryStringParameter("method", "ShareLink");
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);
			String result = NetworkUtil.getContentHSK(getActivity(),
					requestparams);
			Log.i("ShareLink", result);
			return result;
		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The reply needs a "_Status" key; on status "1", "Mapx" is read as a string and
				// parsed again, and its "ShareLink" and "Description" are read.
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("_Status");

				// Status "0" shows the server message as a short toast; any status other than "0"
				// or "1" does nothing.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(getActivity(), msg);
				} else if ("1".equals(status)) {
					String mapx = obj.getString("Mapx");
					JSONObject mapxobj = new JSONObject(mapx);
					// url and sharetitle are fields, so these values also apply to later shares
					// started from position 8.
					url = mapxobj.getString("ShareLink");
					sharetitle = mapxobj.getString("Description");

					// When StringUtil.isEmpty reports the link or the title empty, it falls back
					// to the defaults below.
					if (StringUtil.isEmpty(url)) {
						url = "http://share.example/hsk/appClient.zhtml";
					}

					if (StringUtil.isEmpty(sharetitle)) {
						sharetitle = "示例出版社EasyHSK";
					}

					// From here on this repeats startShare with the fetched url and title.
					localImage = new UMImage(getActivity(), R.drawable.icon);

					Log.i("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT + "");
					if (Build.VERSION.SDK_INT >= 23) {
						String[] mPermissionList = new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.CALL_PHONE,
								Manifest.permission.READ_LOGS,
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.SET_DEBUG_APP,
								Manifest.permission.SYSTEM_ALERT_WINDOW,
								Manifest.permission.GET_ACCOUNTS,
								Manifest.permission.WRITE_APN_SETTINGS };
						ActivityCompat.requestPermissions(getActivity(),
								mPermissionList, 123);
					}

					// The outer ShareAction only shows the board; the board listener builds a
					// second ShareAction for the chosen media, and both report to umShareListener.
					new ShareAction(getActivity())
							.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
									SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE,
									SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA)
							.setShareboardclickCallback(
									new ShareBoardlistener() {
										@Override
										public void onclick(
												SnsPlatform snsPlatform,
												SHARE_MEDIA media) {

											UMWeb web = new UMWeb(url);
											web.setTitle(sharetitle); // 标题

											web.setThumb(localImage); // 缩略图
											web.setDescription(description); // 描述
											new ShareAction(getActivity())
													.setPlatform(media)
													.withMedia(web)
													.setCallback(umShareListener)
													.share();
										}
									}).setCallback(umShareListener).open();
				}
			} catch (JSONException e) {
				// A missing key, for which getString throws, or a malformed reply ends here and
				// shows the load_fail text.
				e.printStackTrace();
				ActivityUtils.showText(getActivity(),
						getResources().getString(R.string.load_fail));
			}
		}
	}

	/**
	 * Share defaults; a status "1" reply overwrites url and sharetitle, while description never
	 * comes from the server.
	 */
	String url = "http://share.example/hsk/appClient.zhtml";

	String description = "权威丰富的题库";

	String sharetitle = "轻松应对HSK,我用EasyHSK。";

	/**
	 * Set by startShare or onPostExecute just before the board opens, so the board listener's
	 * UMWeb gets a thumbnail.
	 */
	private UMImage localImage;

	/**
	 * onResult, onError and onCancel all close progressDialog; onStart does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			SocializeUtils.safeCloseDialog(progressDialog); // 关闭提示浮层

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			SocializeUtils.safeCloseDialog(progressDialog); // 关闭提示浮层

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			SocializeUtils.safeCloseDialog(progressDialog); // 关闭提示浮层

		}
	};

	/**
	 * Builds the thumbnail, asks for runtime permissions on API 23 and above with request code
	 * 123, then opens the board at once without waiting for the permission result.
	 */
	private void startShare() {
		localImage = new UMImage(getActivity(), R.drawable.icon);

		Log.i("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT + "");
		if (Build.VERSION.SDK_INT >= 23) {
			String[] mPermissionList = new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_LOGS,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.SET_DEBUG_APP,
					Manifest.permission.SYSTEM_ALERT_WINDOW,
					Manifest.permission.GET_ACCOUNTS,
					Manifest.permission.WRITE_APN_SETTINGS };
			ActivityCompat.requestPermissions(getActivity(), mPermissionList,
					123);
		}

		new ShareAction(getActivity())
				.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform,
							SHARE_MEDIA media) {

						// The fields are read when a platform is tapped, not when the board opens,
						// so an update made in between is used.
						UMWeb web = new UMWeb(url);
						web.setTitle(sharetitle); // 标题

						web.setThumb(localImage); // 缩略图
						web.setDescription(description); // 描述
						new ShareAction(getActivity()).setPlatform(media)
								.withMedia(web).setCallback(umShareListener)
								.share();
					}
				}).setCallback(umShareListener).open();
	}
}
