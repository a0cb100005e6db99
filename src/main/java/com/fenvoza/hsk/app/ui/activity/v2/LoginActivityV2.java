/*
 * Runs the login screen. An account sign-in sends the typed credentials to the server through
 * LoginTask. Each social button first fetches the platform profile through UMShareAPI and then
 * sends it through SocialLoginTask. On a successful reply both tasks copy the account into the
 * local ZEMember table with an encrypted password, put the user name in Config and AppContext, and
 * call selectLevel to open either the level picker or the main screen. The first social login on a
 * platform shows the binding panel instead, whose buttons resend the social login with or without
 * account credentials.
 */
package com.fenvoza.hsk.app.ui.activity.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;
import com.fenvoza.android.utilty.CryptoUtil;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.bl.PaperBL;
import com.fenvoza.hsk.app.model.UserInfo;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.RegisterActivity;
import com.fenvoza.hsk.app.ui.activity.SelectLevelActivity;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on every button of both panels and for focus changes on the two login fields.
 */
public class LoginActivityV2 extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private EditText mUserName;
	private EditText mPassWord;
	private Button mlogin;
	private TextView mRegister;
	private TextView mForgetPwd;

	private Button mQQLogin;
	private Button mSinaLogin;
	private Button mWxLogin;

	/**
	 * Only one of the two panels is visible at a time: initView shows the login panel, and
	 * SocialLoginTask swaps in the binding panel on a platform's first login.
	 */
	private LinearLayout mbinding_bg;
	private LinearLayout mlogin_bg;
	private EditText mUserName_Binding;
	private EditText mPassWord_Binding;
	private Button mLogin_Binding;
	private TextView mLogin_NoBinding;
	/**
	 * Overlay shown while a request runs; each task's onPostExecute hides it again, whether the
	 * request succeeded or failed.
	 */
	private RelativeLayout mDialogLayout;
	private TextView mDialogText;

	/**
	 * Set by the two binding-panel buttons and read in SocialLoginTask.onPostExecute to choose
	 * which password is stored locally.
	 */
	private boolean isBinding = false;
	private String username;
	private String password;
	/**
	 * Holds the platform code "QQ", "WeiBo" or "Wechat" from the last social button pressed; it is
	 * sent as the "state" parameter, and SocialLoginTask branches on it.
	 */
	private String platFormcode;
	private UMShareAPI mShareAPI;
	/**
	 * uid and socialname are filled by umAuthListener and kept, so the binding buttons can resend
	 * the same social identity later.
	 */
	private String uid = "";
	private String socialname = "";

	private String BUserName;
	private String BPassWord;

	/**
	 * Local users loaded in onResume, newest modifytime first; only row 0 is used to prefill the
	 * form.
	 */
	private DataTable dtUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the same flag as onResume, so other code can tell the login screen is in front.
		AppContext.getInstance().setFragmentFlag("LoginActivity");
		setContentView(R.layout.layout_login);

		initView();

	}

	private void initView() {
		// Created before the buttons are wired, because the social click handlers and
		// onActivityResult depend on it.
		mShareAPI = UMShareAPI.get(this);

		mlogin_bg = (LinearLayout) findViewById(R.id.login_background);
		mbinding_bg = (LinearLayout) findViewById(R.id.binding_background);
		mDialogLayout = (RelativeLayout) findViewById(R.id.loginDialogLayout);
		mDialogText = (TextView) findViewById(R.id.dialogLayoutText);
		mlogin = (Button) findViewById(R.id.login_btn);
		mUserName = (EditText) findViewById(R.id.login_username);
		mPassWord = (EditText) findViewById(R.id.login_password);
		mRegister = (TextView) findViewById(R.id.register_login);
		mForgetPwd = (TextView) findViewById(R.id.forget_password);

		mQQLogin = (Button) findViewById(R.id.qqLogin);
		mSinaLogin = (Button) findViewById(R.id.sinaLogin);
		mWxLogin = (Button) findViewById(R.id.wxLogin);

		mUserName_Binding = (EditText) findViewById(R.id.binding_username);
		mPassWord_Binding = (EditText) findViewById(R.id.binding_password);
		mLogin_Binding = (Button) findViewById(R.id.binding_btn);
		mLogin_NoBinding = (TextView) findViewById(R.id.nobinding_btn);

		mForgetPwd.setText(Html
				.fromHtml("<u>"
						+ getResources().getString(R.string.forget_pwd_text)
						+ "</u>"));

		mlogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		mQQLogin.setOnClickListener(this);
		mSinaLogin.setOnClickListener(this);
		mWxLogin.setOnClickListener(this);
		mLogin_Binding.setOnClickListener(this);
		mLogin_NoBinding.setOnClickListener(this);

		mUserName.setOnFocusChangeListener(this);
		mPassWord.setOnFocusChangeListener(this);

		mlogin_bg.setVisibility(View.VISIBLE);
		mbinding_bg.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_btn:
			// Set before the fields are checked, so it is already true when the user is sent back
			// to fill in an empty field.
			isBinding = true;

			BUserName = mUserName_Binding.getText().toString().trim();
			BPassWord = mPassWord_Binding.getText().toString().trim();

			if (StringUtils.isEmpty(BUserName)) {
				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.username_text),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (StringUtils.isEmpty(BPassWord)) {
				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.password_text),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			mDialogText.setText(getResources().getString(R.string.binding_text));
			mDialogLayout.setVisibility(View.VISIBLE);
			// Parameter order must match SocialLoginTask.doInBackground: uid, social name,
			// platform code, binding flag "Y", then the account name and password to bind.
			new SocialLoginTask().execute(uid, socialname, platFormcode, "Y",
					BUserName, BPassWord);

			break;
		case R.id.nobinding_btn:
			isBinding = false;
			// Sends the same social identity with flag "N" and empty credentials. No overlay is
			// shown here, but onPostExecute still hides it.
			new SocialLoginTask().execute(uid, socialname, platFormcode,
					"N", "", "");
			break;
		case R.id.login_btn:

			username = mUserName.getText().toString().trim();
			password = mPassWord.getText().toString().trim();

			if (StringUtils.isEmpty(username)) {

				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.username_text),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (StringUtils.isEmpty(password)) {
				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.password_text),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			mDialogText.setText(getResources().getString(R.string.login_text));
			mDialogLayout.setVisibility(View.VISIBLE);
			// The empty third argument becomes the "columns" field of the request.
			new LoginTask().execute(username, password, "");
			break;

		case R.id.qqLogin:

			Toast.makeText(this, "QQ", Toast.LENGTH_SHORT).show();
			// The code has to be stored before getPlatformInfo, because umAuthListener reads it
			// only after authorization completes.
			platFormcode = "QQ";
			mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
			break;
		case R.id.sinaLogin:
			platFormcode = "WeiBo";
			mShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, umAuthListener);

			break;
		case R.id.wxLogin:
			platFormcode = "Wechat";
			mShareAPI
					.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);

			break;
		case R.id.forget_password:
			Uri uri = Uri.parse("http://account.example/sso/findpwd");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.register_login:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	/**
	 * Receives the profile map from getPlatformInfo. Only "uid" and "name" are kept; Map.get
	 * returns null for a missing key, and that null is passed on as is.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			for (String key : data.keySet()) {
				Log.i(data.get(key));
			}
			android.util.Log.i("umengData", data + "");
			uid = data.get("uid");
			socialname = data.get("name");

			// The overlay text is not reset here, so it keeps whatever message was last set.
			mDialogLayout.setVisibility(View.VISIBLE);
			new SocialLoginTask().execute(uid, socialname, platFormcode, "N",
					"", "");

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result back to the SDK, which needs it to finish the authorization started by
		// getPlatformInfo and to call umAuthListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 登录
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {
		/**
		 * Copied from params in the order username, password, columns; pwd is reused in
		 * onPostExecute for the locally stored password.
		 */
		private String userName;
		private String pwd;
		private String columns;

		@Override
		protected String doInBackground(String... params) {
			userName = params[0];
			pwd = params[1];
			columns = params[2];

			RequestParams requestparams = new RequestParams();
			// The app's own credentials from AppContext go in the query string, while the user's
			// credentials travel inside the JSON "params" value.
			requestparams.addQueryStringParameter("method", "userLogin");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("password", pwd);
				json.put("columns", columns);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			requestparams.addQueryStringParameter("params", json.toString());
			// Blocking network call; it runs in doInBackground to keep it off the UI thread.
			String result = NetworkUtil.getContent(LoginActivityV2.this,
					requestparams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogLayout.setVisibility(View.GONE);

			try {
				// A reply that cannot be parsed, or one missing a required key, lands in the
				// JSONException handler and shows the generic failure message.
				JSONObject obj = new JSONObject(result);

				System.out.println("obj" + obj);

				String status = obj.getString("_Status");
				// Only "1" counts as success; any other status except "0" does nothing apart from
				// hiding the overlay.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(LoginActivityV2.this, msg);
				} else if ("1".equals(status)) {
					String data = obj.getString("DataTable");
					JSONObject dataJson = new JSONObject(data);
					String values = dataJson.getString("Values");
					// The user record is taken from the first row of the returned table.
					DataRow row = DataTableUtil.jsonToDataTable(dataJson).get(0);

					// The local database is updated only when external storage is mounted.
					// Otherwise selectLevel is never called and the screen stays as it is.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						UserInfo user = new UserInfo();

						int count = new QueryBuilder(
								"select count(*) from ZEMember where username=?",
								row.getString("UserName")).executeInt();
						if (count == 0) {
							// A new row gets examtype set to the string "null", which selectLevel
							// treats as "no level chosen" and answers by opening
							// SelectLevelActivity.
							String sql = "insert into ZEMember(username,password,realname,email,addtime,adduser,modifytime,examtype) values(?,?,?,?,?,?,?,?)";

							new QueryBuilder(sql, row.getString("UserName"),
									CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", pwd),
									row.getString("REALNAME"),
									row.getString("EMAIL"),
									DateUtil.getCurrentDateTime(), "android",
									DateUtil.getCurrentDateTime(), "null")
									.executeNoQuery();

						} else {
							new QueryBuilder(
									"update ZEMember set password=?,modifytime=? where username=?",
									CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", pwd),
									DateUtil.getCurrentDateTime(), row.getString("UserName")).executeNoQuery();

							// Orders all rows by modifytime descending. Row 0 is expected to be
							// the account just updated, because its modifytime was just set to the
							// current time.
							DataTable dt1 = new QueryBuilder(
									"select * from ZEMember order by modifytime desc")
									.executeDataTable();
							DataRow row1 = dt1.get(0);
							user.setExamLevel(row1.getString("ExamType"));
						}

						Config.setValue(LoginActivityV2.this, "username",
								row.getString("UserName"));
						user.setEmail(row.getString("EMAIL"));
						user.setUserName(row.getString("UserName"));
						user.setRealName(row.getString("REALNAME"));
						Config.setValue(LoginActivityV2.this, "isOutLogin",
								false);
						Config.setValue(LoginActivityV2.this, "username",
								row.getString("UserName"));

						AppContext.getInstance().setUser(user);

						// selectLevel reads the name back from Config, so it must be called after
						// the Config.setValue calls above.
						selectLevel();

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(
						LoginActivityV2.this,
						LoginActivityV2.this.getResources().getString(
								R.string.message_login_fail));
			}

		}

	}

	/**
	 * Parameters in order: social id, social name, platform code, binding flag "Y" or "N", and the
	 * account name and password to bind. Its socialname field hides the activity field of the same
	 * name.
	 */
	private class SocialLoginTask extends AsyncTask<String, Void, String> {
		private String socialID;
		private String socialname;
		private String state;
		private String isbinding;
		private String registname;
		private String registpass;

		@Override
		protected String doInBackground(String... params) {
			socialID = params[0];
			socialname = params[1];
			state = params[2];
			isbinding = params[3];
			registname = params[4];
			registpass = params[5];

			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "socialLogin");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("socialID", socialID);
				json.put("socialname", socialname);
				json.put("state", state);
				json.put("isbinding", isbinding);
				json.put("registname", registname);
				json.put("registpass", registpass);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContent(LoginActivityV2.this,
					requestparams);

			System.out.println("社会化登录result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogLayout.setVisibility(View.GONE);

			try {
				JSONObject obj = new JSONObject(result);

				System.out.println("obj" + obj);

				String status = obj.getString("_Status");
				// Unlike LoginTask, every status other than "0" is treated as success.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(LoginActivityV2.this, msg);
				} else {
					String mapx = obj.getString("Mapx");
					JSONObject mapxJsonObject = new JSONObject(mapx);
					// Stored in the activity's username field, and from there written to ZEMember
					// and Config.
					username = mapxJsonObject.getString("username");

					String password;
					// With binding, the password typed in the binding panel is stored locally;
					// otherwise a fixed string is stored for the social account.
					if (isBinding)
						password = registpass;
					else
						password = "PASSWORD_PLACEHOLDER";

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						UserInfo user = new UserInfo();

						int count = new QueryBuilder(
								"select count(*) from ZEMember where username=?",
								username).executeInt();

						if (count == 0) {
							// Inserts only the name, password, timestamps, source and exam type;
							// no real name or email is available from this reply.
							String sql = "insert into ZEMember(username,password,addtime,adduser,modifytime,examtype) values(?,?,?,?,?,?)";

							new QueryBuilder(sql, username,
									CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", password),

									DateUtil.getCurrentDateTime(), "android",
									DateUtil.getCurrentDateTime(), "null")
									.executeNoQuery();

						} else {
							new QueryBuilder(
									"update ZEMember set password=?,modifytime=? where username=?",
									CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS",
											password),
									DateUtil.getCurrentDateTime(), username)
									.executeNoQuery();

							DataTable dt1 = new QueryBuilder(
									"select * from ZEMember order by modifytime desc")
									.executeDataTable();
							DataRow row1 = dt1.get(0);
							user.setExamLevel(row1.getString("ExamType"));
						}
						Config.setValue(LoginActivityV2.this, "username",
								username);
						user.setUserName(username);
						Config.setValue(LoginActivityV2.this, "isOutLogin",
								false);
						AppContext.getInstance().setUser(user);
					}

					// Each platform has its own first-login flag. Whatever Config returns for a
					// key that was never set decides whether the binding panel appears the first
					// time.
					boolean QQfirstBinding = Config.getBooleanValue(
							LoginActivityV2.this, "IsQQFirstLogin");
					boolean WXfirstBinding = Config.getBooleanValue(
							LoginActivityV2.this, "IsWXFirstLogin");
					boolean WBfirstBinding = Config.getBooleanValue(
							LoginActivityV2.this, "IsWBFirstLogin");

					// Example: on the first QQ login the flag is true, so it is cleared and the
					// binding panel appears. Pressing either binding button resends with state
					// "QQ", the flag is now false, and selectLevel runs. A state matching none of
					// these three branches leaves both panels unchanged.
					if ("QQ".equals(state)) {
						mlogin_bg.setVisibility(View.GONE);
						if (QQfirstBinding) {
							Config.setValue(LoginActivityV2.this,
									"IsQQFirstLogin", false);
							mbinding_bg.setVisibility(View.VISIBLE);
						} else
							selectLevel();

					} else if ("Wechat".equals(state)) {
						mlogin_bg.setVisibility(View.GONE);
						if (WXfirstBinding) {
							Config.setValue(LoginActivityV2.this,
									"IsWXFirstLogin", false);
							mbinding_bg.setVisibility(View.VISIBLE);
						} else
							selectLevel();

					} else if ("WeiBo".equals(state)) {
						mlogin_bg.setVisibility(View.GONE);
						if (WBfirstBinding) {
							Config.setValue(LoginActivityV2.this,
									"IsWBFirstLogin", false);
							mbinding_bg.setVisibility(View.VISIBLE);
						} else
							selectLevel();

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(
						LoginActivityV2.this,
						LoginActivityV2.this.getResources().getString(
								R.string.message_login_fail));
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: exitTime starts at 0, so the first press always toasts and records the
			// time; a second press within 2000 ms finishes the activity and ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.msg_twice_to_finish),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics session matches the
		// activity's visible time.
		MobclickAgent.onPause(this);
	}

	private long exitTime = 0;

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().setFragmentFlag("LoginActivity");

		// Runs on every resume, so returning from another screen such as RegisterActivity
		// overwrites whatever was typed with the newest stored account other than "Android".
		dtUser = new QueryBuilder(
				"select username,password from ZEMember where username !=? order by modifytime desc",
				"Android").executeDataTable();
		if (dtUser != null && dtUser.getRowCount() != 0) { // 当手机内存中有用户数据时
			String userName = dtUser.getString(0, "username");
			String password = dtUser.getString(0, "password");
			if (StringUtil.isEmpty(userName)) {
				userName = "";
			}
			if (StringUtil.isEmpty(password)) {
				password = "";
			} else {
				// Reverses the encryption used when LoginTask and SocialLoginTask store the
				// password, using the same key, so the stored password shows in plain text in the
				// field.
				password = CryptoUtil.decrypt("PLACEHOLDER_KEY_24_CHARS", dtUser.getString(0,
						"password"));
			}
			mUserName.setText(userName);
			mPassWord.setText(password);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		switch (id) {
		case R.id.login_username:
			if (hasFocus) {
				// Focus swaps each field between the highlighted background and the default login
				// background.
				findViewById(R.id.login_username).setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.login_username_blue));
			}
			if (!hasFocus) {
				findViewById(R.id.login_username).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.login));

			}
			break;
		case R.id.login_password:
			if (hasFocus) {
				findViewById(R.id.login_password).setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.login_username_blue));
			}
			if (!hasFocus) {
				findViewById(R.id.login_password).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.login));
			}
			break;
		}
	}

	private void selectLevel() {

		String username = Config.getStringValue(LoginActivityV2.this, "username");
		// A value of "null" or an empty string means no exam level is stored for this user yet.
		String examlevel = PaperBL.getExamLevel(username);// 判断是否对应特定的考试等级
		android.util.Log.i("loginlevel", examlevel);
		Intent intent;
		if ("null".equals(examlevel) || "".equals(examlevel)) {
			intent = new Intent(LoginActivityV2.this,
					SelectLevelActivity.class);
		} else
			intent = new Intent(LoginActivityV2.this, HSKMainActivity.class);
		// Finishing before starting the next screen takes the login screen off the back stack, so
		// Back from the new screen does not return here.
		finish();
		startActivity(intent);

	}

}
