/*
 * Shows the questions the user got wrong in one exam section, one at a time, read only, with the
 * user's choice marked by a tick or a cross, the correct answer letter or text, and an
 * explanation; listening questions also play their audio with a progress bar and timer. onCreate
 * binds the views, publishes a handler, installs a fling detector and then calls initData, which
 * picks the section's table from AppContext and renders the row named by the 1-based "orderflag"
 * intent extra. Every route to another question passes through setQuestionInformation with the
 * shared zero-based index questionTask: the arrow buttons, horizontal flings, and a number grid
 * whose selection arrives as handler message 3. The single MediaPlayer is reset and reused for
 * each question, and a self-reposting Runnable refreshes the progress once a second until playback
 * stops.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.android.widget.QuestionNoDoneLayout;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.bl.PaperBL;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.hsk.app.utilty.QuestionUtils;

import java.io.IOException;

public class MyWrongDetailActivity extends Activity implements OnClickListener,
		OnCompletionListener, OnPreparedListener, OnBufferingUpdateListener,
		OnErrorListener {
	/**
	 * Handler message code that releases the player and clears the field. The back paths send it
	 * 300 ms after stopping playback, right next to finish().
	 */
	public static final int DELAY_FINISH = 100;

	private ImageButton mBack, mFunction;
	private TextView questionTitle, mUserAnswerDetail;
	private CheckBox questionCheckAns1, questionCheckAns2, questionCheckAns3,
			questionCheckAns4, questionCheckAns5, questionCheckAns6;
	private ImageView img1, img2, img3, img4, img5, img6;
	private LinearLayout mFlagColor;

	/**
	 * Zero-based index of the row shown from currnetQuestionDT. The navigation methods keep it
	 * between 0 and the section's wrong-question total minus one.
	 */
	int questionTask = 0;
	private TextView questionCurrentAns;
	private TextView questionAnsExplorer;
	private WebView titleWebView;
	private WebView cw1, cw2, cw3, cw4, cw5, cw6;
	private ScrollView contentScrollView;
	RelativeLayout rl_title, rl_01, rl_02, rl_03, rl_04, rl_05, rl_06;
	/**
	 * Wrong-question table for the current section, chosen in initData. setQuestionInformation
	 * reads one row from it by index, and questionExplicitList takes the grid size from its row
	 * count.
	 */
	private DataTable currnetQuestionDT;

	/**
	 * Set in initView from PaperBL and set again in initData from AppContext.level. Because
	 * initData runs later, its value is the one used when rows are rendered.
	 */
	private String level;
	/**
	 * Section key: "listening" turns on audio and the listen bar, "reading" selects the reading
	 * table, and any other value falls through to the writing table in initData.
	 */
	private String type;
	/**
	 * Replaced in initHandler by a subclass that handles messages, so this first instance only
	 * exists until onCreate reaches initHandler.
	 */
	Handler mHandler = new Handler();
	private GestureDetector detector;
	private RelativeLayout questionListShowOrHide, mQuestionListen;
	private FrameLayout mBottomFrameLayout;

	private TextView mListenType, mListenTime, mQuestionNum, questionProgress;
	private ProgressBar mBar;

	private boolean isNightMode;// 标记是否是夜间模式

	private MediaPlayer mMediaPlayer;
	/**
	 * Row currently displayed. It is assigned at the start of setQuestionInformation, and
	 * setAnswer, the audio callbacks and updateThread read it, so none of them may run before the
	 * first row has been rendered.
	 */
	private DataRow quesRow;

	private ImageView mReStart;
	/**
	 * Countdown that keeps the restart icon unclickable for five seconds after each replay.
	 */
	private TimeCountRestart timeRestart;
	/**
	 * Becomes true once the number grid has been built, so later taps on the function button only
	 * show the grid again instead of rebuilding it.
	 */
	private boolean listLoaded;
	private String userName;

	private ImageView mResultlast_ima;
	private ImageView mResultnext_ima;
	private TextView mResultlast_tv;
	private TextView mResultnext_tv;

	private LinearLayout mqsd_lastLayout, mqsd_nextLayout;

	private MarqueeTextView mHeadTitle;

	/**
	 * initView must run before initData, because initData applies theme colours and renders a row
	 * using the bound views. initHandler runs before initData so that playback started while
	 * rendering posts its updates to the handler that stopListening later clears.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_questionresult_detail);
		initView();
		initHandler();
		initListener();
		initData();
	}

	private void initListener() {
		// Receives every touch from dispatchTouchEvent. Flings are therefore seen even over the
		// scroll view and the WebViews, which would otherwise consume the events.
		detector = new GestureDetector(new GestureListener());
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.question_details_rltitle);
		rl_01 = (RelativeLayout) findViewById(R.id.question_details_rl1);
		rl_02 = (RelativeLayout) findViewById(R.id.question_details_rl2);
		rl_03 = (RelativeLayout) findViewById(R.id.question_details_rl3);
		rl_04 = (RelativeLayout) findViewById(R.id.question_details_rl4);
		rl_05 = (RelativeLayout) findViewById(R.id.question_details_rl5);
		rl_06 = (RelativeLayout) findViewById(R.id.question_details_rl6);

		img1 = (ImageView) findViewById(R.id.question_details_rightOrwrong1);
		img2 = (ImageView) findViewById(R.id.question_details_rightOrwrong2);
		img3 = (ImageView) findViewById(R.id.question_details_rightOrwrong3);
		img4 = (ImageView) findViewById(R.id.question_details_rightOrwrong4);
		img5 = (ImageView) findViewById(R.id.question_details_rightOrwrong5);
		img6 = (ImageView) findViewById(R.id.question_details_rightOrwrong6);

		mFlagColor = (LinearLayout) findViewById(R.id.question_list_header_flag_color);

		mUserAnswerDetail = (TextView) findViewById(R.id.userAnswerDetail);

		mReStart = (ImageView) findViewById(R.id.restart_result);
		mBottomFrameLayout = (FrameLayout) findViewById(R.id.result_bottom);
		mHeadTitle = (MarqueeTextView) findViewById(R.id.head);

		// Created once, with this activity registered as all four listeners. play() resets it and
		// loads a new source for each question, so the listeners stay attached for the life of the
		// screen.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mBar = (ProgressBar) findViewById(R.id.progressResult);

		mBack = (ImageButton) findViewById(R.id.back);
		mFunction = (ImageButton) findViewById(R.id.funcation);

		mqsd_lastLayout = (LinearLayout) findViewById(R.id.qsd_last_ll);
		mqsd_nextLayout = (LinearLayout) findViewById(R.id.qsd_next_ll);

		mResultlast_ima = (ImageView) findViewById(R.id.qsd_last_ima);
		mResultnext_ima = (ImageView) findViewById(R.id.qsd_next_ima);

		mResultlast_tv = (TextView) findViewById(R.id.qsd_last_tv);
		mResultnext_tv = (TextView) findViewById(R.id.qsd_next_tv);

		mListenType = (TextView) findViewById(R.id.questionresult_listen_type);
		mListenTime = (TextView) findViewById(R.id.questionresult_listen_time);
		mQuestionNum = (TextView) findViewById(R.id.questionresultNumber);
		questionProgress = (TextView) findViewById(R.id.questionresult_progress);
		mQuestionListen = (RelativeLayout) findViewById(R.id.questionresult_listen);
		questionCurrentAns = (TextView) findViewById(R.id.question_details_current_ans);
		questionAnsExplorer = (TextView) findViewById(R.id.question_details_ans_explorer);
		questionListShowOrHide = (RelativeLayout) findViewById(R.id.question_details_list_show_or_hide);
		contentScrollView = (ScrollView) findViewById(R.id.question_details_center);
		titleWebView = (WebView) findViewById(R.id.writing_title_webview);
		// type is read here and read again in initData. level is computed here from the stored
		// user name, but initData overwrites it.
		type = AppContext.type;
		userName = Config.getStringValue(MyWrongDetailActivity.this, "username");
		level = PaperBL.getExamLevel(userName);
		questionTitle = (TextView) findViewById(R.id.question_details_title);
		
		questionCheckAns1 = (CheckBox) findViewById(R.id.question_details_checkAns1);
		questionCheckAns2 = (CheckBox) findViewById(R.id.question_details_checkAns2);
		questionCheckAns3 = (CheckBox) findViewById(R.id.question_details_checkAns3);
		questionCheckAns4 = (CheckBox) findViewById(R.id.question_details_checkAns4);
		questionCheckAns5 = (CheckBox) findViewById(R.id.question_details_checkAns5);
		questionCheckAns6 = (CheckBox) findViewById(R.id.question_details_checkAns6);
		cw1 = (WebView) findViewById(R.id.question_details_checkAns1_webview);
		cw2 = (WebView) findViewById(R.id.question_details_checkAns2_webview);
		cw3 = (WebView) findViewById(R.id.question_details_checkAns3_webview);
		cw4 = (WebView) findViewById(R.id.question_details_checkAns4_webview);
		cw5 = (WebView) findViewById(R.id.question_details_checkAns5_webview);
		cw6 = (WebView) findViewById(R.id.question_details_checkAns6_webview);

		// The boxes are display only; their checked state is set in code from the stored
		// UserAnswer and cannot be changed by the user.
		questionCheckAns1.setEnabled(false);
		questionCheckAns2.setEnabled(false);
		questionCheckAns3.setEnabled(false);
		questionCheckAns4.setEnabled(false);
		questionCheckAns5.setEnabled(false);
		questionCheckAns6.setEnabled(false);
		// These settings cover the WebViews from the layout. WebViews created later in
		// setOptionContent and for the title go through the same method before their content is
		// loaded.
		setWebViewSetting(cw1);
		setWebViewSetting(cw2);
		setWebViewSetting(cw3);
		setWebViewSetting(cw4);
		setWebViewSetting(cw5);
		setWebViewSetting(cw6);

		mBack.setOnClickListener(this);
		mFunction.setOnClickListener(this);
		mReStart.setOnClickListener(this);
		mqsd_lastLayout.setOnClickListener(this);
		mqsd_nextLayout.setOnClickListener(this);
		// Both start hidden. setQuestionInformation shows the user-answer line again only for
		// free-text answers.
		mUserAnswerDetail.setVisibility(View.GONE);
		mFlagColor.setVisibility(View.GONE);
	}

	private void initHandler() {

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// arg1 is the 1-based number of the question picked in the grid; for example, arg1
				// 5 renders row index 4. The boxes are unchecked first so ticks from the previous
				// question do not carry over, and the grid is hidden afterwards to bring back the
				// question view.
				case 3: {
					QuestionUtils.allNoCheck(questionCheckAns1,
							questionCheckAns2, questionCheckAns3,
							questionCheckAns4, questionCheckAns5,
							questionCheckAns6);
					setQuestionInformation(msg.arg1 - 1);
					questionTask = msg.arg1 - 1;
					showOtherAndHideQuestionList();
					break;
				}

				// Releases the player and nulls the field, so later null checks in onClick,
				// stopListening and onDestroy skip it. Any exception from release is only printed.
				case DELAY_FINISH:
					try {
						if (mMediaPlayer != null) {
							mMediaPlayer.release();
						}
						mMediaPlayer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			};
		};
		// Published so that code outside this activity can send message 3 to it; onDestroy
		// withdraws it only if it is still this screen's handler.
		AppContext.questionHandler = mHandler;
		// updateThread reposts itself on handler, so it must be the handler that removeCallbacks
		// is called on.
		handler = mHandler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// While the grid is open, back only closes it, and for listening it resumes the paused
			// audio and restarts the progress loop. Otherwise it stops playback, schedules the
			// release and finishes.
			if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
				showOtherAndHideQuestionList();
				if ("listening".equals(type)) {
					mMediaPlayer.start();
					mHandler.post(updateThread);
				}
			} else {
				if (mMediaPlayer != null) {
					stopListening();
					mHandler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
				}
				finish();
			}
			break;
		case R.id.funcation:
			// The function button toggles the grid. Opening it pauses playing audio and stops the
			// progress loop, and the grid is built only on the first opening.
			if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
				showOtherAndHideQuestionList();
				if ("listening".equals(type)) {
					mMediaPlayer.start();
					mHandler.post(updateThread);
				}
			} else {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mHandler.removeCallbacks(updateThread);
				}
				if (!listLoaded)
					questionExplicitList(MyWrongDetailActivity.this);
				showQuestionListAndHideOther();
			}
			break;
		case R.id.restart_result:
			// Replays the current question's audio from the start and starts the five-second
			// countdown (5000 ms total, 1000 ms ticks); each tick keeps the restart icon
			// unclickable and the finish makes it clickable again.
			if (mMediaPlayer != null) {
				stopListening();
				playBgMusic();
				timeRestart = new TimeCountRestart(5 * 1000, 1000);
				timeRestart.start();
			}
			break;
		case R.id.qsd_last_ll: {
			// Highlights the pressed arrow and greys the other one before stepping; the step
			// itself may end in a toast at the first or last question.
			mResultlast_ima.setImageResource(R.drawable.base_arrow_onclick);
			mResultlast_tv.setTextColor(getResources().getColor(R.color.head));
			mResultnext_ima.setImageResource(R.drawable.next_arrow);
			mResultnext_tv.setTextColor(getResources().getColor(R.color.gray));
			questionsDecDec();
			break;
		}
		case R.id.qsd_next_ll: {
			mResultlast_ima.setImageResource(R.drawable.base_arrow);
			mResultlast_tv.setTextColor(getResources().getColor(R.color.gray));
			mResultnext_ima.setImageResource(R.drawable.next_arrow_onclick);
			mResultnext_tv.setTextColor(getResources().getColor(R.color.head));
			questionsAddAdd();
			break;
		}
		default:
			break;
		}
	}
 
	/**
	 * Grid view: hides the listen bar, the two arrow buttons and the question content.
	 */
	private void showQuestionListAndHideOther() {
		questionListShowOrHide.setVisibility(View.VISIBLE);
		mQuestionListen.setVisibility(View.GONE);
		findViewById(R.id.qsd_botton_twobtn).setVisibility(View.GONE);
		findViewById(R.id.question_details_center).setVisibility(View.GONE);
	}
 
	/**
	 * Question view: the listen bar comes back only for the listening section, so other sections
	 * never show audio controls.
	 */
	private void showOtherAndHideQuestionList() {
		questionListShowOrHide.setVisibility(View.GONE);
		if ("listening".equals(type))
			mQuestionListen.setVisibility(View.VISIBLE);
		else
			mQuestionListen.setVisibility(View.GONE);
		findViewById(R.id.qsd_botton_twobtn).setVisibility(View.VISIBLE);
		findViewById(R.id.question_details_center).setVisibility(View.VISIBLE);
	}

	/**
	 * 设置题目以及相对应的试题信息
	 * 
	 * @param questionTask
	 */
	private void setQuestionInformation(int questionTask) {
		// Hides all six mark icons first, so marks from the previous question are cleared;
		// answer() later shows at most one of them.
		setRight(6);
		ActivityUtils.setScrollViewToTop(contentScrollView);
		quesRow = currnetQuestionDT.getDataRow(questionTask);
		Log.i("quesrow", quesRow.toString());
		// Head title chosen by the row's TYPE value. A type not listed here leaves the previous
		// title in place.
		if ("listening1".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.listening_first));
		} else if ("listening2".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.listening_second));
		} else if ("listening3".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.listening_third));
		} else if ("listening4".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.listening_four));
		} else if ("reading1".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.reading_first));
		} else if ("reading2".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.reading_second));
		} else if ("reading3".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.reading_third));
		} else if ("reading4".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.reading_four));
		} else if ("writing1".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.writing_first));
		} else if ("writing2".equals(quesRow.getString("TYPE"))) {
			mHeadTitle.setText(getResources().getString(R.string.writing_second));
		}
		// For listening this starts the row's audio. It also hides every option WebView and shows
		// all six boxes; the option-count branches below hide the boxes they don't use.
		widgetSetting();
		// Night mode is read again for every question so that the checkbox drawables match the
		// stored theme.
		boolean isNighMode = Config.getBooleanValue(getApplicationContext(),
				"NightMode");
		if (isNighMode) {
			questionCheckAns1
					.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns2
					.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns3
					.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns4
					.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns5
					.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns6
					.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		} else {
			questionCheckAns1
					.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns2
					.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns3
					.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns4
					.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns5
					.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns6
					.setButtonDrawable(R.drawable.radiobutton_selecter);
		}

		if ("listening".equals(type)) {
			mQuestionListen.setVisibility(View.VISIBLE);
		} else {
			mQuestionListen.setVisibility(View.GONE);
		}
		// Total-length text from AUDIOLENGTH; the progress loop replaces it with elapsed/total
		// once playback is running.
		mListenTime.setText("共" + quesRow.getString("AUDIOLENGTH") + "秒");
		mQuestionNum.setText(Html.fromHtml("<font color='white'>"
				+ (questionTask + 1) + "</font>"));

		String Title = quesRow.getString("TITLE");
		// The title WebView is destroyed and detached for every question; a new one is created and
		// added only when the row has a title, otherwise the title row is hidden.
		destroyWebView(titleWebView);
		// Removes all cookies and deletes the two named WebView databases before new HTML is
		// loaded.
		clearWebViewCache();
		if (StringUtil.isNull(Title)) {
			rl_title.setVisibility(View.GONE);
		} else {
			rl_title.setVisibility(View.VISIBLE);
			WebView webView_title = new WebView(MyWrongDetailActivity.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins are in raw pixels, not density-independent units.
			params.setMargins(8, 10, 8, 0);
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			webView_title.setBackgroundColor(getResources().getColor(
					R.color.full_transparent));
			webView_title.setLayoutParams(params);
			titleWebView = webView_title;
			setWebViewSetting(titleWebView);
			rl_title.addView(webView_title);
			// Wraps the title in fixed 18px/22px styling with black text, so every title renders
			// the same whatever markup the row holds.
			Title = "<html>\n<body style='line-height:22px;font-size:18px;'><font color='#000000'>"
					+ Title + "</font></br></body></html>";
			webView_title.loadDataWithBaseURL("", Title, mimeType, encoding, "");
		}
		questionTitle.setVisibility(View.VISIBLE);
		// Instruction line for writing rows depends on both the row type and the exam level; for
		// example, writing1 at level "6" shows "缩写句子。" and at any other level "完成句子。". Rows of
		// other types hide the line.
		if ("writing1".equals(quesRow.getString("type"))) {
			if ("6".equals(level))
				questionTitle.setText("缩写句子。");
			else
				questionTitle.setText("完成句子。");
		} else if ("writing2".equals(quesRow.getString("type"))) {
			if ("3".equals(level))
				questionTitle.setText("读句子填词。");
			else if ("4".equals(level))
				questionTitle.setText("看图,用词造句。");
			else if ("5".equals(level))
				questionTitle.setText("写短文。");
		} else
			questionTitle.setVisibility(View.GONE);

		String Options;
		String rightAns;
		// Judgement rows use the fixed two-option string and take their correct key from ANSWER.
		// Other rows use their own Options and compare against OptionAnswer.
		String IsJudgement=quesRow.getString("IsJudgement");
		// Options are comma-separated entries of the form key_fenvoza_label. For example, "Y_fenvoza_
		// A.√" has key "Y" and label " A.√". The key is compared with UserAnswer and with the
		// answer fields.
		if ("Y".equals(IsJudgement)) {
			Options = "Y_fenvoza_ A.√,N_fenvoza_ B.×";
			mListenType.setText("判断对错");
			rightAns = quesRow.getString("ANSWER");
		} else {
			Options = quesRow.getString("Options");
			mListenType.setText("请选出正确答案。");
			rightAns = quesRow.getString("OptionAnswer");
		}
		String userAns = quesRow.getString("UserAnswer");
		// Split on commas; counts from 1 to 6 are handled. A single entry equal to the literal
		// "null" means the row has no options and every box is hidden. For example, three entries
		// fill boxes 1 to 3 and hide boxes 4 to 6.
		String[] options = Options.split(",");
		if (options.length == 1) {
			if ("null".equals(options[0])) {
				questionCheckAns1.setVisibility(View.GONE);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
			} else {
				// Only the first option whose key equals UserAnswer is checked and marked.
				// answer() then puts a tick on that box when the key equals the correct key and a
				// cross otherwise. For example, with keys a, b, c, UserAnswer "a" and correct key
				// "b", box 1 is checked with a cross and box 2 gets no mark.
				if (options[0].split("_fenvoza_")[0].equals(userAns)) {
					questionCheckAns1.setChecked(true);
					answer(rightAns, userAns, 1);
				}
				// Called after answer() so that the padding branch in setOptionContent can see
				// which mark icon is visible.
				setOptionContent(questionCheckAns1, options[0], 0);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
			}
		} else if (options.length == 2) {
			if (options[0].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns1.setChecked(true);
				answer(rightAns, userAns, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns2.setChecked(true);
				answer(rightAns, userAns, 2);
			}
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			questionCheckAns3.setVisibility(View.GONE);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
		} else if (options.length == 3) {
			if (options[0].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns1.setChecked(true);
				answer(rightAns, userAns, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns2.setChecked(true);
				answer(rightAns, userAns, 2);
			} else if (options[2].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns3.setChecked(true);
				answer(rightAns, userAns, 3);
			}

			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			setOptionContent(questionCheckAns3, options[2], 2);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
		} else if (options.length == 4) {
			if (options[0].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns1.setChecked(true);
				answer(rightAns, userAns, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns2.setChecked(true);
				answer(rightAns, userAns, 2);
			} else if (options[2].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns3.setChecked(true);
				answer(rightAns, userAns, 3);
			} else if (options[3].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns4.setChecked(true);
				answer(rightAns, userAns, 4);
			}
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			setOptionContent(questionCheckAns3, options[2], 2);
			setOptionContent(questionCheckAns4, options[3], 3);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
		} else if (options.length == 5) {
			// Five options: the sixth box is hidden before the five are filled.
			questionCheckAns6.setVisibility(View.GONE);
			if (options[0].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns1.setChecked(true);
				answer(rightAns, userAns, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns2.setChecked(true);
				answer(rightAns, userAns, 2);
			} else if (options[2].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns3.setChecked(true);
				answer(rightAns, userAns, 3);
			} else if (options[3].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns4.setChecked(true);
				answer(rightAns, userAns, 4);
			} else if (options[4].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns5.setChecked(true);
				answer(rightAns, userAns, 5);
			}
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			setOptionContent(questionCheckAns3, options[2], 2);
			setOptionContent(questionCheckAns4, options[3], 3);
			setOptionContent(questionCheckAns5, options[4], 4);
		} else if (options.length == 6) {
			if (options[0].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns1.setChecked(true);
				answer(rightAns, userAns, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns2.setChecked(true);
				answer(rightAns, userAns, 2);
			} else if (options[2].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns3.setChecked(true);
				answer(rightAns, userAns, 3);
			} else if (options[3].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns4.setChecked(true);
				answer(rightAns, userAns, 4);
			} else if (options[4].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns5.setChecked(true);
				answer(rightAns, userAns, 5);
			} else if (options[5].split("_fenvoza_")[0].equals(userAns)) {
				questionCheckAns6.setChecked(true);
				answer(rightAns, userAns, 6);
			}
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			setOptionContent(questionCheckAns3, options[2], 2);
			setOptionContent(questionCheckAns4, options[3], 3);
			setOptionContent(questionCheckAns5, options[4], 4);
			setOptionContent(questionCheckAns6, options[5], 5);
		}
		// 答案说明
		String explorer = quesRow.getString("explaininfo");
		if (explorer != null && !"".equals(explorer) && !"null".equals(explorer)) {
			questionAnsExplorer.setText("[答案说明] :" + explorer);
		} else {
			questionAnsExplorer.setText("[答案说明] : 略");
		}
		// 设置当前的正确答案
		if ("Y".equals(IsJudgement)) {
			String ans = quesRow.getString("ANSWER");
			if (ans == null || "".equals(ans))
				questionCurrentAns.setText("正确答案 : 略");
			else {
				if ("Y".equals(ans))
					setAnswer("A");
				else
					setAnswer("B");
			}
		} else {
			String ans;
			// Free-text cases, level-4 reading2 rows or the writing section, take the answer text
			// from the lowercase "answer" field and also show what the user wrote. Every other row
			// passes its OptionAnswer key, which setAnswer turns into a letter.
			if(("reading2".equals(quesRow.getString("type")) && "4".equals(level))||"writing".equals(type)){
				ans = quesRow.getString("answer");
				mUserAnswerDetail.setText("我的答案：" + userAns);
				mUserAnswerDetail.setVisibility(View.VISIBLE);
			}else{
				mUserAnswerDetail.setVisibility(View.GONE);
				ans = quesRow.getString("OptionAnswer");
			}
			if (ans == null || "".equals(ans) || "null".equals(ans))
				questionCurrentAns.setText("正确答案 : 略");
			else
				setAnswer(ans);
		}

		// Progress text such as "进度3/12", where the total comes from QuestionUtils rather than
		// from this table's row count.
		questionProgress.setText("进度" + (questionTask + 1) + "/"
				+ QuestionUtils.getWrongQuestionTotal(type));
	}

	/**
	 * Resets the option area to a known state before a row is filled in. It also starts the audio
	 * for the listening section, so every question switch restarts playback.
	 */
	private void widgetSetting() {

		if ("listening".equals(type)) {
			playBgMusic();
		}
		titleWebView.setVisibility(View.GONE);
		cw1.setVisibility(View.GONE);
		cw2.setVisibility(View.GONE);
		cw3.setVisibility(View.GONE);
		cw4.setVisibility(View.GONE);
		cw5.setVisibility(View.GONE);
		cw6.setVisibility(View.GONE);
		questionCheckAns1.setVisibility(View.VISIBLE);
		questionCheckAns2.setVisibility(View.VISIBLE);
		questionCheckAns3.setVisibility(View.VISIBLE);
		questionCheckAns4.setVisibility(View.VISIBLE);
		questionCheckAns5.setVisibility(View.VISIBLE);
		questionCheckAns6.setVisibility(View.VISIBLE);
	}

	/**
	 * Advances unless the index is already the last one, where it shows a toast instead. For
	 * example, with a total of 5 an index of 4 stays put. The pre-increment stores the new index
	 * before the row is rendered.
	 */
	private void questionsAddAdd() {

		if (questionTask < QuestionUtils.getWrongQuestionTotal(type) - 1) {
			QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2,
					questionCheckAns3, questionCheckAns4, questionCheckAns5,
					questionCheckAns6);
			setQuestionInformation(++questionTask);
		} else {
			Toast toast = Toast.makeText(MyWrongDetailActivity.this, "当前已经是最后一题了", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Steps back unless the index is 0, where it shows a toast instead.
	 */
	private void questionsDecDec() {

		if (questionTask > 0) {
			QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2,
					questionCheckAns3, questionCheckAns4, questionCheckAns5,
					questionCheckAns6);
			setQuestionInformation(--questionTask);
		} else {
			Toast toast = Toast.makeText(MyWrongDetailActivity.this, "当前已经是第一题",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * index 0 to 5 selects the box, its letter, its WebView slot and the mark icon it lines up
	 * with. title is one raw option entry, still holding its key and separator.
	 */
	private void setOptionContent(CheckBox cb, String title, int index) {
		// All six paddings are reset on every call, so the padding set by the last call of a
		// render is the one that remains.
		questionCheckAns1.setPadding(30, 5, 0, 5);
		questionCheckAns2.setPadding(30, 5, 0, 5);
		questionCheckAns3.setPadding(30, 5, 0, 5);
		questionCheckAns4.setPadding(30, 5, 0, 5);
		questionCheckAns5.setPadding(30, 5, 0, 5);
		questionCheckAns6.setPadding(30, 5, 0, 5);
		// Options with images or ruby markup are rendered in a WebView placed between the box and
		// its mark. The box then shows only the letter. The label's letter prefix is removed; for
		// example, "k_fenvoza_A.<img…>" loads "<img…>".
		if (QuestionUtils.containImage(title) || title.contains("<ruby")) {// 图片或注音，用WebView显示
			cb.setText("");
			// Each slot destroys the previous WebView and creates a new one between the box and
			// its mark icon. It stores the new view back into its cw field so that widgetSetting
			// and the theme methods reach the current view rather than the destroyed one.
			if (index == 0) {
				cb.setText("A.");
				destroyWebView(cw1);
				WebView webView_01 = new WebView(MyWrongDetailActivity.this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.LEFT_OF,
						R.id.question_details_rightOrwrong1);
				params.addRule(RelativeLayout.RIGHT_OF,
						R.id.question_details_checkAns1);
				params.setMargins(8, 0, 0, 0);
				params.width = LayoutParams.WRAP_CONTENT;
				params.height = LayoutParams.WRAP_CONTENT;
				webView_01.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_01.setLayoutParams(params);
				cw1 = webView_01;
				setWebViewSetting(cw1);
				rl_01.addView(webView_01);
				webView_01.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("A.", ""), mimeType, encoding, "");
			} else if (index == 1) {
				cb.setText("B.");
				destroyWebView(cw2);
				WebView webView_02 = new WebView(MyWrongDetailActivity.this);
				RelativeLayout.LayoutParams params_02 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_02.addRule(RelativeLayout.LEFT_OF,
						R.id.question_details_rightOrwrong2);
				params_02.addRule(RelativeLayout.RIGHT_OF,
						R.id.question_details_checkAns2);
				params_02.setMargins(8, 0, 0, 0);
				params_02.width = LayoutParams.WRAP_CONTENT;
				params_02.height = LayoutParams.WRAP_CONTENT;
				webView_02.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_02.setLayoutParams(params_02);
				cw2 = webView_02;
				setWebViewSetting(cw2);
				rl_02.addView(webView_02);
				webView_02.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("B.", ""), mimeType, encoding, "");
			} else if (index == 2) {
				cb.setText("C.");
				destroyWebView(cw3);
				WebView webView_03 = new WebView(MyWrongDetailActivity.this);
				RelativeLayout.LayoutParams params_03 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_03.addRule(RelativeLayout.LEFT_OF,
						R.id.question_details_rightOrwrong3);
				params_03.addRule(RelativeLayout.RIGHT_OF,
						R.id.question_details_checkAns3);
				params_03.setMargins(8, 0, 0, 0);
				params_03.width = LayoutParams.WRAP_CONTENT;
				params_03.height = LayoutParams.WRAP_CONTENT;
				webView_03.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_03.setLayoutParams(params_03);
				cw3 = webView_03;
				setWebViewSetting(cw3);
				rl_03.addView(webView_03);
				webView_03.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("C.", ""), mimeType, encoding, "");
			} else if (index == 3) {
				cb.setText("D.");
				destroyWebView(cw4);
				WebView webView_04 = new WebView(MyWrongDetailActivity.this);
				RelativeLayout.LayoutParams params_04 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_04.addRule(RelativeLayout.LEFT_OF,
						R.id.question_details_rightOrwrong4);
				params_04.addRule(RelativeLayout.RIGHT_OF,
						R.id.question_details_checkAns4);
				params_04.setMargins(8, 0, 0, 0);
				params_04.width = LayoutParams.WRAP_CONTENT;
				params_04.height = LayoutParams.WRAP_CONTENT;
				webView_04.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_04.setLayoutParams(params_04);
				cw4 = webView_04;
				setWebViewSetting(cw4);
				rl_04.addView(webView_04);
				webView_04.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("D.", ""), mimeType, encoding, "");
			} else if (index == 4) {
				cb.setText("E.");
				destroyWebView(cw5);
				WebView webView_05 = new WebView(MyWrongDetailActivity.this);
				RelativeLayout.LayoutParams params_05 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_05.addRule(RelativeLayout.LEFT_OF,
						R.id.question_details_rightOrwrong5);
				params_05.addRule(RelativeLayout.RIGHT_OF,
						R.id.question_details_checkAns5);
				params_05.setMargins(8, 0, 0, 0);
				params_05.width = LayoutParams.WRAP_CONTENT;
				params_05.height = LayoutParams.WRAP_CONTENT;
				webView_05.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_05.setLayoutParams(params_05);
				cw5 = webView_05;
				setWebViewSetting(cw5);
				rl_05.addView(webView_05);
				webView_05.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("E.", ""), mimeType, encoding, "");
			} else if (index == 5) {
				cb.setText("F.");
				destroyWebView(cw6);
				WebView webView_06 = new WebView(MyWrongDetailActivity.this);
				RelativeLayout.LayoutParams params_06 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_06.addRule(RelativeLayout.LEFT_OF,
						R.id.question_details_rightOrwrong6);
				params_06.addRule(RelativeLayout.RIGHT_OF,
						R.id.question_details_checkAns6);
				params_06.setMargins(8, 0, 0, 0);
				params_06.width = LayoutParams.WRAP_CONTENT;
				params_06.height = LayoutParams.WRAP_CONTENT;
				webView_06.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_06.setLayoutParams(params_06);
				cw6 = webView_06;
				setWebViewSetting(cw6);
				rl_06.addView(webView_06);
				webView_06.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("F.", ""), mimeType, encoding, "");
			}
		} else {
			// Plain labels are rendered as HTML in the box text, with the letter prefix kept; for
			// example, the entry for Y in the judgement string shows " A.√".
			cb.setText(Html.fromHtml(title.split("_fenvoza_")[1]));
			// Only the first visible mark gets a 65px right padding to leave room for the icon. At
			// most one mark is visible because setRight(6) cleared them all before answer() ran.
			if (img1.getVisibility() == View.VISIBLE) {
				questionCheckAns1.setPadding(30, 5, 65, 5);
			} else if (img2.getVisibility() == View.VISIBLE) {
				questionCheckAns2.setPadding(30, 5, 65, 5);
			} else if (img3.getVisibility() == View.VISIBLE) {
				questionCheckAns3.setPadding(30, 5, 65, 5);
			} else if (img4.getVisibility() == View.VISIBLE) {
				questionCheckAns4.setPadding(30, 5, 65, 5);
			} else if (img5.getVisibility() == View.VISIBLE) {
				questionCheckAns5.setPadding(30, 5, 65, 5);
			} else if (img6.getVisibility() == View.VISIBLE) {
				questionCheckAns6.setPadding(30, 5, 65, 5);
			}
		}
	}

	/**
	 * content is what the caller passes in. It is shown unchanged for free-text cases. Otherwise
	 * it is replaced by the letter of the option whose key equals OptionAnswer; for example, keys
	 * x, y, z with OptionAnswer "y" give "B". When no key matches, the caller's value stays.
	 */
	private void setAnswer(String content) {
		if (("4".equals(level) && "reading2".equals(quesRow.getString("type")))||"writing".equals(type)) {// 直接显示答案文本
			questionCurrentAns.setText("正确答案 :" + content);
		} else {
			String[] options;
			if ("Y".equals(quesRow.getString("IsJudgement"))) {
				options = "Y_fenvoza_ A.√,N_fenvoza_ B.×".split(",");
			} else {
				options = quesRow.getString("Options").split(",");
			}
			// A non-judgement row whose OptionAnswer is the literal "null" shows "无", and so does
			// a single "null" option entry.
			if ("null".equals(quesRow.getString("OptionAnswer")) && "N".equals(quesRow.getString("IsJudgement")))
				content = "无";
			else if (options.length == 1) {
				if ("null".equals(options[0]))
					content = "无";
				else if (options[0].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "A";
			} else if (options.length == 2) {
				if (options[0].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "A";
				else if (options[1].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "B";
			} else if (options.length == 3) {
				if (options[0].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "A";
				else if (options[1].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "B";
				else if (options[2].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "C";
			} else if (options.length == 4) {
				if (options[0].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "A";
				else if (options[1].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "B";
				else if (options[2].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "C";
				else if (options[3].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "D";
			} else if (options.length == 5) {
				if (options[0].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "A";
				else if (options[1].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "B";
				else if (options[2].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "C";
				else if (options[3].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "D";
				else if (options[4].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "E";
			} else if (options.length == 6) {
				if (options[0].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "A";
				else if (options[1].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "B";
				else if (options[2].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "C";
				else if (options[3].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "D";
				else if (options[4].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "E";
				else if (options[5].split("_fenvoza_")[0].equals(quesRow
						.getString("OptionAnswer")))
					content = "F";
			}
			questionCurrentAns.setText("正确答案 :" + content);
		}

	}

	/**
	 * Touch points of the last fling, written and read only in onFling.
	 */
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Every event goes to the detector before normal dispatch. The detector's result is ignored,
	 * so child views still receive the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	class GestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		/**
		 * Flings count only while the grid is hidden. A horizontal distance over 150px with a
		 * vertical distance under 200px navigates: rightward goes back and leftward goes forward.
		 * For example, from x=400 to x=200 with dy=50 gives -200, so the next question is shown.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			downX = e1.getX();
			downY = e1.getY();
			upX = e2.getX();
			upY = e2.getY();
			float absY = Math.abs(upY - downY);
			if (questionListShowOrHide.getVisibility() == View.GONE) {
				if (upX - downX > 150 && absY < 200) {
					questionsDecDec();
				}
				if (upX - downX < -150 && absY < 200) {
					questionsAddAdd();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Unlike the toolbar back button, this first stops playback. If the grid is open it is only
	 * closed, with no audio resumed.
	 */
	@Override
	public void onBackPressed() {
		onBackClick();
	}

	/**
	 * Acts only while audio is playing, so a paused player is left paused. It also removes the
	 * pending progress refresh.
	 */
	public void stopListening() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mHandler.removeCallbacks(updateThread);
		}
	}

	private void onBackClick() {
		stopListening();
		if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
			showOtherAndHideQuestionList();
		} else {
			mHandler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
			finish();
		}
	}

	/**
	 * 生成题目列表，按未答、答对、答错标记每一题
	 */
	public void questionExplicitList(Activity context) {
		// Rebuilds QuestionUtils.QuestionDT for the section. The loop then takes its size from
		// currnetQuestionDT but reads each row from QuestionDT, so the two tables are matched by
		// index.
		QuestionUtils.initWrongQuestionDT(AppContext.type);
		QuestionNoDoneLayout sdl = (QuestionNoDoneLayout) context
				.findViewById(R.id.question_list_scrollview_detail_layout);
		int total = currnetQuestionDT.getRowCount();
		Log.i("total", String.valueOf(total));
		DataTable questionDataTable = QuestionUtils.QuestionDT;
		// Old cells are removed first, so rebuilding does not duplicate the numbers.
		sdl.removeAllViews();
		for (int i = 0; i < total; i++) {
			String qCurentAnswer = questionDataTable.getDataRow(i).getString("Answer");
			String uCurentAnswer = questionDataTable.getDataRow(i).getString("UserAnswer");
			String optionCurentAnswer = questionDataTable.getDataRow(i).getString("OptionAnswer");
			String optionAnswer = questionDataTable.getDataRow(i).getString("options");
			// Rows whose IsAnswer is not "Y" are flagged not done. Rows with options compare
			// OptionAnswer with UserAnswer, and rows without options compare Answer with
			// UserAnswer. Each cell is labelled with the 1-based row number.
			if (!questionDataTable.getDataRow(i).getString("IsAnswer").equals("Y")) {
				sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_NO_DONE, total);
			} else if (!"null".equals(optionAnswer) && !"".equals(optionAnswer)) {
				if (optionCurentAnswer.equals(uCurentAnswer)) {
					sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_DONE_RIGHT, total);
				} else {
					sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_DONE_WRONG, total);
				}
			} else if (qCurentAnswer.equals(uCurentAnswer)) {
				sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_DONE_RIGHT, total);
			} else {
				sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_DONE_WRONG, total);
			}
		}
		listLoaded = true;
	}

	/**
	 * Applies the stored theme, picks the table by section and renders the starting row. Both
	 * theme methods also write the NightMode flag back to Config.
	 */
	private void initData() {
		isNightMode = Config.getBooleanValue(getApplicationContext(),
				"NightMode");
		if (isNightMode) {
			NightMode();
		} else {
			DayMode();
		}
		level = AppContext.level;
		type = AppContext.type;
		if ("listening".equals(type)) {
			currnetQuestionDT = AppContext.paperDtWrongL;
		} else if ("reading".equals(type)) {
			currnetQuestionDT = AppContext.paperDtWrongR;
		} else {
			currnetQuestionDT = AppContext.paperDtWrongW;
		}
		String answerNum = getIntent().getStringExtra("orderflag");
		// The extra is 1-based; for example, "3" opens row index 2.
		questionTask = Integer.parseInt(answerNum) - 1;
		setQuestionInformation(questionTask);
	}

	/**
	 * Releases the player directly in case the delayed DELAY_FINISH message never ran.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer screen may have published its own handler already; this one's goes with the screen.
		if (AppContext.questionHandler == mHandler) {
			AppContext.questionHandler = null;
		}
		stopListening();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Day theme: white backgrounds, a green answer line and black explanation text. The option and
	 * title WebViews get a transparent background colour with full alpha.
	 */
	public void DayMode() {
		Config.setValue(getApplicationContext(), "NightMode", false);
		mBottomFrameLayout
				.setBackgroundColor(getResources().getColor(R.color.white));
		questionListShowOrHide.setBackgroundColor(getResources().getColor(
				R.color.white));
		questionCurrentAns.setTextColor(getResources().getColor(R.color.green));
		questionAnsExplorer
				.setTextColor(getResources().getColor(R.color.black));

		titleWebView.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		titleWebView.getBackground().setAlpha(255);
		cw1.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw1.getBackground().setAlpha(255);
		cw2.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw2.getBackground().setAlpha(255);
		cw3.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw3.getBackground().setAlpha(255);
		cw4.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw4.getBackground().setAlpha(255);
		cw5.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw5.getBackground().setAlpha(255);
		cw6.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw6.getBackground().setAlpha(255);

		questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter);
	}

	/**
	 * Night theme: night-coloured backgrounds and light-black answer and explanation text. The
	 * WebView backgrounds are given alpha 0.
	 */
	public void NightMode() {
		Config.setValue(getApplicationContext(), "NightMode", true);
		mBottomFrameLayout
				.setBackgroundColor(getResources().getColor(R.color.night));
		questionListShowOrHide.setBackgroundColor(getResources().getColor(
				R.color.night));
		questionCurrentAns.setTextColor(getResources().getColor(
				R.color.lightblack));
		questionAnsExplorer.setTextColor(getResources().getColor(
				R.color.lightblack));
		titleWebView.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		titleWebView.getBackground().setAlpha(0);
		cw1.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw1.getBackground().setAlpha(0);
		cw2.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw2.getBackground().setAlpha(0);
		cw3.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw3.getBackground().setAlpha(0);
		cw4.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw4.getBackground().setAlpha(0);
		cw5.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw5.getBackground().setAlpha(0);
		cw6.setBackgroundColor(getResources().getColor(
				R.color.full_transparent));
		cw6.getBackground().setAlpha(0);
		questionCheckAns1
				.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns2
				.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns3
				.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns4
				.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns5
				.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns6
				.setButtonDrawable(R.drawable.radiobutton_selecter_night);
	}

	/**
	 * Pairs with onResume so that MobclickAgent records when this screen is visible.
	 */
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

	/**
	 * Only listening audio is paused, not stopped, so the player keeps its position while the
	 * screen is not visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if ("listening".equals(type)) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mHandler.removeCallbacks(updateThread);
			}
		}
	}

	/**
	 * Cases 0 to 5 show a tick on that position's icon; case 6 hides all six icons; any other
	 * value does nothing.
	 */
	private void setRight(int i) {
		switch (i) {
		case 0:
			img1.setVisibility(View.VISIBLE);
			img1.setImageResource(R.drawable.right_icon);
			break;
		case 1:
			img2.setVisibility(View.VISIBLE);
			img2.setImageResource(R.drawable.right_icon);
			break;
		case 2:
			img3.setVisibility(View.VISIBLE);
			img3.setImageResource(R.drawable.right_icon);
			break;
		case 3:
			img4.setVisibility(View.VISIBLE);
			img4.setImageResource(R.drawable.right_icon);
			break;
		case 4:
			img5.setVisibility(View.VISIBLE);
			img5.setImageResource(R.drawable.right_icon);
			break;
		case 5:
			img6.setVisibility(View.VISIBLE);
			img6.setImageResource(R.drawable.right_icon);
			break;
		case 6:
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);
			img6.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Cases 0 to 5 show a cross on that position's icon. Unlike setRight there is no hide-all
	 * case, so callers clear the icons first.
	 */
	private void setWrong(int i) {
		switch (i) {
		case 0:
			img1.setVisibility(View.VISIBLE);
			img1.setImageResource(R.drawable.wrong_icon);
			break;
		case 1:
			img2.setVisibility(View.VISIBLE);
			img2.setImageResource(R.drawable.wrong_icon);
			break;
		case 2:
			img3.setVisibility(View.VISIBLE);
			img3.setImageResource(R.drawable.wrong_icon);
			break;
		case 3:
			img4.setVisibility(View.VISIBLE);
			img4.setImageResource(R.drawable.wrong_icon);
			break;
		case 4:
			img5.setVisibility(View.VISIBLE);
			img5.setImageResource(R.drawable.wrong_icon);
			break;
		case 5:
			img6.setVisibility(View.VISIBLE);
			img6.setImageResource(R.drawable.wrong_icon);
			break;
		default:
			break;
		}
	}

	/**
	 * num is the 1-based box the user chose. All icons are cleared, then icon num-1 gets a tick if
	 * rightAns equals userAns and a cross otherwise. For example, num 2 with both keys "b" puts a
	 * tick on the second icon. rightAns must not be null.
	 */
	private void answer(String rightAns, String userAns, int num) {
		switch (num) {
		case 1: {
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(0);
			} else {
				setRight(6);
				setWrong(0);
			}
			break;
		}
		case 2: {
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(1);
			} else {
				setRight(6);
				setWrong(1);
			}
			break;
		}
		case 3: {
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(2);
			} else {
				setRight(6);
				setWrong(2);
			}
			break;
		}
		case 4: {
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(3);
			} else {
				setRight(6);
				setWrong(3);
			}
			break;
		}
		case 5: {
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(4);
			} else {
				setRight(6);
				setWrong(4);
			}
			break;
		}
		case 6: {
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(5);
			} else {
				setRight(6);
				setWrong(5);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Called for every question render. CookieSyncManager.createInstance must exist before
	 * CookieManager is used on older platforms; deleteDatabase only reports false when a database
	 * does not exist.
	 */
	public void clearWebViewCache() {
		// WebView 缓存文件
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}
	/**
	 * The WebView is taken out of its layout and must not be used afterwards; callers replace the
	 * reference.
	 */
	public void destroyWebView(WebView webView){
		// The view is detached from its parent before destroy(), so the layout never holds a
		// destroyed WebView.
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * Replaced in initHandler by mHandler; until then it is a plain handler on the main thread.
	 */
	Handler handler = new Handler();
	// 播放时每秒刷新进度和时间
	Runnable updateThread = new Runnable() {
		public void run() {
			// The loop ends itself once the player is null or not playing. Progress is in
			// milliseconds, and the seconds text truncates; for example, 12500 ms shows "12秒".
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				int CurrentPosition = mMediaPlayer.getCurrentPosition();
				String audiolength = quesRow.getString("audiolength");
				mBar.setProgress(CurrentPosition);

				mListenTime.setText("时间：" + CurrentPosition / 1000 + "秒"
						+ " / " + audiolength + "秒");

				handler.postDelayed(updateThread, 1000);
			}
		}
	};

	/**
	 * Buffering progress is not shown.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
 
	}

	/**
	 * Starts playback, sets the bar's maximum to the duration in milliseconds to match the
	 * positions written by updateThread, and starts the refresh loop.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.start();
			int videoDuration = mp.getDuration();
			String audioLength = quesRow.getString("audiolength");
			mBar.setProgress(0);
			mBar.setMax(videoDuration);

			handler.post(updateThread);
			mListenTime.setText("时间：" + 0 + "秒" + " / " + audioLength + "秒");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning true marks the error as handled. Returning false, as for the (-38, 0) pair, makes
	 * MediaPlayer call onCompletion next. The two other listed pairs reset the player to idle, so
	 * the next question can play through it again.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean flag = true;
		if (what == 161 && extra == -1003) {
			ActivityUtils.showText(this, "音频文件地址有误");
			mMediaPlayer.reset();
		} else if (what == -38 && extra == 0) {

			flag = false;
		} else if (what == 261 && extra == -1003) {
			ActivityUtils.showText(this, "音频文件有误,错误代号");
			mMediaPlayer.reset();
		}
		return flag;
	}

	/**
	 * Stops the refresh loop and fills the bar. Both sides of the time text show the larger of
	 * elapsed seconds and AUDIOLENGTH; for example, 31 s played against 30 gives "31秒 / 31秒".
	 * AUDIOLENGTH must parse as an integer.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateThread);
		int videoDuration = mp.getDuration();
		mBar.setProgress(videoDuration);

		int currentTime = mMediaPlayer.getCurrentPosition() / 1000;
		int totalTime = Integer.parseInt(quesRow.getString("audiolength"));
		int maxTime = Math.max(currentTime, totalTime);

		mListenTime.setText("时间：" + maxTime + "秒"
				+ " / " + maxTime + "秒");
		mBar.setMax(videoDuration);
	}

	/**
	 * Plays the row's audiopath when StringUtil.isNotNull accepts it; otherwise only a message is
	 * shown and the player keeps its previous state.
	 */
	void playBgMusic() {
		String audiopath = quesRow.getString("audiopath");
		if (StringUtil.isNotNull(audiopath)) {
			play(audiopath);
			handler.post(updateThread);
		} else {
			ActivityUtils.showText(this, "音频路径信息有误");
		}
	}

	private void play(String path) {
		try {
			// reset() returns the player to idle so setDataSource accepts a new path, whether the
			// player finished, was stopped or hit an error. prepare() is synchronous and blocks
			// this thread until the source is ready.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mBar.setMax((int) Math.ceil(mMediaPlayer.getDuration() / 1000));
			handler.post(updateThread);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tick interval and length come from the restart click handler. Every tick, the first one
	 * included, reasserts unclickable, and the finish restores clicking.
	 */
	class TimeCountRestart extends CountDownTimer {
		public TimeCountRestart(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mReStart.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mReStart.setClickable(false);
		}
	}

	/**
	 * JavaScript is enabled and layout is single-column, scrollbars are hidden, and UTF-8 is the
	 * default text encoding. The same settings go to every option and title WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewSetting(WebView webView) {
		@SuppressWarnings("deprecation")
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Passed with an empty base URL to every loadDataWithBaseURL call in this class.
	 */
	static final String encoding = "utf-8";
	static final String mimeType = "text/html";
}
