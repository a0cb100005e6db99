/*
 * Lets the user pick an exam level from 1 to 6 and saves it before moving on to HSKMainActivity.
 * onCreate binds the views and reads the stored username. Tapping a row resets every row's
 * background, grays the tapped row and calls setLevel. setLevel stores the level in AppContext and
 * in Config under "examlevel", then posts message 100 to myHandler. The handler updates the title,
 * writes ExamType to the ZEMember row for the username, finishes this screen and opens the main
 * screen. Both the header back button and system back stay on this screen until "examlevel" is
 * non-empty.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;

/**
 * 选择要训练的级别（Activity）
 */
public class SelectLevelActivity extends Activity implements View.OnClickListener {
	private ImageButton mBack;
	private ImageButton mFunction;
	private MarqueeTextView mHeadTitle;
	private LinearLayout mOneLevel;
	private LinearLayout mTwoLevel;
	private LinearLayout mThreeLevel;
	private LinearLayout mFourLevel;
	private LinearLayout mFiveLevel;
	private LinearLayout mSixLevel;
	/**
	 * Only the back-button branch assigns this, from Config; setLevel's parameter of the same name
	 * shadows it and does not write it.
	 */
	String level;// 保存选择的级别
	String username;
	Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selectlevel_act);
		initView();
		initData();
	}

	/*
	 * 初始化控件(non-Javadoc)
	 */
	private void initView() {
		mBack = (ImageButton) findViewById(R.id.back);
		mFunction = (ImageButton) findViewById(R.id.funcation);
		// The header's function button is hidden on this screen.
		mFunction.setVisibility(View.GONE);
		mHeadTitle = (MarqueeTextView) findViewById(R.id.head);
		mOneLevel = (LinearLayout) findViewById(R.id.onelevel);
		mTwoLevel = (LinearLayout) findViewById(R.id.twolevel);
		mThreeLevel = (LinearLayout) findViewById(R.id.threelevel);
		mFourLevel = (LinearLayout) findViewById(R.id.fourlevel);
		mFiveLevel = (LinearLayout) findViewById(R.id.fivelevel);
		mSixLevel = (LinearLayout) findViewById(R.id.sixlevel);

		// 设置监听事件
		mBack.setOnClickListener(this);
		mOneLevel.setOnClickListener(this);
		mTwoLevel.setOnClickListener(this);
		mThreeLevel.setOnClickListener(this);
		mFourLevel.setOnClickListener(this);
		mFiveLevel.setOnClickListener(this);
		mSixLevel.setOnClickListener(this);
	}

	/*
	 * 初始化数据(non-Javadoc)
	 */
	private void initData() {
		intent = new Intent();
		mHeadTitle.setText(getResources().getString(R.string.please_select_level));
		username = Config.getStringValue(this, "username");
	}

	/*
	 * 监听事件(non-Javadoc)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回

			// On first use, with no "examlevel" saved yet, the toast keeps the user here until a
			// level is picked.
			level = Config.getStringValue(this, "examlevel");
			if (StringUtil.isEmpty(level)) {
				Toast mToast = Toast.makeText(this, "请选择考试级别！", Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			} else {
				this.finish();
			}
			break;

		case R.id.onelevel:// 级别1
			// Passing 7 first puts corner_bg on all six rows, then the tapped row is grayed, so
			// only one row looks selected. For example, tapping level 3 after level 1 clears row 1
			// and grays row 3.
			setSelectColor(7);
			setSelectColor(1);
			setLevel("1");
			break;

		case R.id.twolevel:// 级别2
			setSelectColor(7);
			setSelectColor(2);
			setLevel("2");
			break;

		case R.id.threelevel:// 级别3
			setSelectColor(7);
			setSelectColor(3);
			setLevel("3");
			break;

		case R.id.fourlevel:// 级别4
			setSelectColor(7);
			setSelectColor(4);
			setLevel("4");
			break;

		case R.id.fivelevel:// 级别5
			setSelectColor(7);
			setSelectColor(5);
			setLevel("5");
			break;

		case R.id.sixlevel:// 级别6
			setSelectColor(7);
			setSelectColor(6);
			setLevel("6");
			break;

		default:
			break;
		}
	}

	/**
	 * 保存选择的级别，并通过handler更新标题和数据库中的级别
	 * 
	 * @param level
	 *            选择的级别
	 */
	public void setLevel(String level) {
		// The level is written to memory and to Config before the message is handled, so both back
		// checks already see a value.
		AppContext.level = level;
		Config.setValue(this, "examlevel", level);
		Message msg = new Message();
		msg.what = 100;
		msg.obj = level;
		// sendMessage only queues the message, so the title change, database write and navigation
		// run after this click callback returns.
		myHandler.sendMessage(msg);
	}

	/**
	 * Built as a field initializer on the UI thread with no Looper argument, so it binds to the
	 * main looper and may touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// msg.obj is the level string from setLevel. For example, "4" gives the title
				// "当前训练级别：4级".
				String examlevel = msg.obj.toString();
				String username = Config.getStringValue(SelectLevelActivity.this, "username");
				Log.i("级别0", examlevel);
				mHeadTitle.setText("当前训练级别：" + examlevel + "级");

				Log.i("级别1", examlevel);
				// Runs synchronously on the main thread and updates only rows whose username
				// matches the value just read from Config.
				new QueryBuilder("update ZEMember set ExamType=? where username=?", examlevel, username).executeNoQuery();
				// Finishing before starting HSKMainActivity keeps this picker off the back stack.
				finish();
				Intent intent = new Intent(SelectLevelActivity.this, HSKMainActivity.class);
				startActivity(intent);
				break;
			}
		}

	};

	/**
	 * 根据序号设置不同的背景色
	 * 
	 * @param i
	 *            级别序号（1-6），7表示全部恢复默认背景
	 */
	public void setSelectColor(int i) {
		// Values 1 to 6 gray one row, 7 restores all rows, and any other value changes nothing.
		switch (i) {
		case 1:
			mOneLevel.setBackgroundResource(R.color.light_gray);
			break;
		case 2:
			mTwoLevel.setBackgroundResource(R.color.light_gray);
			break;
		case 3:
			mThreeLevel.setBackgroundResource(R.color.light_gray);
			break;
		case 4:
			mFourLevel.setBackgroundResource(R.color.light_gray);
			break;
		case 5:
			mFiveLevel.setBackgroundResource(R.color.light_gray);
			break;
		case 6:
			mSixLevel.setBackgroundResource(R.color.light_gray);
			break;
		case 7:
			mOneLevel.setBackgroundResource(R.drawable.corner_bg);
			mTwoLevel.setBackgroundResource(R.drawable.corner_bg);
			mThreeLevel.setBackgroundResource(R.drawable.corner_bg);
			mFourLevel.setBackgroundResource(R.drawable.corner_bg);
			mFiveLevel.setBackgroundResource(R.drawable.corner_bg);
			mSixLevel.setBackgroundResource(R.drawable.corner_bg);
			break;

		default:
			break;
		}
	}

	/*
	 * 统计时长(non-Javadoc)
	 * 
	 */
	public void onPause() {
		super.onPause();
		// The MobclickAgent onPause and onResume calls form a pair that lets the session time on
		// this screen be measured.
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// Applies the same rule as the header back button: the screen closes only once a level is
		// stored.
		if (StringUtil.isEmpty(Config.getStringValue(SelectLevelActivity.this, "examlevel"))) {
			Toast mToast = Toast.makeText(this, "请选择考试级别！", Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		} else {
			finish();
		}
	}
}
