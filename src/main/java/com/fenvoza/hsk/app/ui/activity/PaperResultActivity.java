/*
 * Shows the score for the question set just answered and offers sharing, a detailed review, or a
 * retry. initView finds the views and calls Result, which walks the question table for
 * AppContext.type. Result marks each question as not done, right or wrong in a
 * QuestionNoDoneLayout and counts right and wrong answers into two fields. initData then reads
 * those counters to fill the summary texts and works out the exam level and a listening or reading
 * label for the share title. Clicks branch on view id. Share results close the progress dialog,
 * and the lifecycle methods forward pause, resume, activity results and release to the analytics
 * and share libraries.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.fenvoza.android.widget.QuestionNoDoneLayout;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.bl.PaperBL;
import com.fenvoza.hsk.app.utilty.QuestionUtils;

import java.text.DecimalFormat;

/**
 * 智能出卷结果页面
 */
public class PaperResultActivity extends Activity implements OnClickListener {
	private FrameLayout mBottomFrameLayout;
	private ImageButton mBack;
	private ImageButton mFunction;
	private TextView mQuestionAnsweredNum;
	private TextView mQuestion_Correct_Rate;
	private TextView mQuestionTrueNum;
	private TextView mQuestionFalseNum;
	private Button mDetail;
	private Button mAfresh;
	/**
	 * Right and wrong counts start at 0 and are only incremented by Result, so Result must run
	 * exactly once before initData reads them.
	 */
	private int currentTotal;
	private int wrongTotal;
	private String examlevel;
	private String examtype;

	/**
	 * Link used as the target page of every shared web card.
	 */
	String url = "http://app.example/hsk/appClient.zhtml";

	String description = "权威丰富的题库";

	/**
	 * Built at share time from examtype and currentTotal, then read inside the share board
	 * callback.
	 */
	String sharetitle;
	/**
	 * 分享自定义icon
	 */
	private UMImage localImage;
	/**
	 * Closed by each share callback.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paper_result);

		// This order matters: initView runs Result, which fills currentTotal and wrongTotal, and
		// initData then displays them.
		initView();
		initData();
	}

	private void initData() {
		// 背景更换
		boolean isNight = Config.getBooleanValue(getApplicationContext(), "NightMode");
		if (isNight) {
			mBottomFrameLayout.setBackgroundColor(getResources().getColor(R.color.night));
		}
		// The ints are added before the string is appended, so 7 right and 3 wrong show "10", not
		// "73".
		mQuestionAnsweredNum.setText(currentTotal + wrongTotal + "");
		// The rate divides right answers by all questions, including unanswered ones. For example,
		// 7 right out of 20 gives 35.0, shown as "35.00".
		mQuestion_Correct_Rate.setText("" + numberFormat(currentTotal, QuestionUtils.getQuestuinsTotal(AppContext.type)));
		mQuestionTrueNum.setText(currentTotal + "");
		mQuestionFalseNum.setText(wrongTotal + "");
		String username = Config.getStringValue(this, "username");
		examlevel = PaperBL.getExamLevel(username);
		String type = AppContext.type;
		// Any type other than "listening", including writing, is labelled as reading in the share
		// title.
		if ("listening".equals(type)) {
			examtype = "听力";
		} else {
			examtype = "阅读";
		}
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.plase_later));
		progressDialog.setCanceledOnTouchOutside(false);
		mBottomFrameLayout = (FrameLayout) findViewById(R.id.paper_bottom);
		mBack = (ImageButton) findViewById(R.id.resultback);
		mFunction = (ImageButton) findViewById(R.id.resultfuncation);
		mQuestionAnsweredNum = (TextView) findViewById(R.id.question_answered_num);
		mQuestion_Correct_Rate = (TextView) findViewById(R.id.question_correct_rate);
		mQuestionTrueNum = (TextView) findViewById(R.id.question_answered_true_num);
		mQuestionFalseNum = (TextView) findViewById(R.id.question_answered_false_num);
		mDetail = (Button) findViewById(R.id.question_detail);
		mAfresh = (Button) findViewById(R.id.question_afresh);
		Result();
		mBack.setOnClickListener(this);
		mDetail.setOnClickListener(this);
		mAfresh.setOnClickListener(this);
		mFunction.setOnClickListener(this);
	}

	/**
	 * Questions are numbered from 1 in the result layout, while rows are read from index 0.
	 */
	public void Result() {
		// 判断所答那些题
		QuestionNoDoneLayout result = (QuestionNoDoneLayout) findViewById(R.id.question_result_scrollview_detail_layout);
		result.removeAllViews();
		int total = QuestionUtils.getQuestuinsTotal(AppContext.type);

		DataTable questiondt = QuestionUtils.initQuestionDT(AppContext.type);
		Log.i("total:", "" + total);
		for (int i = 0; i < total; i++) {
			Log.i("questiondt+count:", "" + questiondt.getRowCount());
			// IsAnswer must be exactly "Y"; anything else, including lowercase, counts as not
			// done.
			boolean isAnswer = questiondt.getDataRow(i).getString("IsAnswer").equals("Y");
			if (!isAnswer) {
				result.addNewSmsDetail2ForResult((i + 1) + "", QuestionNoDoneLayout.FLAG_NO_DONE, total, this);
			} else {

				String options = questiondt.getDataRow(i).getString("Options");

				// A question with options is checked against OptionAnswer, and one without is
				// checked against Answer. An empty value or the literal text "null" means no
				// options.
				if (!"null".equals(options) && !"".equals(options)) {
					// 标准答案
					String standanswer = questiondt.getDataRow(i).getString("OptionAnswer");
					// 自己答案
					String answer = questiondt.getDataRow(i).getString("UserAnswer");

					// Comparison is exact string equality, so a difference in case or spacing
					// counts as wrong.
					if (standanswer.equals(answer)) {
						result.addNewSmsDetail2ForResult((i + 1) + "", QuestionNoDoneLayout.FLAG_DONE_RIGHT, total, this);
						currentTotal++;
					} else {
						wrongTotal++;
						result.addNewSmsDetail2ForResult((i + 1) + "", QuestionNoDoneLayout.FLAG_DONE_WRONG, total, this);
					}
				} else {
					// 标准答案
					String standanswer = questiondt.getDataRow(i).getString("Answer");
					// 自己答案
					String answer = questiondt.getDataRow(i).getString("UserAnswer");

					if (standanswer.equals(answer)) {
						result.addNewSmsDetail2ForResult((i + 1) + "", QuestionNoDoneLayout.FLAG_DONE_RIGHT, total, this);
						currentTotal++;
					} else {
						wrongTotal++;
						result.addNewSmsDetail2ForResult((i + 1) + "", QuestionNoDoneLayout.FLAG_DONE_WRONG, total, this);
					}

				}
			}
		}

	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.resultback:
			finish();
			break;
		case R.id.resultfuncation:
			Log.i("Build.VERSION.SDK_INT", "" + android.os.Build.VERSION.SDK_INT);
			// Runtime permission requests apply only from API 23. The share board opens right away
			// without waiting for the grant result.
			if (android.os.Build.VERSION.SDK_INT >= 23) {

				String[] mPermissionList = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
						Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS };
				ActivityCompat.requestPermissions(this, mPermissionList, 123);
			}
			localImage = new UMImage(this, R.drawable.icon);
			sharetitle = "Easy HSK" + examtype + "训练，我答对了" + currentTotal + "题!";
			// The first ShareAction only shows the board of platforms. Picking one triggers a
			// second ShareAction that actually sends the web card to that platform.
			new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
					SHARE_MEDIA.SINA)
					.setShareboardclickCallback(new ShareBoardlistener() {
						@Override
						public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

							UMWeb umWeb = new UMWeb(url);// 连接地址
							umWeb.setTitle(sharetitle);// 标题
							umWeb.setThumb(localImage);// 缩略图;
							umWeb.setDescription(description);// 描述

							new ShareAction(PaperResultActivity.this).setPlatform(share_media).withMedia(umWeb).setCallback(umShareListener).share();

						}
					}).setCallback(umShareListener).open();
			break;
		case R.id.question_detail:
			// Sets the shared flag before the detail screen starts, so that screen reads the state
			// this screen leaves behind.
			AppContext.isWrong = false;
			intent = new Intent(PaperResultActivity.this, QusetionResultDetailActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.question_afresh:
			// The retry screen is chosen by type: "writing" has its own question activity, and
			// every other type uses the common one.
			AppContext.isSpecial = false;
			if ("writing".equals(AppContext.type)) {
				intent = new Intent(PaperResultActivity.this, QusetionDetailWritingActivity.class);
			} else {
				intent = new Intent(PaperResultActivity.this, QusetionDetailActivity.class);
			}
			intent.putExtra("level", examlevel);
			intent.putExtra("type", AppContext.type);
			// Level, type and CurrentFlag "1" are passed as extras for the question screen to
			// start a new round; this screen then finishes.
			intent.putExtra("CurrentFlag", "1");
			startActivity(intent);
			finish();
			break;

		}

	}

	/**
	 * Success, error and cancel all close the progress dialog, so it is closed whichever way a
	 * share ends.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {

			SocializeUtils.safeCloseDialog(progressDialog);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

			SocializeUtils.safeCloseDialog(progressDialog);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

			SocializeUtils.safeCloseDialog(progressDialog);
		}
	};

	/**
	 * Values are widened to double before dividing so the percentage is not cut by integer
	 * division, and it is always given two decimals. For example, 1 and 3 give 33.33.
	 */
	private String numberFormat(int i, int j) {
		double a = i * 1.0;
		double b = j * 1.0;
		double result = a / b * 100;
		DecimalFormat df1 = new DecimalFormat("#0.00");
		return df1.format(result);
	}

	private String numberFormat(double res) {
		return String.valueOf(res).substring(0, 3);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share library so a platform login or share started from this
		// screen can finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share library's hold on this activity when the screen is destroyed.
		UMShareAPI.get(this).release();
	}
}
