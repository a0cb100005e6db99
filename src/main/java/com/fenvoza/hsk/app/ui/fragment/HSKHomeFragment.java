/*
 * Home screen for the chosen exam level. onCreateView inflates layout_main, then initView finds
 * the header, the three section entries and the start button and makes this fragment their click
 * listener. initData then reads the saved exam level from Config and sets the writing entry and
 * paper title to match it. Clicks on the listening, reading and writing entries publish the level
 * and section type through the static AppContext fields and also pass them as intent extras to
 * QuestionTypeIntroduceActivity. initView must run before initData, because
 * showOrHideSpecailTraining writes to views that initView finds.
 */
package com.fenvoza.hsk.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.QuestionTypeIntroduceActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperChooseActivity;

/**
 * 首页
 * 
 */
public class HSKHomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; every findViewById in initView searches it, so it must
	 * be set before initView runs.
	 */
	private View mSelfView;

	private ImageButton mShowMenu;
	private ImageButton mLogin;
	private MarqueeTextView mheadTextView;
	private HSKMainActivity mHskMainActivity;

	private String username;
	/**
	 * Level read from Config under "examlevel" once per view creation; it picks the title and
	 * writing-entry visibility and is forwarded with every section click.
	 */
	private String examlevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("info", "onSecondCreateView");
		// Inflated with a null parent, so the root element's layout params are not resolved
		// against a container.
		mSelfView = inflater.inflate(R.layout.layout_main, null);
		initView();
		initData();
		return mSelfView;
	}

	private LinearLayout mHomeListeningLayout;
	private LinearLayout mHomeReadingLayout;
	private LinearLayout mHomeWritingLayout;
	private Button mStartExam;
	private TextView mPaper;

	private void initView() {
		mShowMenu = (ImageButton) mSelfView.findViewById(R.id.back_home_btn);
		mLogin = (ImageButton) mSelfView.findViewById(R.id.funcation_home_btn);
		mheadTextView = (MarqueeTextView) mSelfView
				.findViewById(R.id.another_main_head_center);
		mHomeListeningLayout = (LinearLayout) mSelfView
				.findViewById(R.id.home_listening);
		mHomeReadingLayout = (LinearLayout) mSelfView
				.findViewById(R.id.home_reading);
		mHomeWritingLayout = (LinearLayout) mSelfView
				.findViewById(R.id.home_writng);
		mStartExam = (Button) mSelfView.findViewById(R.id.homestartExam);
		// Title text whose content is set per level in showOrHideSpecailTraining.
		mPaper=(TextView)mSelfView.findViewById(R.id.textView3);

		mheadTextView.setText(getResources().getString(R.string.left_home));
		// The second header button is hidden on this screen and gets no listener.
		mLogin.setVisibility(View.GONE);

		// All five clickable views route to onClick, which dispatches on the view id.
		mShowMenu.setOnClickListener(this);
		mHomeListeningLayout.setOnClickListener(this);
		mHomeReadingLayout.setOnClickListener(this);
		mHomeWritingLayout.setOnClickListener(this);
		mStartExam.setOnClickListener(this);

	}

	private void initData() {
		// The cast throws ClassCastException if the host is not an HSKMainActivity.
		mHskMainActivity = (HSKMainActivity) getActivity();

		username = Config.getStringValue(getActivity(), "username");
		examlevel = Config.getStringValue(getActivity(), "examlevel");
		showOrHideSpecailTraining(examlevel);

		Log.i("examlevel", examlevel);

	}

	/**
	 * Levels "1", "2" and any other value, null included, hide the writing entry. Levels "3" to
	 * "6" leave it as inflated. Nothing here makes it visible again. The title is the level string
	 * plus a fixed suffix, e.g. "3" gives paper_three + "级模拟考试".
	 */
	public void showOrHideSpecailTraining(String levelId) {
		if ("1".equals(levelId)) {
			mHomeWritingLayout.setVisibility(View.GONE);
			mPaper.setText(getResources().getString(R.string.paper_one)+"级模拟考试");
		} else if ("2".equals(levelId)) {
			mHomeWritingLayout.setVisibility(View.GONE);
			mPaper.setText(getResources().getString(R.string.paper_second)+"级模拟考试");
		} else if ("3".equals(levelId)) {
			mPaper.setText(getResources().getString(R.string.paper_three)+"级模拟考试");
		} else if ("4".equals(levelId)) {
			mPaper.setText(getResources().getString(R.string.paper_four)+"级模拟考试");
		} else if ("5".equals(levelId)) {
			mPaper.setText(getResources().getString(R.string.paper_five)+"级模拟考试");
		} else if ("6".equals(levelId)) {
			mPaper.setText(getResources().getString(R.string.paper_six)+"级模拟考试");
		} else {
			mHomeWritingLayout.setVisibility(View.GONE);
			mPaper.setText(getResources().getString(R.string.paper_six)+"级模拟考试");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_home_btn:
			((HSKMainActivity) getActivity()).showMulu();
			break;
		// No level or type is passed here; PaperChooseActivity gets a bare intent.
		case R.id.homestartExam:
			Intent intent = new Intent();
			intent.setClass(getActivity(), PaperChooseActivity.class);
			getActivity().startActivity(intent);
		    break;
		// Each section case sets AppContext.level and AppContext.type before starting the activity
		// and also sends the same two values as extras, so the next screen can read either source;
		// type is "listening", "reading" or "writing".
		case R.id.home_listening:
			Intent lIntent = new Intent();
			AppContext.level = examlevel;
			AppContext.type = "listening";
			lIntent.setClass(getActivity(), QuestionTypeIntroduceActivity.class);
			lIntent.putExtra("type", "listening");
			lIntent.putExtra("level", examlevel);
			getActivity().startActivity(lIntent);
			break;
		case R.id.home_reading:
			Intent rIntent = new Intent();
			AppContext.level = examlevel;
			AppContext.type = "reading";
			rIntent.setClass(getActivity(), QuestionTypeIntroduceActivity.class);

			rIntent.putExtra("type", "reading");
			rIntent.putExtra("level", examlevel);
			getActivity().startActivity(rIntent);
			break;
		// A GONE view takes no clicks, so this case is reached only while the writing entry is
		// visible, that is for levels "3" to "6".
		case R.id.home_writng:
			Intent wIntent = new Intent();
			AppContext.level = examlevel;
			AppContext.type = "writing";
			wIntent.setClass(getActivity(), QuestionTypeIntroduceActivity.class);
			wIntent.putExtra("type", "writing");
			wIntent.putExtra("level", examlevel);
			getActivity().startActivity(wIntent);

			break;
		default:
			break;
		}
	}

}
