/*
 * Drives the sign-up screen, which offers two forms: email sign-up, and mobile sign-up with an SMS
 * code, switched by one button. Button clicks first check the typed fields on the device. Only
 * when they pass does an AsyncTask send a method name, the app-level admin credentials and a JSON
 * params string through NetworkUtil.getContent. Each task's onPostExecute hides the shared in-page
 * overlay and reads the reply's _Status: "0" shows the server's _Message and "1" moves on. After a
 * successful sign-up a login is offered; its task writes the account to the local zemember table,
 * records the user in Config and AppContext, and opens either level selection or the main screen.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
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
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back, mode, send-code and register buttons, and
 * as the focus listener for all five text fields; both callbacks dispatch on the view id.
 */
public class RegisterActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	
	private Button mRegister;
	private Button mChangeType;
	private EditText mUserName;
	private EditText mPassWord;
	private EditText mEmail;
	private ImageButton mBack;
	/**
	 * Overlay shown while a register or login request runs. Its text is set through
	 * mDialogTextView before it is made visible, and every task's onPostExecute hides it again.
	 */
	private RelativeLayout mDialogLayout;
	private TextView mDialogTextView;
	private EditText mCode;
	private Button mSendCode;
	private EditText mMobileNum;
	private ImageView mUser_ima;
	private ImageView mEmail_ima;
	private ImageView mCode_ima;
	private ImageView mPhone_ima;
	private ImageView mPassword_ima;
	private LinearLayout mMolibeLayout;
	private LinearLayout mCodeLayout;
	private LinearLayout mEmailLayout;
	private View musernameView;
	private View mpasswordView;
	private View memailView;
	private View mmobileView;
	private View mcodeView;
	private TextView mAgree;
	/**
	 * Countdown for the send-code button; replaced by a new 60-second timer on each successful
	 * code request.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		initView();
	}
	/**
	 * Binds every widget, makes the email form the starting mode and wires the listeners. onClick
	 * and onFocusChange depend on these fields being set, so this runs right after setContentView.
	 */
	private void initView() {
		mUserName = (EditText) findViewById(R.id.username_reg);
		mPassWord = (EditText) findViewById(R.id.password_reg);
		mMobileNum = (EditText) findViewById(R.id.mobile_reg);
		mEmail = (EditText) findViewById(R.id.email_reg);
		mCode = (EditText) findViewById(R.id.code_reg);
		mSendCode = (Button) findViewById(R.id.code_reg_btn);
		mRegister = (Button) findViewById(R.id.register_btn);
		mChangeType = (Button) findViewById(R.id.change_btn);
		mAgree = (TextView) findViewById(R.id.agree_tv);
		// The agreement text is wrapped in an anchor, and the LinkMovementMethod on the next line
		// makes that link respond to taps; without it the link would render but do nothing.
		mAgree.setText(Html.fromHtml("<a href='http://app.example/sso/protocal'>"+getResources().getString(R.string.protocol_text)+"</a>"));  
		mAgree.setMovementMethod(LinkMovementMethod.getInstance());  
		mBack = (ImageButton) findViewById(R.id.back_login_btn);
		mMolibeLayout = (LinearLayout) findViewById(R.id.mobilenumLinearLayout);
		mCodeLayout = (LinearLayout) findViewById(R.id.codeLinearLayout);
		mEmailLayout = (LinearLayout) findViewById(R.id.emailLinearLayout);
		mDialogLayout = (RelativeLayout) findViewById(R.id.registerDialogLayout);
		mDialogTextView = (TextView) findViewById(R.id.dialogLayoutText);
		
		musernameView = findViewById(R.id.username_below_line);
		mpasswordView = findViewById(R.id.password_below_line);
		memailView = findViewById(R.id.email_below_line);
		mmobileView = findViewById(R.id.mobile_below_line);
		mcodeView = findViewById(R.id.code_below_line);
		
		mUser_ima = (ImageView) findViewById(R.id.user_ima);
		mPassword_ima = (ImageView) findViewById(R.id.password_ima);
		mPhone_ima = (ImageView) findViewById(R.id.phone_ima);
		mEmail_ima = (ImageView) findViewById(R.id.email_ima);
		mCode_ima = (ImageView) findViewById(R.id.code_ima);

		
		/* 默认邮箱注册*/
		mMolibeLayout.setVisibility(View.GONE);//默认隐藏手机注册布局
		mCodeLayout.setVisibility(View.GONE);//默认隐藏验证码布局
		/*邮箱注册默认显示*/
		mEmailLayout.setVisibility(View.VISIBLE);//默认显示邮箱注册布局
		musernameView.setVisibility(View.VISIBLE);
		mpasswordView.setVisibility(View.VISIBLE);
		memailView.setVisibility(View.VISIBLE);
		/*手机注册默认隐藏*/
		mcodeView.setVisibility(View.GONE);
		mmobileView.setVisibility(View.GONE);

		// Every field and button is wired here, including the hidden form's fields, so switching
		// modes needs no rewiring.
		mUserName.setOnFocusChangeListener(this);
		mPassWord.setOnFocusChangeListener(this);
		mMobileNum.setOnFocusChangeListener(this);
		mCode.setOnFocusChangeListener(this);
		mEmail.setOnFocusChangeListener(this);
		mBack.setOnClickListener(this);
		mChangeType.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mSendCode.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_login_btn://返回
			finish();
			break;
		case R.id.code_reg_btn://获取验证码
			// Only the mobile number is needed to request a code. Emptiness is checked before the
			// pattern so the user sees the more specific message.
			String mobile_code = mMobileNum.getText().toString().trim();
			// matches() tests the whole string, so this needs exactly 11 digits: a 1, then 3, 4,
			// 5, 7 or 8. "13812345678" passes, while "12812345678" or a 10-digit number fails.
			Pattern pattern_phone_code = Pattern.compile("[1][34578]\\d{9}");//正则表达式
			Matcher m_phone_code = pattern_phone_code.matcher(mobile_code);
			if (StringUtils.isEmpty(mobile_code)) {
				Toast toast =Toast.makeText(this, getResources().getString(R.string.phone_noempty), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if (!m_phone_code.matches()) {
				Toast toast =Toast.makeText(this, getResources().getString(R.string.phone_codewrong), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {
				// For a code request UserName and Password are sent as empty strings. The overlay
				// is not shown here, though MessageTask still hides it on return.
				new MessageTask().execute(mobile_code,"","");
			}
			break;
		case R.id.change_btn://变换注册方式
			 // The button's own label is the mode flag. When it reads the email_reg string, the
			 // phone form is shown and the label becomes phone_reg; any other label returns to the
			 // email form and restores email_reg.
			 String changetype = mChangeType.getText().toString().trim();
			 if(getResources().getString(R.string.email_reg).equals(changetype)){
				mMolibeLayout.setVisibility(View.VISIBLE);
				mCodeLayout.setVisibility(View.VISIBLE);
				mEmailLayout.setVisibility(View.GONE);
				musernameView.setVisibility(View.VISIBLE);
				mpasswordView.setVisibility(View.VISIBLE);
				memailView.setVisibility(View.GONE);
				mcodeView.setVisibility(View.VISIBLE);
				mmobileView.setVisibility(View.VISIBLE);

				 mChangeType.setText(getResources().getString(R.string.phone_reg));
			 }else{
				mMolibeLayout.setVisibility(View.GONE);
				mCodeLayout.setVisibility(View.GONE);
				mEmailLayout.setVisibility(View.VISIBLE);
				musernameView.setVisibility(View.VISIBLE);
				mpasswordView.setVisibility(View.VISIBLE);
				memailView.setVisibility(View.VISIBLE);
				mcodeView.setVisibility(View.GONE);
				mmobileView.setVisibility(View.GONE);
				mChangeType.setText(getResources().getString(R.string.email_reg));
			 }
			
			break;
		case R.id.register_btn://注册响应
			// All five fields are read and trimmed up front, even those of the hidden form; only
			// the ones that belong to the visible form are checked below.
			String username = mUserName.getText().toString().trim();
			String password = mPassWord.getText().toString().trim();
			String email = mEmail.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			String mobile = mMobileNum.getText().toString().trim();
			String username_format = "^[a-zA-Z0-9_]+$";//用户名允许大小写字母,数字,下划线
			String email_format="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
			String phone_format="[1][34578]\\d{9}";
			Pattern pattern_username = Pattern.compile(username_format);//正则表达式  
			Matcher name = pattern_username.matcher(username);
			Pattern pattern_email = Pattern.compile(email_format);//正则表达式  
			Matcher mail = pattern_email.matcher(email);
			Pattern pattern_phone = Pattern.compile(phone_format);//正则表达式  
			Matcher m_phone = pattern_phone.matcher(mobile);
			// Both modes check the username the same way: not empty, then 4 to 24 characters, then
			// only ASCII letters, digits and underscore. Each failure shows its own toast and
			// stops there; "ab_c" passes, while "abc" fails on length before the pattern is tried.
			if (StringUtils.isEmpty(username)) {
				Toast toast =Toast.makeText(this, getResources().getString(R.string.username_text), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if (username.length() < 4 || username.length() > 24) {
				Toast toast =Toast.makeText(this, getResources().getString(R.string.usernamelong_text), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if (!name.matches()) {
				Toast toast =Toast.makeText(this, getResources().getString(R.string.usernamech_text), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {		
				// The visible form is told apart by the email layout's visibility, which the mode
				// button keeps in step. Both branches repeat the same password checks.
				if (mEmailLayout.getVisibility() == View.VISIBLE) {//邮箱注册验证
					if (StringUtils.isEmpty(email)) {
						Toast toast =Toast.makeText(this, getResources().getString(R.string.email_noempty), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if (!mail.matches()) {
						Toast toast =Toast.makeText(this, getResources().getString(R.string.email_codewrong), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						if (StringUtils.isEmpty(password)) {
							Toast toast =Toast.makeText(this, getResources().getString(R.string.password_text), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							if (password.length() < 6 || password.length() > 16) {
								// A password outside 6 to 16 characters is cleared from the field
								// before the toast, so the user must retype it; a 5-character
								// password is rejected and a 6-character one goes on.
								mPassWord.setText(null);
								Toast toast= Toast.makeText(RegisterActivity.this, getResources().getString(R.string.password_long), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else {
							mDialogTextView.setText(getResources().getString(R.string.registering));
							mDialogLayout.setVisibility(View.VISIBLE);
							// The first argument becomes the adduser value in the request JSON.
							// The order username, password, email must match the indexes
							// RegisterTask reads.
							new RegisterTask().execute("admin",username,password,email);
							}
						}
					}
				}else
				if (mEmailLayout.getVisibility() == View.GONE) {//手机注册验证
					if (StringUtils.isEmpty(mobile)) {
						Toast toast =Toast.makeText(this, getResources().getString(R.string.phone_noempty), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if (!m_phone.matches()) {
						Toast toast =Toast.makeText(this, getResources().getString(R.string.phone_codewrong), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						// Only the presence of the SMS code is checked here; whether it is correct
						// is decided by the server's reply.
						if (StringUtils.isEmpty(code)) {
							Toast toast =Toast.makeText(this, getResources().getString(R.string.code_noempty), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else {
							if (StringUtils.isEmpty(password)) {
								Toast toast =Toast.makeText(this, getResources().getString(R.string.password_text), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								if (password.length() < 6 || password.length() > 16) {
									mPassWord.setText(null);
									Toast toast= Toast.makeText(RegisterActivity.this, getResources().getString(R.string.password_long), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								else {
									mDialogTextView.setText(getResources().getString(R.string.registering));
									mDialogLayout.setVisibility(View.VISIBLE);
									// The argument order mobile, username, password, code must
									// match the indexes MobileRegisterTask reads.
									new MobileRegisterTask().execute(mobile,username,password,code);
								}
							}
						}
					}
				}
			}
		break;
		default:
		break;
		}
	
	}
	/**
	 * 焦点改变监听类
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A field that gains focus gets a highlighted underline and its selected icon; losing
		// focus restores the plain line colour and icon. The two ifs are exclusive, so exactly one
		// runs per call, and the underline views are looked up by id again rather than through the
		// cached fields.
		switch (v.getId()) {
		case R.id.username_reg:
			if(hasFocus){//有焦点
				findViewById(R.id.username_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line1));
				mUser_ima.setImageResource(R.drawable.register_user_selelct);
			}if (!hasFocus) {
				findViewById(R.id.username_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line2));
				mUser_ima.setImageResource(R.drawable.register_user);
			}
			break;
		case R.id.mobile_reg:
			if(hasFocus){//有焦点
				findViewById(R.id.mobile_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line1));
				mPhone_ima.setImageResource(R.drawable.register_phone_selelct);
			}if (!hasFocus) {
				findViewById(R.id.mobile_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line2));
				mPhone_ima.setImageResource(R.drawable.register_phone);
			}
			break;
		case R.id.code_reg:
			if(hasFocus){//有焦点
				findViewById(R.id.code_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line1));
				mCode_ima.setImageResource(R.drawable.register_verificationcode_selelcle);
			}if (!hasFocus) {
				findViewById(R.id.code_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line2));
				mCode_ima.setImageResource(R.drawable.register_verificationcode);
			}
			break;
		case R.id.email_reg:
			if(hasFocus){//有焦点
				findViewById(R.id.email_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line1));
				mEmail_ima.setImageResource(R.drawable.register_mail_select);
			}if (!hasFocus) {
				findViewById(R.id.email_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line2));
				mEmail_ima.setImageResource(R.drawable.register_mail);
			}
			break;
		case R.id.password_reg:
			if(hasFocus){//有焦点
				findViewById(R.id.password_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line1));
				mPassword_ima.setImageResource(R.drawable.register_password_select);
			}if (!hasFocus) {
				findViewById(R.id.password_below_line).setBackgroundColor(getResources().getColor(R.color.login_edit_below_line2));
				mPassword_ima.setImageResource(R.drawable.register_password);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics agent records this screen's session.
		MobclickAgent.onPause(this);//友盟分析
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟分析
	}
	/**
	 * 获取验证码的AsyncTask
	 */
	private class MessageTask extends AsyncTask<String, Void, String>{
		/**
		 * Runs off the UI thread with params mobile, user name and password in that order. The
		 * app-level admin account goes in the query's username and password, while the caller's
		 * values travel inside the JSON params string under capitalised keys.
		 */
		@Override
		protected String doInBackground(String... params) {
			String mobile = params[0];
			String userName = params[1];
			String pwd = params[2];
			RequestParams requestparams=new RequestParams();
			requestparams.addQueryStringParameter("method", "MessageCode");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("Mobile", mobile);
				json.put("UserName", userName);
				json.put("Password", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params",json.toString());
			String result = NetworkUtil.getContent(RegisterActivity.this, requestparams);
			System.out.println("获取验证码result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden whatever the outcome, even though a code request never showed
			// it.
			mDialogLayout.setVisibility(View.GONE);
			try {
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("_Status");
				// Any status other than "0" or "1" leaves the screen unchanged. A reply that is
				// not valid JSON or lacks _Status is only printed by the catch.
				if (status.equals("0")) {
					String msg = obj.getString("_Message");
					ActivityUtils.showText(RegisterActivity.this, msg);
				} else if (status.equals("1")) {
					// 60*1000 ms in total with 1000 ms ticks gives about sixty onTick calls, each
					// keeping the send button disabled until onFinish.
					time = new TimeCount(60*1000, 1000);
					time.start();
					ActivityUtils.showText(RegisterActivity.this, getResources().getString(R.string.code_send_success));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 手机注册
	 */
	private class MobileRegisterTask extends AsyncTask<String, Void, String>{
		/**
		 * Same request shape as the code request, with method MobileRegister and the SMS code
		 * added under Code.
		 */
		@Override
		protected String doInBackground(String... params) {
			String mobile = params[0];
			String userName = params[1];
			String pwd = params[2];
			String code = params[3];
			RequestParams requestparams=new RequestParams();
			requestparams.addQueryStringParameter("method", "MobileRegister");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("Mobile", mobile);
				json.put("UserName", userName);
				json.put("Password", pwd);
				json.put("Code", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params",json.toString());
			String result = NetworkUtil.getContent(RegisterActivity.this, requestparams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogLayout.setVisibility(View.GONE);
			try {
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("_Status");
				if (status.equals("0")) {
					String msg = obj.getString("_Message");
					ActivityUtils.showText(RegisterActivity.this, msg);
				} else if (status.equals("1")) {

					// On success a register_ok_dialog is built. Its close button only dismisses
					// it, while its login button shows the overlay with the login text and logs in
					// with what is still in the form fields.
					final Dialog dialog = ActivityUtils.structDialog(RegisterActivity.this, R.layout.register_ok_dialog, R.style.alertdialog_style_one, 0, null);
					Button dialogOk = (Button) dialog.findViewById(R.id.register_dialog_login);
					Button dialogDismiss = (Button) dialog.findViewById(R.id.register_dialog_close);
					dialogDismiss.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialogOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							mDialogTextView.setText(getResources().getString(R.string.login_text));
							mDialogLayout.setVisibility(View.VISIBLE);
							String mrUsername = mUserName.getText().toString().trim();
							String mrpassword = mPassWord.getText().toString().trim();
							// The username is passed as typed here, without the UTF-8 URL encoding
							// that RegisterTask applies before its login.
							new LoginTask().execute(mrUsername,mrpassword,"");
						}
					});


				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 注册任务的AsyncTask
	 */
	private class  RegisterTask extends AsyncTask<String, Void, String>{

		/**
		 * Expects adduser, username, password and email in that order. Unlike the mobile tasks,
		 * its JSON keys are lower-case except Email.
		 */
		@Override
		protected String doInBackground(String... params) {
			String adduser = params[0];
			String userName = params[1];
			String pwd = params[2];
			String email = params[3];
			RequestParams requestparams=new RequestParams();
			requestparams.addQueryStringParameter("method", "userRegister");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("adduser", adduser);
				json.put("username", userName);
				json.put("password", pwd);
				json.put("Email", email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params",json.toString());
			String result = NetworkUtil.getContent(RegisterActivity.this, requestparams);
			System.out.println("用户注册result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogLayout.setVisibility(View.GONE);
			try {
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("_Status");
				if (status.equals("0")) {
					String msg = obj.getString("_Message");
					ActivityUtils.showText(RegisterActivity.this, msg);
				} else if (status.equals("1")) {

					// Same success dialog as the mobile flow. The only difference is that its
					// login button URL-encodes the username first.
					final Dialog dialog = ActivityUtils.structDialog(RegisterActivity.this, R.layout.register_ok_dialog, R.style.alertdialog_style_one, 0, null);
					Button dialogOk = (Button) dialog.findViewById(R.id.register_dialog_login);
					Button dialogDismiss = (Button) dialog.findViewById(R.id.register_dialog_close);
					dialogDismiss.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialogOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							mDialogTextView.setText(getResources().getString(R.string.login_text));
							mDialogLayout.setVisibility(View.VISIBLE);
							String mrUsername = mUserName.getText().toString().trim();
							String mrpassword = mPassWord.getText().toString().trim();
							// Stays empty if encoding throws, in which case the login is sent with
							// an empty username.
							String utfmrUsername="";
							try {
								// URLEncoder leaves ASCII letters, digits and underscore
								// unchanged, so a username that passed the form check, such as
								// "user_01", is sent as is.
								utfmrUsername = URLEncoder.encode(mrUsername,"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							new LoginTask().execute(utfmrUsername,mrpassword,"");
						}
					});


				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			
		}
		
		
	}
	
	/**
	 * Drives the send-code button's cooldown. It changes the activity's button directly, so it is
	 * an inner class that needs the enclosing activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			mSendCode.setText(getResources().getString(R.string.resend));
			mSendCode.setTextColor(getResources().getColor(R.color.white));
			mSendCode.setBackground(getResources().getDrawable(R.drawable.yanzhengma_bg_blue));
			mSendCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			mSendCode.setClickable(false);
			mSendCode.setText( millisUntilFinished / 1000+getResources().getString(R.string.second) );
			mSendCode.setTextColor(getResources().getColor(R.color.head));
			mSendCode.setBackground(getResources().getDrawable(R.drawable.yanzhengma_bg));
		}  
	}
	/**
	 * 登录任务的AsyncTask
	 *
	 */
	private class  LoginTask extends AsyncTask<String, Void, String>{
		private String userName;
		/**
		 * Kept from doInBackground so onPostExecute can encrypt and store the password this login
		 * was sent with.
		 */
		private String pwd;
		private String columns;
		
		@Override
		protected String doInBackground(String... params) {
			this.userName = params[0];
			this.pwd = params[1];
			this.columns = params[2];
			RequestParams requestparams=new RequestParams();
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
			requestparams.addQueryStringParameter("params",json.toString());
			String result = NetworkUtil.getContent(RegisterActivity.this, requestparams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogLayout.setVisibility(View.GONE);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj"+obj);
				String status = obj.getString("_Status");
				// Status "0" is a refused login: the password field is cleared and the server's
				// message is shown briefly.
				if("0".equals(status))
				{
					String msg = obj.getString("_Message");
					mPassWord.setText("");
					ActivityUtils.showTextShort(RegisterActivity.this, msg);
				}
				else if("1".equals(status))
				{
					String data = obj.getString("DataTable");
					JSONObject dataJson = new JSONObject(data);
					// The returned value is discarded, but getString throws JSONException when
					// Values is missing. That lands in the catch below and shows the login-failure
					// message.
					dataJson.getString("Values");
					DataTable dt = DataTableUtil.jsonToDataTable(dataJson);
					// Only the first row of the returned table is used as the account record.
					DataRow row = dt.get(0);
					// The local table is written only when external storage is mounted. Otherwise
					// the login is reported as failed and nothing is saved or opened.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//storageState为”mounted“ ,表示SD卡可操作	
						// Counts local rows for this username to choose between insert and update,
						// so logging in again updates the existing row instead of adding another.
						int count = new QueryBuilder("select count(*) from ZEMember where username=?",row.getString("UserName")).executeInt();
						if(count==0)
						{
							String sql = "insert into zemember(username,password,realname,email,addtime,adduser,modifytime) values(?,?,?,?,?,?,?)";
							// The stored password is this task's pwd, encrypted through
							// CryptoUtil, while name and email come from the server row. addtime
							// and modifytime both get the current time, and adduser is "android".
							new QueryBuilder(sql,row.getString("UserName"),CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", pwd),row.getString("REALNAME"),row.getString("EMAIL"),DateUtil.getCurrentDateTime(),"android",DateUtil.getCurrentDateTime()).executeNoQuery();
						}
						else
						{
							String sql = "update zemember set password=?,modifytime=? where username=?";
							// An existing row only gets its encrypted password and modify time
							// refreshed; name and email stay as they were.
							new QueryBuilder(sql,CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", pwd),DateUtil.getCurrentDateTime(),row.getString("UserName")).executeNoQuery();
						}					
						
						UserInfo user =new UserInfo();
						user.setEmail(row.getString("EMAIL"));
						user.setUserName(row.getString("UserName"));
						user.setRealName(row.getString("REALNAME"));
						// selectLevel reads this saved username back, so the write must come
						// before that call; isOutLogin is set to false at the same time.
						Config.setStringValue(RegisterActivity.this, "username", row.getString("UserName"));
						Config.setValue(RegisterActivity.this, "isOutLogin", false);//改为false
						AppContext.getInstance().setUser(user);
						selectLevel();
					} else {
						ActivityUtils.showText(RegisterActivity.this, getResources().getString(R.string.message_login_fail));
					}

				}
			} catch (JSONException e) {
				// A malformed reply or a missing key, in either branch, ends here and shows the
				// login-failure message.
				e.printStackTrace();
				ActivityUtils.showText(RegisterActivity.this, getResources().getString(R.string.message_login_fail));
			}
		}
		
	}
	
	/**
	 * Looks up the saved exam level for the username just stored in Config. An empty level opens
	 * SelectLevelActivity and any other value opens HSKMainActivity. finish() runs before
	 * startActivity, but the activity only closes after this method returns, so the new screen
	 * still starts and the register screen leaves the back stack.
	 */
	private void selectLevel(){
		String username = Config.getStringValue(this, "username");
		String examlevel = PaperBL.getExamLevel(username);
		Intent intent =null;
		if(StringUtil.isEmpty(examlevel)){
			 intent = new Intent(this, SelectLevelActivity.class);
		}else{
			 intent = new Intent(this, HSKMainActivity.class);
		}
		finish();
		startActivity(intent);
	}
	
	
	
}
