/*
 * Launch screen. onCreate prepares the data directories and the local hsk.db, sets first-run
 * defaults and shows the layout, then starts a four-second countdown. When the countdown ends, or
 * the skip view is tapped, redirectTo picks the next screen. If IsFirst is not true it opens the
 * guide. If a ZEMember row exists and isOutLogin is false, the newest member is restored and the
 * user goes to level selection or the main screen. Otherwise the login screen opens. onDestroy
 * sets IsFirst to true, so the first-run branches apply only until this activity has been
 * destroyed once.
 */
package com.fenvoza.hsk.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.Constant;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.bl.PaperBL;
import com.fenvoza.hsk.app.model.UserInfo;
import com.fenvoza.hsk.app.ui.activity.GuideActivity;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.SelectLevelActivity;
import com.fenvoza.hsk.app.ui.activity.v2.LoginActivityV2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class Splash extends Activity implements View.OnClickListener {

	
	TimeCount time;
	private TextView mtime;
	private LinearLayout mJump;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDir();
		initDB();
		initSystemSeting();
		initView();
		
		// These lookups must come after initView sets the content view. Earlier, findViewById
		// finds nothing.
		mJump = (LinearLayout) findViewById(R.id.jump);
		mtime = (TextView) findViewById(R.id.time);
		
		// Runs for 4000 ms with a tick every 1000 ms.
		time = new TimeCount(4000, 1000);
		time.start();
		
		mJump.setOnClickListener(this);
		
	}

	private void initView() {
		View view = View.inflate(this, R.layout.layout_splash, null);
		setContentView(view);
	}

	/*
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mtime.setText("0");
			redirectTo();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 2999 ms left shows "2". onFinish then shows "0".
			mtime.setText(millisUntilFinished / 1000 + "");
		}
	}

	private void initSystemSeting() {
		boolean first = Config.getBooleanValue(this, "IsFirst");
		// Until IsFirst is true, each launch resets the night mode and login flags and clears the
		// stored username.
		if(!first){
			Config.setValue(getApplicationContext(), "NightMode", false); 
			Config.setValue(getApplicationContext(), "IsQQFirstLogin", true); 
			Config.setValue(getApplicationContext(), "IsWXFirstLogin", true); 
			Config.setValue(getApplicationContext(), "IsWBFirstLogin", true); 
			Config.setValue(getApplicationContext(), "isOutLogin", false); 
			Config.setValue(getApplicationContext(), "username", ""); 
		}
		if(first){
			Log.i("NightMode", Config.getBooleanValue(this, "NightMode")+"");
			Log.i("IsQQFirstLogin", Config.getBooleanValue(this, "IsQQFirstLogin")+"");
			Log.i("IsWXFirstLogin", Config.getBooleanValue(this, "IsWXFirstLogin")+"");
			Log.i("IsWBFirstLogin", Config.getBooleanValue(this, "IsWBFirstLogin")+"");
			Log.i("DeletePaperTime", Config.getBooleanValue(this, "isOutLogin")+"");
		}
	}



	private void initDir() {

		// 创建数据目录
		File file = new File(Constant.APP_DB_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File fzip = new File(Constant.APP_DATA_PATH+"/zip/");
		if (!fzip.exists()) {
			fzip.mkdirs();
		}
		File fres = new File(Constant.APP_DATA_PATH+"/paperRes/");
		if (!fres.exists()) {
			fres.mkdirs();
		}
	}

	/** 初始化数据库表 */
	public void initDB() {
		// Only runs when external storage is mounted; otherwise no database file is created or
		// upgraded here.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String dbFile = Constant.APP_DB_PATH + "hsk.db";
			File f = null;
			try {
				f = new File(dbFile);
				// For a missing database, the raw hsk resource is read as a zip and the bytes of
				// its first entry are written to hsk.db.
				if (!f.exists()) {
					// 创建数据库目录
					f = new File(Constant.APP_DB_PATH);
					f.mkdirs();
					// 初始化数据库
					f = new File(dbFile);
					f.createNewFile();
					try (InputStream is = getApplicationContext().getResources().openRawResource(R.raw.hsk);
							FileOutputStream fos = new FileOutputStream(dbFile)) {
						ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(is));
						// Positions the stream at the first entry, so the reads below return that
						// entry's uncompressed bytes.
						zipInputStream.getNextEntry();
						BufferedInputStream b = new BufferedInputStream(zipInputStream);
						int count = 0;
						byte[] buffer = new byte[8192];
						// Copies in 8192-byte chunks until read returns -1 at the end of the
						// entry.
						while ((count = b.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
					} catch (Exception e) {
						// 解压失败时删除不完整的hsk.db，下次启动重新解压
						f.delete();
						throw e;
					}
				} else {
					SQLiteDatabase sqlitedb = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					// An existing database whose user_version is below 2 runs the statements in
					// R.raw.updata, in one transaction: a failing statement rolls them all back.
					if (sqlitedb.getVersion() < 2) {
						sqlitedb.beginTransaction();
						try {
							updateDB(sqlitedb, R.raw.updata);
							sqlitedb.setTransactionSuccessful();
						} catch (Exception e) {
						} finally {
							sqlitedb.endTransaction();
						}
					}
					sqlitedb.close();
				}
			} catch (Exception e) {
				// Any failure in the copy or the upgrade is only logged, and the launch carries on
				// to the countdown.
				Log.i(null, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private void updateDB(SQLiteDatabase db, int updateID) {
		String txt = FileUtil.readText(getApplicationContext().getResources().openRawResource(updateID), "utf-8");
		// Splits on every ';', so a semicolon inside an SQL string literal in the updata file
		// would cut that statement in two.
		String[] arr = txt.split(";");
		for (int i = 0; i < arr.length; i++) {
			db.execSQL(arr[i]);
		}
	}


	/**
	 * 进入应用
	 * 
	 */
	private void redirectTo() {
		boolean isFirst = Config.getBooleanValue(this, "IsFirst");
		if (!isFirst) {
			Intent i = new Intent(this, GuideActivity.class);
			startActivity(i);
			finish();
		} else {
			String sql = "select  count(*)  from ZEMember";
			int count = new QueryBuilder(sql).executeInt();
			System.out.println("------splashcount:"+count);
			boolean isOutlogin = Config.getBooleanValue(this, "isOutLogin");
			// The count is compared as text with "0". Here a nonzero count guarantees that dt has
			// a row 0, which is the most recently modified member.
			if (!("0".equals(count + "")) && !isOutlogin) { // 用户已经登录
				DataTable dt = new QueryBuilder("select * from ZEMember order by modifytime desc").executeDataTable();
				DataRow row = dt.get(0);
				UserInfo user = new UserInfo();
				user.setEmail(row.getString("Email"));
				user.setUserName(row.getString("UserName"));
				user.setRealName(row.getString("RealName"));
				user.setExamLevel(row.getString("ExamType"));
				AppContext.getInstance().setUser(user);
				// The username saved here is what selectLevel reads next to look up the exam
				// level.
				Config.setValue(this, "isOutLogin", false);
				Config.setValue(this, "username", row.getString("UserName"));
				selectLevel();	
			} else {
				Intent i = new Intent(this, LoginActivityV2.class);
				startActivity(i);
				finish();
			}
		}
	}

	/*
	 * 获取用户等级，如果为空，选择等级
	 */
	private void selectLevel(){
		String username = Config.getStringValue(this, "username");
		String examlevel = PaperBL.getExamLevel(username);
		Intent intent;
		// When StringUtil.isNull reports the level as missing, the user must choose one; otherwise
		// they go straight to the main screen.
		if(StringUtil.isNull(examlevel)){
			intent = new Intent(Splash.this,SelectLevelActivity.class);
		}else{
			intent = new Intent(Splash.this, HSKMainActivity.class);
		}
		finish();
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开时取消倒计时，不再跳转
		time.cancel();
		Config.setBooleanValue(this, "IsFirst", true); // 标记已不是首次启动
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

	@Override
	// 处理点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		//点击跳过
		case R.id.jump:
			// The timer is cancelled first so that onFinish cannot call redirectTo a second time.
			time.cancel();
			redirectTo();
			break;
		}
	}
}
