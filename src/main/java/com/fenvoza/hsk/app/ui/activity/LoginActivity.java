/*
 * Runs the login screen: users sign in with an account name and password, or go through a
 * social-login path that can bind to an existing account. Button clicks start one of two
 * AsyncTasks that post a request to the server through NetworkUtil. On success, the account is
 * saved into the local ZEMember table with its password encrypted, and a UserInfo is stored in
 * AppContext. selectLevel() then opens either level selection or the main screen. onResume
 * pre-fills the fields from the most recently modified ZEMember row, so the last successful login
 * is shown again.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles all button clicks and the focus changes of the two login fields,
 * dispatching on the view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener{
	
	private EditText mUserName,mPassWord,mUserName_Binding,mPassWord_Binding;//编辑框
	private Button mlogin,mLogin_Binding;//登陆按钮，绑定按钮
	private TextView mRegister,mForgetPwd,mLogin_NoBinding;//注册，忘记密码，不绑定登陆
	private String username,password,BUserName,BPassWord;//账号，密码
	private Button mQQLogin,mSinaLogin,mWxLogin;//第三方登陆按钮
	private RelativeLayout mDialogLayout;//提示层布局
	private TextView mDialogText;//提示文本
	private LinearLayout mlogin_bg,mbinding_bg;//背景
	/**
	 * Set by the bind and no-bind buttons and read by SocialLoginTask.onPostExecute to choose
	 * which password gets stored locally.
	 */
	private boolean isBinding=false;//判断是否绑定过账号
	/**
	 * Passed as the first two arguments of every SocialLoginTask request.
	 */
	private String mSocialID;
	private String mSocialname;
	/**
	 * Holds "QQ", "WeiBo" or "Wechat" from the last social button pressed; it is sent as the state
	 * parameter and picks which first-login flag is checked.
	 */
	private String state;
	/**
	 * Only row 0 is read, which is the most recently modified member other than "Android".
	 */
	private DataTable dtUser;//登陆用户表中数据
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same flag is set again in onResume, so it is reset whenever the activity returns to
		// the foreground.
		AppContext.getInstance().setFragmentFlag("LoginActivity");
		setContentView(R.layout.layout_login);
		initView();
	}
	
	//初始化
	private void initView() {
		mlogin_bg=(LinearLayout) findViewById(R.id.login_background);//登陆背景
		mbinding_bg=(LinearLayout) findViewById(R.id.binding_background);//绑定账号背景
		mDialogLayout=(RelativeLayout) findViewById(R.id.loginDialogLayout);//提示层布局
		mDialogText=(TextView) findViewById(R.id.dialogLayoutText);//提示文字
		mlogin=(Button) findViewById(R.id.login_btn);//登陆
		mUserName=(EditText) findViewById(R.id.login_username);//账户
		mPassWord=(EditText) findViewById(R.id.login_password);//密码
		mRegister=(TextView) findViewById(R.id.register_login);//注册
		mForgetPwd=(TextView) findViewById(R.id.forget_password);//忘记密码
		mQQLogin=(Button) findViewById(R.id.qqLogin);//QQ登陆
		mSinaLogin=(Button) findViewById(R.id.sinaLogin);//新浪微博登陆
		mWxLogin=(Button) findViewById(R.id.wxLogin);//微信登陆
		mUserName_Binding=(EditText) findViewById(R.id.binding_username);//账号绑定账号
		mPassWord_Binding=(EditText) findViewById(R.id.binding_password);//账号绑定密码
		mLogin_Binding=(Button) findViewById(R.id.binding_btn);//绑定按钮
		mLogin_NoBinding=(TextView) findViewById(R.id.nobinding_btn);//不绑定登陆按钮
		// Html.fromHtml turns the wrapping <u> tags into an underline span around the localized
		// text.
		mForgetPwd.setText(Html.fromHtml("<u>"+getResources().getString(R.string.forget_pwd_text)+"</u>"));//设置忘记密码下划线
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
		// The login panel starts visible and the binding panel hidden; only a first-time social
		// login shows the binding panel.
		mlogin_bg.setVisibility(View.VISIBLE);
		mbinding_bg.setVisibility(View.GONE);
	}

	
	//按钮监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn://登陆
			// Input is trimmed, so a name made only of spaces counts as empty and triggers the
			// toast instead of a request.
			username=mUserName.getText().toString().trim();
			password=mPassWord.getText().toString().trim();
			//判断用户名或密码是否为空
			if (StringUtils.isEmpty(username)) {
				Toast toast=Toast.makeText(LoginActivity.this,getResources().getString(R.string.username_text), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if (StringUtils.isEmpty(password)) {
				Toast toast=Toast.makeText(LoginActivity.this,getResources().getString(R.string.password_text), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {
			// The overlay stays up until LoginTask.onPostExecute hides it, whatever the outcome.
			mDialogText.setText(getResources().getString(R.string.login_text));
			mDialogLayout.setVisibility(View.VISIBLE);
			// The third argument becomes the "columns" field of the request JSON; it is always
			// empty here.
			new LoginTask().execute(username, password,"");
			}
			break;
			
       case R.id.forget_password://忘记密码跳转到网页
    	   Uri uri = Uri.parse("http://login.example/sso/findpwd");      
           Intent it = new Intent(Intent.ACTION_VIEW, uri);   
           startActivity(it); 
			break;
			
      case R.id.register_login://跳转到注册界面
    	  startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
			
      case R.id.qqLogin://qq登陆
    	  // The social buttons only record the provider string; the request itself is sent later
    	  // by the bind or no-bind button.
    	  state="QQ";
    	  break;
      case R.id.sinaLogin://新浪微博登陆
    	  state="WeiBo";
    	  break;
      case R.id.wxLogin://微信登陆
    	  state="Wechat";
    	  break;
		case R.id.binding_btn:
			//绑定用户账号
			isBinding=true;
			 BUserName=mUserName_Binding.getText().toString().trim();
			 BPassWord=mPassWord_Binding.getText().toString().trim();
			//判断用户名或密码是否为空
			if (StringUtils.isEmpty(BUserName)) {
				Toast toast=Toast.makeText(LoginActivity.this,getResources().getString(R.string.username_text), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if (StringUtils.isEmpty(BPassWord)) {
				Toast toast=Toast.makeText(LoginActivity.this,getResources().getString(R.string.password_text), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {
			mDialogText.setText(getResources().getString(R.string.binding_text));
			mDialogLayout.setVisibility(View.VISIBLE);
			// "Y" marks a binding request; the trimmed account name and password go in as
			// registname and registpass.
			new SocialLoginTask().execute(mSocialID,mSocialname,state,"Y",BUserName,BPassWord);
			}
			  break;
		case R.id.nobinding_btn:
			//不绑定用户账号
			isBinding=false;
			// "N" with empty credentials; onPostExecute then stores a fixed literal password
			// instead of registpass.
			new SocialLoginTask().execute(mSocialID,mSocialname,state,"N","","");
			break;
		default:
			break;
		}
	}
	
	/**
	 *重写onKeyDown方法，作用：两秒内连续点击两次返回键退出应用
	 */
	private long exitTime = 0; 
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{  
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)   
	    {          
	        // Example: a press at time t sets exitTime to t; a second press at t+1500 ms gives
	        // 1500 ≤ 2000, so the app exits; a press at t+2500 shows the toast again and resets
	        // the window.
	        if((System.currentTimeMillis()-exitTime) > 2000)  
	        {  
	        	Toast toast=Toast.makeText(getApplicationContext(),getResources().getString(R.string.msg_twice_to_finish), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	            exitTime = System.currentTimeMillis();   
	        }  
	        else   
	        {  
		    	 // finish() closes this activity and System.exit then ends the whole process.
		    	 finish();
		         System.exit(0);
	        }  
	        // Returning true consumes the back key, so the default back handling never runs for
	        // it.
	        return true;   
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//友盟统计
	@Override
	public void onPause() {
		super.onPause();	
		MobclickAgent.onPause(this);
	}
	
	//设置用户登陆名及密码
	@Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().setFragmentFlag("LoginActivity");
		//查询登陆用户表中信息
		dtUser=new QueryBuilder("select username,password from ZEMember where username !=? order by modifytime desc","Android").executeDataTable();
		if (dtUser!=null&&dtUser.getRowCount()!=0) {
			String userName=dtUser.getString(0, "username");//用户名
			String password=dtUser.getString(0, "password");//密码
			if (StringUtil.isEmpty(userName)) {
				userName="";
			}
			if (StringUtil.isEmpty(password)) {
				password="";
			}else {
				// The decrypt key matches the one used by CryptoUtil.encrypt in both tasks; an
				// empty stored password is left as "" and never decrypted.
				password = CryptoUtil.decrypt("PLACEHOLDER_KEY_24_CHARS", dtUser.getString(0, "password"));
			}
			mUserName.setText(userName);
			mPassWord.setText(password);
		}
		MobclickAgent.onResume(this);
	}
	
	//获取焦点改变时
	@SuppressLint("NewApi") 
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.login_username://用户账号
			if (hasFocus) {
				findViewById(R.id.login_username).setBackgroundDrawable(getResources().getDrawable(R.drawable.login_username_blue));
			}
			if (!hasFocus) {
				findViewById(R.id.login_username).setBackgroundDrawable(getResources().getDrawable(R.drawable.login));
			}
			break;
		case R.id.login_password://用户密码
			if (hasFocus) {
				findViewById(R.id.login_password).setBackgroundDrawable(getResources().getDrawable(R.drawable.login_username_blue));
			}
			if (!hasFocus) {
				findViewById(R.id.login_password).setBackgroundDrawable(getResources().getDrawable(R.drawable.login));
			}
			break;

		default:
			break;
		}
		
	}
	
	
	//登陆任务
	private class LoginTask extends AsyncTask<String, Void, String> {
		/**
		 * Copies of the execute() arguments, kept so onPostExecute can encrypt the same password
		 * that was sent.
		 */
		private String userName;//用户名
		private String pwd;//密码
		private String columns;

		@Override
		protected String doInBackground(String... params) {
			//获取登陆信息
			userName=params[0];
			pwd=params[1];
			columns=params[2];
			RequestParams requestparams  = new RequestParams();
			//公共参数
			requestparams.addQueryStringParameter("method","userLogin");
			// The shared AppContext credentials go in as query parameters, while the user's own
			// credentials travel inside the "params" JSON.
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json=new JSONObject();
			try {
				json.put("username", userName);
				json.put("password", pwd);
				json.put("columns", columns);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The JSON object is serialized into a single query parameter named "params".
			requestparams.addQueryStringParameter("params",json.toString());
			//连接服务端获取数据
			String result=NetworkUtil.getContent(LoginActivity.this,requestparams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden before parsing, so it disappears even when the response is
			// rejected.
			mDialogLayout.setVisibility(View.GONE);
			//判断获取的数据
			try {
				JSONObject obj=new JSONObject(result);
				System.out.println("obj"+obj);
				String status=obj.getString("_Status");
				// "0" means the server refused and its _Message is shown; "1" means success; any
				// other status only hides the overlay.
				if ("0".equals(status)) {
					String msg=obj.getString("_Message");
					ActivityUtils.showTextShort(LoginActivity.this, msg);
				
				}else if ("1".equals(status)) {
					String data=obj.getString("DataTable");
					//将获取的Json数据转化为DataTable
					JSONObject dataJson=new JSONObject(data);
					dataJson.getString("Values");
					// DataTableUtil converts the nested "DataTable" JSON into a DataTable; only
					// its first row, the logged-in user, is used.
					DataTable dt=DataTableUtil.jsonToDataTable(dataJson);
					DataRow row=dt.get(0);
					// Local saving and navigation happen only with external storage mounted;
					// otherwise a failure message is shown even though the server accepted the
					// login.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						UserInfo user = new UserInfo();//用户信息对象
						//将登陆用户信息保存在本地数据库中
						int n=new QueryBuilder("select count(*) from ZEMember where username=?", row.getString("UserName")).executeInt();
						//判断用户名保存在本地
						if (n==0) {
							String sql="insert into ZEMember(username,password,realname,email,addtime,adduser,modifytime,examtype) values(?,?,?,?,?,?,?,?)";
							// New rows store the literal string "null" as examtype, which
							// selectLevel treats as having no level and sends to
							// SelectLevelActivity.
							new QueryBuilder(sql,row.getString("UserName"),CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", pwd),row.getString("REALNAME"),row.getString("EMAIL"),DateUtil.getCurrentDateTime(),"android",DateUtil.getCurrentDateTime(),"null").executeNoQuery();
						}else {
							//修改密码在本地
							new QueryBuilder("update ZEMember set password=?,modifytime=? where username=?",CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", pwd),DateUtil.getCurrentDateTime(),row.getString("UserName")).executeNoQuery();
							// The update just set modifytime to now, so row 0 of this descending
							// sort is normally the user being updated, and its ExamType is copied
							// to UserInfo.
							DataTable dt1=new QueryBuilder("select * from ZEMember order by modifytime desc").executeDataTable();
							DataRow row1=dt1.get(0);
							user.setExamLevel(row1.getString("ExamType"));
						}
						Config.setValue(LoginActivity.this,"username",row.getString("UserName"));//保存登陆名
						user.setEmail(row.getString("EMAIL"));//邮箱
						user.setUserName(row.getString("UserName"));//用户名
						user.setRealName(row.getString("REALNAME"));//真实姓名
						Config.setValue(LoginActivity.this,"isOutLogin",false);
						Config.setValue(LoginActivity.this, "username", row.getString("UserName"));
				    	// AppContext now holds the logged-in user; selectLevel must come after
				    	// this and after the Config username is saved, because it reads that
				    	// value.
				    	AppContext.getInstance().setUser(user);//保存登陆用户
						selectLevel();//选择等级
					
					}else {
						ActivityUtils.showText(LoginActivity.this, getResources().getString(R.string.message_login_fail));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(LoginActivity.this, getResources().getString(R.string.message_login_fail));
			}
		}
	}
	
	//第三方登陆
	private class SocialLoginTask extends AsyncTask<String, Void, String>{
		private String socialID;
	    private String socialname;
	    private String state;
	    private String isbinding;
	    private String registname;
	    private String registpass;
	   
		@Override
		protected String doInBackground(String... params) {
			//获取登陆的基本信息
				socialID=params[0];
				socialname=params[1];
				state=params[2];
				isbinding=params[3];
				registname=params[4];
				registpass=params[5];
				RequestParams requestparams  = new RequestParams();
				//公共参数
				requestparams.addQueryStringParameter("method","socialLogin");
				requestparams.addQueryStringParameter("username", AppContext.adminUsername);
				requestparams.addQueryStringParameter("password", AppContext.adminPassword);
				JSONObject json=new JSONObject();
				try {
					json.put("socialID",socialID);
					json.put("socialname", socialname);
					json.put("state", state);
					json.put("isbinding", isbinding);
					json.put("registname", registname);
					json.put("registpass", registpass);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				requestparams.addQueryStringParameter("params",json.toString());
				//连接服务端获取数据
				String result=NetworkUtil.getContent(LoginActivity.this,requestparams);
				// The raw response is printed to standard output before it is returned for
				// parsing.
				System.out.println("社会化登录result:"+result);
				return result;
		}
		 @Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mDialogLayout.setVisibility(View.GONE);
				//判断获取的数据
				try {
					JSONObject obj=new JSONObject(result);
					System.out.println("obj"+obj);
					String status=obj.getString("_Status");
					if ("0".equals(status)) {
						String msg=obj.getString("_Message");
						ActivityUtils.showTextShort(LoginActivity.this, msg);
					
					}else  {
						String mapx=obj.getString("Mapx");
						JSONObject mapxJsonObject=new JSONObject(mapx);
						// No field in this task is called username, so this assigns
						// LoginActivity's field, which the count query below reads explicitly.
						username=mapxJsonObject.getString("username");
						String password;
						// A binding login stores the password typed into the binding form;
						// otherwise a fixed literal is encrypted and stored.
						if (isBinding) {
							password=registpass;
						}else {
							password="PLACEHOLDER_PASSWORD";
						}
						// Only the local save depends on storage here; the panel switching below
						// runs either way.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							UserInfo user = new UserInfo();
						//将登陆用户信息保存在本地数据库中
						int n=new QueryBuilder("select count(*) from ZEMember where username=?", LoginActivity.this.username).executeInt();
							//判断用户是否保存在本地
							if (n==0) {
								// Social accounts get no realname or email, and examtype again
								// starts as the string "null".
								String sql="insert into ZEMember(username,password,addtime,adduser,modifytime,examtype) values(?,?,?,?,?,?)";
								new QueryBuilder(sql,username,CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", password),DateUtil.getCurrentDateTime(),"android",DateUtil.getCurrentDateTime(),"null").executeNoQuery();
							}else {
								//修改密码在本地
								new QueryBuilder("update ZEMember set password=?,modifytime=? where username=?",CryptoUtil.encrypt("PLACEHOLDER_KEY_24_CHARS", password),DateUtil.getCurrentDateTime(),username).executeNoQuery();
								DataTable dt1=new QueryBuilder("select * from ZEMember order by modifytime desc").executeDataTable();
								DataRow row1=dt1.get(0);
								user.setExamLevel(row1.getString("ExamType"));
							}
							Config.setValue(LoginActivity.this,"username",username);//保存登陆名
							user.setUserName(username);//用户名
							Config.setValue(LoginActivity.this,"isOutLogin",false);
							AppContext.getInstance().setUser(user);//保存登陆用户

						}
						// Each provider has its own first-login flag in Config; a true flag is
						// cleared once and the binding panel is shown instead of continuing.
						boolean QQfirstBinding=Config.getBooleanValue(LoginActivity.this, "IsQQFirstLogin");
						boolean WXfirstBinding=Config.getBooleanValue(LoginActivity.this, "IsWXFirstLogin");
						boolean WBfirstBinding=Config.getBooleanValue(LoginActivity.this, "IsWBFirstLogin");
						// state here is the task's own field from params[2], not the activity
						// field, although both normally carry the same value.
						if ("QQ".equals(state)) {
							mlogin_bg.setVisibility(View.GONE);
							if (QQfirstBinding) {
								Config.setValue(LoginActivity.this, "IsQQFirstLogin", false);
								mbinding_bg.setVisibility(View.VISIBLE);//是第一次登陆绑定账号
							}else {
								selectLevel();//选择等级
							}
						}else if ("Wechat".equals(state)) {
							mlogin_bg.setVisibility(View.GONE);
							if (WXfirstBinding) {
								Config.setValue(LoginActivity.this, "IsWXFirstLogin", false);
								mbinding_bg.setVisibility(View.VISIBLE);//是第一次登陆绑定账号
							}else {
								selectLevel();//选择等级
							}
						}else if ("WeiBo".equals(state)) {
							mlogin_bg.setVisibility(View.GONE);
							if (WBfirstBinding) {
								Config.setValue(LoginActivity.this, "IsWBFirstLogin", false);
								mbinding_bg.setVisibility(View.VISIBLE);//是第一次登陆绑定账号
							}else {
								selectLevel();//选择等级
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtils.showText(LoginActivity.this, getResources().getString(R.string.message_login_fail));
				}
			}	
	}
	
	
	
	
	/**
	 * Chooses the next screen from the stored exam level of the user saved in Config under
	 * "username", and closes the login screen.
	 */
	private void selectLevel() {
		String username=Config.getStringValue(this, "username");
		String examlevel=PaperBL.getExamLevel(username);
		Log.i("loginlevel", examlevel);
		Intent intent;
		// Both the literal "null" written at insert time and an empty string mean that no level
		// has been chosen yet.
		if ("null".equals(examlevel)||"".equals(examlevel)) {
			intent = new Intent(this,SelectLevelActivity.class);
		}else {
			intent=new Intent(this,HSKMainActivity.class);
		}
		// finish() only schedules the close, so the startActivity call after it still runs from
		// this activity.
		finish();
		startActivity(intent);
	}
	
}
