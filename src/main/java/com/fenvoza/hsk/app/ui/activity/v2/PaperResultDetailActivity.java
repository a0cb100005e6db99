/*
 * Shows the graded questions of a finished paper one at a time, read-only, with the stored correct
 * answer, the user's answer, right/wrong marks and an explanation. onCreate binds the views,
 * publishes a Handler in AppContext.questionHandler, then loads AppContext.paperList and draws row
 * 0 through setQuestionInformation. The index questionTask is the shared cursor: the arrow
 * buttons, horizontal flings and message 4 from the question list all move it and redraw.
 * Listening rows play audio through one reused MediaPlayer, and a second Handler reposts
 * updateThread each second to move the progress bar. The player is released by a DELAY_FINISH
 * message sent when the screen is left or destroyed.
 */
package com.fenvoza.hsk.app.ui.activity.v2;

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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

import org.apache.commons.lang.StringUtils;

public class PaperResultDetailActivity extends Activity implements
		OnClickListener, OnCompletionListener, OnPreparedListener,
		OnBufferingUpdateListener, OnErrorListener {
	private ImageButton mBack;//返回按钮
	private ImageButton mFunction;//解析按钮
	private ImageView mReStart;//重听按钮

	private ImageView mResultlast_ima;// 结果分析上一道题目图片
	private ImageView mResultnext_ima;// 结果分析下一道题目图片
	private TextView mResultlast_tv;//结果分析上一道文字
	private TextView mResultnext_tv;//结果分析下一道文字

	private ImageView mRightColor;//正确答案颜色
	private TextView mUserAnswerDetail;//我的答案
	private LinearLayout mqsd_lastLayout;// 结果分析上一题布局按钮
	private LinearLayout mqsd_nextLayout;// 结果分析下一题布局按钮
	
	/**
	 * Each option row is kept so setOptionContent can add a WebView between a box and its mark,
	 * and rl_title receives the question's title WebView.
	 */
	RelativeLayout rl_01,rl_02,rl_03,rl_04,rl_05,rl_06,rl_title;//每一个备选答案ViewGroup

	/**
	 * Rows taken from AppContext.paperList, one per question, indexed by questionTask.
	 */
	private DataTable currnetQuestionDT;//题目列表
	/**
	 * Row of the question on screen; setAnswer, playBgMusic, onPrepared, updateThread and
	 * onCompletion all read it, so it must be set before audio starts.
	 */
	private DataRow quesRow;//题目数据集合
	private ImageView img1, img2, img3, img4, img5,img6;//选项对错标记
	private MarqueeTextView mHeadTitle;//顶部标题

	private TextView mListenType;//题型
	private TextView mListenTime;//时长
	private TextView mQuestionNum;//题号
	private TextView questionProgress;//进度
	private RelativeLayout mQuestionListen;//听力部分等布局

	private TextView questionTitle;//题干内容
	/**
	 * Replaced by a new WebView on each question with a non-empty title, and the field keeps the
	 * latest one so the next question destroys it.
	 */
	private WebView titleWebView;//主要用来在手机上显示HTML的视图
	
	private CheckBox questionCheckAns1, questionCheckAns2, questionCheckAns3,//每题选项布局
			questionCheckAns4, questionCheckAns5, questionCheckAns6;
	/**
	 * Each field is replaced in setOptionContent when an option needs a WebView, and keeps the
	 * newest view for its slot so the next call destroys it first.
	 */
	private WebView cw1, cw2, cw3, cw4, cw5, cw6;//显示选项的答案

	private TextView questionCurrentAns;//正确答案
	private TextView questionAnsExplorer;//答案解释
	private ScrollView contentScrollView;//滚动条

	/**
	 * Compared with the strings "3" to "6" when choosing the writing prompt and how answers are
	 * shown.
	 */
	private String level;//考试等级
	private String type;//题型
	private String IsJudgement;//是否是判断题
	/**
	 * The stored correct value of the current row; answer() compares the chosen value with it to
	 * pick the right or wrong icon.
	 */
	private String rightAnswer;//正确答案
	
	private FrameLayout mBottomFrameLayout;//回答问题选项布局

	private MediaPlayer mMediaPlayer;
	private ProgressBar mBar;//播放音频进度条

	/**
	 * Zero-based index into currnetQuestionDT of the question on screen; the arrow and fling paths
	 * keep it between 0 and getRowCount() - 1, and message 4 sets it to arg1 - 1.
	 */
	int questionTask = 0;
	private GestureDetector detector;

	private String userName;//用户名
	private RelativeLayout questionListShowOrHide;//题目列表布局
	/**
	 * Set once questionExplicitList has built the list cells, so later openings of the list reuse
	 * them.
	 */
	private boolean listLoaded;
	/**
	 * Read by the back button, which resumes playback when it closes the list.
	 */
	private boolean listPaused;//打开题目列表时暂停了音频

	private TimeCountRestart timeRestart;//重新计时
	
	/**
	 * Message code that stops and releases mMediaPlayer and sets the field to null; it is sent 300
	 * ms after leaving and again at once from onDestroy.
	 */
	public static final int DELAY_FINISH = 100;
	
	/**
	 * Replaced in initHandler by a handler that processes message 4 and DELAY_FINISH; this first
	 * instance has no message logic.
	 */
	Handler mHandler = new Handler();//延迟执行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_questionresult_detail);
        // 初始化控件
		// 初始化数据
		initView();
		// initView has to run before initData, because drawing the first row touches every bound
		// view and the MediaPlayer made there; the handler is published before any row is shown.
		initHandler();
		initData();
	}

	/**
	 * initView
	 */
	private void initView() {
		// img1 to img6 are the right/wrong marks beside boxes 1 to 6; setOptionContent places its
		// WebViews relative to these ids.
		rl_title = (RelativeLayout)findViewById(R.id.question_details_rltitle);
		rl_01 = (RelativeLayout)findViewById(R.id.question_details_rl1);
		rl_02 = (RelativeLayout)findViewById(R.id.question_details_rl2);
		rl_03 = (RelativeLayout)findViewById(R.id.question_details_rl3);
		rl_04 = (RelativeLayout)findViewById(R.id.question_details_rl4);
		rl_05 = (RelativeLayout)findViewById(R.id.question_details_rl5);
		rl_06 = (RelativeLayout)findViewById(R.id.question_details_rl6);
		img1 = (ImageView) findViewById(R.id.question_details_rightOrwrong1);
		img2 = (ImageView) findViewById(R.id.question_details_rightOrwrong2);
		img3 = (ImageView) findViewById(R.id.question_details_rightOrwrong3);
		img4 = (ImageView) findViewById(R.id.question_details_rightOrwrong4);
		img5 = (ImageView) findViewById(R.id.question_details_rightOrwrong5);
		img6 = (ImageView) findViewById(R.id.question_details_rightOrwrong6);
		mRightColor = (ImageView) findViewById(R.id.question_list_right_flag_color);
		
		mUserAnswerDetail = (TextView) findViewById(R.id.userAnswerDetail);
		
		mReStart = (ImageView) findViewById(R.id.restart_result);//重听按钮
		
		mBottomFrameLayout = (FrameLayout) findViewById(R.id.result_bottom);
		mBottomFrameLayout.setBackgroundColor(getResources().getColor(
				R.color.white));

		mHeadTitle = (MarqueeTextView) findViewById(R.id.head);//顶部标题
		titleWebView = (WebView) findViewById(R.id.writing_title_webview);//主要用来在手机上显示HTML的视图

		// One player serves every question; the activity is each listener, so onCompletion,
		// onPrepared, onBufferingUpdate and onError below receive its events.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnErrorListener(this);

		mBar = (ProgressBar) findViewById(R.id.progressResult);//进度条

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
		mQuestionListen = (RelativeLayout) findViewById(R.id.questionresult_listen);//听力部分布局

		userName = Config.getStringValue(this, "username");//用户名
		questionTitle = (TextView) findViewById(R.id.question_details_title);//题干

		questionCheckAns1 = (CheckBox) findViewById(R.id.question_details_checkAns1);
		questionCheckAns2 = (CheckBox) findViewById(R.id.question_details_checkAns2);
		questionCheckAns3 = (CheckBox) findViewById(R.id.question_details_checkAns3);
		questionCheckAns4 = (CheckBox) findViewById(R.id.question_details_checkAns4);
		questionCheckAns5 = (CheckBox) findViewById(R.id.question_details_checkAns5);
		questionCheckAns6 = (CheckBox) findViewById(R.id.question_details_checkAns6);
		// The boxes only display state; code checks them to show the example or user answer.
		questionCheckAns1.setEnabled(false);
		questionCheckAns2.setEnabled(false);
		questionCheckAns3.setEnabled(false);
		questionCheckAns4.setEnabled(false);
		questionCheckAns5.setEnabled(false);
		questionCheckAns6.setEnabled(false);

		questionCurrentAns = (TextView) findViewById(R.id.question_details_current_ans);//正确答案
		questionAnsExplorer = (TextView) findViewById(R.id.question_details_ans_explorer);//答案解释

		questionListShowOrHide = (RelativeLayout) findViewById(R.id.question_details_list_show_or_hide);
		mRightColor.setImageResource(R.color.question_green);

		contentScrollView = (ScrollView) findViewById(R.id.question_details_center);
		
		cw1 = (WebView) findViewById(R.id.question_details_checkAns1_webview);
		cw2 = (WebView) findViewById(R.id.question_details_checkAns2_webview);
		cw3 = (WebView) findViewById(R.id.question_details_checkAns3_webview);
		cw4 = (WebView) findViewById(R.id.question_details_checkAns4_webview);
		cw5 = (WebView) findViewById(R.id.question_details_checkAns5_webview);
		cw6 = (WebView) findViewById(R.id.question_details_checkAns6_webview);

		setWebViewSetting(cw1);
		setWebViewSetting(cw2);
		setWebViewSetting(cw3);
		setWebViewSetting(cw4);
		setWebViewSetting(cw5);
		setWebViewSetting(cw6);

		mBack.setOnClickListener(this);//返回按钮监听
		mFunction.setOnClickListener(this);//解析按钮监听
		mReStart.setOnClickListener(this);//重听按钮监听
		mqsd_lastLayout.setOnClickListener(this);//上一题监听
		mqsd_nextLayout.setOnClickListener(this);//下一题监听

		// Fed from dispatchTouchEvent, so the detector sees each touch before child views such as
		// the ScrollView handle it.
		detector = new GestureDetector(new GestureListener());

		// Only reading2 rows at level 4 and write rows show the user's text answer;
		// setQuestionInformation turns this view on for them.
		mUserAnswerDetail.setVisibility(View.GONE);
	}

	/**
	 * initHandler
	 */
	private void initHandler() {
		// Published to AppContext.questionHandler so other code can send message 4 with arg1 as
		// the one-based number of the question to show.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4://跳转到题目列表中选中的题目

					// Unchecks the boxes of the current row before the chosen question is drawn.
					QuestionUtils.allNoCheck(questionCheckAns1,
							questionCheckAns2, questionCheckAns3,
							questionCheckAns4, questionCheckAns5,
							questionCheckAns6);

					// arg1 is one-based, matching the labels i + 1 that questionExplicitList gives
					// the list cells.
					setQuestionInformation(msg.arg1 - 1);
					questionTask = msg.arg1 - 1;
					showOtherAndHideQuestionList();

					break;
				case DELAY_FINISH:
					try {
						// Stops playback and its progress updates, releases the player and clears
						// the field; exceptions from the player are only printed.
						if (mMediaPlayer != null) {
							if (mMediaPlayer.isPlaying()) {
								mMediaPlayer.stop();
								handler.removeCallbacks(updateThread);
							}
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
			}
		};
		AppContext.questionHandler = mHandler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回按钮
			// With the list open, back closes it instead of leaving the screen.
			if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
				showOtherAndHideQuestionList();
				// Playback that the list paused when it opened resumes here.
				if ("listen".equals(type) && listPaused) {//播放音频
					// start resumes from the pause taken when the list opened, and the progress
					// runnable is posted again because pausing ended its loop.
					mMediaPlayer.start();
					handler.post(updateThread);
				}
			} else {
				// Leaving while audio plays stops it now and lets DELAY_FINISH release the player
				// 300 ms later; finish() then closes the screen.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					handler.removeCallbacks(updateThread);
					//发送指定的消息
					mHandler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
				}
				finish();
			}
			break;
		case R.id.funcation://解析按钮
			// Records whether audio was playing, so closing the list can resume it.
			listPaused = mMediaPlayer != null && mMediaPlayer.isPlaying();
			if (listPaused) {
				mMediaPlayer.pause();
				handler.removeCallbacks(updateThread);
			}
			// The list is built only on its first opening.
			if (!listLoaded) {
				questionExplicitList(PaperResultDetailActivity.this);
			}
			showQuestionListAndHideOther();
			break;
		case R.id.restart_result://重听
			// A playing clip is stopped and its updates removed before playBgMusic resets the
			// player and plays the row's audio from the start.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				handler.removeCallbacks(updateThread);
			}
			playBgMusic();
			// Five seconds (5000 ms, ticking every 1000 ms) during which the replay button is not
			// clickable.
			timeRestart = new TimeCountRestart(1000 * 5, 1000);
			timeRestart.start();
			break;
		case R.id.qsd_last_ll://上一题
			// Highlights the previous arrow and greys the next one; the move may only show a toast
			// when the first question is already on screen.
			mResultlast_ima.setImageResource(R.drawable.base_arrow_onclick);
			mResultlast_tv.setTextColor(getResources().getColor(
					R.color.head));
			mResultnext_ima.setImageResource(R.drawable.next_arrow);
			mResultnext_tv.setTextColor(getResources()
					.getColor(R.color.gray));
			questionsDecDec();
			break;
		case R.id.qsd_next_ll://下一题
			// Mirrors the previous-question branch: highlights the next arrow and greys the
			// previous one before moving.
			mResultlast_ima.setImageResource(R.drawable.base_arrow);
			mResultlast_tv
					.setTextColor(getResources().getColor(R.color.gray));
			mResultnext_ima
					.setImageResource(R.drawable.next_arrow_onclick);
			mResultnext_tv.setTextColor(getResources().getColor(
					R.color.head));
			questionsAddAdd();
			break;
		}
	}

	/**
	 * showQuestionListAndHideOther
	 * 显示题目列表,隐藏其他布局
	 */
	private void showQuestionListAndHideOther() {
		// The question area, the listening bar and the two bottom arrows are hidden while the list
		// covers the screen.
		questionListShowOrHide.setVisibility(View.VISIBLE);
		mQuestionListen.setVisibility(View.GONE);
		findViewById(R.id.qsd_botton_twobtn).setVisibility(View.GONE);

		findViewById(R.id.question_details_center).setVisibility(View.GONE);
	}

	/**
	 * showOtherAndHideQuestionList
	 * 隐藏题目列表,显示其他布局
	 */
	private void showOtherAndHideQuestionList() {
		questionListShowOrHide.setVisibility(View.GONE);

		// The listening bar comes back only for rows whose examtype is listen.
		if ("listen".equals(type)) {
			mQuestionListen.setVisibility(View.VISIBLE);
		} else {
			mQuestionListen.setVisibility(View.GONE);
		}
		findViewById(R.id.qsd_botton_twobtn).setVisibility(View.VISIBLE);
		findViewById(R.id.question_details_center).setVisibility(View.VISIBLE);
	}

	/**
	 * setQuestionInformation
	 * 
	 * @param questionTask
	 *            题目
	 */
	private void setQuestionInformation(int questionTask) {
		// Index 6 hides all six right/wrong marks so none carry over from the previous question.
		setRight(6);
		System.out.println("题号：" + questionTask);
		// Each new question starts at the top of the scroll view.
		ActivityUtils.setScrollViewToTop(contentScrollView);
		// getDataRow is zero-based here; examtype decides the listening layout and audio, while
		// type decides the header and prompt.
		quesRow = currnetQuestionDT.getDataRow(questionTask);
		type = quesRow.getString("examtype");
		Log.i("quesrow", "" + quesRow);
		
		setTileName(quesRow.getString("type"));//题号对应的题型
		rightAnswer = quesRow.getString("answer");//正确答案

		// widgetSetting shows all six boxes unchecked and, for listening rows, starts the audio;
		// the branches below then hide the boxes that are not used.
		widgetSetting();
		
		questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter);
		if ("listen".equals(type)) {//听力题
			mQuestionListen.setVisibility(View.VISIBLE);
		} else {
			mQuestionListen.setVisibility(View.GONE);
		}

		// Shows the stored length until onPrepared replaces it with the elapsed time over that
		// length.
		mListenTime.setText("共 " + quesRow.getString("audiolength") + "秒");//音频时长
		String isexample  = quesRow.getString("isexample");//是否是例题
		String progressnum = quesRow.getString("orderflag");//进度编号
		// Example rows have no progress line; others show orderflag over the count of non-example
		// questions that QuestionUtils returns.
		if ("Y".equals(isexample)) {
			questionProgress.setVisibility(View.GONE);
		} else {
			questionProgress.setVisibility(View.VISIBLE);
			questionProgress.setText("进度:"+progressnum+"/"+ QuestionUtils.questionNotExampleTotal());//非例题题目总数
		}
	
		mQuestionNum.setText(progressnum);//设置题号

		// "_fenvoza_" inside the title marks a line break.
		String Title = quesRow.getString("title").replace("_fenvoza_", "<br>");//题干
		// The previous title WebView is destroyed on every question, before the new title is
		// checked.
		destroyWebView(titleWebView);//清空webview
		// All WebView cookies are removed on each question change.
		clearWebViewCache();
		
		// When StringUtil.isNull reports the title empty the title row is hidden; otherwise a new
		// transparent WebView with margins 8, 10, 8, 0 is added to it.
		if(StringUtil.isNull(Title)){
			rl_title.setVisibility(View.GONE);
		}else {
			rl_title.setVisibility(View.VISIBLE);
			final WebView webView_title = new WebView(PaperResultDetailActivity.this);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(8, 10, 8, 0);
			params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			webView_title.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			webView_title.setLayoutParams(params);
			titleWebView = webView_title;
			setWebViewSetting(titleWebView);
			rl_title.addView(webView_title);
			// The title is wrapped in a page with 18px black text and 22px line height.
			Title = "<html>\n" +
					"<body style='line-height:22px;font-size:18px;'><font color='#000000'>"+ Title +"</font></br></body></html>";
			// Loaded with an empty base URL and the mimeType and encoding constants, text/html and
			// utf-8.
			webView_title.loadDataWithBaseURL("", Title, mimeType, encoding, "");
		}

		// writing1 shows 缩写句子 at level 6 and 完成句子 at other levels; writing2 sets a prompt only for
		// levels 3, 4 and 5, leaving the text unchanged at other levels; every other type hides
		// the prompt.
		if ("writing1".equals(quesRow.getString("type"))) {//缩写句子
			if("6".equals(level)){
				questionTitle.setText("缩写句子。");
			}else{
				questionTitle.setText("完成句子。");
			}
		} else if ("writing2".equals(quesRow.getString("type"))) {
			if("3".equals(level)){
				questionTitle.setText("读句子填词。");
			}else if("4".equals(level)){
				questionTitle.setText("看图,用词造句。");
			}else if("5".equals(level)){
				questionTitle.setText("写短文。");
			}
		} else {
			questionTitle.setVisibility(View.GONE);
		}
		
		// Rows marked Y are true/false questions with two fixed options; all others are treated as
		// choice questions.
		IsJudgement = quesRow.getString("isjudgement");
		if ("Y".equals(IsJudgement)) {//判断题
			// Judgement questions use fixed options in the same "value_fenvoza_label" form, so "Y"
			// maps to A and "N" to B.
			String Options = "Y_fenvoza_ A.√,N_fenvoza_ B.×";//答案
			mListenType.setText("判断对错");//题型
			// useranswer holds the stored correct answer for example rows and the user's answer
			// otherwise, so examples are shown as if answered correctly.
			String useranswer = quesRow.getString("answer");//用户答案
			if("Y".equals(quesRow.getString("isexample"))){//例题显示正确答案
				useranswer = quesRow.getString("answer");
			}else{
				useranswer = quesRow.getString("useranswer");
			}
			// Options.split(",") gives the two fixed entries; entry 0 fills box A and entry 1
			// fills box B.
			setOptionContent(questionCheckAns1, Options.split(",")[0],0);
			setOptionContent(questionCheckAns2, Options.split(",")[1],1);
			questionCheckAns3.setVisibility(View.GONE);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
			// Example rows check the correct box and pass num 1 or 2 to answer(); since useranswer
			// equals rightAnswer here, that box gets the right icon.
			if ("Y".equals(isexample)) {//是例题
				if("Y".equals(quesRow.getString("answer"))){//正确答案
					questionCheckAns1.setChecked(true);
					questionCheckAns2.setChecked(false);
					answer(rightAnswer, useranswer, 1);
				}else{
					questionCheckAns1.setChecked(false);
					questionCheckAns2.setChecked(true);
					answer(rightAnswer, useranswer, 2);
				}
			}
			
			// If the user answered, setExampleCheck checks the box whose value matches useranswer
			// and marks it against rightAnswer. Example: answer Y and user N check box B and show
			// the wrong icon there.
			String isAnswer = quesRow.getString("isanswer");
			if ("Y".equals(isAnswer)) {
				setExampleCheck("Y_fenvoza_ A.√,N_fenvoza_ B.×", useranswer);
			}
		} else {//选择题
			String Options = quesRow.getString("options");
			mListenType.setText("请选出正确答案。");
			// Same choice between correct and user answer as in the true/false branch.
			String useranswer = quesRow.getString("answer");
			if("Y".equals(quesRow.getString("isexample"))){
				useranswer = quesRow.getString("answer");
			}else{
				useranswer = quesRow.getString("useranswer");
			}
			// Options may be separated by "_FENVOZA_" or by ","; joining on "," and splitting again
			// treats both the same. Example: "A_fenvoza_x_FENVOZA_B_fenvoza_y" gives ["A_fenvoza_x",
			// "B_fenvoza_y"]. The match is case-sensitive, so the lowercase "_fenvoza_" stays inside
			// each entry.
			String options[] = StringUtils.join(Options.split("_FENVOZA_"),",").split(",");
			// Options keeps the comma-joined text for the emptiness checks and for
			// setExampleCheck, which splits it again on commas.
			Options = StringUtils.join(Options.split("_FENVOZA_"),",");
			
			// No options on a non-listening type hides every box; a listening row without options
			// reaches the inner check, which hides them too.
			if ("".equals(Options)
					&& !quesRow.getString("type").contains("listening")) {
				questionCheckAns1.setVisibility(View.GONE);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
			} else {
				// "".split(",") gives one empty entry, so it is the empty Options string, not the
				// length, that catches this case.
				if (options.length == 0 || "".equals(Options)) {
					questionCheckAns1.setVisibility(View.GONE);
					questionCheckAns2.setVisibility(View.GONE);
					questionCheckAns3.setVisibility(View.GONE);
					questionCheckAns4.setVisibility(View.GONE);
					questionCheckAns5.setVisibility(View.GONE);
					questionCheckAns6.setVisibility(View.GONE);
				} else if (options.length == 1) {
					// The literal text "null" as the only entry counts as no options.
					if ("null".equals(options[0])) {
						questionCheckAns1.setVisibility(View.GONE);
						questionCheckAns2.setVisibility(View.GONE);
						questionCheckAns3.setVisibility(View.GONE);
						questionCheckAns4.setVisibility(View.GONE);
						questionCheckAns5.setVisibility(View.GONE);
						questionCheckAns6.setVisibility(View.GONE);
					} else {
						// Box k shows options[k - 1] and boxes past the count are hidden; with
						// more than six entries none of these branches runs.
						setOptionContent(questionCheckAns1, options[0],0);
						questionCheckAns2.setVisibility(View.GONE);
						questionCheckAns3.setVisibility(View.GONE);
						questionCheckAns4.setVisibility(View.GONE);
						questionCheckAns5.setVisibility(View.GONE);
						questionCheckAns6.setVisibility(View.GONE);
					}
				} else if (options.length == 2) {
					setOptionContent(questionCheckAns1, options[0],0);
					setOptionContent(questionCheckAns2, options[1],1);
					questionCheckAns3.setVisibility(View.GONE);
					questionCheckAns4.setVisibility(View.GONE);
					questionCheckAns5.setVisibility(View.GONE);
					questionCheckAns6.setVisibility(View.GONE);
				} else if (options.length == 3) {
					setOptionContent(questionCheckAns1, options[0],0);
					setOptionContent(questionCheckAns2, options[1],1);
					setOptionContent(questionCheckAns3, options[2],2);
					questionCheckAns4.setVisibility(View.GONE);
					questionCheckAns5.setVisibility(View.GONE);
					questionCheckAns6.setVisibility(View.GONE);
				} else if (options.length == 4) {
					setOptionContent(questionCheckAns1, options[0],0);
					setOptionContent(questionCheckAns2, options[1],1);
					setOptionContent(questionCheckAns3, options[2],2);
					setOptionContent(questionCheckAns4, options[3],3);
					questionCheckAns5.setVisibility(View.GONE);
					questionCheckAns6.setVisibility(View.GONE);
				} else if (options.length == 5) {
					setOptionContent(questionCheckAns1, options[0],0);
					setOptionContent(questionCheckAns2, options[1],1);
					setOptionContent(questionCheckAns3, options[2],2);
					setOptionContent(questionCheckAns4, options[3],3);
					setOptionContent(questionCheckAns5, options[4],4);
					questionCheckAns6.setVisibility(View.GONE);
				} else if (options.length == 6) {
					setOptionContent(questionCheckAns1, options[0],0);
					setOptionContent(questionCheckAns2, options[1],1);
					setOptionContent(questionCheckAns3, options[2],2);
					setOptionContent(questionCheckAns4, options[3],3);
					setOptionContent(questionCheckAns5, options[4],4);
					setOptionContent(questionCheckAns6, options[5],5);
				}
				// Example rows check the stored answer; if isanswer is also Y, the next call
				// checks useranswer, which for examples holds the same value.
				if ("Y".equals(isexample) && options.length != 0
						&& !"".equals(Options)) {
					setExampleCheck(Options, quesRow.getString("answer"));
				}
				String isAnswer = quesRow.getString("isanswer");
				if ("Y".equals(isAnswer) && options.length != 0 && !"".equals(Options)) {
					setExampleCheck(Options, useranswer);
				}
			}
		}
		// Correct-answer line for true/false rows: Y shows A, any other non-empty value shows B,
		// and a missing value shows 略.
		if ("Y".equals(IsJudgement)) {
			String ans = quesRow.getString("answer");
			if (ans != null && !"".equals(ans)) {
				if ("Y".equals(ans)) {
					setAnswer("A");
				} else {
					setAnswer("B");
				}
			} else {
				questionCurrentAns.setText("正确答案 : 略");
			}
		} else {
			String ans;
			// reading2 rows at level 4 and write rows show the answer text itself plus the user's
			// own answer read from the UserAnswer column; other rows let setAnswer turn the value
			// into a letter.
			if (("reading2".equals(quesRow.getString("type")) && "4".equals(level)) || "write".equals(quesRow.getString("examtype"))) {//答案
				ans = quesRow.getString("answer");
				String useranswer;
				if("Y".equals(quesRow.getString("isexample"))){
					useranswer = quesRow.getString("answer");
				}else{
					useranswer = quesRow.getString("UserAnswer");
				}
				mUserAnswerDetail.setText("我的答案："+useranswer);
				mUserAnswerDetail.setVisibility(View.VISIBLE);
			} else {
				mUserAnswerDetail.setVisibility(View.GONE);
				ans = quesRow.getString("answer");
				Log.i("ans", "" + ans);
			}
			// The literal "null" is treated like an empty answer.
			if (ans != null && !"".equals(ans) && !"null".equals(ans)) {
				setAnswer(ans);
			} else {
				questionCurrentAns.setText("正确答案 : 略");
			}
		}
		// The explanation line is shown in both cases, with 略 when StringUtil.isEmpty reports no
		// text.
		String explorer = quesRow.getString("explaininfo");//答案解释
		if (StringUtil.isEmpty(explorer)) {
			questionAnsExplorer.setVisibility(View.VISIBLE);
			questionAnsExplorer.setText("[答案说明] : 略 ");
		} else {
			questionAnsExplorer.setVisibility(View.VISIBLE);
			questionAnsExplorer.setText("[答案说明] :" + explorer);
		}
	} 

	/**
	 * Resets the per-question widgets: hides the title and option WebViews, shows all six boxes
	 * unchecked for the caller to trim, and for listening rows starts the audio before the rest of
	 * the row is drawn.
	 */
	private void widgetSetting() {
		questionTitle.setVisibility(View.VISIBLE);
		titleWebView.setVisibility(View.GONE);
		if ("listen".equals(type)) {
			playBgMusic();
		}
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
		
		questionCheckAns1.setChecked(false);
		questionCheckAns2.setChecked(false);
		questionCheckAns3.setChecked(false);
		questionCheckAns4.setChecked(false);
		questionCheckAns5.setChecked(false);
		questionCheckAns6.setChecked(false);
	}

	/**
	 * questionsAddAdd
	 * 点击下一题
	 */
	private void questionsAddAdd() {
		// Stops at the last row with a centred toast. Example: with 40 rows, index 39 no longer
		// advances.
		if (questionTask < currnetQuestionDT.getRowCount() - 1) {
			QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2,
					questionCheckAns3, questionCheckAns4, questionCheckAns5,
					questionCheckAns6);
			// Pre-increment, so the new index is both stored and drawn.
			setQuestionInformation(++questionTask);
		} else {
			Toast toast = Toast.makeText(this, "当前已经是最后一题了", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * questionsDecDec
	 * 点击上一题 按钮
	 */
	private void questionsDecDec() {
		// Stops at index 0 with a centred toast.
		if (questionTask > 0) {
			QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2,
					questionCheckAns3, questionCheckAns4, questionCheckAns5,
					questionCheckAns6);
			// Pre-decrement, so the new index is both stored and drawn.
			setQuestionInformation(--questionTask);
		} else {
			Toast toast = Toast.makeText(this, "当前已经是第一题", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	/**
	 * 清除WebView的Cookie
	 */

	public void clearWebViewCache() {
		// The sync manager instance is created before the cookie manager is fetched, the order the
		// older cookie API expects.
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();

	}

	/**
	 * title must have the form "value_fenvoza_label"; without "_fenvoza_", index [1] is out of range.
	 * Plain labels go into the CheckBox text. Labels with an image or <ruby> markup are shown in a
	 * new WebView placed between the box and its mark.
	 */
	private void setOptionContent(CheckBox cb, String title, int index) {
		// Every call first resets all six boxes to padding 30, 5, 0, 5; then the box of the first
		// visible mark, in img1 to img6 order and not necessarily cb, gets 65 px right padding so
		// its text stays clear of the mark.
		questionCheckAns1.setPadding(30, 5, 0, 5);
		questionCheckAns2.setPadding(30, 5, 0, 5);
		questionCheckAns3.setPadding(30, 5, 0, 5);
		questionCheckAns4.setPadding(30, 5, 0, 5);
		questionCheckAns5.setPadding(30, 5, 0, 5);
		questionCheckAns6.setPadding(30, 5, 0, 5);
		// Labels that QuestionUtils.containImage flags, or that hold <ruby markup, are drawn in a
		// WebView; all others become plain box text.
		if (!QuestionUtils.containImage(title) && !title.contains("<ruby")) {
			// Html.fromHtml renders the part after "_fenvoza_". Example: "Y_fenvoza_ A.√" shows "
			// A.√".
			cb.setText(Html.fromHtml(title.split("_fenvoza_")[1]));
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
			}else if (img6.getVisibility() == View.VISIBLE) {
				questionCheckAns6.setPadding(30, 5, 65, 5);
			}
		} else {
			// The box keeps only its letter, while the label goes to a new WebView placed right of
			// the box and left of its mark.
			cb.setText("");
			if (index == 0) {
				cb.setText("A.");
				// Each index follows the same steps: destroy the slot's old WebView, create and
				// set up a new one, store it in the cw field and add it to the row.
				destroyWebView(cw1);
				final WebView webView_01 = new WebView(PaperResultDetailActivity.this);

				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.LEFT_OF, R.id.question_details_rightOrwrong1);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.question_details_checkAns1);
				params.setMargins(8, 0, 0, 0);
				params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				webView_01.setBackgroundColor(getResources().getColor(R.color.full_transparent));
				webView_01.setLayoutParams(params);
				cw1 = webView_01;
				setWebViewSetting(cw1);
				rl_01.addView(webView_01);
				// replace removes every "A." in the label, not only a leading one; the other
				// indexes do the same with their own letter.
				webView_01.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("A.", ""), mimeType, encoding, "");

			} else if (index == 1) {
				cb.setText("B.");
				destroyWebView(cw2);
				final WebView webView_02 = new WebView(PaperResultDetailActivity.this);

				LayoutParams params_02 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_02.addRule(RelativeLayout.LEFT_OF, R.id.question_details_rightOrwrong2);
				params_02.addRule(RelativeLayout.RIGHT_OF, R.id.question_details_checkAns2);
				params_02.setMargins(8, 0, 0, 0);
				params_02.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				params_02.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				webView_02.setBackgroundColor(getResources().getColor(R.color.full_transparent));
				webView_02.setLayoutParams(params_02);
				cw2 = webView_02;
				setWebViewSetting(cw2);
				rl_02.addView(webView_02);
				webView_02.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("B.", ""), mimeType, encoding, "");
			} else if (index == 2) {
				cb.setText("C.");
				destroyWebView(cw3);
				final WebView webView_03 = new WebView(
						PaperResultDetailActivity.this);

				LayoutParams params_03 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_03.addRule(RelativeLayout.LEFT_OF, R.id.question_details_rightOrwrong3);
				params_03.addRule(RelativeLayout.RIGHT_OF, R.id.question_details_checkAns3);
				
				params_03.setMargins(8, 0, 0, 0);
				params_03.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				params_03.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				webView_03.setBackgroundColor(getResources().getColor(R.color.full_transparent));
				webView_03.setLayoutParams(params_03);
				cw3 = webView_03;
				setWebViewSetting(cw3);
				rl_03.addView(webView_03);
				webView_03.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("C.", ""), mimeType, encoding, "");
			} else if (index == 3) {
				cb.setText("D.");
				destroyWebView(cw4);
				final WebView webView_04 = new WebView(
						PaperResultDetailActivity.this);

				LayoutParams params_04 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_04.addRule(RelativeLayout.LEFT_OF, R.id.question_details_rightOrwrong4);
				params_04.addRule(RelativeLayout.RIGHT_OF, R.id.question_details_checkAns4);
				params_04.setMargins(8, 0, 0, 0);
				params_04.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				params_04.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				webView_04.setBackgroundColor(getResources().getColor(R.color.full_transparent));
				webView_04.setLayoutParams(params_04);
				cw4 = webView_04;
				setWebViewSetting(cw4);
				rl_04.addView(webView_04);
				webView_04.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("D.", ""), mimeType, encoding, "");
			} else if (index == 4) {
				cb.setText("E.");
				destroyWebView(cw5);
				final WebView webView_05 = new WebView(
						PaperResultDetailActivity.this);

				LayoutParams params_05 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_05.addRule(RelativeLayout.LEFT_OF, R.id.question_details_rightOrwrong5);
				params_05.addRule(RelativeLayout.RIGHT_OF, R.id.question_details_checkAns5);
				
				params_05.setMargins(8, 0, 0, 0);
				params_05.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				params_05.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				webView_05.setBackgroundColor(getResources().getColor(R.color.full_transparent));
				webView_05.setLayoutParams(params_05);
				cw5 = webView_05;
				setWebViewSetting(cw5);
				rl_05.addView(webView_05);
				webView_05.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("E.", ""), mimeType, encoding, "");
			}else if (index == 5) {
				cb.setText("F.");
				destroyWebView(cw6);
				final WebView webView_06 = new WebView(
						PaperResultDetailActivity.this);

				LayoutParams params_06 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_06.addRule(RelativeLayout.LEFT_OF, R.id.question_details_rightOrwrong6);
				params_06.addRule(RelativeLayout.RIGHT_OF, R.id.question_details_checkAns6);
				params_06.setMargins(8, 0, 0, 0);
				params_06.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				params_06.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				webView_06.setBackgroundColor(getResources().getColor(R.color.full_transparent));
				
				webView_06.setLayoutParams(params_06);
				cw6 = webView_06;
				setWebViewSetting(cw6);
				rl_06.addView(webView_06);
				webView_06.loadDataWithBaseURL("", title.split("_fenvoza_")[1]
						.replace("F.", ""), mimeType, encoding, "");
			}
		}
	}

	/**
	 * Turns the stored answer value into an option letter by comparing it with the part before
	 * "_fenvoza_" in each entry. Example: the judgement options with answer "N" give "B". With no
	 * match, or more than six entries, the passed content is shown as is. The "Options" field is
	 * split on "," and "_FENVOZA_", as the boxes are.
	 */
	private void setAnswer(String content) {

		// Text-answer rows show content as is, matching the branch in setQuestionInformation that
		// chose them.
		if (("reading2".equals(quesRow.getString("type")) && "4".equals(level))
				|| "write".equals(quesRow.getString("examtype"))) {
			questionCurrentAns.setText("正确答案 :" + content);
		} else {
			String answer = quesRow.getString("answer");
			String isjudgement = quesRow.getString("IsJudgement");
			String options[] = null;
			// Judgement rows use the same fixed Y/N entries as the boxes; other rows rebuild the
			// entries from the Options column.
			if ("Y".equals(isjudgement)) {
				options = "Y_fenvoza_ A.√,N_fenvoza_ B.×".split(",");
			} else {
				options = StringUtils.join(quesRow.getString("Options").split("_FENVOZA_"), ",").split(",");
			}
			String a;
			// A stored "null" answer on a row whose IsJudgement is N shows 无.
			if ("null".equals(answer) && "N".equals(isjudgement)) {
				a = "无";
			} else if (options.length == 1) {
				if ("null".equals(options[0])) {
					a = "无";
				} else if (options[0].split("_fenvoza_")[0].equals(answer)) {
					a = "A";
				} else {
					a = content;
				}
			} else if (options.length == 2) {
				if (options[0].split("_fenvoza_")[0].equals(answer)) {
					a = "A";
				} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
					a = "B";
				} else {
					a = content;
				}
			} else if (options.length == 3) {
				if (options[0].split("_fenvoza_")[0].equals(answer)) {
					a = "A";
				} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
					a = "B";
				} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
					a = "C";
				} else {
					a = content;
				}
			} else if (options.length == 4) {
				if (options[0].split("_fenvoza_")[0].equals(answer)) {
					a = "A";
				} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
					a = "B";
				} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
					a = "C";
				} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
					a = "D";
				} else {
					a = content;
				}
			} else if (options.length == 5) {
				if (options[0].split("_fenvoza_")[0].equals(answer)) {
					a = "A";
				} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
					a = "B";
				} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
					a = "C";
				} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
					a = "D";
				} else if (options[4].split("_fenvoza_")[0].equals(answer)) {
					a = "E";
				} else {
					a = content;
				}
			} else if (options.length == 6) {
				if (options[0].split("_fenvoza_")[0].equals(answer)) {
					a = "A";
				} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
					a = "B";
				} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
					a = "C";
				} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
					a = "D";
				} else if (options[4].split("_fenvoza_")[0].equals(answer)) {
					a = "E";
				} else if (options[5].split("_fenvoza_")[0].equals(answer)) {
					a = "F";
				} else {
					a = content;
				}

			} else {
				a = content;
			}
			// With no matching entry the text passed in is shown, so a judgement row falls back to
			// the A or B it was given.
			questionCurrentAns.setText("正确答案 :" + a);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each event goes to the gesture detector first and is then dispatched as usual; the
		// detector's result does not change dispatch.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// System back goes through onBackClick, which closes the list without resuming paused
		// audio.
		onBackClick();
	}

	private void onBackClick() {
		if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
			showOtherAndHideQuestionList();
		} else {
			// finish() is followed by DELAY_FINISH after 300 ms; onDestroy sends the same message,
			// and the handler's null check makes whichever arrives second do nothing.
			finish();
			//发送指定的消息
			mHandler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
		}
	}

	public void questionExplicitList(Activity context) {
		// initQuestionDT("paper") is called before QuestionUtils.QuestionDT is read; the loop
		// bound comes from currnetQuestionDT, so both tables need at least as many rows.
		QuestionUtils.initQuestionDT("paper");
		QuestionNoDoneLayout sdl = (QuestionNoDoneLayout) context
				.findViewById(R.id.question_list_scrollview_detail_layout);
		int total = currnetQuestionDT.getRowCount();
		DataTable questionDataTable = QuestionUtils.QuestionDT;
		// Cells are rebuilt from scratch.
		sdl.removeAllViews();
		for (int i = 0; i < total; i++) {
			String qCurentAnswer = questionDataTable.getDataRow(i).getString(
					"Answer");
			String uCurentAnswer = questionDataTable.getDataRow(i).getString(
					"UserAnswer");
			String optionCurentAnswer = questionDataTable.getDataRow(i)
					.getString("answer");
			String optionAnswer = questionDataTable.getDataRow(i).getString(
					"options");
			String orderflag = questionDataTable.getDataRow(i).getString(
					"orderflag");
			// Unanswered rows (IsAnswer not Y) get FLAG_NO_DONE; answered rows compare UserAnswer
			// with Answer when options is "null" or empty and with answer otherwise, giving
			// FLAG_DONE_RIGHT or FLAG_DONE_WRONG.
			if (!questionDataTable.getDataRow(i).getString("IsAnswer")
					.equals("Y")) {
				// The cell label is the one-based number i + 1, which message 4 turns back into an
				// index.
				sdl.addNewSmsDetail2paper(i + 1 + "", QuestionNoDoneLayout.FLAG_NO_DONE, total, orderflag);
			} else {
				if ("null".equals(optionAnswer) || "".equals(optionAnswer)) {
					if (qCurentAnswer.equals(uCurentAnswer)) {
						sdl.addNewSmsDetail2paper(i + 1 + "", QuestionNoDoneLayout.FLAG_DONE_RIGHT, total,
								orderflag);
					} else {
						sdl.addNewSmsDetail2paper(i + 1 + "", QuestionNoDoneLayout.FLAG_DONE_WRONG, total,
								orderflag);
					}
				} else {
					if (optionCurentAnswer.equals(uCurentAnswer)) {
						sdl.addNewSmsDetail2paper(i + 1 + "", QuestionNoDoneLayout.FLAG_DONE_RIGHT, total,
								orderflag);
					} else {
						sdl.addNewSmsDetail2paper(i + 1 + "", QuestionNoDoneLayout.FLAG_DONE_WRONG, total,
								orderflag);
					}
				}

			}
		}
		// Marks the list as built so the button skips rebuilding it.
		listLoaded = true;
	}

	/**
	 * Passed to every loadDataWithBaseURL call in this class.
	 */
	static final String mimeType = "text/html";
    static final String encoding = "utf-8";
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setWebViewSetting(WebView webView){
    	// Applied to each option and title WebView right after it is created: JavaScript on, UTF-8
    	// text, single-column layout and no scroll bars.
    	WebSettings webSettings = webView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示
		webView.setVerticalScrollBarEnabled(false); //垂直不显示
    }

	

	/**
	 * initData
	 * 初始化数据 
	 * 包括题目具体信息和考试所属等级
	 * 然后设置题目信息
	 */
	private void initData() {
		// Level comes from PaperBL for the saved username; setQuestionInformation and setAnswer
		// compare it with "3" to "6".
		level = PaperBL.getExamLevel(userName);
		// AppContext.paperList must be set before this screen starts, because row 0 is read at
		// once.
		currnetQuestionDT = AppContext.paperList;
		questionTask = 0;
		setQuestionInformation(questionTask);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume so the analytics SDK can time this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Playback is only stopped here; release happens through the DELAY_FINISH message sent here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer screen may have published its own handler already; this one's goes with the screen.
		if (AppContext.questionHandler == mHandler) {
			AppContext.questionHandler = null;
		}
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			handler.removeCallbacks(updateThread);
		}
		// Sent without delay; the handler runs on the main thread and releases the player and
		// clears the field.
		mHandler.sendEmptyMessage(DELAY_FINISH);
	}

	/**
	 * Values 0 to 5 show the right icon on that mark, 6 hides all six marks, and any other value
	 * does nothing.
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
		}
	}

	/**
	 * Shows the wrong icon on mark 0 to 5; unlike setRight there is no hide-all case.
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
		}
	}

	/**
	 * num is the one-based box number; each case hides all marks, then marks box num - 1 right
	 * when rightAns equals userAns, wrong otherwise. Example: num 3 with unequal values shows the
	 * wrong icon on img3.
	 */
	private void answer(String rightAns, String userAns, int num) {
		switch (num) {
		case 1:
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(0);
			} else {
				setRight(6);
				setWrong(0);
			}
			break;
		case 2:
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(1);
			} else {
				setRight(6);
				setWrong(1);
			}
			break;
		case 3:
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(2);
			} else {
				setRight(6);
				setWrong(2);
			}
			break;
		case 4:
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(3);
			} else {
				setRight(6);
				setWrong(3);
			}
			break;
		case 5:
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(4);
			} else {
				setRight(6);
				setWrong(4);
			}
			break;
		case 6:
			if (rightAns.equals(userAns)) {
				setRight(6);
				setRight(5);
			} else {
				setRight(6);
				setWrong(5);
			}
			break;
		}
	}

	/**
	 * Splits option only on ",", checks the first entry whose value before "_fenvoza_" equals
	 * answer, and marks it against rightAnswer. The mark is set before setOptionContent so that
	 * the padding logic sees it. More than six entries leave the boxes unchanged.
	 */
	private void setExampleCheck(String option, String answer) {
		questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter);

		// No _FENVOZA_ split happens here, so callers pass the already comma-joined text.
		String options[] = option.split(",");
		if (options.length == 1) {
			if ("null".equals(options[0])) {
				questionCheckAns1.setVisibility(View.GONE);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
			} else {
				// The box is checked and marked before setOptionContent runs, so its padding step
				// can see the visible mark.
				if (options[0].split("_fenvoza_")[0].equals(answer)) {
					questionCheckAns1.setChecked(true);
					answer(rightAnswer, answer, 1);
				}
				setOptionContent(questionCheckAns1, options[0],0);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
			}
		} else if (options.length == 2) {
			// Only the first matching entry is checked; a later entry with the same value stays
			// unchecked.
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns1.setChecked(true);
				answer(rightAnswer, answer, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns2.setChecked(true);
				answer(rightAnswer, answer, 2);
			}
			setOptionContent(questionCheckAns1, options[0],0);
			setOptionContent(questionCheckAns2, options[1],1);
			questionCheckAns3.setVisibility(View.GONE);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
		} else if (options.length == 3) {
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns1.setChecked(true);
				answer(rightAnswer, answer, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns2.setChecked(true);
				answer(rightAnswer, answer, 2);
			} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns3.setChecked(true);
				answer(rightAnswer, answer, 3);
			}
			setOptionContent(questionCheckAns1, options[0],0);
			setOptionContent(questionCheckAns2, options[1],1);
			setOptionContent(questionCheckAns3, options[2],2);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
		} else if (options.length == 4) {
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns1.setChecked(true);
				answer(rightAnswer, answer, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns2.setChecked(true);
				answer(rightAnswer, answer, 2);
			} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns3.setChecked(true);
				answer(rightAnswer, answer, 3);
			} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns4.setChecked(true);
				answer(rightAnswer, answer, 4);
			}
			setOptionContent(questionCheckAns1, options[0],0);
			setOptionContent(questionCheckAns2, options[1],1);
			setOptionContent(questionCheckAns3, options[2],2);
			setOptionContent(questionCheckAns4, options[3],3);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
		} else if (options.length == 5) {
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns1.setChecked(true);
				answer(rightAnswer, answer, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns2.setChecked(true);
				answer(rightAnswer, answer, 2);
			} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns3.setChecked(true);
				answer(rightAnswer, answer, 3);
			} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns4.setChecked(true);
				answer(rightAnswer, answer, 4);
			} else if (options[4].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns5.setChecked(true);
				answer(rightAnswer, answer, 5);
			}
			setOptionContent(questionCheckAns1, options[0],0);
			setOptionContent(questionCheckAns2, options[1],1);
			setOptionContent(questionCheckAns3, options[2],2);
			setOptionContent(questionCheckAns4, options[3],3);
			setOptionContent(questionCheckAns5, options[4],4);
			questionCheckAns6.setVisibility(View.GONE);
		} else if (options.length == 6) {
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns1.setChecked(true);
				answer(rightAnswer, answer, 1);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns2.setChecked(true);
				answer(rightAnswer, answer, 2);
			} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns3.setChecked(true);
				answer(rightAnswer, answer, 3);
			} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns4.setChecked(true);
				answer(rightAnswer, answer, 4);
			} else if (options[4].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns5.setChecked(true);
				answer(rightAnswer, answer, 5);
			}else if (options[5].split("_fenvoza_")[0].equals(answer)) {
				questionCheckAns6.setChecked(true);
				answer(rightAnswer, answer, 6);
			}
			setOptionContent(questionCheckAns1, options[0],0);
			setOptionContent(questionCheckAns2, options[1],1);
			setOptionContent(questionCheckAns3, options[2],2);
			setOptionContent(questionCheckAns4, options[3],3);
			setOptionContent(questionCheckAns5, options[4],4);
			setOptionContent(questionCheckAns6, options[5],5);
		}
	}
	public void destroyWebView(WebView webView ) {
		// Called before each WebView slot is replaced; the destroyed view is not used again by
		// this class.
		webView.removeAllViews();
		
		webView.destroy();
	}

	public void setTileName(String type) {//题型 试题阅览  试题解析用到
		// Maps the ten type codes to header strings; any other type leaves the previous header in
		// place.
		if ("listening1".equals(type)) {
			mHeadTitle.setText(getResources().getString(
					R.string.listening_first));
		} else if ("listening2".equals(type)) {
			mHeadTitle.setText(getResources().getString(
					R.string.listening_second));
		} else if ("listening3".equals(type)) {
			mHeadTitle.setText(getResources().getString(
					R.string.listening_third));
		} else if ("listening4".equals(type)) {
			mHeadTitle.setText(getResources().getString(
					R.string.listening_four));
		} else if ("reading1".equals(type)) {
			mHeadTitle.setText(getResources().getString(R.string.reading_first));
		} else if ("reading2".equals(type)) {
			mHeadTitle
					.setText(getResources().getString(R.string.reading_second));
		} else if ("reading3".equals(type)) {
			mHeadTitle.setText(getResources().getString(R.string.reading_third));
		} else if ("reading4".equals(type)) {
			mHeadTitle.setText(getResources().getString(R.string.reading_four));
		} else if ("writing1".equals(type)) {
			mHeadTitle
					.setText(getResources().getString(R.string.writing_first));
		} else if ("writing2".equals(type)) {
			mHeadTitle
					.setText(getResources().getString(R.string.writing_second));
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// -38 0 不当作已处理的错误
		boolean handled = true;
		// Two specific what/extra pairs show a message and reset the player to idle, so replay and
		// the next listening question can use it again. The -38/0 pair returns false, and by the
		// MediaPlayer contract the completion listener then runs. Any other code returns true and
		// keeps the player.
		if (what == 161 && extra == -1003) {
			ActivityUtils.showText(this, "音频文件地址有误");
			mMediaPlayer.reset();
		} else if (what == -38 && extra == 0) {
			handled = false;
		} else if (what == 261 && extra == -1003) {
			ActivityUtils.showText(this, "音频文件有误,错误代号");
			mMediaPlayer.reset();
		}
		return handled;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback and sets the bar range to the duration in ms, the same unit as the
		// positions updateThread writes.
		try {
			mp.start();
		
			int videoDuration = mp.getDuration();
			String audioLength = quesRow.getString("audiolength");
			mBar.setProgress(0);
			mBar.setMax(videoDuration);
			handler.post(updateThread);
			// Until the first tick the time line reads 0 seconds over the stored length.
			mListenTime.setText("时间：0秒" +" / "+ audioLength + "秒");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Separate handler used only for the progress runnable; its callbacks are removed wherever
	 * playback is stopped or paused.
	 */
	Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms while audio plays; once isPlaying is false it stops
	 * rescheduling, so a pause ends the loop and a later post starts it again.
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			/*
			 * 正在播放时每秒刷新一次进度
			 */
			if (mMediaPlayer.isPlaying()) {
				int CurrentPosition = mMediaPlayer.getCurrentPosition();
				String audiolength = quesRow.getString("audiolength");
				mBar.setProgress(CurrentPosition);//当前位置设置为进度条的进度
				// The value is shown in whole seconds, so 75000 ms displays "75秒".
				mListenTime.setText("时间：" + CurrentPosition / 1000 + "秒" + " / "+ audiolength + "秒");
				handler.postDelayed(updateThread, 1000);
			}
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The progress loop ends and the bar is filled to the full duration.
		handler.removeCallbacks(updateThread);
		int videoDuration = mp.getDuration();
		mBar.setProgress(videoDuration);
		// Elapsed seconds are compared with audiolength. Example: 12 s elapsed and audiolength 30
		// shows "30秒 / 30秒". parseInt throws if audiolength is not an integer.
		int currentTime = mMediaPlayer.getCurrentPosition() / 1000;
		int totalTime = Integer.parseInt(quesRow.getString("audiolength"));
		int maxTime = Math.max(currentTime, totalTime);
		mListenTime.setText("时间：" + maxTime + "秒" + " / " + maxTime + "秒");
		mBar.setMax(videoDuration);
	}
	
	void playBgMusic() {
		String path = quesRow.getString("audiopath");
		// Plays only when StringUtil.isNotNull accepts the path; otherwise a toast is shown and no
		// audio starts.
		if (StringUtil.isNotNull(path)) {
				play(path);
				handler.post(updateThread);
		} else {
			ActivityUtils.showText(this, "音频路径信息有误");
		}
	}

	private void play(String path) {
		try {
			// reset first, so the player can take a new source whatever state the previous
			// question left it in.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);// 指定音频文件的路径
			// prepare() is synchronous, so the main thread waits here until the audio is ready.
			mMediaPlayer.prepare();// 让mediaPlayer进入到准备状态
			mMediaPlayer.start();
			// The bar max is set in seconds here; integer division runs before ceil, so 75400 ms
			// gives 75, while updateThread writes positions in ms.
			mBar.setMax((int) Math.ceil(mMediaPlayer.getDuration()/1000));//首先需要设置进度条的最大进度,
			handler.post(updateThread);//发動進度條更新的線程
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
	 *手势识别 
	 */
	class GestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Start and end points of the fling are stored in the activity fields downX to upY.
			downX = e1.getX();
			downY = e1.getY();
			upX = e2.getX();
			upY = e2.getY();
			float dY = Math.abs(upY - downY);
			// Flings move only while the list is hidden and need more than 150 px horizontally
			// with under 200 px vertical drift. Example: from x 400 to x 200 with 50 px drift
			// gives -200, so the next question is shown.
			if (questionListShowOrHide.getVisibility() == View.GONE) {
				if (upX - downX > 150 && dY < 200) { // 向右滑动,上一题
					questionsDecDec();
				}
				if (upX - downX < -150 && dY < 200) { // 向左滑动,下一题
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
	 * Created on each replay tap for five seconds; onTick runs at the start and each second,
	 * keeping replay unclickable, and onFinish makes it clickable again.
	 */
	class TimeCountRestart extends CountDownTimer {
		public TimeCountRestart(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mReStart.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程中禁止重听
			mReStart.setClickable(false);
		}
	}
	
	/**
	 * Fling coordinates written by GestureListener and read only inside onFling.
	 */
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;
}
