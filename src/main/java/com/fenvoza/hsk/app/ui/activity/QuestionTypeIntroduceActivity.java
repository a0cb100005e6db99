/*
 * Shows an introduction for one exam question type and then starts a practice paper for it.
 * initData maps the intent's type extra to a one-letter code (L, R or W), stores level and type in
 * AppContext, and runs GetNetDataTask, which calls the ZXIntroduce method and renders the returned
 * html in the WebView. The start button runs QuestionGetNetDataTask with the full type name. On
 * success that task stores purchase state, goodsID and the paper DataTable in AppContext, then
 * opens the writing or general detail screen and finishes this one. Both tasks share one
 * ProgressDialog, and each result path dismisses it.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <Description>题型介绍class(先判断是否购买，然后进行获取详情)<br>
 */

public class QuestionTypeIntroduceActivity extends Activity implements View.OnClickListener {
	/**
	 * Paper table parsed from the ExamStart response; it is also copied into the AppContext slot
	 * for its type before navigating.
	 */
	private DataTable paperDt;
	private ImageButton mBack, mFunction;
	private MarqueeTextView mHeadTitle;
	private Button mStartPractice;
	private WebView mIntroduce;
	/**
	 * Only one task of each kind runs at a time, because starting a new one cancels an unfinished
	 * one.
	 */
	private GetNetDataTask mNetTask;
	private QuestionGetNetDataTask mQuestionNetTask;
	/**
	 * type is the full name from the intent, and TypeLRW is its one-letter code used by the
	 * introduction request.
	 */
	String type, level, username, TypeLRW;
	private ProgressDialog mDialog;
	/**
	 * MIME type and charset passed to loadDataWithBaseURL for the wrapped html pages.
	 */
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_questiontypeintroduction);
		initView();
		initData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mBack = (ImageButton) this.findViewById(R.id.back);
		mFunction = (ImageButton) this.findViewById(R.id.funcation);
		mHeadTitle = (MarqueeTextView) this.findViewById(R.id.head);
		mFunction.setVisibility(View.GONE);
		mHeadTitle.setText(getResources().getString(R.string.type_info));

		mIntroduce = (WebView) this.findViewById(R.id.introdue);
		mStartPractice = (Button) this.findViewById(R.id.startpractice_btn);
		mBack.setOnClickListener(this);
		mStartPractice.setOnClickListener(this);
	}

	private void initData() {
		// The dialog is created here before any task starts, so both startThread overloads can
		// show it; touching outside it does not cancel it.
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		level = intent.getStringExtra("level");

		// Any type other than listening or reading maps to W, including null when the extra is
		// missing.
		if ("listening".equals(type)) {
			TypeLRW = "L";
		} else if ("reading".equals(type)) {
			TypeLRW = "R";
		} else {
			TypeLRW = "W";
		}
		// Level and type are published as AppContext statics for other screens to read.
		AppContext.level = level;
		AppContext.type = type;

		username = Config.getStringValue(this, "username");

		// The introduction loads at once, while the paper loads only after the start button is
		// pressed.
		startThread(level, TypeLRW, "");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.startpractice_btn:
			// The four-argument overload sends the full type name to ExamStart, not TypeLRW.
			startThread(username, level, type, "");
			break;
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param level
	 * @param type
	 */
	private void startThread(String level, String type, String columns) {
		mDialog.show();
		// An unfinished earlier task is cancelled so that only the latest request updates the
		// screen.
		if (mNetTask != null && mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		mNetTask = new GetNetDataTask();
		mNetTask.execute(new String[] { level, type, columns });
	}

	private void startThread(String username, String level, String type, String columns) {
		mDialog.setMessage(getText(R.string.plase_later_paper));
		mDialog.show();
		if (mQuestionNetTask != null && mQuestionNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mQuestionNetTask.cancel(true);
		}
		mQuestionNetTask = new QuestionGetNetDataTask();
		mQuestionNetTask.execute(new String[] { username, level, type, columns });
	}

	private class GetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			String level = param[0];
			String type = param[1];
			String columns = param[2];
			RequestParams params = new RequestParams();
			// Each request is a query made of the method name, service credentials from AppContext
			// and a JSON params string.
			params.addQueryStringParameter("method", "ZXIntroduce");
			params.addQueryStringParameter("username", AppContext.adminUsername);
			params.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("level", level);
				// The type sent is the TypeLRW field, not param[1], and columns is always empty
				// whatever param[2] holds.
				json.put("type", TypeLRW);
				json.put("columns", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(QuestionTypeIntroduceActivity.this, params);
			Log.i("ZXIntroduce", result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so it closes on every outcome, including a parse
			// failure.
			mDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				// _Status 0 means the call was rejected and _Message holds text to show. Status 1
				// carries a DataTable object whose html field is the introduction. Any other
				// status leaves the screen unchanged.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(QuestionTypeIntroduceActivity.this, msg);
				} else if ("1".equals(status)) {
					String data = obj.getString("DataTable");
					JSONObject dataJson = new JSONObject(data);
					String html = dataJson.getString("html");
					// The html fragment is wrapped in a page with fixed line height, a first-line
					// indent and grey text; the null base URL gives relative links no base.
					String strURL = "<html>\n" + "<body style='line-height:20px;text-indent: 2em;'><font color='#585858'>" + html + "</font></body></html>";
					mIntroduce.loadDataWithBaseURL(null, strURL, mimeType, encoding, null);
					mIntroduce.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(QuestionTypeIntroduceActivity.this, getResources().getString(R.string.load_fail));
			}
		}
	}

	/**
	 * 获取试卷并进入答题详情
	 */
	private class QuestionGetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			String username = param[0];
			String level = param[1];
			String type = param[2];
			String columns = param[3];
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("method", "ExamStart");
			params.addQueryStringParameter("username", AppContext.adminUsername);
			params.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("level", level);
				json.put("type", type);
				json.put("columns", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(QuestionTypeIntroduceActivity.this, params);
			System.out.println("result" + result);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				// Unlike the introduction task, this task dismisses the dialog in each branch
				// separately, so it stays up while the next screen is being prepared.
				if ("0".equals(status)) {
					mDialog.dismiss();
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(QuestionTypeIntroduceActivity.this, msg);
				} else if ("1".equals(status)) {
					String mapx = obj.getString("Mapx");
					JSONObject mapxobj = new JSONObject(mapx);
					// isBuy and goodsID from Mapx are stored before the paper list is checked, so
					// they are set even when no paper comes back.
					AppContext.isBuy = mapxobj.getString("isBuy");
					String isbuy = mapxobj.getString("isBuy");
					Log.i("isBuy", isbuy);
					AppContext.goodsID = mapxobj.getString("goodsID");
					// 获取试卷列表信息
					String data = obj.getString("DataTable");
					JSONObject dataJson = new JSONObject(data);
					String values = dataJson.getString("Values");
					// A Values string of exactly [] means there is no paper for this level and
					// type.
					if ("[]".equals(values)) {
						mDialog.dismiss();
						ActivityUtils.showTextShort(QuestionTypeIntroduceActivity.this, getResources().getString(R.string.nopaper));
					} else {
						paperDt = DataTableUtil.jsonToDataTable(dataJson);
						// This type is the activity field, and the table goes into the matching
						// AppContext slot; anything other than listening or reading goes to
						// paperDtW.
						if ("listening".equals(type)) {
							AppContext.paperDtL = paperDt;
						} else if ("reading".equals(type)) {
							AppContext.paperDtR = paperDt;
						} else {
							AppContext.paperDtW = paperDt;
						}
						// If a non-empty Values string still yields no rows, a centered
						// connect_text toast is shown instead of navigating.
						if (paperDt.getRowCount() < 1) {
							mDialog.dismiss();
							Toast toast = Toast.makeText(QuestionTypeIntroduceActivity.this, getResources().getString(R.string.connect_text), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							mDialog.dismiss();
							// 下一步
							Intent intent = new Intent();
							// Only the exact type writing opens the writing detail screen; every
							// other type opens the general one.
							if ("writing".equals(type)) {
								intent.setClass(QuestionTypeIntroduceActivity.this, QusetionDetailWritingActivity.class);
							} else {
								intent.setClass(QuestionTypeIntroduceActivity.this, QusetionDetailActivity.class);
							}
							intent.putExtra("type", type);
							intent.putExtra("level", level);
							// A missing CurrentFlag key throws JSONException, which shows
							// load_fail instead of navigating.
							intent.putExtra("CurrentFlag", mapxobj.getString("CurrentFlag"));
							AppContext.isSpecial = false;// 判断是否是收藏跳转点击到详情
							startActivity(intent);
							// Finishing removes this screen, so pressing back on the detail screen
							// skips the introduction.
							finish();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mDialog.dismiss();
				ActivityUtils.showText(QuestionTypeIntroduceActivity.this, getResources().getString(R.string.load_fail));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are reported to MobclickAgent as a pair, for analytics.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
