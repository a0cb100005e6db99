/*
 * Settings screen that shows the app version, the current username and the chosen exam level, and
 * offers an update check, a level change and logout. onCreateView binds the views and listeners,
 * then fills the texts. onResume refreshes the level text again, so a level picked in
 * SelectLevelActivity appears on return. The level comes from the Config key "examlevel", the same
 * key SelectLevelFragment.setLevel writes. The back button asks HSKMainActivity to show its menu,
 * and the cancel button opens the logout dialog from HSKMain.
 */
package com.fenvoza.hsk.app.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.SelectLevelActivity;
import com.fenvoza.hsk.app.update.UpdateManager;
import com.fenvoza.hsk.app.utilty.HSKMain;

public class SettingFragment extends Fragment implements View.OnClickListener {

	private View mSelfView;
	private ImageButton mback;
	private MarqueeTextView mheadTextView;
	private Button mCancel;
	private TextView mVersionCode;
	private TextView mVersionName;
	private TextView mExamType;
	private TextView mUsername;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSelfView = inflater.inflate(R.layout.fragment_setting, null);
		initView();
		initData();
		return mSelfView;
	}

	private void initView() {
		mback = (ImageButton) mSelfView.findViewById(R.id.back_home_btn);
		mheadTextView = (MarqueeTextView) mSelfView
				.findViewById(R.id.another_main_head_center);
		mVersionCode = (TextView) mSelfView
				.findViewById(R.id.versionCode_setting_tv);
		mVersionName = (TextView) mSelfView
				.findViewById(R.id.versionName_setting_tv);
		mExamType = (TextView) mSelfView.findViewById(R.id.examtype_setting_tv);
		mUsername = (TextView) mSelfView.findViewById(R.id.username_setting_tv);
		mCancel = (Button) mSelfView.findViewById(R.id.cancel_setting_btn);
		mheadTextView.setText(getResources().getString(R.string.left_setting));
		

		
		mback.setOnClickListener(this);
		// The version text is clickable and starts an update check through UpdateManager.
		mVersionCode.setOnClickListener(this);
		mExamType.setOnClickListener(this);
		mCancel.setOnClickListener(this);

	}

	private void initData() {
		// Both version texts put "V" before the package versionName, so version 2.1 shows as
		// "V2.1".
		mVersionName.setText("V"+getVersion());
		mVersionCode.setText(getResources().getString(R.string.nowcode)+" "+"V"+getVersion());
		mUsername.setText(getResources().getString(R.string.current_user)+Config.getStringValue(getActivity(), "username"));
		examLevel();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_home_btn:
			((HSKMainActivity) getActivity()).showMulu();
			break;
		case R.id.versionCode_setting_tv:
			UpdateManager.getUpdateManager().checkAppUpdate(getActivity(), true);
			break;
		case R.id.examtype_setting_tv:
			// The static flag is set before SelectLevelActivity starts, so that activity can read
			// it as soon as it opens.
			AppContext.isLeft=true;
			Intent intent = new Intent(getActivity(),SelectLevelActivity.class);
			startActivity(intent);
			break;
		case R.id.cancel_setting_btn:
			HSKMain.loginOutDialog(getActivity(),
					getResources().getString(R.string.quit));
			break;
		default:
			break;
		}
	}
	//获取当前版本。
	public String getVersion() {
		// If the package lookup throws, the method prints the stack trace and returns "1.0.0"
		// instead of the real versionName.
		String versionName = "";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					getActivity().getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "1.0.0";
		}
		return versionName;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Because initData also calls examLevel, the level text is set twice on first display.
		examLevel();
	}
	
	 /**
	  * An empty "examlevel" value shows the select_level prompt. Otherwise the stored level is
	  * placed between the text_select_level and text_level strings.
	  */
	 public void examLevel(){
		 AppContext.getInstance().getUserInfo();
			if(StringUtil.isEmpty(Config.getStringValue(getActivity(), "examlevel"))){
				mExamType.setText(getResources().getString(R.string.select_level));
			}else{
				String levelString=Config.getStringValue(getActivity(), "examlevel");
				mExamType.setText(getResources().getString(R.string.text_select_level)+levelString+getResources().getString(R.string.text_level));
			}
	 }
}
