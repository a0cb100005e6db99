/*
 * Lists the question types of one HSK level and opens the introduction screen for the type the
 * user taps. The "level" extra picks the header title and is the only query value. An AsyncTask
 * then sends the request with the admin credentials while a progress dialog is shown. A "_Status"
 * of "1" turns the "DataTable" JSON into a DataTable for the adapter, and "0" shows the server's
 * "_Message" instead. A tap writes the level and the row's type into AppContext and passes them as
 * extras too.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.QuestionTypeAdapter;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.swipemenulistview.SwipeMenuListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTypeActivity extends Activity implements View.OnClickListener {
	private ImageButton mBack;
	private ImageButton mFunction;
	private MarqueeTextView mHeadTitle;
	private ProgressDialog mDialog;
	private SwipeMenuListView mMenuListView;
	private GetNetDataTask mNetTask;
	/**
	 * mRefresh and isUpPull both start false; with isUpPull false a response replaces the adapter
	 * instead of appending to it.
	 */
	private boolean mRefresh = false;
	private QuestionTypeAdapter mTypeAdapter;
	private boolean isUpPull = false;
	private String type;
	private String level;
	String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_questiontype);
		initView();
		initData();

	}

	private void initView() {
		mHeadTitle = (MarqueeTextView) this.findViewById(R.id.head);
		mBack = (ImageButton) this.findViewById(R.id.back);
		mFunction = (ImageButton) this.findViewById(R.id.funcation);
		mFunction.setVisibility(View.GONE);
		mMenuListView = (SwipeMenuListView) this.findViewById(R.id.swipeMenuQuestionTypeListView);

		mBack.setOnClickListener(this);
		mMenuListView.setOnItemClickListener(new MenuListViewListener());
	}

	private void initData() {
		level = this.getIntent().getStringExtra("level");
		// Any value other than "1" to "5", including a missing extra (null), falls through to the
		// sixth-level title.
		if ("1".equals(level)) {
			mHeadTitle.setText(getResources().getString(R.string.first_special));
		} else if ("2".equals(level)){
			mHeadTitle.setText(getResources().getString(R.string.second_special));
		} else if("3".equals(level)){
			mHeadTitle.setText(getResources().getString(R.string.third_special));
		}else if("4".equals(level)){
			mHeadTitle.setText(getResources().getString(R.string.forth_special));
		}else if("5".equals(level)){
			mHeadTitle.setText(getResources().getString(R.string.fifth_special));
		}else{
			mHeadTitle.setText(getResources().getString(R.string.sixth_special));
		}
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();
		username = Config.getStringValue(QuestionTypeActivity.this, "username");
		startThread(level, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private class MenuListViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's items are DataRows, and their "type" column identifies the question
			// type.
			DataRow row = (DataRow) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			type = row.getString("type");
			AppContext.level = level;
			AppContext.type = type;
			intent.setClass(QuestionTypeActivity.this, QuestionTypeIntroduceActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("level", level);
			startActivity(intent);
		}
	}

	/**
	 * The execute() arguments are not read. The request uses the level field directly and always
	 * sends empty columns.
	 */
	private class GetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "ZXLRWIntroduce");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("level", level);
				json.put("columns", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(QuestionTypeActivity.this, requestparams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed first so it closes whatever the response contains. A body
			// that is not valid JSON, or that lacks "_Status", ends in the load_fail toast.
			mDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(QuestionTypeActivity.this, msg);
				} else {
					if ("1".equals(status)) {
						String data = obj.getString("DataTable");
						JSONArray tb = new JSONArray(data);
						DataTable dt = DataTableUtil.jsonToDataTable(tb);
						// When isUpPull is true, the rows are appended to the existing adapter and
						// the flag is reset so the next load replaces the list again.
						if (!isUpPull) {
							mTypeAdapter = new QuestionTypeAdapter();
							mTypeAdapter.setData(dt);
							mMenuListView.setAdapter(mTypeAdapter);
						} else {
							isUpPull = false;
							mTypeAdapter.addData(dt);
						}
					}
					// Runs for any status other than "0", so a pull-to-refresh finishes even when
					// the status is neither "0" nor "1".
					if (mRefresh) {
						mMenuListView.onRefreshComplete();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(QuestionTypeActivity.this, getResources().getString(R.string.load_fail));
			}
		}
	}

	private void startThread(String level, String columns) {
		mDialog.show();
		// A task that is still running is cancelled, so its onPostExecute is skipped and only the
		// newest request updates the list.
		if (mNetTask != null && mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		mNetTask = new GetNetDataTask();
		mNetTask.execute(new String[] { level, columns });
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
