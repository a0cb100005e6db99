/*
 * Shows six exam-level rows, marks the user's current level and saves a new choice. onCreateView
 * runs initView before initData, because initData writes to the title and rows that initView looks
 * up. initData reads the stored level for the saved username through PaperBL and greys that row. A
 * click calls setSelectColor(7) to reset every row, greys the chosen row, then calls setLevel.
 * setLevel saves the level in AppContext and Config and posts message 100 to myHandler. myHandler
 * updates the title, writes ExamType to ZEMember and returns the main activity to its home
 * fragment.
 */
package com.fenvoza.hsk.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.bl.PaperBL;
import com.fenvoza.hsk.app.model.UserInfo;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;

public class SelectLevelFragment extends Fragment implements View.OnClickListener {

	private View mSelfView;
	private ImageButton mBack;
	private MarqueeTextView mHeadTitle;
	private LinearLayout mOneLevel;
	private LinearLayout mTwoLevel;
	private LinearLayout mThreeLevel;
	private LinearLayout mFourLevel;
	private LinearLayout mFiveLevel;
	private LinearLayout mSixLevel;
	private HSKMainActivity mHskMainActivity;
	private ImageButton mFunction;
	Intent intent;
	String username;
	private String level;
	UserInfo user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from container are applied to the root.
		mSelfView = inflater.inflate(R.layout.layout_selectlevel, null);
		initView();
		initData();
		return mSelfView;
	}

	private void initView() {
		mBack = (ImageButton) mSelfView.findViewById(R.id.back_home_btn);
		mHeadTitle = (MarqueeTextView) mSelfView
				.findViewById(R.id.another_main_head_center);
		mOneLevel = (LinearLayout) mSelfView.findViewById(R.id.onelevel);
		mTwoLevel = (LinearLayout) mSelfView.findViewById(R.id.twolevel);
		mThreeLevel = (LinearLayout) mSelfView.findViewById(R.id.threelevel);
		mFourLevel = (LinearLayout) mSelfView.findViewById(R.id.fourlevel);
		mFiveLevel = (LinearLayout) mSelfView.findViewById(R.id.fivelevel);
		mSixLevel = (LinearLayout) mSelfView.findViewById(R.id.sixlevel);
		mBack.setOnClickListener(this);
		mOneLevel.setOnClickListener(this);
		mTwoLevel.setOnClickListener(this);
		mThreeLevel.setOnClickListener(this);
		mFourLevel.setOnClickListener(this);
		mFiveLevel.setOnClickListener(this);
		mSixLevel.setOnClickListener(this);

	}

	private void initData() {
		// The cast requires the host to be an HSKMainActivity; myHandler later calls
		// showHSKHomeFragment on this reference.
		mHskMainActivity = (HSKMainActivity) getActivity();
		intent = new Intent();
		user = AppContext.getInstance().getUserInfo();
		username = Config.getStringValue(getActivity(), "username");
		// An unset level comes back either as the literal text "null" or as an empty string, and
		// both mean no level chosen.
		level = PaperBL.getExamLevel(username);
		if ("null".equals(level) || "".equals(level)) {
			mHeadTitle.setText("请选择级别");
		} else {
			mHeadTitle.setText("当前级别：" + level + "级");
			// The level is parsed as a decimal number; only 1 to 6 grey a row, and 7 would instead
			// reset every row.
			setSelectColor(Integer.parseInt(level));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_home_btn:
			((HSKMainActivity) getActivity()).showMulu();
			break;
		case R.id.onelevel:
			// 改变背景颜色
			setSelectColor(7);
			// The call with 7 just before this one restores the rounded background on all six
			// rows, so only this row ends up grey; each level case repeats that pair.
			setSelectColor(1);
			setLevel("1");
			break;
		case R.id.twolevel:
			// 改变背景颜色
			setSelectColor(7);
			setSelectColor(2);
			setLevel("2");
			break;
		case R.id.threelevel:
			// 改变背景颜色
			setSelectColor(7);
			setSelectColor(3);
			setLevel("3");
			break;
		case R.id.fourlevel:
			// 改变背景颜色
			setSelectColor(7);
			setSelectColor(4);
			setLevel("4");
			break;
		case R.id.fivelevel:
			// 改变背景颜色
			setSelectColor(7);
			setSelectColor(5);
			setLevel("5");
			break;
		case R.id.sixlevel:
			// 改变背景颜色
			setSelectColor(7);
			setSelectColor(6);
			setLevel("6");
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the level in AppContext.level and under the Config key "examlevel" right away. The
	 * title change, database update and fragment switch are left to myHandler through a message
	 * whose what value is 100.
	 */
	public void setLevel(String level) {

		AppContext.level = level;
		Config.setStringValue(getActivity(), "examlevel", level);
		Message msg = new Message();
		msg.what = 100;
		msg.obj = level;
		myHandler.sendMessage(msg);
	}

	/**
	 * Created in a field initializer, so it uses the looper of the thread that builds the
	 * fragment, and handleMessage runs there only after setLevel has returned.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String examlevel = msg.obj.toString();
				Log.i("级别0", examlevel);
				// The username is read again from Config here, not taken from the field set in
				// initData.
				String username = Config.getStringValue(getActivity(),
						"username");
				mHeadTitle.setText("当前训练级别：" + examlevel + "级");
				Log.i("级别1", examlevel);
				// The two arguments bind to the placeholders in order, so ExamType gets the level
				// for every ZEMember row whose username matches.
				new QueryBuilder(
						"update ZEMember set ExamType=? where username=?",
						examlevel, username).executeNoQuery();

				mHskMainActivity.showHSKHomeFragment();
				// After switching to the home fragment, the menu selection goes back to position 0
				// and the shared menu adapter is told to redraw.
				AppContext.getInstance().setMunePosition(0);
				AppContext.mAdapterMenu.setPositionAndNotify();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Values 1 to 6 grey one row without touching the others, 7 restores corner_bg on all six, and
	 * any other value changes nothing. For example, 7 followed by 3 leaves only the third row
	 * grey.
	 */
	public void setSelectColor(int i) {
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
		}
	}

}
