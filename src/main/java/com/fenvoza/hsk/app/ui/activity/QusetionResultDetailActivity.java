/*
 * Shows a finished exam paper for review, one question at a time: the title, up to six options
 * with the user's choice checked and marked right or wrong, the correct answer letter, the
 * explanation and a progress count. Questions come from a shared DataTable picked by
 * AppContext.type, and questionTask holds the zero-based index that setQuestionInformation redraws
 * from. The previous/next buttons, horizontal swipes and a message 3 from the question grid all
 * change that index and redraw. For listening papers each redraw plays the question's audio, and
 * updateThread refreshes the bar and time each second while it plays. The player is released by a
 * delayed DELAY_FINISH message or in onDestroy.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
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

public class QusetionResultDetailActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
	private ScrollView contentScrollView;
	private ImageButton mBack;
	private ImageButton mFunction;
	/**
	 * Zero-based index of the shown row in currnetQuestionDT. Navigation, the jump message and
	 * initData all move it before a redraw, and the screen shows it plus one.
	 */
	int questionTask = 0;
	private TextView questionTitle; // 题目
	private WebView mWritingTitle; // 书写题目
	private CheckBox questionCheckAns1; // 答案A
	private CheckBox questionCheckAns2; // 答案B
	private CheckBox questionCheckAns3; // 答案C
	private CheckBox questionCheckAns4; // 答案D
	private CheckBox questionCheckAns5; // 答案E
	private CheckBox questionCheckAns6; // 答案F

	private TimeCountRestart timeRestart;// 重复播放按钮的计时器
	
	private WebView cw1;// 答案（图片）1
	private WebView cw2;// 答案（图片）2
	private WebView cw3;// 答案（图片）3
	private WebView cw4;// 答案（图片）4
	private WebView cw5;// 答案（图片）5
	private WebView cw6;// 答案（图片）6
	
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;

	private TextView mUserAnswerDetail;// 我的答案
	private TextView mListenType;
	private TextView mListenTime;// 听力时间
	private TextView mQuestionNum;// 题号
	private TextView questionProgress;// 题目进度
	private TextView questionCurrentAns;// 当前题目答案
	private TextView questionAnsExplorer;// 题目答案解析
	private MarqueeTextView mHeadTitle;
	
	private LinearLayout mqsd_lastLayout;
	private LinearLayout mqsd_nextLayout;

	private ImageView mRightColor;
	private ImageView mResultnext_ima;
	private ImageView mResultlast_ima;
	private ImageView mReStart;
	private TextView mResultlast_tv;
	private TextView mResultnext_tv;
	private RelativeLayout questionListShowOrHide; // 答案列表布局
	private RelativeLayout mQuestionListen;// 听力布局
	private FrameLayout mBottomFrameLayout;

	/**
	 * Compared with "4" to decide, together with a reading2 subtype, whether the correct answer is
	 * shown as stored text rather than as an option letter. initView fills it from PaperBL using
	 * the saved username, and initData then overwrites it with AppContext.level.
	 */
	private String level;

	/**
	 * Row of the question on screen, replaced by each setQuestionInformation call. The audio
	 * callbacks and updateThread read its audiopath and audiolength, so they always reflect the
	 * question drawn last.
	 */
	private DataRow quesRow;
	/**
	 * Paper section: "listening", "reading", "writing" or anything else. It picks the question
	 * table, the flag colour, whether the audio bar shows and whether audio plays on each redraw.
	 */
	private String type;
	/**
	 * Questions of the current section, taken from AppContext in initData. Rows are read by index,
	 * so questionTask must stay below its row count.
	 */
	private DataTable currnetQuestionDT;
	/**
	 * Set once questionExplicitList has filled the grid, so later taps on the list button only
	 * show the grid and keep the right/wrong flags built the first time.
	 */
	private boolean listLoaded;
	
	private String userName;
	/**
	 * Read once in initData to choose DayMode or NightMode; setQuestionInformation reads the
	 * stored preference again for the checkbox drawables instead of this field.
	 */
	private boolean isNightMode;
	private AppContext appContext;
	// ----音频----
	private ProgressBar mBar;
	/**
	 * One player reused for every question: play resets it before loading a new source, and it
	 * becomes null once DELAY_FINISH or onDestroy has released it.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Message code that stops and releases the player; it is sent 300 ms after leaving, by which
	 * time finish() has already been called.
	 */
	public static final int DELAY_FINISH = 100;

	/**
	 * Fed every touch by dispatchTouchEvent so that GestureListener can turn horizontal flings
	 * into previous and next.
	 */
	private GestureDetector detector;
	// -----------
	// 按下的点，由手指触屏事件产生
	private float downX = 0;
	private float downY = 0;
	// 抬起的点，由手指触屏事件产生
	private float upX = 0;
	private float upY = 0;
	/**
	 * Views are bound first, then the gesture detector, then data, because initData draws the
	 * first question into the views that initView found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_questionresult_detail);
		initView();
		initListener();
		initData();
		
	}
	private void initListener(){
		detector = new GestureDetector(new GestureListener());

	}

	/**
	 * Binds every view, creates the player with this activity as its four listeners, reads type,
	 * user and level, colours the right-answer flag by section, builds the handler that other
	 * screens reach through AppContext, and sets up the six option WebViews and the click targets.
	 * The option checkboxes are disabled so the recorded choice cannot be changed while reviewing.
	 */
	private void initView() {
		// 对错标记
		img1 = (ImageView) findViewById(R.id.question_details_rightOrwrong1);
		img2 = (ImageView) findViewById(R.id.question_details_rightOrwrong2);
		img3 = (ImageView) findViewById(R.id.question_details_rightOrwrong3);
		img4 = (ImageView) findViewById(R.id.question_details_rightOrwrong4);
		img5 = (ImageView) findViewById(R.id.question_details_rightOrwrong5);
		img6 = (ImageView) findViewById(R.id.question_details_rightOrwrong6);
		
		mRightColor = (ImageView) findViewById(R.id.question_list_right_flag_color);
		mUserAnswerDetail = (TextView) findViewById(R.id.userAnswerDetail);
		mReStart = (ImageView) findViewById(R.id.restart_result);
		mBottomFrameLayout = (FrameLayout) findViewById(R.id.result_bottom);
		mHeadTitle = (MarqueeTextView) findViewById(R.id.head);
		mWritingTitle = (WebView) findViewById(R.id.writing_title_webview);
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
		type = AppContext.type;
		appContext = AppContext.getInstance();
		userName = Config.getStringValue(this, "username");
		level = PaperBL.getExamLevel(userName);
		
			questionTitle = (TextView) findViewById(R.id.question_details_title);
			
			questionCheckAns1 = (CheckBox) findViewById(R.id.question_details_checkAns1);
			questionCheckAns2 = (CheckBox) findViewById(R.id.question_details_checkAns2);
			questionCheckAns3 = (CheckBox) findViewById(R.id.question_details_checkAns3);
			questionCheckAns4 = (CheckBox) findViewById(R.id.question_details_checkAns4);
			questionCheckAns5 = (CheckBox) findViewById(R.id.question_details_checkAns5);
			questionCheckAns6 = (CheckBox) findViewById(R.id.question_details_checkAns6);
			
			questionCheckAns1.setEnabled(false);
			questionCheckAns2.setEnabled(false); 
			questionCheckAns3.setEnabled(false); 
			questionCheckAns4.setEnabled(false); 
			questionCheckAns5.setEnabled(false); 
			questionCheckAns6.setEnabled(false); 
			
			
			questionCurrentAns = (TextView) findViewById(R.id.question_details_current_ans);
			
			questionAnsExplorer = (TextView) findViewById(R.id.question_details_ans_explorer);
			
			questionListShowOrHide = (RelativeLayout) findViewById(R.id.question_details_list_show_or_hide);	
		// Listening is green, reading orange, and anything else, writing included, blue.
		if ("listening".equals(type)) {
			mRightColor.setImageResource(R.color.question_green);
		} else if ("reading".equals(type)) {
			mRightColor.setImageResource(R.color.question_orange);
		} else {
			mRightColor.setImageResource(R.color.question_blue);
		}
		
		// Replaces the plain Handler from the field initializer. DELAY_FINISH stops playback if it
		// is running, releases the player and nulls the field. Code 3 is a jump whose arg1 is a
		// one-based question number, so arg1 5 shows index 4, after which the grid is closed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DELAY_FINISH:
					try {
						if (null != mMediaPlayer) {
							if (mMediaPlayer.isPlaying()) {
								mMediaPlayer.stop();
								mHandler.removeCallbacks(updateThread);
							}
							mMediaPlayer.release();
						}
						mMediaPlayer = null;
						Log.i("info", "release,release");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:// Jump:
					QuestionUtils.allNoCheck(questionCheckAns1,questionCheckAns2,questionCheckAns3,questionCheckAns4,questionCheckAns5,questionCheckAns6);
					setQuestionInformation(msg.arg1-1);
					questionTask = msg.arg1-1;
					showOtherAndHideQuestionList();
					break;
				default:
					break;
				}
			}
		};
		// Published so the question grid can post the jump message here; onDestroy clears it only
		// if it still points at this handler.
		AppContext.questionHandler = mHandler; 
		// updateThread reposts itself on handler, so both names must be the one handler that
		// removeCallbacks is called on.
		handler = mHandler;
		
		contentScrollView = (ScrollView) findViewById(R.id.question_details_center);
		
		// ----------读听力答案题目--------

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
		
		mBack.setOnClickListener(this);
		mFunction.setOnClickListener(this);
		mReStart.setOnClickListener(this);
		mqsd_lastLayout.setOnClickListener(this);
		mqsd_nextLayout.setOnClickListener(this);
		mUserAnswerDetail.setVisibility(View.GONE);
	}

	/**
	 * Handles the five tappable controls. Every branch that stops or pauses audio also removes
	 * queued updateThread runs, so the time label stops changing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// When the grid is open, back closes it and, for listening, starts the player and the
			// progress loop again, resuming audio that the list button paused. Otherwise running
			// playback is stopped, release is queued for 300 ms later, and the screen finishes.
			if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
				showOtherAndHideQuestionList();
				if ("listening".equals(type)) {
					mMediaPlayer.start();
					mHandler.post(updateThread);
				}
			} else {
				if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mHandler.removeCallbacks(updateThread);
					mHandler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
				}
				finish();
			}
			break;

		case R.id.funcation:
			if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mHandler.removeCallbacks(updateThread);
			}
			// The grid is built only on the first open, and listLoaded keeps later opens from
			// rebuilding it.
			if (!listLoaded) {
				questionExplicitList(this);
			}
			showQuestionListAndHideOther();
			break;
		case R.id.restart_result:
			if(null != mMediaPlayer && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mHandler.removeCallbacks(updateThread);
			}
			// Replays from the start, then the five-second timer keeps the button unclickable,
			// ticking each second, until its onFinish.
			playBgMusic();
			timeRestart = new TimeCountRestart(5000,1000);
			timeRestart.start();
			break;
		case R.id.qsd_last_ll:
			// The tapped arrow and label take the highlight colour and the other pair turns grey
			// before the move, even when the move is refused at the first or last question.
			mResultlast_ima.setImageResource(R.drawable.base_arrow_onclick);
			mResultlast_tv.setTextColor(getResources().getColor(R.color.head));
			mResultnext_ima.setImageResource(R.drawable.next_arrow);
			mResultnext_tv.setTextColor(getResources().getColor(R.color.gray));
			questionsDecDec();
			break;
		case R.id.qsd_next_ll:
			mResultlast_ima.setImageResource(R.drawable.base_arrow);
			mResultlast_tv.setTextColor(getResources().getColor(R.color.gray));
			mResultnext_ima.setImageResource(R.drawable.next_arrow_onclick);
			mResultnext_tv.setTextColor(getResources().getColor(R.color.head));
			questionsAddAdd();
			break;
		default:
			break;
		}
	}
	/**
	 * 显示列表、隐藏其他
	 */
	private void showQuestionListAndHideOther() {
		// The grid and the question content are exclusive: the audio bar, the two bottom buttons
		// and the centre scroll area are hidden while the grid shows.
		questionListShowOrHide.setVisibility(View.VISIBLE);
		mQuestionListen.setVisibility(View.GONE);
		findViewById(R.id.qsd_botton_twobtn).setVisibility(View.GONE);
		findViewById(R.id.question_details_center).setVisibility(View.GONE);
	}

	/**
	 * 显示其他、隐藏列表
	 */
	private void showOtherAndHideQuestionList() {
		// Reverses showQuestionListAndHideOther, bringing the audio bar back only for listening.
		questionListShowOrHide.setVisibility(View.GONE);
		if ("listening".equals(type)) {
			mQuestionListen.setVisibility(View.VISIBLE);
		}else{
			mQuestionListen.setVisibility(View.GONE);
		}
		findViewById(R.id.qsd_botton_twobtn).setVisibility(View.VISIBLE);
		findViewById(R.id.question_details_center).setVisibility(View.VISIBLE);
	}

	/**
	 * 用来跟据题目号码设置答题信息
	 * 
	 * @param questionTask 题目号
	 */
	private void setQuestionInformation(int questionTask) {
		// Redraws everything for the row at the given index, which must lie between 0 and the row
		// count minus one. Marks are cleared first, then the header is set from the row's subtype,
		// widgetSetting resets the six options and starts audio for listening, and title, options,
		// user choice, explanation, correct answer and progress follow in that order. A subtype
		// outside the ten listed keeps the previous header text.
		setRight(6);
		System.out.println("题号："+questionTask);
		ActivityUtils.setScrollViewToTop(contentScrollView);
		quesRow = currnetQuestionDT.getDataRow(questionTask);
		Log.i("quesrow", quesRow + "");
		if("listening1".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.listening_first));
		}else if("listening2".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.listening_second));
		}else if("listening3".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.listening_third));
		}else if("listening4".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.listening_four));
		}else if("reading1".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.reading_first));
		}else if("reading2".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.reading_second));
		}else if("reading3".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.reading_third));
		}else if("reading4".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.reading_four));
		}else if("writing1".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.writing_first));
		}else if("writing2".equals(quesRow.getString("type"))){
			mHeadTitle.setText(this.getResources().getString(R.string.writing_second));
		}
		widgetSetting();
		// The radio drawable follows the stored NightMode value at each redraw, not the
		// isNightMode field.
		if(Config.getBooleanValue(getApplicationContext(), "NightMode")){
			questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter_night);			
		}else{
			questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter);
			
		}
		//听力布局
		if ("listening".equals(type)) {
			mQuestionListen.setVisibility(View.VISIBLE);
		} else {
			mQuestionListen.setVisibility(View.GONE);
		}
		// Shows the stored length before playback; onPrepared and updateThread replace it with the
		// elapsed/total form.
		mListenTime.setText("共 " + quesRow.getString("AUDIOLENGTH") + "秒");
		String Title = quesRow.getString("Title");
		Log.i("questionTitle:", Title);
		// The question number is one-based on screen, so index 0 shows 1.
		mQuestionNum.setText(Html.fromHtml("<font color='white'>" + (questionTask+1) + "</font>"));
		// ------------------------------
		if ("null".equals(Title)) {
			questionTitle.setText(Html.fromHtml(""));
			questionTitle.setVisibility(View.GONE);
			mWritingTitle.setVisibility(View.GONE);
		} else {
			// Writing questions, ruby markup and images go to the WebView, and everything else to
			// the TextView. The separator _fenvoza_ becomes a space in the WebView and <br> in the
			// TextView.
			if ("writing".equals(type) || Title.contains("<ruby>") || QuestionUtils.containImage(Title)) {
				mWritingTitle.setVisibility(View.VISIBLE);
				questionTitle.setVisibility(View.GONE);
				mWritingTitle.clearCache(true);
				// clearCache(true) also deletes disk-cached files before the new HTML loads; the
				// title is drawn in grey with a 20px line height.
				String strURL = "<html>\n<body style='line-height:20px'><font color='#585858'>"+ Title.replace("_fenvoza_", " ") + "</font></br></body></html>";
				mWritingTitle.loadDataWithBaseURL(null, strURL, "text/html","utf-8", null);
			} else {
				mWritingTitle.setVisibility(View.GONE);
				questionTitle.setVisibility(View.VISIBLE);
				questionTitle.setText(Html.fromHtml("<font color='#393939'>"+ Title.replace("_fenvoza_", "<br>") + "</font>"));

			}
		}

		String options = null;
		String IsJudgement = quesRow.getString("IsJudgement");
		// 如果是判断题的话
		String rightAns = null;
		String userAns = null;
		
		// Judgement questions use a fixed two-option list keyed Y and N and take their correct key
		// from ANSWER; other questions use Options and OptionAnswer. In both cases UserAnswer is
		// compared with the option keys.
		if ("Y".equals(IsJudgement)) {
			options = "Y_fenvoza_ A.√,N_fenvoza_ B.×";
			mListenType.setText("判断对错");
			rightAns = quesRow.getString("ANSWER");
		} else {
			options = quesRow.getString("Options");
			mListenType.setText("请选出正确答案。");
			rightAns = quesRow.getString("OptionAnswer");
		}
		userAns = quesRow.getString("UserAnswer");
		// Options is a comma-separated list of "key_fenvoza_label" entries. The entry count, 1 to 6,
		// decides how many checkboxes stay visible. More than six entries match no branch, so the
		// checkboxes keep the state widgetSetting gave them. For example,
		// "A_fenvoza_A.苹果,B_fenvoza_B.香蕉" shows two options.
		String[] str = options.split(",");
		if (str.length == 1) {
			if ("null".equals(str[0])) {
				questionCheckAns1.setVisibility(View.GONE);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
			}else{
				setOptionContent(questionCheckAns1, str[0],0);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
				// A single option is checked only when its key equals UserAnswer; otherwise the
				// box stays unchecked and no mark shows.
				if("Y".equals(quesRow.getString("IsAnswer"))){
					if(str[0].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
						questionCheckAns1.setChecked(true);
						answer1(rightAns, userAns);
					}
				}else{
					questionCheckAns1.setChecked(false);
				}
			}
		} else if (str.length == 2) {
			setOptionContent(questionCheckAns1, str[0],0);
			setOptionContent(questionCheckAns2, str[1],1);
			questionCheckAns3.setVisibility(View.GONE);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
			// Only an answered row (IsAnswer "Y") gets a checked box and a mark, and only on the
			// option whose key equals UserAnswer; answerN then puts a right or wrong icon on that
			// one option. For example, with keys A and B, UserAnswer "B" and OptionAnswer "A", box
			// B is checked and shows the wrong icon, while A gets no mark.
			if("Y".equals(quesRow.getString("IsAnswer"))){
				if(str[0].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer1(rightAns, userAns);
				}else{
					if(str[1].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
						questionCheckAns2.setChecked(true);
						answer2(rightAns, userAns);
					}
				}
			}else{
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false); 
			}
		} else if (str.length == 3) {
			setOptionContent(questionCheckAns1, str[0],0);
			setOptionContent(questionCheckAns2, str[1],1);
			setOptionContent(questionCheckAns3, str[2],2);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
			// Keys are tried in order and the first equal to UserAnswer wins, so a duplicated key
			// checks only its first box.
			if("Y".equals(quesRow.getString("IsAnswer"))){
				if(str[0].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer1(rightAns, userAns);
				}else{
					if(str[1].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
						questionCheckAns2.setChecked(true);
						answer2(rightAns, userAns);
					}else{
						if(str[2].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
							questionCheckAns3.setChecked(true);
							answer3(rightAns, userAns);
						}
					}
				}
			}else{
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false); 
				questionCheckAns3.setChecked(false); 
				
			}
		}else if (str.length == 4) {
			setOptionContent(questionCheckAns1, str[0],0);
			setOptionContent(questionCheckAns2, str[1],1);
			setOptionContent(questionCheckAns3, str[2],2);
			setOptionContent(questionCheckAns4, str[3],3);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
			if("Y".equals(quesRow.getString("IsAnswer"))){
				if(str[0].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer1(rightAns, userAns);
				}else{
					if(str[1].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
						questionCheckAns2.setChecked(true);
						answer2(rightAns, userAns);
					}else{
						if(str[2].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
							questionCheckAns3.setChecked(true);
							answer3(rightAns, userAns);
						}else{
							if(str[3].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
								questionCheckAns4.setChecked(true);
								answer4(rightAns, userAns);
							}
						}
					}
				}
			}else{
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false); 
				questionCheckAns3.setChecked(false); 
				questionCheckAns4.setChecked(false); 
			}
		}else if (str.length == 5) {
			setOptionContent(questionCheckAns1, str[0],0);
			setOptionContent(questionCheckAns2, str[1],1);
			setOptionContent(questionCheckAns3, str[2],2);
			setOptionContent(questionCheckAns4, str[3],3);
			setOptionContent(questionCheckAns5, str[4],4);
			questionCheckAns6.setVisibility(View.GONE);
			if("Y".equals(quesRow.getString("IsAnswer"))){
				if(str[0].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer1(rightAns, userAns);
				}else{
					if(str[1].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
						questionCheckAns2.setChecked(true);
						answer2(rightAns, userAns);
					}else{
						if(str[2].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
							questionCheckAns3.setChecked(true);
							answer3(rightAns, userAns);
						}else{
							if(str[3].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
								questionCheckAns4.setChecked(true);
								answer4(rightAns, userAns);
							}else{
								if(str[4].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
									questionCheckAns5.setChecked(true);
									answer5(rightAns, userAns);
								}
							}
						}
					}
				}
			}else{
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false); 
				questionCheckAns3.setChecked(false);
				questionCheckAns4.setChecked(false); 
				questionCheckAns5.setChecked(false); 
			}
		}else if (str.length == 6) {
			setOptionContent(questionCheckAns1, str[0],0);
			setOptionContent(questionCheckAns2, str[1],1);
			setOptionContent(questionCheckAns3, str[2],2);
			setOptionContent(questionCheckAns4, str[3],3);
			setOptionContent(questionCheckAns5, str[4],4);
			setOptionContent(questionCheckAns6, str[5],5);
			// All six boxes stay visible here; the sixth key maps to questionCheckAns6 and mark
			// index 5.
			if("Y".equals(quesRow.getString("IsAnswer"))){
				if(str[0].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer1(rightAns, userAns);
				}else{
					if(str[1].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
						questionCheckAns2.setChecked(true);
						answer2(rightAns, userAns);
					}else{
						if(str[2].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
							questionCheckAns3.setChecked(true);
							answer3(rightAns, userAns);
						}else{
							if(str[3].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
								questionCheckAns4.setChecked(true);
								answer4(rightAns, userAns);
							}else{
								if(str[4].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
									questionCheckAns5.setChecked(true);
									answer5(rightAns, userAns);
								}else{
									if(str[5].split("_fenvoza_")[0].equals(quesRow.getString("UserAnswer"))){
										questionCheckAns6.setChecked(true);
										answer6(rightAns, userAns);
									}
								}
							}
						}
					}
				}
			}else{
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false); 
				questionCheckAns3.setChecked(false);
				questionCheckAns4.setChecked(false); 
				questionCheckAns5.setChecked(false); 
				questionCheckAns6.setChecked(false); 
			}
		}
		// An explanation that StringUtil.isEmpty accepts shows a fixed "none" text instead.
		String explorer = quesRow.getString("explaininfo");

		if (StringUtil.isEmpty(explorer)) {
			questionAnsExplorer.setText("[答案说明] : 无。");
		} else {
			setExplorerContext(explorer);
		}

		// --------------------判断题---------------
		if ("Y".equals(IsJudgement)) {
			// A missing ANSWER shows "略". Otherwise Y passes A and anything else passes B to
			// setAnswer, which may still replace it by matching OptionAnswer.
			String ans = quesRow.getString("ANSWER");
			if (ans == null || "".equals(ans)) {
				questionCurrentAns.setText("正确答案 : 略");
			} else {
				if ("Y".equals(ans)) {
					setAnswer("A");
				} else {
					setAnswer("B");
				}
			}
		} else { // -----------------普通题-------
			String ans = null;
			// 如果是四级阅读的话
			if ("reading2".equals(quesRow.getString("type")) && "4".equals(level) || "writing".equals(type)) {
				ans = quesRow.getString("answer");
				mUserAnswerDetail.setText("我的答案：" + quesRow.getString("UserAnswer"));
				mUserAnswerDetail.setVisibility(View.VISIBLE);
			} else {
				mUserAnswerDetail.setVisibility(View.GONE);
				ans = quesRow.getString("OptionAnswer");
				Log.i("ans",ans);
			}
			// Null, empty or the text "null" all show "略".
			if (ans == null || "".equals(ans) || "null".equals(ans)) {
				questionCurrentAns.setText("正确答案 : 略");
			} else {
				setAnswer(ans);
			}
		}

		// The denominator comes from QuestionUtils for the section, the same bound that
		// questionsAddAdd uses.
		questionProgress.setText("进度" + (questionTask + 1) + "/" + QuestionUtils.getQuestuinsTotal(type));
	}

	/**
	 * 重置选项控件的显示和选中状态
	 */
	private void widgetSetting() {
		// Called on every redraw, so for listening each question starts its own audio at once. All
		// six option WebViews are hidden and all six boxes shown and unchecked; setOptionContent
		// then reopens only the WebViews it needs, and the option count hides the unused boxes.
		questionTitle.setVisibility(View.VISIBLE);
		if ("listening".equals(type)) {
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

	/** 点击 拖动 按钮加加 */
	private void questionsAddAdd() {
		// Stops at total minus one: with 20 questions, index 19 is the last and a centred toast
		// shows instead. The boxes are cleared before the pre-incremented index is drawn.
		if (questionTask < QuestionUtils.getQuestuinsTotal(type) - 1) {
			QuestionUtils.allNoCheck(questionCheckAns1,questionCheckAns2,questionCheckAns3,questionCheckAns4,questionCheckAns5,questionCheckAns6);
			setQuestionInformation(++questionTask);

		} else {
			Toast to = Toast.makeText(this, "当前已经是最后一题了", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}
	}

	/** 点击 拖动 按钮减减 */
	private void questionsDecDec() {
		// Index 0 is the floor; below it a centred toast shows and the index is unchanged.
		if (questionTask > 0) {
			QuestionUtils.allNoCheck(questionCheckAns1,questionCheckAns2,questionCheckAns3,questionCheckAns4,questionCheckAns5,questionCheckAns6);
			setQuestionInformation(--questionTask);
		} else {
			Toast to = Toast.makeText(this, "当前已经是第一题", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}
	}

	/** 清除webview缓存 */
	public void clearWebViewCache() {
		// 清除cookie
		CookieSyncManager.createInstance(this);
		// createInstance is required before CookieManager on older platform versions. Every cookie
		// in the WebView store is dropped, and setOptionContent calls this for each option it
		// sets.
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * 设置选项内容
	 */
	private void setOptionContent(CheckBox cb, String title,int index) {
		clearWebViewCache();
		// title must contain _fenvoza_, or split(...)[1] throws ArrayIndexOutOfBoundsException.
		// Labels with images or ruby go to the WebView for their index, and the checkbox keeps
		// only the letter. An index outside 0 to 5 leaves the checkbox text unchanged.
		if (QuestionUtils.containImage(title)||title.contains("<ruby>")) {
			// 判断是哪个选项，设置图片
			if (index == 0) {
				cb.setText("A.");
				cw1.setVisibility(View.VISIBLE);
				cw1.clearCache(true);
				// The WebView body gets the label after the separator with every "A." removed,
				// indented 50px. For example, "A_fenvoza_A.<img ...>" loads just the img tag while
				// the box reads "A.".
				cw1.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("A.", "") + "</html></body>", "text/html", "UTF-8","");
			} else if (index == 1) {
				cb.setText("B.");
				cw2.setVisibility(View.VISIBLE);
				cw2.clearCache(true);
				cw2.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("B.", "") + "</html></body>", "text/html", "UTF-8","");
			} else if (index == 2) {
				cb.setText("C.");
				cw3.setVisibility(View.VISIBLE);
				cw3.clearCache(true);
				cw3.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("C.", "") + "</html></body>", "text/html", "UTF-8","");
			} else if (index == 3) {
				cb.setText("D.");
				cw4.setVisibility(View.VISIBLE);
				cw4.clearCache(true);
				cw4.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("D.", "") + "</html></body>", "text/html", "UTF-8","");
			} else if (index == 4) {
				cb.setText("E.");
				cw5.setVisibility(View.VISIBLE);
				cw5.clearCache(true);
				cw5.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("E.", "") + "</html></body>", "text/html", "UTF-8","");
			}else if (index == 5) {
				cb.setText("F.");
				cw6.setVisibility(View.VISIBLE);
				cw6.clearCache(true);
				cw6.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("F.", "") + "</html></body>", "text/html", "UTF-8","");
			}
		} else {
			// Plain labels go through Html.fromHtml, so inline tags in a label are rendered on the
			// box itself.
			cb.setText(Html.fromHtml(title.split("_fenvoza_")[1]));
		}
	}

	/**
	 * Prefixes the explanation label; it is called only for a non-empty explanation.
	 */
	private void setExplorerContext(String content) {
		questionAnsExplorer.setText("[答案说明] :" + content);
	}

	/**
	 * For level-4 reading2 or writing, content is shown as given. Otherwise content is replaced by
	 * the letter of the option whose key equals OptionAnswer, counted by position, so keys
	 * "1","2","3" with OptionAnswer "2" show B. When no key matches, the passed content is shown
	 * unchanged.
	 */
	private void setAnswer(String content) {
		// --------------------书写+阅读2---------------
		if ("4".equals(level) && "reading2".equals(quesRow.getString("type"))|| "writing".equals(type)) {
			questionCurrentAns.setText("正确答案 :" + content);
		} else {
				String[] strs;
				if("Y".equals(quesRow.getString("IsJudgement"))){
					strs = "Y_fenvoza_ A.√,N_fenvoza_ B.×".split(",");
				}else{
					strs = quesRow.getString("Options").split(",");
				}
			// OptionAnswer "null" on a non-judgement row, or an Options value of "null", shows
			// "无".
			if ("null".equals(quesRow.getString("OptionAnswer"))&&"N".equals(quesRow.getString("IsJudgement"))) {
				content = "无";
			}else{	
				if (strs.length == 1) {
					if ("null".equals(strs[0])) {
						content = "无";
					} else {
						if (strs[0].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
							content = "A";
						}
					}
				} else if (strs.length == 2) {
					if (strs[0].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "A";
					} else {
						if (strs[1].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
							content = "B";
						}
					}
				} else if (strs.length == 3) {
					if (strs[0].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "A";
					} else if (strs[1].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "B";
					} else {
						if (strs[2].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
							content = "C";
						}
					}
				} else if (strs.length == 4) {
					if (strs[0].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "A";
					} else if (strs[1].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "B";
					} else if (strs[2].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "C";
					} else {
						if (strs[3].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
							content = "D";
						}
					}
				} else if (strs.length == 5) {
					if (strs[0].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "A";
					} else if (strs[1].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "B";
					} else if (strs[2].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "C";
					} else if (strs[3].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "D";
					} else {
						if (strs[4].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
							content = "E";
						}
					}
				} else if (strs.length == 6) {
					if (strs[0].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "A";
					} else if (strs[1].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "B";
					} else if (strs[2].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "C";
					} else if (strs[3].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "D";
					} else if (strs[4].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
						content = "E";
					} else {
						if (strs[5].split("_fenvoza_")[0].equals(quesRow.getString("OptionAnswer"))) {
							content = "F";
						}
					}
				}	
			}
			questionCurrentAns.setText("正确答案 :" + content);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	/**
	 * Every event reaches the detector before normal dispatch, so a fling over the scroll view or
	 * other children still changes the question. The detector's result is ignored and dispatch
	 * goes on as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		onBackClick();
	}

	/**
	 * Follows the same rule as the back button, except that it does not restart audio when it
	 * closes the grid. Leaving finishes first and queues DELAY_FINISH for 300 ms later; onDestroy
	 * may have released the player by then, and the handler checks for null.
	 */
	private void onBackClick() {
		if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
			showOtherAndHideQuestionList();
		} else {
			finish();
			mHandler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
		}
	}

	// 点击答案列表后显示的题目列表
	public void questionExplicitList(Activity context) {
		// Refills the grid with one numbered cell per row, flagged not done, right or wrong.
		// QuestionUtils.initQuestionDT loads QuestionUtils.QuestionDT for the section, and rows
		// are read from that table while the count comes from currnetQuestionDT, so QuestionDT
		// needs at least that many rows.
		QuestionUtils.initQuestionDT(AppContext.type);
		QuestionNoDoneLayout sdl = (QuestionNoDoneLayout) context.findViewById(R.id.question_list_scrollview_detail_layout);
		int total = currnetQuestionDT.getRowCount();
		DataTable questionDataTable = QuestionUtils.QuestionDT;
		sdl.removeAllViews();
		// 把做题的信息加到流式控件
		for (int i = 0; i < total; i++) {
			String qCurentAnswer = questionDataTable.getDataRow(i).getString("Answer");
			String uCurentAnswer = questionDataTable.getDataRow(i).getString("UserAnswer");
			String optionCurentAnswer = questionDataTable.getDataRow(i).getString("OptionAnswer");
			String optionAnswer = questionDataTable.getDataRow(i).getString("options");
			// An IsAnswer value other than "Y" means not done. For answered rows, an empty or
			// "null" options field compares Answer with UserAnswer and any other compares
			// OptionAnswer; equal strings give the right flag, for example OptionAnswer "C" with
			// UserAnswer "C".
			if (!questionDataTable.getDataRow(i).getString("IsAnswer").equals("Y")) {
				sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_NO_DONE, total);
			} else {
				if ("".equals(optionAnswer) || "null".equals(optionAnswer)) {
					if (qCurentAnswer.equals(uCurentAnswer)) {
						sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_DONE_RIGHT, total);
					} else {
						sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_DONE_WRONG, total);
					}
				}else {
					if (optionCurentAnswer.equals(uCurentAnswer)) {
						sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_DONE_RIGHT, total);
					} else {
						sdl.addNewSmsDetail2("" + (i + 1), QuestionNoDoneLayout.FLAG_DONE_WRONG, total);
					}
				}
				
			}
		}
		listLoaded = true;
	}

	/**
	 * Applied to the six option WebViews only: zoom and JavaScript are on, the single-column
	 * layout wraps content to the view width, text defaults to UTF-8, and scrollbars are hidden.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setWebViewSetting(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示
		webView.setVerticalScrollBarEnabled(false); //垂直不显示
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Applies the theme, then reloads level and type from AppContext and picks the section
		// table and the starting index. Sections other than the three named fall back to
		// paperList.
		isNightMode = Config.getBooleanValue(getApplicationContext(), "NightMode");
		if(isNightMode){
			NightMode();
		}else{
			DayMode();
		}
		level = AppContext.level;
		type = AppContext.type;
		// 听力、阅读或书写
		if ("listening".equals(type)) {
			currnetQuestionDT = AppContext.paperDtL;
		} else if ("reading".equals(type)) {
			currnetQuestionDT = AppContext.paperDtR;
		} else if ("writing".equals(type)) {
			currnetQuestionDT = AppContext.paperDtW;
		} else {
			currnetQuestionDT = AppContext.paperList;
		}
		if (AppContext.isWrong) {
			// In wrong-answer mode the intent's orderflag is a one-based number, so "3" starts at
			// index 2; it must parse as an int.
			String answerNum = this.getIntent().getStringExtra("orderflag");
			questionTask = Integer.parseInt(answerNum) -1;
		} else {
			questionTask = 0;

		}
		setQuestionInformation(questionTask);
	}

	/**
	 * Writes the NightMode preference back as false and applies the light colours. The WebViews
	 * keep a transparent colour with background alpha 255, while NightMode sets the same colour
	 * with alpha 0.
	 */
	public void DayMode() {
		Config.setValue(getApplicationContext(), "NightMode", false);
		mBottomFrameLayout.setBackgroundColor(getResources().getColor(R.color.white));
		questionListShowOrHide.setBackgroundColor(getResources().getColor(R.color.white));
		questionCurrentAns.setTextColor(getResources().getColor(R.color.green));
		questionAnsExplorer.setTextColor(getResources().getColor(R.color.black));
		mWritingTitle.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		mWritingTitle.getBackground().setAlpha(255);
		cw1.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw1.getBackground().setAlpha(255); 
		cw2.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw2.getBackground().setAlpha(255); 
		cw3.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw3.getBackground().setAlpha(255); 
		cw4.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw4.getBackground().setAlpha(255); 
		cw5.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw5.getBackground().setAlpha(255); 
		cw6.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw6.getBackground().setAlpha(255); 
		questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter);

		
	}
	/**
	 * Mirror of DayMode: it stores true and applies the night colours and radio drawables.
	 */
	public void NightMode() {
		Config.setValue(getApplicationContext(), "NightMode", true);
		mBottomFrameLayout.setBackgroundColor(getResources().getColor(R.color.night));
		questionListShowOrHide.setBackgroundColor(getResources().getColor(R.color.night));
		questionCurrentAns.setTextColor(getResources().getColor(R.color.lightblack));
		questionAnsExplorer.setTextColor(getResources().getColor(R.color.lightblack));
		mWritingTitle.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		mWritingTitle.getBackground().setAlpha(0);
		cw1.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw1.getBackground().setAlpha(0); 
		cw2.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw2.getBackground().setAlpha(0); 
		cw3.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw3.getBackground().setAlpha(0); 
		cw4.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw4.getBackground().setAlpha(0); 
		cw5.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw5.getBackground().setAlpha(0); 
		cw6.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw6.getBackground().setAlpha(0); 
		questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter_night);

		
	}

	/**
	 * Each pause and resume is reported to MobclickAgent alongside the lifecycle call.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer screen may have published its own handler already; this one's goes with the screen.
		if (AppContext.questionHandler == mHandler) {
			AppContext.questionHandler = null;
		}
		// Stops playback that is running and releases the player, whichever way the screen
		// closes. A DELAY_FINISH still queued then finds the field null.
		if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mHandler.removeCallbacks(updateThread);
		}
		if (null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	/**
	 * 显示选项的对错图片
	 * @param cb
	 * @param title
	 * @param index
	 * @param isTrue:true-->对号显示；false-->错号显示
	 */
	@SuppressLint("NewApi")
	private void setOptionContentRightOrWrongShow(CheckBox cb, String title, int index,boolean isTrue) {
		// Builds the same option display as setOptionContent but appends a right or wrong icon to
		// the box text. The img tag carries the drawable resource id as its src, and imgGetter
		// parses that id back and sizes the drawable to its intrinsic bounds, so src must be an
		// integer id, as built below.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
	        @SuppressWarnings("deprecation")
			public Drawable getDrawable(String source) {
	            Drawable drawable = null;
	            int id= Integer.parseInt(source);
	            drawable = QusetionResultDetailActivity.this.getResources().getDrawable(id);
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	            return drawable;
	        }
	    };
	    String img = "";
	    if(isTrue){
	    	img = "<img src=\""+R.drawable.right_icon+"\">";
	    }else{
	    	img = "<img src=\""+R.drawable.wrong_icon+"\">";
	    }
		if (QuestionUtils.containImage(title)||title.contains("<ruby>")) {
			// 判断是哪个选项，设置图片
			if (index == 0) {
				cb.setText(Html.fromHtml("A." + img,imgGetter,null));
				cw1.setVisibility(View.VISIBLE);
				cw1.clearCache(true);
				cw1.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("A.", "") + "</html></body>", "text/html", "UTF-8","");
			} else if (index == 1) {
				cb.setText(Html.fromHtml("B." + img,imgGetter,null));
				cw2.setVisibility(View.VISIBLE);
				cw2.clearCache(true);
				cw2.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("B.", "") + "</html></body>", "text/html", "UTF-8","");
			} else if (index == 2) {
				cb.setText(Html.fromHtml("C." + img,imgGetter,null));
				cw3.setVisibility(View.VISIBLE);
				cw3.clearCache(true);
				cw3.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("C.", "") + "</html></body>", "text/html", "UTF-8","");
			} else if (index == 3) {
				cb.setText(Html.fromHtml("D." + img,imgGetter,null));
				cw4.setVisibility(View.VISIBLE);
				cw4.clearCache(true);
				cw4.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("D.", "") + "</html></body>", "text/html", "UTF-8","");
			} else if (index == 4) {
				cb.setText(Html.fromHtml("E." + img,imgGetter,null));
				cw5.setVisibility(View.VISIBLE);
				cw5.clearCache(true);
				cw5.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("E.", "") + "</html></body>", "text/html", "UTF-8","");
			}else if (index == 5) {
				cb.setText(Html.fromHtml("F." + img,imgGetter,null));
				cw6.setVisibility(View.VISIBLE);
				cw6.clearCache(true);
				cw6.loadDataWithBaseURL("","<html><body style=\"margin-left:50px;\">"+title.split("_fenvoza_")[1].replace("F.", "") + "</html></body>", "text/html", "UTF-8","");
			}
		} else {
			// Plain labels get the icon after the label text, so "B.香蕉" is followed by the chosen
			// icon.
			cb.setText(Html.fromHtml(title.split("_fenvoza_")[1] + img,imgGetter,null));
		}
	}
	/**
	 * Values 0 to 5 show the right icon on that option's image, 6 hides all six marks, and other
	 * values do nothing.
	 */
	private void setRight(int i){
		switch(i){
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
	 * Same layout as setRight but with the wrong icon. It has no clear-all case, so callers use
	 * setRight(6) for that.
	 */
	private void setWrong(int i){
		switch(i){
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
	 * Clears every mark, then marks option 0 right when the correct key equals the user's key and
	 * wrong otherwise. answer2 to answer6 do the same for indices 1 to 5.
	 */
	private void answer1(String rightAns, String userAns) {
		if(rightAns.equals(userAns)){
			setRight(6);
			setRight(0);
		}else{
			setRight(6);
			setWrong(0);
		}
	}
	private void answer2(String rightAns, String userAns) {
		if(rightAns.equals(userAns)){
			setRight(6);
			setRight(1);
		}else{
			setRight(6);
			setWrong(1);
		}
	}
	private void answer3(String rightAns, String userAns) {
		if(rightAns.equals(userAns)){
			setRight(6);
			setRight(2);
		}else{
			setRight(6);
			setWrong(2);
		}
	}
	private void answer4(String rightAns, String userAns) {
		if(rightAns.equals(userAns)){
			setRight(6);
			setRight(3);
		}else{
			setRight(6);
			setWrong(3);
		}
	}
	private void answer5(String rightAns, String userAns) {
		if(rightAns.equals(userAns)){
			setRight(6);
			setRight(4);
		}else{
			setRight(6);
			setWrong(4);
		}
	}
	private void answer6(String rightAns, String userAns) {
		if(rightAns.equals(userAns)){
			setRight(6);
			setRight(5);
		}else{
			setRight(6);
			setWrong(5);
		}
	}
	/**
	 * Only onFling acts; the other overrides return the default result.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}


		/**
		 * Records the start and end points and, only while the grid is hidden, treats a horizontal
		 * move of more than 150 px with under 200 px of vertical drift as a page turn. For
		 * example, down at x=100 and up at x=300 with 50 px vertical change gives +200, so the
		 * previous question shows. The superclass result is returned, so the fling is not reported
		 * as consumed.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,	float velocityX, float velocityY) {
			downX = e1.getX();
            downY = e1.getY();
            
            upX = e2.getX();
            upY = e2.getY();

            float absY = Math.abs(upY - downY);	
            
            if (questionListShowOrHide.getVisibility() == View.GONE) {    
            	if (upX - downX > 150 && absY < 200) {
                    // 往右边滑动超过150个点切换到上一题
            		questionsDecDec();
                }             
                if (upX - downX < -150 && absY < 200) {
                    // 往左边滑动超过150个点切换到下一题
            		questionsAddAdd();
                }
            }
			return super.onFling(e1, e2, velocityX, velocityY);

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	
	}
	/**
	 * updateThread reposts itself through this handler. initView points it at mHandler, so
	 * removeCallbacks on either name cancels the queued runs.
	 */
	Handler handler = new Handler();

	/**
	 * Locks the replay button for the timer's span: each tick makes it unclickable and onFinish
	 * makes it clickable again. With 5000 and 1000, ticks come a second apart for about five
	 * seconds.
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
	 * 多媒体播放器
	 */
	Handler mHandler = new Handler();
	/**
	 * Runs on the main thread through handler. While the player is playing, it copies the position
	 * in ms to the bar, shows elapsed and stored seconds, and posts itself again one second later;
	 * once playback stops, the chain ends by itself.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if (mMediaPlayer.isPlaying()) {
				int CurrentPosition = mMediaPlayer.getCurrentPosition();// 当前播放时间
				String audiolength = quesRow.getString("audiolength");
				mBar.setProgress(CurrentPosition);
				// Whole seconds of the position. For example, 75300 ms shows 75.
				mListenTime.setText("时间：" + (CurrentPosition / 1000)+ "秒 / " + audiolength + "秒");
				handler.postDelayed(updateThread, 1000);

			}
		}
	};

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean flag = true;
		// Two listed code pairs show a message and reset the player to idle, so the next question
		// can play through it again. The pair -38/0 returns false, which makes MediaPlayer go on
		// to call onCompletion. Every other pair returns true.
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

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Starts playback, sizes the bar to the duration in ms and starts the progress loop. An
	 * IllegalStateException from the player is printed and the remaining steps are skipped.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.start();
			int videoDuration = mp.getDuration();// 音频总时长
			String audioLength = quesRow.getString("audiolength");
			mBar.setProgress(0);
			mBar.setMax(videoDuration);
			handler.post(updateThread);
			mListenTime.setText("时间：0秒 / " + audioLength + "秒");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the progress loop, fills the bar, and shows the larger of elapsed seconds and the
	 * stored audiolength as both elapsed and total, so 32 s played against a stored 30 shows 32 /
	 * 32. audiolength must parse as an int.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateThread);

		int videoDuration = mp.getDuration();// 音频总时长
		mBar.setProgress(videoDuration);
		int currentTime = mMediaPlayer.getCurrentPosition();
		// Whole seconds, for example 32400 ms gives 32.
		currentTime = currentTime / 1000;
		int totalTime = Integer.parseInt(quesRow.getString("audiolength"));
		int maxTime = Math.max(currentTime, totalTime);
		mListenTime.setText("时间：" + maxTime + "秒 / " + maxTime + "秒");
		mBar.setMax(videoDuration);
	}

	/**
	 * 播放当前题目的音频
	 */
	void playBgMusic() {
		// Plays the row's audiopath when StringUtil.isNotNull accepts it; otherwise it shows an
		// error text and leaves the player as it was.
		String audiopath = quesRow.getString("audiopath"); // 获得播放音频的路径
		if (StringUtil.isNotNull(audiopath)) {
			play(audiopath);
			handler.post(updateThread);
		} else {
			ActivityUtils.showText(this, "音频路径信息有误");
		}
	}

	/**
	 * Loads synchronously: reset returns the player to idle so a new source can be set, prepare
	 * blocks until it can play, and then it starts. The bar max is set here in whole seconds
	 * because getDuration()/1000 is integer division, so 75300 ms gives 75 before Math.ceil. Each
	 * of the four exceptions is printed, and the player stays in the state where it failed.
	 */
	private void play(String path) {
		try {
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
}
