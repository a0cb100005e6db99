/*
 * Shows a paper's answer-statistics page from the server in a WebView and lets the user share its
 * link or go on to review the answers. loadView builds view_url from the logged-in user name and
 * the paperId and answerId extras, then loads it with caching off. An overlay view stays visible
 * until the page finishes loading. The share button opens a share board, and picking a platform
 * shares view_url with sharetitle, the app icon and a dated description. Platform results come
 * back through onActivityResult to UMShareAPI, and the share API is released in onDestroy.
 */
package com.fenvoza.hsk.app.ui.activity.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;

import java.util.Date;

/**
 * 试卷答案统计图
 */
public class ResultChartActivity extends Activity {

	/**
	 * Built in initView; only the share callbacks close it.
	 */
	private ProgressDialog progressDialog; // 进度条共用部分
	private String view_url; // 要显示的页面
	private ImageButton mBack;
	private WebView resultWebView;
	private UMImage localImage; // 本地图片
	private ImageButton mFunction; // 分享
	private TextView tvResult; // 查看试题解析
	private View viewZD; // 遮罩层
	private String paperId; // 查看试题的id
	private String answerId; // 查看试题的答题id
	private String userName; // 查看试题的用户名
	private static final String TAG = "ResultActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_chart);
		initView();
		// Must run after initView, because loadView uses resultWebView and viewZD.
		loadView();
	}

	public void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.plase_later));
		progressDialog.setCanceledOnTouchOutside(false);
		mBack = (ImageButton) findViewById(R.id.back);
		mFunction = (ImageButton) findViewById(R.id.funcation);
		resultWebView = (WebView) findViewById(R.id.result_webView);
		tvResult = (TextView) findViewById(R.id.check_result);
		viewZD = findViewById(R.id.rl_zhezhao);
		// Each view gets its own BtnOnClickListener instance. The listener chooses its action by
		// view id.
		mBack.setOnClickListener(new BtnOnClickListener());
		mFunction.setOnClickListener(new BtnOnClickListener());
		tvResult.setOnClickListener(new BtnOnClickListener());
	}

	@SuppressLint("NewApi")
	public void loadView() {
		Intent intent = getIntent();
		paperId = intent.getStringExtra("paperId");
		answerId = intent.getStringExtra("answerId");
		userName = AppContext.getInstance().getUserInfo().getUserName();
		// Each value is Uri.encode'd so spaces or '&' cannot break the query; for example a user
		// name "a b" is sent as "a%20b".
		String temp = "username=" + Uri.encode(userName) + "&answerID=" + Uri.encode(answerId) + "&paperID=" + Uri.encode(paperId);
		view_url = contactString(temp); // 拼接出 要加载 的 url
		Log.e(TAG, "view_url=:" + view_url);

		resultWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		resultWebView.getSettings().setJavaScriptEnabled(true);
		resultWebView.getSettings().setDefaultTextEncodingName("utf-8");
		resultWebView.getSettings().setDomStorageEnabled(false);
		// Together with clearCache(true), turning the cache off makes every visit fetch a fresh
		// chart from the server.
		resultWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 清除缓存
		resultWebView.clearCache(true);
		resultWebView.requestFocus();
		resultWebView.loadUrl(view_url);

		// The overlay stays visible until the first onPageFinished callback hides it.
		viewZD.setVisibility(View.VISIBLE);
		if (resultWebView != null) {
			resultWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					viewZD.setVisibility(View.GONE);
				}

			});
		}

	}

	String sharetitle = "轻松应对HSK,我用EasyHSK。";

	/**
	 * Appends the query to the server path and trims whitespace. For example, str
	 * "username=x&answerID=1&paperID=2" becomes server() +
	 * "/hsk/resultChart_APP.zhtml?username=x&answerID=1&paperID=2".
	 */
	public String contactString(String str) {

		String url = NetworkUtil.server() + "/hsk/resultChart_APP.zhtml?" + str;
		return url.trim();
	}

	public class BtnOnClickListener implements View.OnClickListener {
		@SuppressLint("InlinedApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// 分享
			case R.id.funcation:
				Log.i("Build.VERSION.SDK_INT",
						Build.VERSION.SDK_INT + "");
				// On API 23 and above the permission request is sent with request code 123. The
				// code does not wait for a reply: the share board opens right after, whether or
				// not permission is granted.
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
					ActivityCompat.requestPermissions(ResultChartActivity.this,
							mPermissionList, 123);
				}
				// The thumbnail comes from the app icon drawable and is rebuilt on each tap.
				localImage = new UMImage(ResultChartActivity.this, R.drawable.icon);
				new ShareAction(ResultChartActivity.this).setDisplayList(SHARE_MEDIA.QQ,
						SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA)
						.setShareboardclickCallback(new ShareBoardlistener() {
							@Override
							public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
								// The shared content is built when a platform is picked. The
								// description is the current Date's toString followed by fixed
								// text.
								UMWeb web = new UMWeb(view_url);
								web.setTitle(sharetitle);
								web.setThumb(localImage);
								web.setDescription(new Date() + "的模拟考试");
								new ShareAction(ResultChartActivity.this)
										.setPlatform(share_media)
										.withMedia(web)
										.withText(sharetitle).setCallback(umShareListener).share();
							}
						}).setCallback(umShareListener).open();
				break;

			// 查看试题
			case R.id.check_result:
				// No extras are passed. This activity finishes, so going back from the review does
				// not return here.
				Intent intent = new Intent(ResultChartActivity.this,
						PaperResultDetailActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	/**
	 * onResult, onError and onCancel each close progressDialog through safeCloseDialog; onStart
	 * does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		/**
		 * 分享开始的回调
		 *
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		/**
		 * 分享成功的回调
		 *
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {

			SocializeUtils.safeCloseDialog(progressDialog);

		}

		/**
		 * 分享失败的回调
		 *
		 * @param platform
		 *            平台类型
		 * @param t
		 *            错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

			SocializeUtils.safeCloseDialog(progressDialog);

		}

		/**
		 * 分享取消的回调
		 *
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {

			SocializeUtils.safeCloseDialog(progressDialog);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share library only learns the outcome of a platform's screen when the result is
		// forwarded here.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share API's hold on this activity when it is destroyed.
		UMShareAPI.get(this).release();
	}

}
