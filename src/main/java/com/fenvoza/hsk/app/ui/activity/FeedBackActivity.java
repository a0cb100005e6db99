/*
 * Collects a feedback title and body from the user, checks that both are non-blank and sends them
 * to the HSK server on a background task. A tap on the send view validates the fields, URL-encodes
 * them as UTF-8 and passes them to startThread. startThread shows a shared progress dialog and
 * starts a GetNetDataTask. The task builds and sends the request off the main thread, then on the
 * main thread closes the dialog and reacts to the server's status code. initView and initData run
 * in onCreate before any click can arrive, because onClick and startThread rely on the views,
 * username and dialog they set.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.model.UserInfo;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 留言咨询页面
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
	
	private ImageButton mBack;
	private TextView mSend;
	private MarqueeTextView mHeadTitle;
	private EditText mMessageTitle; //标题
	private EditText mMessageContent; //内容
	private ProgressDialog mDialog;
	/**
	 * Holds the latest request task, so that a new send can cancel one still running.
	 */
	private GetNetDataTask mNetTask;
	/**
	 * Read once in initData from the stored value under the "username" key; it becomes the sender
	 * name in the request JSON.
	 */
	String username;
	UserInfo user;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageButton)findViewById(R.id.feed_back);
		mSend = (TextView)findViewById(R.id.feed_send);
		
		mHeadTitle = (MarqueeTextView)findViewById(R.id.feed_head);
		mHeadTitle.setText(getResources().getString(R.string.msg_title));
		
		mMessageTitle = (EditText)findViewById(R.id.msg_title);
		mMessageContent = (EditText)findViewById(R.id.msg_content);
		
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}

	private void initData() {
		intent = new Intent();
		username = Config.getStringValue(this, "username");
		// Created once and reused for every send; touching outside it does not close it, so it
		// stays up until onPostExecute dismisses it.
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back:
			finish();
			break;
		case R.id.feed_send:
			// Both fields are trimmed before the check, so a title of only spaces counts as empty
			// and shows the centered warning toast.
			String title=mMessageTitle.getText().toString().trim();
			String content = mMessageContent.getText().toString().trim();
			String utf8Title = "";
			String utf8content = "";
			if(StringUtils.isEmpty(title)){
				Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_title_noempty), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if(StringUtils.isEmpty(content)){
				Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_content_noempty), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Every Java platform must support UTF-8, so the catch, which would leave the empty
			// defaults in place, is not expected to run.
			try {
				utf8Title=URLEncoder.encode(title, "UTF-8");
				utf8content=URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			startThread(username,utf8Title,utf8content,"Android");
			break;

		default:
			break;
		}

	}

	private void startThread(String userName,String title,String content,String platform) {
		mDialog.show();
		// A previous task that has not finished is cancelled. A cancelled AsyncTask does not get
		// onPostExecute, so only the newest request closes the dialog or finishes the screen.
		if (mNetTask != null && mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		mNetTask = new GetNetDataTask();
		mNetTask.execute(userName,title,content,platform);
	}

	private class GetNetDataTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			String userName=params[0];
			String title=params[1];
			String content=params[2];
			String platform=params[3];
			String result;
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "SendMessage");
			// The query carries the method name and the admin credentials from AppContext, while
			// the user's own data goes in the JSON "params" value.
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("title", title);
				json.put("content", content);
				json.put("platform", "Android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			// This is a blocking network call, which is why it runs in doInBackground;
			// onPostExecute parses the string it returns.
			result=NetworkUtil.getContentHSK(FeedBackActivity.this, requestparams);
			return result;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so it closes whatever the response holds.
			mDialog.dismiss();
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				System.out.println("obj"+obj);
				String status = obj.getString("_Status");
				// A status of "0" shows the server's _Message text. A status of "1" closes the
				// screen, sets the shared isFeedBack flag and shows the success text. Any other
				// status only closes the dialog, and a body that is not JSON or lacks _Status
				// lands in the catch and shows the failure text.
				if ("0".equals(status)) {
					String msg=obj.getString("_Message");
					ActivityUtils.showTextShort(FeedBackActivity.this, msg);
				} else if ("1".equals(status)) {
					FeedBackActivity.this.finish();
					AppContext.isFeedBack=true;
					ActivityUtils.showText(FeedBackActivity.this,getResources().getString(R.string.msg_feedback_success));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(FeedBackActivity.this,getResources().getString(R.string.msg_feedback_fail));
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call below so the analytics library can time this page.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
