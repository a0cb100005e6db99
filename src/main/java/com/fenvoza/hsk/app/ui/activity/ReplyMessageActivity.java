/*
 * Shows one message and lets the user reply to it or mark it read. initData reads id, title,
 * content, readflag and isReceive from the intent and renders the content in a WebView; the send
 * control appears only when isReceive is Y. That control switches between a reading view and a
 * reply view by comparing its label with the msg_receive and msg_send strings. Back either returns
 * to the reading view or leaves the screen. Both the read mark and a reply go through
 * GetNetDataTask, which calls ReplyMessage with an isRead flag and finishes the activity on
 * success.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

/**
 * <Description>消息详情记录( ReplyMessageActivity)<br>
 */
public class ReplyMessageActivity extends Activity implements View.OnClickListener {
	private ImageButton mBack;
	/**
	 * Exactly one of these is visible: mContentLayout in reading mode and mReplyLayout in reply
	 * mode.
	 */
	private LinearLayout mContentLayout, mReplyLayout;
	private EditText mMessageContent;
	private MarqueeTextView mHeadTitle;
	private WebView mWebView;
	private GetNetDataTask mNetTask;
	/**
	 * The label text of this control doubles as the mode state that onClick checks.
	 */
	private TextView mSend;
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	// string
	String username, readflag, title, content, id;
	UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_replymessage);
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageButton) this.findViewById(R.id.reply_back);
		mSend = (TextView) this.findViewById(R.id.reply_send);
		mHeadTitle = (MarqueeTextView) this.findViewById(R.id.reply_head);
		mWebView = (WebView) this.findViewById(R.id.message_content_webview);

		mMessageContent = (EditText) this.findViewById(R.id.reply_content);
		mContentLayout = (LinearLayout) this.findViewById(R.id.webview_ll);
		mReplyLayout = (LinearLayout) this.findViewById(R.id.reply_ll);

		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);

		// The screen always starts in reading mode.
		mReplyLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);

	}

	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		readflag = intent.getStringExtra("readflag");// 是否读过的状态
		String isReceive = intent.getStringExtra("isReceive");// 是否可回复的状态

		// Any isReceive other than Y hides the control, including a missing extra, so no reply can
		// be started.
		if ("Y".equals(isReceive)) {
			mSend.setVisibility(View.VISIBLE);
		} else {
			mSend.setVisibility(View.GONE);
		}

		mHeadTitle.setText(title);

		// The message content is wrapped in a page with a fixed font size, line height, first-line
		// indent and grey text.
		String strURL = "<html>\n" + "<body style='line-height:26px;text-indent: 2em;font-size:18px;'><font color='#585858'>" + content + "</font></body></html>";
		mWebView.loadDataWithBaseURL(null, strURL, mimeType, encoding, null);
		user = AppContext.getInstance().getUserInfo();
		username = Config.getStringValue(this, "username");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reply_back:
			// In reading mode, back leaves the screen. In reply mode, it only returns to reading
			// mode and restores the title and the receive label.
			if (mReplyLayout.getVisibility() == View.GONE) {
				// An unread message is marked read on leaving by sending its own content,
				// URL-encoded, with isRead Y; the activity finishes right away without waiting for
				// the result.
				if ("0".equals(readflag)) {// 判断是否从未读变成已读
					String utf8content = "";
					try {
						utf8content = URLEncoder.encode(content, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					startThread(username, id, utf8content, "Android", "Y");
				}
				finish();
			} else {
				mReplyLayout.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				mSend.setText(getResources().getString(R.string.msg_receive));
				mHeadTitle.setText(title);
			}
			break;
		case R.id.reply_send:
			// The label msg_receive means reading mode, so pressing switches to reply mode and
			// relabels the control msg_send. The label msg_send means reply mode, so pressing
			// sends the typed text.
			if (getResources().getString(R.string.msg_receive).equals(mSend.getText().toString().trim())) {
				mReplyLayout.setVisibility(View.VISIBLE);
				mContentLayout.setVisibility(View.GONE);
				mSend.setText(getResources().getString(R.string.msg_send));
				mHeadTitle.setText(getResources().getString(R.string.left_message));
			} else if (getResources().getString(R.string.msg_send).equals(mSend.getText().toString().trim())) {
				String content = mMessageContent.getText().toString().trim();
				// Input that is empty after trimming only shows a centered toast and sends
				// nothing.
				if (StringUtils.isEmpty(content)) {
					Toast toast = Toast.makeText(ReplyMessageActivity.this, getResources().getString(R.string.msg_noempty), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					String utf8content = "";
					try {
						// Reply text is URL-encoded as UTF-8 before it goes into the JSON; if
						// encoding throws, an empty string is sent.
						utf8content = URLEncoder.encode(content, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					startThread(username, id, utf8content, "Android", "N");
				}
			}
			break;
		}
	}

	/**
	 * 提交消息回复或已读状态
	 */
	private void startThread(String userName, String messageID, String content, String platform, String isRead) {
		// An unfinished earlier request is cancelled before a new one starts.
		if (mNetTask != null && mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		mNetTask = new GetNetDataTask();
		mNetTask.execute(new String[] { userName, messageID, content, platform, isRead });
	}

	private class GetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			String userName = param[0];
			String messageID = param[1];
			String content = param[2];
			String platform = param[3];
			String isRead = param[4];
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("method", "ReplyMessage");
			params.addQueryStringParameter("username", AppContext.adminUsername);
			params.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("messageID", messageID);
				json.put("content", content);
				// platform is always sent as Android, whatever param[3] holds.
				json.put("platform", "Android");
				json.put("isRead", isRead);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(ReplyMessageActivity.this, params);
			System.out.println("回复消息传参:" + json.toString());
			System.out.println("回复消息result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("_Status");
				// Status 0 shows the returned _Message. Status 1 finishes the screen and sets
				// AppContext.isFeedBack for other screens to read. Any other status does nothing.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(ReplyMessageActivity.this, msg);
				} else if ("1".equals(status)) {
					finish();
					AppContext.isFeedBack = true;
				}
			} catch (JSONException e) {
				// Unparseable responses or missing fields show the msg_receive_fail message.
				e.printStackTrace();
				ActivityUtils.showText(ReplyMessageActivity.this, getResources().getString(R.string.msg_receive_fail));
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
