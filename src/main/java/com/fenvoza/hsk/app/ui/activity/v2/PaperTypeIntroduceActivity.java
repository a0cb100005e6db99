/*
 * Shows the introduction of one mock-exam paper and, when the user asks to start, loads that
 * paper's questions and opens PaperDetailActivity with them. onCreate reads the stored user name
 * and the paperID and catalogID extras. GetPaperDataTask then calls the PaperStructure method and
 * renders the returned html in the WebView. The start button runs GetLoadPaperDataTask, which
 * calls LoadPaper and turns its Data array into a DataTable. That table is stored in
 * AppContext.paperList and also passed in the intent. Both tasks share the mDialog field: each
 * start method shows a new dialog, and whichever task finishes dismisses the dialog mDialog points
 * to at that moment.
 */
package com.fenvoza.hsk.app.ui.activity.v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟考试，点击某一D科考试，显示的那一个科目的介绍页面
 *
 */

public class PaperTypeIntroduceActivity extends Activity
{
	
	private static final String TAG = "PaperTypeIntroduceActivity";
	private Button btn_Start;
	private ProgressDialog mDialog;
	private WebView introduce;
	private GetLoadPaperDataTask mPaperTask;
	private GetPaperDataTask mNetTask;
	private String userName;
	private String paperID;
	private String levelID;
	private DataTable paperList;
	private MarqueeTextView mHeadTitle;
	private ImageButton mBack;
	private ImageButton mFunction;

	/**
	 * One listener serves both the back and start buttons. The start case sends the userName and
	 * paperID captured earlier by initData.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.back:
				finish();
				break;

			case R.id.paper_startpractice:
				startPracticeThread(userName, paperID);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paper_type_introduce);
		initView();
		// Must follow initView, because initData writes to mHeadTitle and starts a task whose
		// onPostExecute writes to the introduce WebView.
		initData();
	}

	private void initView()
	{
		mBack = (ImageButton) findViewById(R.id.back);
		mFunction = (ImageButton) findViewById(R.id.funcation);
		mFunction.setVisibility(View.GONE);
		btn_Start = (Button) findViewById(R.id.paper_startpractice);
		introduce = (WebView) findViewById(R.id.paper_introdue);
		mHeadTitle = (MarqueeTextView) findViewById(R.id.head);
		mBack.setOnClickListener(btnClickListener);
		btn_Start.setOnClickListener(btnClickListener);
	}

	private void initData()
	{
		// The query string always carries AppContext.adminUsername and adminPassword. This stored
		// user name travels only inside the params JSON.
		userName = Config.getStringValue(this, "username");
		mHeadTitle.setText(getResources().getString(R.string.paper_intrduce_title));
		Intent intent = getIntent();
		paperID = intent.getStringExtra("paperID");
		// The extra named catalogID is kept as levelID and sent back to the server under the key
		// catalogID.
		levelID = intent.getStringExtra("catalogID");
		Log.e(TAG, "paperId=:" + paperID);
		startPaperThread(userName, levelID, paperID);
	}

	/**
	 * An unfinished earlier task is cancelled with cancel(true). A cancelled AsyncTask never
	 * reaches onPostExecute, so only the latest request renders its html.
	 */
	private void startPaperThread(String userName, String catalogID, String paperID)
	{
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();
		if (mNetTask != null && mNetTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mNetTask.cancel(true);
		}
		mNetTask = new GetPaperDataTask();
		mNetTask.execute(userName, catalogID, paperID);
	}

	/**
	 * Uses the same pattern as startPaperThread, so repeated taps cancel a still-running load and
	 * only the newest one opens PaperDetailActivity.
	 */
	private void startPracticeThread(String userName, String paperID)
	{
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();
		if (mPaperTask != null && mPaperTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mPaperTask.cancel(true);
		}
		mPaperTask = new GetLoadPaperDataTask();
		mPaperTask.execute(userName, paperID);
	}

	/**
	 * 获取所选科目的介绍内容（html）
	 *
	 */

	private class GetPaperDataTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String userName = params[0];
			String level = params[1];
			String paperId = params[2];
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "PaperStructure");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try
			{
				json.put("username", userName);
				json.put("catalogID", level);
				json.put("paperID", paperId);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String resultInfo = NetworkUtil.getContentHSK(PaperTypeIntroduceActivity.this, requestparams);

			Log.e(TAG, "resultInfo:=" + resultInfo);
			return resultInfo;
		}

		@Override
		protected void onPostExecute(String result)
		{

			super.onPostExecute(result);
			mDialog.dismiss();
			JSONObject obj;
			try
			{
				obj = new JSONObject(result);
				System.out.println("obj" + obj.toString());
				String _Status = obj.getString("_Status");
				if ("0".equals(_Status))
				{
					String _Message = obj.getString("_Message");
					ActivityUtils.showTextShort(PaperTypeIntroduceActivity.this, _Message);
				} else if ("1".equals(_Status))
				{
					// Mapx holds JSON text rather than a nested object, so it is parsed a second
					// time to reach html.
					String mapx = obj.getString("Mapx");

					JSONObject json = new JSONObject(mapx);
					String html = json.getString("html");
					// Turns CRLF pairs into HTML breaks so the server's line breaks survive
					// rendering; for example "a\r\nb" becomes "a</br>b". A lone "\n" is left
					// unchanged.
					String html2 = html.replace("\r\n", "</br>");
					String strURL = "<html>\n" + "<body style='line-height:20px;'>" + "<font color='#585858'>" + "</br>" + html2 + "</font>" + "</body></html>";
					// The base URL is null. The mimeType and encoding constants come from the
					// bottom of the class.
					introduce.loadDataWithBaseURL(null, strURL, mimeType, encoding, null);
					introduce.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				ActivityUtils.showText(PaperTypeIntroduceActivity.this, getResources().getString(R.string.load_fail));
			}
		}

	}

	private class GetLoadPaperDataTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params)
		{

			String username = params[0];
			String paperid = params[1];
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "LoadPaper");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try
			{
				json.put("username", username);
				json.put("paperID", paperid);
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());

			String resultInfo = NetworkUtil.getContentHSK(PaperTypeIntroduceActivity.this, requestparams);
			Log.i("LoadPaper", resultInfo);
			return resultInfo;
		}

		@Override
		protected void onPostExecute(String result)
		{

			super.onPostExecute(result);
			mDialog.dismiss();
			JSONObject obj;
			try
			{
				obj = new JSONObject(result);
				System.out.println("obj" + obj.toString());
				String _Status = obj.getString("_Status");
				if ("0".equals(_Status))
				{
					String _Message = obj.getString("_Message");
					ActivityUtils.showTextShort(PaperTypeIntroduceActivity.this, _Message);
				} else if ("1".equals(_Status))
				{
					// Both Mapx and its Data field hold JSON text, so each is parsed again: first
					// into an object, then into an array for jsonToDataTable.
					String mapx = obj.getString("Mapx");
					JSONObject json = new JSONObject(mapx);
					String data = json.getString("Data");
					JSONArray data2 = new JSONArray(data);
					paperList = DataTableUtil.jsonToDataTable(data2);
					Log.e("TAG====", "paperList====" + data.toString());
					// The same DataTable is published globally and put in the intent, so
					// PaperDetailActivity can read either one.
					AppContext.paperList = paperList;
					Intent intent = new Intent(PaperTypeIntroduceActivity.this, PaperDetailActivity.class);
					intent.putExtra("paperList", paperList);
					// The key case differs: "paperid" and "answerid" are lowercase but
					// "CurrentFlag" is not. If any key is missing, a JSONException shows load_fail
					// and PaperDetailActivity is never started.
					intent.putExtra("paperId", json.getString("paperid"));
					intent.putExtra("answerId", json.getString("answerid"));
					intent.putExtra("currentFlag", json.getString("CurrentFlag"));
					startActivity(intent);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				ActivityUtils.showText(PaperTypeIntroduceActivity.this, getResources().getString(R.string.load_fail));
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// onPause and onResume report to MobclickAgent in matching pairs for every visible period
		// of this activity.
		MobclickAgent.onPause(PaperTypeIntroduceActivity.this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(PaperTypeIntroduceActivity.this);
	}

	/**
	 * Passed to loadDataWithBaseURL when the introduction html is rendered.
	 */
	static final String encoding = "utf-8";
	static final String mimeType = "text/html";

}
