/*
 * Runs a practice session that shows one question at a time from a DataTable chosen by the type
 * extra, lets the user pick among up to six options, and sends the answers to the server in
 * batches. setQuestionInformation does the main work. It loads the row at questionTask into ques,
 * resets the widgets and starts audio for listening questions. It then draws the title and options
 * as text or, when they hold images or <ruby>, in WebViews that are rebuilt on each load. Tapping
 * an option builds a pending JSON answer in json and sets isOnClick. Moving to another question,
 * opening the list or quitting stores it in map and mapAll. map is sent with close flag N when a
 * save finds ten questions in it, and mapAll goes out with flag Y on quit. A Handler published in
 * AppContext.questionHandler lets other code jump to a question, dismiss a dialog, release the
 * player or finish the screen, and one MediaPlayer serves every question while updateThread
 * refreshes its progress.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import android.widget.VideoView;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.hsk.app.utilty.QuestionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is its own click listener for the toolbar and settings entries, and its own listener
 * for the completion, preparation, buffering and error callbacks of the single player created in
 * initView.
 */
@SuppressLint("ResourceAsColor")
public class QusetionDetailActivity extends Activity implements OnClickListener,OnCompletionListener,OnPreparedListener,OnBufferingUpdateListener,OnErrorListener{

	
	/**
	 * Option rows A to F in order. Row i pairs with options[i], with WebView cw(i+1), with
	 * container rl_0(i+1) and with mark image img(i+1). setRight, setWrong and setOptionContent
	 * index the rows from 0.
	 */
	private CheckBox 			questionCheckAns1;
	private CheckBox 			questionCheckAns2;
	private CheckBox 			questionCheckAns3;
	private CheckBox 			questionCheckAns4;
	private CheckBox 			questionCheckAns5;
	private CheckBox 			questionCheckAns6;
	
	/**
	 * WebViews for options whose label holds an image or <ruby>. loadCW1 to loadCW6 swap each
	 * field for a new instance, so a reference taken earlier points at a destroyed view.
	 */
	private WebView 			cw1,cw2,cw3,cw4,cw5,cw6;
	/**
	 * Captured once in initData from the WebViews found in the layout. loadTitle and loadCW1 to
	 * loadCW6 do not refresh them when they swap in new WebViews, and setFontSize writes text
	 * sizes through them.
	 */
	private WebSettings 		webSettingscw1,webSettingscw2,webSettingscw3,webSettingscw4,webSettingscw5,webSettingscw6;
	
	private WebView 			titleWebView;
	private WebSettings 		webSettingstitle;
	private TextView 			questionTitle;
	private Button 				titlePlayBtn;
	/**
	 * Message code that makes the handler release the player; the quit dialog sends it 300 ms
	 * after the user confirms.
	 */
	public  static final  int	DELAY_FINISH     		= 100;

	/**
	 * Container of the question list. Its visibility works as the screen's mode flag: back,
	 * function, fling and both dialog cancel buttons read it to choose between list mode and
	 * question mode.
	 */
	private RelativeLayout 		questionListShowOrHide;
	private TextView 			questionProgress;
	private TextView 			mListenTime;
	private TextView 			mListenType;
	private TextView 			mQuestionNum;
	private ScrollView 			contentScrollView;
	private LinearLayout 		mQuestion_ans_explore,mSetting_ll,mlight_ll,mnight_ll,mfontsizemax_ll,mfontsizemin_ll;
	private LinearLayout		mqd_lastLayout,mqd_collectLayout,mqd_unanswersLayout,mqd_settingLayout,mqd_nextLayout;
	private ImageView			mlast_ima,mcollect_ima,munanswers_ima,msetting_ima,mnext_ima;
	private TextView			mlast_tv,mcollect_tv,munanswers_tv,msetting_tv,mnext_tv;
	private ImageView			mlight_ima,mnight_ima,mfontsizemax_ima,mfontsizemin_ima,mReStart;
	private TextView			mlight_tv,mnight_tv,mfontsizemax_tv,mfontsizemin_tv;
	private TextView			mQuestion_current_ans;
	private TextView			mQuestion_ans_explorer_tv;
	private FrameLayout 		mBottomFrameLayout;
	private EditText			mReadEditText;
	private RelativeLayout 		mQuestionListen;
	private ProgressDialog 		mDialog;
	/**
	 * One task of each kind is tracked. The start methods cancel a running task before starting
	 * the next, and a cancelled AsyncTask skips onPostExecute.
	 */
	private QuestionGetNetDataTask 	mQuestionNetTask;
	private BuyGetNetDataTask 	mBuyNetTask;
	private CollectGetNetDataTask mCollectNetTask;
	private ImageButton mFunction,mBack;
	private TextView 			mListType_tv;
	private ImageView 			mListType_ima,mListDone;
	private RelativeLayout 		mListType_ll;
	/**
	 * Containers of the title WebView and of option rows 1 to 6. loadTitle and loadCW1 to loadCW6
	 * add their fresh WebViews here, and the RIGHT_OF and LEFT_OF rules they use refer to sibling
	 * views inside these rows.
	 */
	RelativeLayout 				rl_title,rl_01,rl_02,rl_03,rl_04,rl_05,rl_06;
	private TextView 			mListDone_tv;
	/**
	 * Countdown that keeps the restart icon unclickable for five seconds after a restart.
	 */
	private TimeCountRestart 	timeRestart;
	/**
	 * One player for the whole screen. play() resets it for each new audio path, and either the
	 * DELAY_FINISH message or onDestroy releases it and sets the field to null.
	 */
	private MediaPlayer			mMediaPlayer;
	/**
	 * Progress bar in milliseconds: onPrepared sets its maximum to the player's duration, and
	 * updateThread moves it.
	 */
	private ProgressBar 		mBar;
	private MarqueeTextView		 mHeadTitle;
	
	/**
	 * Pending answer that saveUserChoose builds for the question shown. saveUserAnswer,
	 * questionsDecDec or the quit dialog store it in the maps, but only while isOnClick is true.
	 */
	JSONObject 					json;
	/**
	 * Scratch array for one batch. It is filled from map when map reaches ten questions, sent,
	 * then replaced by an empty array.
	 */
	JSONArray 					arrayTen  = new JSONArray();
	/**
	 * Scratch array for the final send on quit, filled from mapAll.
	 */
	JSONArray 					arrayAll  = new JSONArray();
	
	/**
	 * Subject of the session, taken from the launching Intent. The code compares it with
	 * "listening", "reading" and "writing", and only the first two load a question table in
	 * initData.
	 */
	String 						type;
	/**
	 * Level from the Intent, as text. Level "4" switches reading2 questions to typed answers, and
	 * level "6" replaces the reading1 title with a fixed instruction.
	 */
	String 						levelId;
	/**
	 * The option list that setQuestionInformation split last, kept so a font size change can
	 * redraw the rows without reloading the row.
	 */
	String[] options;
	/**
	 * Correct answer of the question shown: ANSWER for judgement questions, OptionAnswer
	 * otherwise.
	 */
	String rightAns;
	/**
	 * User answer drawn with the options. It is loaded from the row, and saveUserChoose replaces
	 * it after a tap.
	 */
	String userAns;
	/**
	 * Zero-based index of the shown question in currnetQuestionDT; the screen displays
	 * questionTask + 1.
	 */
	private int 				questionTask;
	/**
	 * Collected flag of the shown question, Y or N. It is read from the row on each load and
	 * flipped as soon as the collect button is tapped, before the server replies.
	 */
	String 						isCollected;
	/**
	 * Row of the question shown. Methods read its TITLE, Options, answer and audio fields, and
	 * write IsAnswer, UserAnswer and, through the collect reply, IsCollected.
	 */
	private DataRow 			ques;
	private DataTable 			currnetQuestionDT;
	private VideoView 			titleVideoView;
	/**
	 * Font level from 1 to 5, starting at 2. It selects the sizes in setFontSize and the CSS in
	 * loadTitle and setHtmlSize.
	 */
	private int mFontSize 		= 2;
	String 						username;
	String audiopath;
	/**
	 * True after an option tap while json holds an answer not yet put in the maps; it is cleared
	 * once that answer is stored.
	 */
	boolean isOnClick 			= false;
	/**
	 * Answers waiting for the next batch, keyed by question id. LinkedHashMap keeps
	 * first-insertion order, and putting an id again replaces its answer in place, so the batch
	 * counts distinct questions. Example: answering q1, q2 and then q1 again leaves two entries.
	 */
	LinkedHashMap<String,JSONObject> map 	= new LinkedHashMap<String,JSONObject>();
	/**
	 * Every answer of the session, keyed the same way. Batch sends do not clear it, so the final
	 * send on quit repeats answers already sent in batches.
	 */
	LinkedHashMap<String,JSONObject> mapAll = new LinkedHashMap<String,JSONObject>();
	
	private boolean isNightMode;
	/**
	 * Holds "1" while the answer explanation is shown, so setSelected(4) keeps that button
	 * highlighted; last and next set it back to "0".
	 */
	String isShow 				= "0";
	/**
	 * setSelected(2) sets it. Cases 6 to 9 read it before clearing it, while cases 1, 3, 4 and 5
	 * clear it before any read.
	 */
	boolean isCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_question_detail);
		
		// initView must run first, because the handler, the listeners and initData use the views
		// it finds. initData ends by drawing the first question, which may start audio and post to
		// the handler.
		initView();
		initHandler();
		initListener();
		initData();
	}
	
	/**
	 * Reads the settings and the Intent, prepares the WebViews, picks the question table and the
	 * starting index, then draws that question.
	 */
	private void initData() {
		
		// Reapplies the saved mode. DayMode and NightMode write the flag back, so the choice
		// carries over to later screens.
		isNightMode = Config.getBooleanValue(getApplicationContext(), "NightMode");   //夜间模式
		if(isNightMode){
			NightMode();
		}
		else{
			DayMode();
		}
		Intent intent 		= getIntent();
		type 				= intent.getStringExtra("type");
		levelId 			= intent.getStringExtra("level");
			
		// The progress dialog is shown and dismissed at once here. It must still exist, because
		// QuestionGetNetDataTask.onPostExecute dismisses it after each submission.
		mDialog 		= new ProgressDialog(QusetionDetailActivity.this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();
		mDialog.dismiss();
		
		username = Config.getStringValue(this, "username");
		
		
		// initView already applied these settings. The WebSettings captured below belong to the
		// WebViews found in the layout.
		setWebViewSetting(titleWebView);
		setWebViewSetting(cw1);
		setWebViewSetting(cw2);
		setWebViewSetting(cw3);
		setWebViewSetting(cw4);
		setWebViewSetting(cw5);
		setWebViewSetting(cw6);
		
		webSettingstitle = titleWebView.getSettings();
		webSettingscw1 = cw1.getSettings();
		webSettingscw2 = cw2.getSettings();
		webSettingscw3 = cw3.getSettings();
		webSettingscw4 = cw4.getSettings();
		webSettingscw5 = cw5.getSettings();
		webSettingscw6 = cw6.getSettings();
		
		// Only these two types load a table; for any other type the field stays unassigned here.
		if("listening".equals(type)){
			currnetQuestionDT = QuestionUtils.initQuestionDT("listening");
			
		}
		else if("reading".equals(type)){
			currnetQuestionDT 	= QuestionUtils.initQuestionDT("reading");
		}
		// CurrentFlag is a one-based question number, or the text "null" to start at the first
		// question. Without a purchase (isBuy "N"), numbers above 10 fall back to the first
		// question. Example: "7" opens index 6, and "15" opens index 14 after a purchase and index
		// 0 without one.
		String answerNum 	= intent.getStringExtra("CurrentFlag");
		Log.i("answerNum", answerNum);
		if(!"null".equals(answerNum)){
			if("N".equals(AppContext.isBuy)){
				if(Integer.parseInt(answerNum) > 10){
					questionTask 	= 0;
				}
				else {
					questionTask	= Integer.parseInt(answerNum) -1;
				}
			}
			else {
				questionTask	= Integer.parseInt(answerNum) -1;
			}
		}
		else {
			questionTask 	= 0;
		}
		setQuestionInformation(questionTask);
	}

	/**
	 * Finds every view and wires the player listeners. It registers this activity as click
	 * listener for the toolbar, the restart icon and the settings entries, and the settings panel
	 * starts hidden.
	 */
	private void initView() {
		rl_title 			= (RelativeLayout) findViewById(R.id.question_rl_title);
		rl_01 				= (RelativeLayout) findViewById(R.id.question_rl_01);
		rl_02 				= (RelativeLayout) findViewById(R.id.question_rl_02);
		rl_03 				= (RelativeLayout) findViewById(R.id.question_rl_03);
		rl_04 				= (RelativeLayout) findViewById(R.id.question_rl_04);
		rl_05 				= (RelativeLayout) findViewById(R.id.question_rl_05);
		rl_06 				= (RelativeLayout) findViewById(R.id.question_rl_06);
		img1 				= (ImageView) findViewById(R.id.rightOrwrong1);
		img2 				= (ImageView) findViewById(R.id.rightOrwrong2);
		img3 				= (ImageView) findViewById(R.id.rightOrwrong3);
		img4 				= (ImageView) findViewById(R.id.rightOrwrong4);
		img5 				= (ImageView) findViewById(R.id.rightOrwrong5);
		img6 				= (ImageView) findViewById(R.id.rightOrwrong6);
		mReStart 			= (ImageView) findViewById(R.id.restart);
		mQuestion_current_ans 	= (TextView) findViewById(R.id.question_current_ans);
		mQuestion_ans_explorer_tv 	= (TextView) findViewById(R.id.question_ans_explorer);
		mQuestion_ans_explore 		= (LinearLayout) findViewById(R.id.question_ans_explorer_layout);
		mBottomFrameLayout 		= (FrameLayout) findViewById(R.id.question_bottom);
		mBar 					= (ProgressBar) findViewById(R.id.progressBar1);
		mHeadTitle 				= (MarqueeTextView) findViewById(R.id.head);
		mReadEditText			= (EditText) findViewById(R.id.question_reading_edittext);	
		mBack 					= (ImageButton) findViewById(R.id.back);
		mFunction 				= (ImageButton) findViewById(R.id.funcation);
		mqd_lastLayout			=(LinearLayout) findViewById(R.id.qd_last_ll);
		mqd_collectLayout		=(LinearLayout) findViewById(R.id.qd_collect_ll);
		mqd_unanswersLayout		= (LinearLayout) findViewById(R.id.qd_unanswers_ll);
		mqd_settingLayout		= (LinearLayout) findViewById(R.id.qd_setting_ll);
		mqd_nextLayout			= (LinearLayout) findViewById(R.id.qd_next_ll);
		mlast_ima 				= (ImageView) findViewById(R.id.qd_last_ima);
		mcollect_ima			= (ImageView) findViewById(R.id.qd_collect_ima);
		munanswers_ima			= (ImageView) findViewById(R.id.qd_unansers_ima);
		msetting_ima			= (ImageView) findViewById(R.id.qd_setting_ima);
		mnext_ima 				= (ImageView) findViewById(R.id.qd_next_ima);
		mlast_tv				= (TextView) findViewById(R.id.qd_last_tv);
		mcollect_tv				= (TextView) findViewById(R.id.qd_collect_tv);
		munanswers_tv			= (TextView) findViewById(R.id.qd_unanswers_tv);
		msetting_tv				= (TextView) findViewById(R.id.qd_setting_tv);
		mnext_tv				= (TextView) findViewById(R.id.qd_next_tv);
		mSetting_ll				= (LinearLayout) findViewById(R.id.qd_setting_readtype_ll);
		mlight_ll				= (LinearLayout) findViewById(R.id.light_readtype_ll);
		mnight_ll				= (LinearLayout) findViewById(R.id.night_readtype_ll);
		mfontsizemax_ll			= (LinearLayout) findViewById(R.id.fontsizemax_readtype_ll);
		mfontsizemin_ll			= (LinearLayout) findViewById(R.id.fontsizemin_readtype_ll);
		mlight_ima				= (ImageView) findViewById(R.id.light_readtype_ima);
		mnight_ima				= (ImageView) findViewById(R.id.night_readtype_ima);
		mfontsizemax_ima		= (ImageView) findViewById(R.id.fontsizemax_readtype_ima);
		mfontsizemin_ima		= (ImageView) findViewById(R.id.fontsizemin_readtype_ima);
		mlight_tv 				= (TextView) findViewById(R.id.light_readtype_tv);
		mnight_tv 				= (TextView) findViewById(R.id.night_readtype_tv);
		mfontsizemax_tv 		= (TextView) findViewById(R.id.fontsizemax_readtype_tv);
		mfontsizemin_tv 		= (TextView) findViewById(R.id.fontsizemin_readtype_tv);
		mListenType				= (TextView) findViewById(R.id.question_listen_type);
		mListenTime				= (TextView) findViewById(R.id.question_listen_time);
		mQuestionNum			= (TextView) findViewById(R.id.questionNumber);
		questionTitle			= (TextView) findViewById(R.id.question_title);
		questionCheckAns1 		= (CheckBox) findViewById(R.id.question_checkAns1);
		questionCheckAns2 		= (CheckBox) findViewById(R.id.question_checkAns2);
		questionCheckAns3 		= (CheckBox) findViewById(R.id.question_checkAns3);
		questionCheckAns4 		= (CheckBox) findViewById(R.id.question_checkAns4);
		questionCheckAns5 		= (CheckBox) findViewById(R.id.question_checkAns5);
		questionCheckAns6 		= (CheckBox) findViewById(R.id.question_checkAns6);
		mQuestionListen			= (RelativeLayout)findViewById(R.id.question_listen);
		contentScrollView 		= (ScrollView) findViewById(R.id.question_center);
		questionProgress 		= (TextView) findViewById(R.id.question_progress);
		questionListShowOrHide 	= (RelativeLayout) findViewById(R.id.question_list_show_or_hide);
		titlePlayBtn 			= (Button) findViewById(R.id.question_playmedia);
		// The play button's tag starts at 0; widgetSetting resets it and keeps the button hidden.
		titlePlayBtn.setTag(0);
		
		mMediaPlayer 			= new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this); //播放结束
		mMediaPlayer.setOnPreparedListener(this); 	//准备就绪事件
		mMediaPlayer.setOnBufferingUpdateListener(this); //缓冲更新监听事件，用于监听媒体当前缓冲的进度
		mMediaPlayer.setOnErrorListener(this); //错误监听事件
		
		titleWebView			= (WebView) findViewById(R.id.question_title_webview);
		cw1						= (WebView) findViewById(R.id.question_checkAns1_webview);
		cw2						= (WebView) findViewById(R.id.question_checkAns2_webview);
		cw3						= (WebView) findViewById(R.id.question_checkAns3_webview);
		cw4						= (WebView) findViewById(R.id.question_checkAns4_webview);
		cw5						= (WebView) findViewById(R.id.question_checkAns5_webview);
		cw6						= (WebView) findViewById(R.id.question_checkAns6_webview);
		
		setWebViewSetting(titleWebView);
		setWebViewSetting(cw1);
		setWebViewSetting(cw2);
		setWebViewSetting(cw3);
		setWebViewSetting(cw4);
		setWebViewSetting(cw5);
		setWebViewSetting(cw6);
		
		titleVideoView			= (VideoView) findViewById(R.id.question_title_videoview);
		mListType_tv			= (TextView) findViewById(R.id.question_type_tv);
		mListType_ima			= (ImageView) findViewById(R.id.question_type_ima);
		mListType_ll			= (RelativeLayout) findViewById(R.id.question_type_ll);
		mListDone				= (ImageView) findViewById(R.id.question_done);
		mListDone_tv			= (TextView) findViewById(R.id.question_done_tv);
		
		mBack.setOnClickListener(this);
		mReStart.setOnClickListener(this);
		mFunction.setOnClickListener(this);
		mqd_nextLayout.setOnClickListener(this);
		mqd_lastLayout.setOnClickListener(this);
		mqd_collectLayout.setOnClickListener(this);
		mqd_unanswersLayout.setOnClickListener(this);
		mqd_settingLayout.setOnClickListener(this);
		mlight_ll.setOnClickListener(this);
		mnight_ll.setOnClickListener(this);
		mfontsizemax_ll.setOnClickListener(this);
		mfontsizemin_ll.setOnClickListener(this);
		mSetting_ll.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Toolbar, settings and restart clicks land here; the option boxes use
		// checkBoxOnClickListener instead.
		switch (v.getId()) {
		case R.id.back:
			// Back closes the list if it is open and resumes listening audio with its progress
			// updates. Otherwise it pauses the audio and asks before quitting.
			if(questionListShowOrHide.getVisibility() == View.VISIBLE){
				showOtherAndHideQuestionList();
				if("listening".equals(type)){
					mMediaPlayer.start();
					handler.post(updateThread);
				}
			}
			else {
				if(mMediaPlayer!= null && mMediaPlayer.isPlaying()){
					mMediaPlayer.pause();
					handler.removeCallbacks(updateThread);
				}
				showQuitDialog();
			}
			break;
		case R.id.funcation:
			// The function button toggles the list. Opening it pauses the audio and shows the done
			// markers, and saveUserAnswer stores the pending answer before QuestionUtils builds
			// the list.
			if(questionListShowOrHide.getVisibility() == View.VISIBLE){
				showOtherAndHideQuestionList();
				if("listening".equals(type)){
					mMediaPlayer.start();
					handler.post(updateThread);
				}
			}
			else {
				if(mMediaPlayer!= null && mMediaPlayer.isPlaying()){
					mMediaPlayer.pause();
					handler.removeCallbacks(updateThread);
				}
				showQuestionListAndHideOther();
				mListDone.setVisibility(View.VISIBLE);  //已答
				mListDone_tv.setVisibility(View.VISIBLE);
				
				saveUserAnswer();
				
				QuestionUtils.questionExplicitList(this);
				
			}
			// The settings panel is closed after either branch.
			mSetting_ll.setVisibility(View.GONE);
			break;
		case R.id.qd_last_ll:
			
			// Going back clears the explanation state, so the settings highlight no longer
			// includes the answer button.
			isShow = "0";
			setSelected(1,isCollected);
			questionsDecDec();
			mSetting_ll.setVisibility(View.GONE);
			
			break;
		case R.id.qd_collect_ll:
			// The collect button flips isCollected at once and sends the opposite of the row's
			// current IsCollected. The row and the icon change only when CollectGetNetDataTask
			// gets status 1.
			setSelected(2,isCollected);
			if("Y".equals(ques.getString("IsCollected"))){
				isCollected = "N";
				startThreadCollect(username, ques.getString("ID"), "Android", "N", levelId);
			}
			else {
				isCollected = "Y";
				startThreadCollect(username, ques.getString("ID"), "Android", "Y", levelId);
			}
			mSetting_ll.setVisibility(View.GONE);
			
			break;
		case R.id.qd_unanswers_ll:
			setSelected(3,isCollected);
			// Shows the explanation and draws the right or wrong mark for the saved answer; isShow
			// records this for setSelected(4).
			mQuestion_ans_explore.setVisibility(View.VISIBLE);
			mSetting_ll.setVisibility(View.GONE);
			setQuestionInformationRightOrWrongShow();
			isShow = "1";
			break;
		case R.id.qd_setting_ll:
			// Settings toggle. Opening it resets the four entries, highlights the settings button,
			// then highlights the day or night entry that matches the saved flag.
			if(mSetting_ll.getVisibility() == View.VISIBLE){
				mSetting_ll.setVisibility(View.GONE);
				msetting_ima.setImageResource(R.drawable.browse_setting);
				msetting_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			else {
				defAttrsSetting();
				setSelected(4,isCollected);
				mSetting_ll.setVisibility(View.VISIBLE);
				boolean isNight = Config.getBooleanValue(this, "NightMode");
				if(isNight){
					setSelected(7,isCollected);
				}
				else {
					setSelected(6,isCollected);
				}
			}
			break;
		case R.id.qd_next_ll:
			isShow = "0";
			setSelected(5,isCollected);
			// Without a purchase, the tenth question (index 9) is the last one that next can
			// reach. The purchase dialog opens instead, and the index stays at 9.
			if("N".equals(AppContext.isBuy) && questionTask==9){
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.pause();
					handler.removeCallbacks(updateThread);
				}
				BuyDialog();
			}
			else {
				questionsAddAdd();
			}
			mSetting_ll.setVisibility(View.GONE);
			break;
		// Restart stops the audio if it is playing and plays the current row's path again. The
		// five-second countdown with one-second ticks keeps the icon unclickable meanwhile.
		case R.id.restart:
			if(mMediaPlayer != null){
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					handler.removeCallbacks(updateThread);
				}
				playBgMusic();
				timeRestart = new TimeCountRestart(5000, 1000);
				timeRestart.start();
			}
			break;
		case R.id.light_readtype_ll:
			defAttrsSetting();
			setSelected(6,isCollected);
			mSetting_ll.setVisibility(View.GONE);
			DayMode();
			break;
		case R.id.night_readtype_ll:
			defAttrsSetting();
			setSelected(7,isCollected);
			mSetting_ll.setVisibility(View.GONE);
			NightMode();
			break;
		case R.id.fontsizemax_readtype_ll:
			defAttrsSetting();
			setSelected(8,isCollected);
			// Raises the font level by one. From 5 it reaches 6, is set back to 5, and only a
			// toast appears. Otherwise the title and options are redrawn at the new level.
			// Example: level 2 to 3 calls setFontSize(20, NORMAL), and the HTML uses 22px for the
			// title and 20px for the options.
			mFontSize ++;
			if(mFontSize >= 6){
				mFontSize = 5;
				Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_size_max), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}else {
				clearWebViewCache();
				// Separators in the title become line breaks, as in setQuestionInformation.
				// loadTitle runs whatever the title holds, so after a size change the title is
				// drawn in a WebView even if it was plain text.
				String Title= ques.getString("TITLE").replace("_fenvoza_", "<br>");
				switch (mFontSize) {
				case 1:
					setFontSize(10, WebSettings.TextSize.SMALLEST);
					loadTitle(Title,mFontSize);
					// Redraws from the fields options, userAns and rightAns, so a tap made since
					// the question loaded is kept.
					setQuestionOption(options, userAns, rightAns);
					break;
				case 2:
					setFontSize(15, WebSettings.TextSize.SMALLER);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				case 3:
					setFontSize(20, WebSettings.TextSize.NORMAL);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				case 4:
					setFontSize(25, WebSettings.TextSize.LARGER);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				case 5:
					setFontSize(30, WebSettings.TextSize.LARGEST);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.fontsizemin_readtype_ll:
			defAttrsSetting();
			setSelected(9,isCollected);
			// Lowers the font level by one with the same redraw. From 1 it reaches 0, is set back
			// to 1, and only a toast appears.
			mFontSize --;
			if(mFontSize <= 0){
				mFontSize = 1;
				Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_size_min), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}
			else{
				clearWebViewCache();
				String Title= ques.getString("TITLE").replace("_fenvoza_", "<br>");
				switch (mFontSize) {
				case 1:
					setFontSize(10, WebSettings.TextSize.SMALLEST);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				case 2:
					setFontSize(15, WebSettings.TextSize.SMALLER);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				case 3:
					setFontSize(20, WebSettings.TextSize.NORMAL);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				case 4:
					setFontSize(25, WebSettings.TextSize.LARGER);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				case 5:
					setFontSize(30, WebSettings.TextSize.LARGEST);
					loadTitle(Title,mFontSize);
					setQuestionOption(options, userAns, rightAns);
					break;
				default:
					break;
				}
			}
			break;
		}
		
		
		
	}
	/**
	 * Applies one font level: sizenum is in sp for TextViews, and size is the WebView text-size
	 * step. The title gets only the form in use, judged by the title WebView's visibility. Each
	 * option row gets both, since either its box text or its WebView may be showing, and the
	 * WebView settings used are those captured in initData.
	 */
	public void setFontSize(float sizenum,WebSettings.TextSize size){
		if(titleWebView.getVisibility() == View.VISIBLE){
			webSettingstitle.setTextSize(size);
		}
		else {
			questionTitle.setTextSize(sizenum);
		}
		
		webSettingscw1.setTextSize(size);
		webSettingscw2.setTextSize(size);
		webSettingscw3.setTextSize(size);
		webSettingscw4.setTextSize(size);
		webSettingscw5.setTextSize(size);
		webSettingscw6.setTextSize(size);
		questionCheckAns1.setTextSize(sizenum);
		questionCheckAns2.setTextSize(sizenum);
		questionCheckAns3.setTextSize(sizenum);
		questionCheckAns4.setTextSize(sizenum);
		questionCheckAns5.setTextSize(sizenum);
		questionCheckAns6.setTextSize(sizenum);
		mQuestion_ans_explorer_tv.setTextSize(sizenum);
		mQuestion_current_ans.setTextSize(sizenum);
	}
	/**
	 * Builds the handler that replaces the field's initial one and publishes it in
	 * AppContext.questionHandler so other code can post to it. Codes: DELAY_FINISH releases the
	 * player, 2 and 3 open the one-based question arg1, 5 dismisses the ProgressDialog in obj, and
	 * 9 finishes the screen.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DELAY_FINISH:
					try {
						if(mMediaPlayer != null){
							mMediaPlayer.release();
						}
						// The field is set to null after release, so onDestroy and the null checks
						// elsewhere skip the released player.
						mMediaPlayer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2, questionCheckAns3, questionCheckAns4, questionCheckAns5, questionCheckAns6);
						// arg1 is one-based, so 4 opens index 3. Code 2 leaves the list panel as
						// it is, and failures are swallowed.
						setQuestionInformation(msg.arg1-1);
						questionTask = msg.arg1-1;
						
					} catch (Exception e) {
					}
					break;
				case 3:
					// Code 3 applies the free limit, then closes the list. Without a purchase,
					// arg1 of 11 or more opens the purchase dialog, while arg1 10 still opens
					// index 9.
					if("N".equals(AppContext.isBuy)){
						if(msg.arg1 > 10){
							if(mMediaPlayer.isPlaying()){
								mMediaPlayer.pause();
								handler.removeCallbacks(updateThread);
							}
							BuyDialog();
						}
						else{
							defAttrsSetting();
							try {
								QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2, questionCheckAns3, questionCheckAns4, questionCheckAns5, questionCheckAns6);
								setQuestionInformation(msg.arg1-1);
								questionTask = msg.arg1-1;
								showOtherAndHideQuestionList();
							} catch (Exception e) {
							}
						}
					}
					else{
						defAttrsSetting();
						try {
							QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2, questionCheckAns3, questionCheckAns4, questionCheckAns5, questionCheckAns6);
							setQuestionInformation(msg.arg1-1);
							questionTask = msg.arg1-1;
							showOtherAndHideQuestionList();
						} catch (Exception e) {
						}
					}
					break;
				case 5:
					try {
						// obj must be a ProgressDialog; anything else throws inside the try and is
						// ignored.
						ProgressDialog dialog = (ProgressDialog) msg.obj;
						dialog.dismiss();
					} catch (Exception e) {
					}
					break;
				case 9:
					finish();
					break;
				}
			};
		};
		AppContext.questionHandler = handler;
	}

	/**
	 * dispatchTouchEvent feeds the gesture detector, and the six option boxes share one click
	 * listener.
	 */
	private void initListener() {
		detector = new GestureDetector(new GestureListener());
		questionCheckAns1.setOnClickListener(checkBoxOnClickListener);
		questionCheckAns2.setOnClickListener(checkBoxOnClickListener);
		questionCheckAns3.setOnClickListener(checkBoxOnClickListener);
		questionCheckAns4.setOnClickListener(checkBoxOnClickListener);
		questionCheckAns5.setOnClickListener(checkBoxOnClickListener);
		questionCheckAns6.setOnClickListener(checkBoxOnClickListener);
		
	}
	
	/**
	 * QuestionUtils applies single choice for the tapped box, then the pending answer is built.
	 */
	OnClickListener checkBoxOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			QuestionUtils.setChooseModeIsSingle(v.getId(), questionCheckAns1, questionCheckAns2, questionCheckAns3, questionCheckAns4, questionCheckAns5, questionCheckAns6);
			isOnClick = true;
			saveUserChoose();
			
		}
	};
	/**
	 * Records the current box selection on the row and as pending JSON, without sending it. It
	 * clears the marks and the explanation, sets IsAnswer to Y, and joins the ids of checked boxes
	 * with no separator. For a judgement question the id goes, URL-encoded, into answer and optid
	 * stays empty; otherwise the ids go into optid and answer stays empty. Example: with option
	 * ids a1 and a2, checking box B stores a2 as UserAnswer and as optid.
	 */
	private void saveUserChoose(){
		
		setRight(6);
		defAttrs();
		mQuestion_ans_explore.setVisibility(View.GONE);
		ques.set("IsAnswer", "Y"); //用户已答
		String Options="";
		String IsJudgement = ques.getString("IsJudgement");
		
		StringBuilder sb = new StringBuilder("");
		StringBuilder sbA_F = new StringBuilder("");
		if("Y".equals(IsJudgement)){
			Options="Y_fenvoza_ √,N_fenvoza_ ×";
		}
		else {
			Options=ques.getString("Options");
		}
		// Options is a comma-separated list of id_fenvoza_label entries, and the part before _fenvoza_
		// is the id sent to the server. Option text must therefore not contain a comma. Example:
		// "Y_fenvoza_ √,N_fenvoza_ ×" gives the ids Y and N.
		String[] options=Options.split(",");
		if(questionCheckAns1.isChecked()){
			// Judgement boxes A and B map straight to the ids Y and N.
			if("Y".equals(ques.getString("IsJudgement"))){
				sb.append("Y");
			}
			else{
				sb.append(options[0].split("_fenvoza_")[0]);
			}
			sbA_F.append("A");
		}if(questionCheckAns2.isChecked()){
			if("Y".equals(ques.getString("IsJudgement"))){
				sb.append("N");
			}
			else{
				sb.append(options[1].split("_fenvoza_")[0]);
			}
			sbA_F.append("B");
		}if(questionCheckAns3.isChecked()){
			// widgetSetting hides and unchecks the boxes past the option count, so a box checked
			// here has a matching entry in options.
			sb.append(options[2].split("_fenvoza_")[0]);
			sbA_F.append("C");
		}if(questionCheckAns4.isChecked()){
			sb.append(options[3].split("_fenvoza_")[0]);
			sbA_F.append("D");
		}if(questionCheckAns5.isChecked()){
			sb.append(options[4].split("_fenvoza_")[0]);
			sbA_F.append("E");
		}if(questionCheckAns6.isChecked()){
			sb.append(options[5].split("_fenvoza_")[0]);
			sbA_F.append("F");
		}
		ques.set("UserAnswer", sb.toString());
		userAns = sb.toString(); // a font size change redraws the options with this answer
		isOnClick = true;
		
		json = new JSONObject();
		String answer = "";
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run.
			answer = URLEncoder.encode(sb.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			json.put("qid", ques.getString("ID"));
			json.put("qtype", type);
			if("Y".equals(ques.getString("IsJudgement"))){
				json.put("optid", "");
				json.put("answer", answer);
			}
			else{
				json.put("optid", sb.toString());
				json.put("answer", "");
			}
			json.put("guessFlag", "N");
			// collFlag comes from the row, not from the flipped isCollected field.
			json.put("collFlag", ques.getString("IsCollected"));
			json.put("platform", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * List mode. Hides the toolbar, progress line, content and player bar, and colours the header
	 * by type; any type other than writing or reading is shown as listening.
	 */
	private void showQuestionListAndHideOther(){
		
		questionListShowOrHide.setVisibility(View.VISIBLE);
		findViewById(R.id.qd_botton_fivebtn).setVisibility(View.GONE);
		findViewById(R.id.question_progress_and_time).setVisibility(View.GONE);
		findViewById(R.id.question_center).setVisibility(View.GONE);
		mQuestionListen.setVisibility(View.GONE);
		ImageButton rightBtn = (ImageButton) findViewById(R.id.funcation);
		rightBtn.setVisibility(View.VISIBLE);
		if("writing".equals(type)){
			mListType_tv.setText(getResources().getString(R.string.text_writing));
			mListType_ima.setImageResource(R.drawable.shuxie_question);
			mListType_ll.setBackgroundResource(R.color.question_blue);
			mListDone.setBackgroundResource(R.color.question_blue);
		}
		else if("reading".equals(type)){
			mListType_tv.setText(getResources().getString(R.string.text_reading));
			mListType_ima.setImageResource(R.drawable.yuedu_question);
			mListType_ll.setBackgroundResource(R.color.question_orange);
			mListDone.setBackgroundResource(R.color.question_orange);
		}
		else{
			mListType_tv.setText(getResources().getString(R.string.text_listening));
			mListType_ima.setImageResource(R.drawable.tingli_question);
			mListType_ll.setBackgroundResource(R.color.question_green);
			mListDone.setBackgroundResource(R.color.question_green);
		}
	}
	/**
	 * Question mode, the reverse of showQuestionListAndHideOther, with the player bar shown only
	 * for listening.
	 */
	private void showOtherAndHideQuestionList(){
		
		questionListShowOrHide.setVisibility(View.GONE);
		findViewById(R.id.qd_botton_fivebtn).setVisibility(View.VISIBLE);
		findViewById(R.id.question_progress_and_time).setVisibility(View.VISIBLE);
		findViewById(R.id.question_center).setVisibility(View.VISIBLE);
		ImageButton rightBtn = (ImageButton) findViewById(R.id.funcation);
		rightBtn.setVisibility(View.VISIBLE);
		if("listening".equals(type)){
			mQuestionListen.setVisibility(View.VISIBLE);
		}else {
			mQuestionListen.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Draws the question at the given index. The parameter shadows the field, so callers set
	 * questionTask themselves. Marks are hidden and widgets reset first, and widgetSetting starts
	 * audio for listening. The header, typed-answer box, title, options with the saved answer,
	 * explanation, correct answer and progress are then filled from the row.
	 */
	private void setQuestionInformation(int questionTask) {
		setRight(6);
		clearWebViewCache();
		
		System.out.println("题号：" + questionTask);
		ques 			= currnetQuestionDT.getDataRow(questionTask);
		Log.i("cuttentQues", ques.toString());
		//控件初始化
		widgetSetting();
		mQuestion_ans_explore.setVisibility(View.GONE);
		mQuestionListen.setVisibility(View.VISIBLE);
		contentScrollView.setVisibility(View.VISIBLE);
		ActivityUtils.setScrollViewToTop(contentScrollView);
		// The collect icon follows the row each time a question is loaded.
		isCollected = ques.getString("IsCollected");
		if("Y".equals(isCollected)){
			mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
			mcollect_tv.setTextColor(getResources().getColor(R.color.head));
		}else {
			mcollect_ima.setImageResource(R.drawable.icon_collection);
			mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
		}
		
		//设置顶部对应名字
		if("listening1".equals(ques.getString("TYPE"))){
			mHeadTitle.setText(getResources().getString(R.string.listening_first));
		}else if("listening2".equals(ques.getString("TYPE"))){
			mHeadTitle.setText(getResources().getString(R.string.listening_second));
		}else if("listening3".equals(ques.getString("TYPE"))){
			mHeadTitle.setText(getResources().getString(R.string.listening_third));
		}else if("listening4".equals(ques.getString("TYPE"))){
			mHeadTitle.setText(getResources().getString(R.string.listening_four));
		}else if("reading1".equals(ques.getString("TYPE"))){
			mHeadTitle.setText(getResources().getString(R.string.reading_first));
		}else if("reading2".equals(ques.getString("TYPE"))){
			mHeadTitle.setText(getResources().getString(R.string.reading_second));
		}else if("reading3".equals(ques.getString("TYPE"))){
			mHeadTitle.setText(getResources().getString(R.string.reading_third));
		}else if("reading4".equals(ques.getString("TYPE"))){
			mHeadTitle.setText(getResources().getString(R.string.reading_four));
		}
		
		// Level 4 reading2 questions take a typed answer, prefilled with the saved one.
		// saveUserAnswer, questionsDecDec and the quit dialog read it back.
		if("reading2".equals(ques.getString("TYPE")) && "4".equals(levelId)){
			mReadEditText.setVisibility(View.VISIBLE);
			mReadEditText.setText(ques.getString("UserAnswer"));
		}
		else {
			mReadEditText.setVisibility(View.GONE);
		}
		
		
		//选择item背景选取器
		if(Config.getBooleanValue(getApplicationContext(), "NightMode")){
			questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter_night);
			questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		}else {
			questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter);
			questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter);
		}
		
		//如果是听力显示播放器
		if("listening".equals(type)){
			mQuestionListen.setVisibility(View.VISIBLE);
		}else {
			mQuestionListen.setVisibility(View.GONE);
		}
						
		//设置题干
		destroyWebView(titleWebView);
		String Title = ques.getString("TITLE").replace("_fenvoza_","<br>");		
		// The number is shown one-based, so index 0 shows 1.
		mQuestionNum.setText(Html.fromHtml("<font color='white'>"+(questionTask + 1)+ "</font>"));
		
		// A title equal to the text "null" counts as absent and hides both the text and the
		// WebView container.
		if(Title.equals("null")){
			questionTitle.setText(Html.fromHtml(""));
			questionTitle.setVisibility(View.GONE);
			rl_title.setVisibility(View.GONE);
		}
		else {
			// A title with an image or <ruby> goes to a WebView; any other title is drawn as HTML
			// in the TextView.
			if(QuestionUtils.containImage(Title) || Title.contains("<ruby>")){
				loadTitle(Title,mFontSize);
			}else {
				questionTitle.setVisibility(View.VISIBLE);
				rl_title.setVisibility(View.GONE);
				questionTitle.setText(Html.fromHtml("<font color='#393939'>"+Title+"</font>"));
			}
		}
		
		String Options="";
		String IsJudgement = ques.getString("IsJudgement");
		userAns = ques.getString("UserAnswer");
		
		// Judgement questions use a fixed two-option list with ids Y and N and labels lettered A
		// and B. Other questions use the row's Options and OptionAnswer.
		if("Y".equals(IsJudgement)){
			Options="Y_fenvoza_ A.√,N_fenvoza_ B.×";
			mListenType.setText("判断对错");
			rightAns = ques.getString("ANSWER");
		}
		else {
			Options=ques.getString("Options");
			mListenType.setText("请选出正确答案。");
			rightAns = ques.getString("OptionAnswer");
		}
		
		
		
		// At level 6, reading1 shows a fixed instruction in place of the title, drawn after the
		// title step so it wins.
		if("reading1".equals(ques.getString("TYPE")) && "6".equals(levelId)){
			questionTitle.setVisibility(View.VISIBLE);
			questionTitle.setTextColor(getResources().getColor(R.color.lightblack));
			questionTitle.setText("请选出有语病的一项");
		}
		// Options are split on commas into rows, of which up to six can be drawn; the array is
		// kept in the field for redraws.
		options=Options.split(",");
		setQuestionOption(options, userAns, rightAns);
		
		
		
		
		String explorer = ques.getString("ExplainInfo");
		// A null, empty or "null" explanation shows a placeholder after the label.
		if(explorer!= null && !"".equals(explorer) && !"null".equals(explorer)){
			mQuestion_ans_explorer_tv.setText("[答案说明] :" + explorer);
		}
		else{
			mQuestion_ans_explorer_tv.setText("[答案说明] : 略");
		}
		
		// For judgement questions, an ANSWER of Y shows as A and any other non-empty value as B.
		// setAnswer maps the letter again only when OptionAnswer matches Y or N.
		if("Y".equals(IsJudgement)){
			String ans = ques.getString("ANSWER"); 
			if(ans!= null && !"".equals(ans)){
				if("Y".equals(ans)){
					setAnswer("A");
				}
				else {
					setAnswer("B");
				}
				
			}
			else{
				mQuestion_current_ans.setText("正确答案 : 略");
			}
		}
		else {
			String ans = "";
			// Level 4 reading2 and writing show the ANSWER text as it is. Other questions pass the
			// OptionAnswer id, which setAnswer turns into a letter.
			if("reading2".equals(ques.getString("type")) && "4".equals(levelId) ||"writing".equals(type)){
				ans = ques.getString("ANSWER");
			}
			else {
				ans = ques.getString("OptionAnswer");
			}
			if(ans!= null && !"".equals(ans) && !"null".equals(ans)){
				setAnswer(ans);
			}
			else {
				mQuestion_current_ans.setText("正确答案 : 略");
			}
		}
		// Progress reads current/total, with the total from QuestionUtils for this type.
		questionProgress.setText("进度 :" + (questionTask + 1) +"/"+QuestionUtils.getQuestuinsTotal(type));
	}
	
	/**
	 * Fills one option row, where index is 0-based. A label with an image or <ruby> is drawn in
	 * that row's WebView, and the box shows only its letter, with the letter prefix removed from
	 * the HTML. For example, "o1_fenvoza_A.<ruby>…" loads "<ruby>…". Plain labels go into the box as
	 * HTML text.
	 */
	private void setOptionContent(CheckBox cb,String title,int index) {
		// Each call first resets all six boxes to their base padding with no right inset. A plain
		// label then adds 65 px of right padding to the first box, in A to F order, whose mark is
		// visible, leaving room for that mark.
		questionCheckAns1.setPadding(30,5, 0, 5);
		questionCheckAns2.setPadding(30,5, 0, 5);
		questionCheckAns3.setPadding(30,5, 0, 5);
		questionCheckAns4.setPadding(30,5, 0, 5);
		questionCheckAns5.setPadding(30,5, 0, 5);
		questionCheckAns6.setPadding(30,5, 0, 5);
		
		// For an HTML label, the box keeps only its letter, and the text after the separator loads
		// in that row's WebView. Each option entry must contain the separator, or the [1] index
		// throws.
		if(QuestionUtils.containImage(title) || title.contains("<ruby>")){
			if(index == 0){
				setWebViewSetting(cw1);
				clearWebViewCache();
				cb.setText("A.");
				cw1.setVisibility(View.VISIBLE);
				cw1.clearCache(true);
				loadCW1(title.split("_fenvoza_")[1].replace("A.", ""),mFontSize);
			}
			else if(index == 1){
				setWebViewSetting(cw2);
				clearWebViewCache();
				cb.setText("B.");
				cw2.setVisibility(View.VISIBLE);
				cw2.clearCache(true);
				loadCW2(title.split("_fenvoza_")[1].replace("B.", ""),mFontSize);
			}
			else if(index == 2){
				setWebViewSetting(cw3);
				clearWebViewCache();
				cb.setText("C.");
				cw3.setVisibility(View.VISIBLE);
				cw3.clearCache(true);
				loadCW3(title.split("_fenvoza_")[1].replace("C.", ""),mFontSize);
				
			}else if(index == 3){
				setWebViewSetting(cw4);
				clearWebViewCache();
				cb.setText("D.");
				cw4.setVisibility(View.VISIBLE);
				cw4.clearCache(true);
				loadCW4(title.split("_fenvoza_")[1].replace("D.", ""),mFontSize);
				
			}else if(index == 4){
				setWebViewSetting(cw5);
				clearWebViewCache();
				cb.setText("E.");
				cw5.setVisibility(View.VISIBLE);
				cw5.clearCache(true);
				
				loadCW5(title.split("_fenvoza_")[1].replace("E.", ""),mFontSize);
				
			}else if(index == 5){
				setWebViewSetting(cw6);
				clearWebViewCache();
				cb.setText("F.");
				cw6.setVisibility(View.VISIBLE);
				cw6.clearCache(true);
				
				loadCW6(title.split("_fenvoza_")[1].replace("F.", ""),mFontSize);
			}
		}
		else {
			// A plain label shows the text after the separator, parsed as HTML, inside the box
			// itself.
			cb.setText(Html.fromHtml(title.split("_fenvoza_")[1]));
			if(img1.getVisibility() == View.VISIBLE){
				questionCheckAns1.setPadding(30,5, 65, 5);
			}
			else if(img2.getVisibility() == View.VISIBLE){
				questionCheckAns2.setPadding(30,5, 65, 5);
			}
			else if(img3.getVisibility() == View.VISIBLE){
				questionCheckAns3.setPadding(30,5, 65, 5);
			}
			else if(img4.getVisibility() == View.VISIBLE){
				questionCheckAns4.setPadding(30,5, 65, 5);
			}
			else if(img5.getVisibility() == View.VISIBLE){
				questionCheckAns5.setPadding(30,5, 65, 5);
			}
			else if(img6.getVisibility() == View.VISIBLE){
				questionCheckAns6.setPadding(30,5, 65, 5);
			}
			
		}
		
		
	}
	/**
	 * Resets the widgets before a question is drawn: title as text, title WebView and video
	 * hidden, all six boxes visible and unchecked, and all option WebViews hidden. For listening
	 * it also starts the row's audio.
	 */
	private void widgetSetting() {
		questionTitle.setVisibility(View.VISIBLE);
		titleWebView.setVisibility(View.GONE);
		
		titleVideoView.setVisibility(View.GONE);
		if("listening".equals(type)){
			playBgMusic();
		}
		
		// The play button is reset and kept hidden for each question.
		titlePlayBtn.setTag(0);
		titlePlayBtn.setText("点击播放");
		titlePlayBtn.setVisibility(View.GONE);
		
		questionCheckAns1.setVisibility(View.VISIBLE);
		questionCheckAns2.setVisibility(View.VISIBLE);
		questionCheckAns3.setVisibility(View.VISIBLE);
		questionCheckAns4.setVisibility(View.VISIBLE);
		questionCheckAns5.setVisibility(View.VISIBLE);
		questionCheckAns6.setVisibility(View.VISIBLE);
		cw1.setVisibility(View.GONE);
		cw2.setVisibility(View.GONE);
		cw3.setVisibility(View.GONE);
		cw4.setVisibility(View.GONE);
		cw5.setVisibility(View.GONE);
		cw6.setVisibility(View.GONE);
		
		//设置所有的CheckBox不选
		questionCheckAns1.setChecked(false);
		questionCheckAns2.setChecked(false);
		questionCheckAns3.setChecked(false);
		questionCheckAns4.setChecked(false);
		questionCheckAns5.setChecked(false);
		questionCheckAns6.setChecked(false);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setWebViewSetting(WebView webView){
		WebSettings webSettings=webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		//设置视图优先级
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	}
	
	
	/**
	 * Stores the pending answer first, so it counts even when the last question stops the move,
	 * then advances unless the index is the last one. Example: with 40 questions, index 39 shows
	 * the last-question toast and pauses the audio.
	 */
	private void questionsAddAdd() {
		saveUserAnswer();
		if(questionTask < QuestionUtils.getQuestuinsTotal(type) -1){
			
			QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2, questionCheckAns3, questionCheckAns4, questionCheckAns5, questionCheckAns6);
			questionListShowOrHide.setVisibility(View.GONE);
			defAttrs();
			setSelected(5,isCollected);
			// The pre-increment updates the field before drawing, so questionTask and the shown
			// row stay in step.
			setQuestionInformation(++questionTask);
		}
		else{
			if(mMediaPlayer!= null && mMediaPlayer.isPlaying()){
				mMediaPlayer.pause();
				handler.removeCallbacks(updateThread);
			}
			setSelected(5,isCollected);
			Toast toast = Toast.makeText(this, "当前已经是最后一题了",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	/**
	 * Stores the pending answer, then moves back one question. A tapped answer replaces any entry
	 * keyed by the row's ORDERFLAG with json keyed by its qid. A changed typed reading2 answer is
	 * stored as in saveUserAnswer, including the batch send at ten.
	 */
	private void questionsDecDec() {
		
		String s = mReadEditText.getText().toString().trim();
		if (isOnClick) {
			map.remove(ques.getString("ORDERFLAG"));
			mapAll.remove(ques.getString("ORDERFLAG"));
			JSONObject jsonTen = json;
			try {
				map.put(jsonTen.getString("qid"), jsonTen);
				mapAll.put(jsonTen.getString("qid"),jsonTen);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isOnClick = false;
		} else if ("reading2".equals(ques.getString("TYPE"))) {
			JSONObject jsonTen = new JSONObject();
			// The box is reset to the stored answer, but s already holds what was typed, and s is
			// the value compared and stored.
			mReadEditText.setText(ques.getString("UserAnswer"));
			if (!"".equals(s) && !s.equals(ques.getString("UserAnswer"))) {
				map.remove(ques.getString("ID"));
				mapAll.remove(ques.getString("ID"));
				ques.set("IsAnswer", "Y");
				ques.set("UserAnswer", s);
				String answer = "";
				try {
					answer = URLEncoder.encode(ques.getString("UserAnswer"),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					jsonTen.put("qid", ques.getString("ID"));
					jsonTen.put("qtype", type);
					jsonTen.put("optid", "");
					jsonTen.put("answer", answer);
					jsonTen.put("guessFlag", "N");
					jsonTen.put("collFlag", ques.getString("IsCollected"));
					jsonTen.put("platform", "Android");
					map.put(jsonTen.getString("qid"), jsonTen);
					mapAll.put(jsonTen.getString("qid"), jsonTen);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ten distinct questions trigger a send. The entries go into arrayTen in map order
				// and are sent with close flag N, then map and arrayTen start empty again while
				// mapAll keeps the entries.
				if (map.size() > 9) {
					for (String key : map.keySet()) {
						arrayTen.put(map.get(key));
					}
					startThread(username, levelId,arrayTen.toString(),"N");
					map = new LinkedHashMap<String, JSONObject>();
					arrayTen = new JSONArray();
				}
			}
		}
		
		
		
		
		// At index 0, the first-question toast appears instead of a move.
		if(questionTask >0){
			
			QuestionUtils.allNoCheck(questionCheckAns1, questionCheckAns2, questionCheckAns3, questionCheckAns4, questionCheckAns5, questionCheckAns6);
			
			defAttrs();
			setSelected(1,isCollected);
			setQuestionInformation(--questionTask);
		}
		else{
			setSelected(1,isCollected);
			Toast toast = Toast.makeText(this, "当前已经是第一题", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Built in initListener around GestureListener.
	 */
	private GestureDetector detector;
	/**
	 * Turns horizontal flings into navigation while the list is hidden.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			
			// A fling counts when the horizontal travel is over 150 px and the vertical travel
			// stays under 200 px; a rightward fling goes back and a leftward one goes forward.
			// Example: down at (100, 300) and up at (400, 350) gives +300 and 50, so the previous
			// question opens. The superclass result is returned, so the fling is not consumed.
			downX = e1.getX();
			downY = e1.getY();
			upX = e2.getX();
			upY = e2.getY();
			float absY = Math.abs(upY - downY);
			if(questionListShowOrHide.getVisibility() == View.GONE){
				if(upX-downX > 150 && absY < 200 ){
					questionsDecDec();
				}
				if(upX-downX < -150 && absY < 200 ){
					questionsAddAdd();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
	}
	
	
	/**
	 * Fling end points, written and read only in onFling.
	 */
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;
	
	/**
	 * Placeholder handler that initHandler replaces. updateThread reads the field when it runs, so
	 * it uses the replacement.
	 */
	Handler handler = new Handler(); 
	
	/**
	 * Refreshes progress once a second while audio plays, and stops rescheduling itself as soon as
	 * playback stops. Callers therefore post it again after each resume. Progress is in
	 * milliseconds. The seconds label shows whole seconds, so 75000 ms shows 75.
	 */
	Runnable updateThread = new Runnable(){ 
	         public void run(){ 
	              //获得歌曲现在播放位置并设置成播放进度条的值
	        	 if(mMediaPlayer.isPlaying()){
		              int CurrentPosition = mMediaPlayer.getCurrentPosition(); 
		              // The total shown comes from the row's audiolength text, not from the
		              // player's duration.
		              String audiolength = ques.getString("audiolength");
		              
		              mBar.setProgress(CurrentPosition); 
		              mListenTime.setText("时间："+CurrentPosition/1000+ "秒 / "+audiolength +"秒");
		              handler.postDelayed(updateThread, 1000); 
	        	 }
	         }
	}; 


	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each touch before normal dispatch, so swipes register even over child
		// views such as the scroll view and WebViews that handle touches themselves. The event is
		// still dispatched as usual.
		detector.onTouchEvent(ev);
		return  super.dispatchTouchEvent(ev);
	}

	
	/**
	 * Submits answers with four values: username, level, a JSON array as text, and the close flag
	 * (N for batches of ten, Y on quit).
	 */
	private void startThread(String username, String level, String myAnswer, String isclose) {
		if (mQuestionNetTask != null && mQuestionNetTask.getStatus() != Status.FINISHED) {
			mQuestionNetTask.cancel(true);
		}
		mQuestionNetTask = new QuestionGetNetDataTask();
		mQuestionNetTask.execute(username, level,myAnswer, isclose);
	}

	/**
	 * 购买提示对话框.
	 */
	public void BuyDialog() {
		// Purchase prompt. Cancel closes it and, in question mode for listening, resumes the audio
		// and its updates. Buy starts the order request for AppContext.goodsID and closes the
		// dialog.
		setSelected(5,isCollected);
		final Dialog submitHintDialog = ActivityUtils.structDialog(this,R.layout.dialog_one_word_two_button, R.style.alertdialog_style_one, 0, null);
		TextView textBuy = (TextView) submitHintDialog.findViewById(R.id.one_word_two_button_text);
		textBuy.setText(getResources().getString(R.string.nobuy));
		textBuy.setGravity(Gravity.CENTER_VERTICAL);
		Button btSave = (Button) submitHintDialog.findViewById(R.id.one_word_two_button_btleft);
		Button btSubmit = (Button) submitHintDialog.findViewById(R.id.one_word_two_button_btright);
		btSave.setText(getResources().getString(R.string.btn_cancle));
		btSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitHintDialog.dismiss();
						if (questionListShowOrHide.getVisibility() != View.VISIBLE) {
							if ("listening".equals(type)) {
								mMediaPlayer.start();
								handler.post(updateThread);
							}
						}
					}
				});

		btSubmit.setText(getResources().getString(R.string.btn_buy));
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startThreadBuy(username,AppContext.goodsID);
				submitHintDialog.dismiss();
			}
		});
	}

	/**
	 * 通过网络读取产品订单数据.
	 * 
	 * @param username
	 *            用户名.
	 * @param goodid
	 *            产品ID.
	 */
	private void startThreadBuy(String username, String goodid) {
		// Same single-task rule as startThread, applied to order creation.
		if (mBuyNetTask != null && mBuyNetTask.getStatus() != Status.FINISHED) {
			mBuyNetTask.cancel(true);
		}
		mBuyNetTask = new BuyGetNetDataTask();
		mBuyNetTask.execute(username, goodid);
	}
	
	/**
	 * 通过网络读取用户收藏.
	 * 
	 * @param username
	 *            用户名.
	 * @param questionID
	 *  		  题目ID
	 * @param platform
	 * 			  平台
	 * @param isCollected
	 * 			  是否收藏
	 */
	private void startThreadCollect(String username, String questionID,String platform,String isCollected,String level) {
		// A request still running is cancelled. A cancelled AsyncTask never reaches onPostExecute,
		// so only the latest reply updates its row and the icon.
		if (mCollectNetTask != null && mCollectNetTask.getStatus() != Status.FINISHED) {
			mCollectNetTask.cancel(true);
		}
		mCollectNetTask = new CollectGetNetDataTask();
		mCollectNetTask.execute(username, questionID,platform,isCollected,level);
	}

	/**
	 * Day colours. The flag is written first, so later question loads pick the matching box
	 * drawable. WebView backgrounds stay transparent in both modes, so their rows show the
	 * container colour.
	 */
	public void DayMode() {
		Config.setValue(getApplicationContext(), "NightMode", false);
		mQuestionListen.setBackgroundColor(getResources().getColor(R.color.lightgraybg));
		mBottomFrameLayout.setBackgroundColor(getResources().getColor(R.color.white));
		questionListShowOrHide.setBackgroundColor( getResources().getColor(R.color.white));
		mSetting_ll.setBackgroundColor(getResources().getColor(R.color.white));
		mQuestion_ans_explorer_tv.setTextColor(getResources().getColor(R.color.black));
		titleWebView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		
		cw1.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw2.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw3.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw4.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw5.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw6.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter);
		questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter);
			
	}
	/**
	 * Night colours, mirroring DayMode with the flag set to true.
	 */
	public void NightMode() {
		Config.setValue(getApplicationContext(), "NightMode", true);
		mQuestionListen.setBackgroundColor(getResources().getColor(R.color.night));
		mBottomFrameLayout.setBackgroundColor(getResources().getColor(R.color.night));
		questionListShowOrHide.setBackgroundColor( getResources().getColor(R.color.night));
		mSetting_ll.setBackgroundColor(getResources().getColor(R.color.night));
		mQuestion_ans_explorer_tv.setTextColor(getResources().getColor(R.color.lightblack));
		
		titleWebView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw1.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw2.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw3.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw4.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw5.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		cw6.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		
		questionCheckAns1.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns2.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns3.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns4.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns5.setButtonDrawable(R.drawable.radiobutton_selecter_night);
		questionCheckAns6.setButtonDrawable(R.drawable.radiobutton_selecter_night);
	}
	/**
	 * Shows the correct answer as a letter. For level 4 reading2 and for writing, content is shown
	 * as given. Otherwise OptionAnswer is matched against the option ids in order and replaced by
	 * A to F. If nothing matches, the passed content is shown unchanged. Example: options
	 * "a1_fenvoza_…,a2_fenvoza_…" with OptionAnswer "a2" show B.
	 */
	private void setAnswer(String content) {
		if("4".equals(levelId) && "reading2".equals(ques.getString("type")) || "writing".equals(type)){
			mQuestion_current_ans.setText("正确答案 :" + content);
		}
		else{
			String optionanswer = ques.getString("OptionAnswer");
			String judgement = ques.getString("IsJudgement");
			
			String options[] = null;
			if("Y".equals(ques.getString("IsJudgement"))){
				options = "Y_fenvoza_ √,N_fenvoza_ ×".split(",");
			}
			else{
				options = ques.getString("Options").split(",");
			}
			
			// A non-judgement question with OptionAnswer "null" shows a fixed placeholder.
			// Otherwise the id is matched against up to six options, and a longer list or no match
			// keeps the passed content. Example: a judgement question whose OptionAnswer is
			// neither Y nor N keeps the A or B that setQuestionInformation passed.
			if("null".equals(optionanswer) && "N".equals(judgement)){
				content = "无";
			}
			else {
				if (options.length == 1) {
					if("null".equals(options[0])){
						content = "无";
					}else if(options[0].split("_fenvoza_")[0].equals(optionanswer)){
						content = "A";
					}
				} else if (options.length == 2) {
					if (options[0].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "A";
					} else if (options[1].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "B";
					}
				} else if (options.length == 3) {
					if (options[0].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "A";
					} else if (options[1].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "B";
					} else if (options[2].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "C";
					}
				} else if (options.length == 4) {
					if (options[0].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "A";
					} else if (options[1].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "B";
					} else if (options[2].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "C";
					} else if (options[3].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "D";
					}
				} else if (options.length == 5) {
					if (options[0].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "A";
					} else if (options[1].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "B";
					} else if (options[2].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "C";
					} else if (options[3].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "D";
					} else if (options[4].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "E";
					}
				}else if (options.length == 6) {
					if (options[0].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "A";
					} else if (options[1].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "B";
					} else if (options[2].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "C";
					} else if (options[3].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "D";
					} else if (options[4].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "E";
					} else if (options[5].split("_fenvoza_")[0].equals(optionanswer)) {
						content = "F";
					}
				}
			}
			mQuestion_current_ans.setText("正确答案 :" + content);
		}
	}
	/**
	 * Returns the four settings entries to their plain icons and grey text; setSelected 6 to 9
	 * then highlights one of them.
	 */
	private void defAttrsSetting() {
		mlight_ima.setImageResource(R.drawable.light);
		mlight_tv.setTextColor(getResources().getColor(R.color.gray));
		mnight_ima.setImageResource(R.drawable.night);
		mnight_tv.setTextColor(getResources().getColor(R.color.gray));
		mfontsizemax_ima.setImageResource(R.drawable.fontsize_add);
		mfontsizemax_tv.setTextColor(getResources().getColor(R.color.gray));
		mfontsizemin_ima.setImageResource(R.drawable.fontsize_minus);
		mfontsizemin_tv.setTextColor(getResources().getColor(R.color.gray));
	}
	/**
	 * Returns the toolbar buttons other than collect, and the settings entries, to their plain
	 * look.
	 */
	private void defAttrs() {
		mlast_ima.setImageResource(R.drawable.base_arrow);
		mlast_tv.setTextColor(getResources().getColor(R.color.gray));
		munanswers_ima.setImageResource(R.drawable.ans_right);
		munanswers_tv.setTextColor(getResources().getColor(R.color.gray));
		msetting_ima.setImageResource(R.drawable.browse_setting);
		msetting_tv.setTextColor(getResources().getColor(R.color.gray));
		mnext_ima.setImageResource(R.drawable.next_arrow);
		mnext_tv.setTextColor(getResources().getColor(R.color.gray));
		
		mlight_ima.setImageResource(R.drawable.light);
		mlight_tv.setTextColor(getResources().getColor(R.color.gray));
		mnight_ima.setImageResource(R.drawable.night);
		mnight_tv.setTextColor(getResources().getColor(R.color.gray));
		mfontsizemax_ima.setImageResource(R.drawable.fontsize_add);
		mfontsizemax_tv.setTextColor(getResources().getColor(R.color.gray));
		mfontsizemin_ima.setImageResource(R.drawable.fontsize_minus);
		mfontsizemin_tv.setTextColor(getResources().getColor(R.color.gray));
	}
	/**
	 * Highlights one control. p 1 to 5 are the last, collect, answer, settings and next buttons,
	 * and they set other toolbar buttons to grey. p 6 to 9 are the day, night, larger and smaller
	 * settings entries, and they touch only that entry and the collect icon. The parameter
	 * isCollected shadows the field, and the collect icon lights up for Y.
	 */
	private void setSelected(int p,String isCollected) {
		
		switch (p) {
		case 1:
			isCollect = false;
			mlast_ima.setImageResource(R.drawable.base_arrow_onclick);
			mlast_tv.setTextColor(getResources().getColor(R.color.head));
			if("Y".equals(isCollected) || isCollect){
				mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
				mcollect_tv.setTextColor(getResources().getColor(R.color.head));
			}
			else {
				mcollect_ima.setImageResource(R.drawable.icon_collection);
				mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			munanswers_ima.setImageResource(R.drawable.ans_right);
			munanswers_tv.setTextColor(getResources().getColor(R.color.gray));
			msetting_ima.setImageResource(R.drawable.browse_setting);
			msetting_tv.setTextColor(getResources().getColor(R.color.gray));
			mnext_ima.setImageResource(R.drawable.next_arrow);
			mnext_tv.setTextColor(getResources().getColor(R.color.gray));
			
			break;
		// Case 2 leaves the collect icon and the answer button alone; the collect reply sets the
		// icon.
		case 2:
			isCollect = true;
			mlast_ima.setImageResource(R.drawable.base_arrow);
			mlast_tv.setTextColor(getResources().getColor(R.color.gray));
			
			msetting_ima.setImageResource(R.drawable.browse_setting);
			msetting_tv.setTextColor(getResources().getColor(R.color.gray));
			mnext_ima.setImageResource(R.drawable.next_arrow);
			mnext_tv.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 3:
			isCollect = false;
			munanswers_ima.setImageResource(R.drawable.noanswer_onclick);
			munanswers_tv.setTextColor(getResources().getColor(R.color.head));
			mlast_ima.setImageResource(R.drawable.base_arrow);
			mlast_tv.setTextColor(getResources().getColor(R.color.gray));
			if("Y".equals(isCollected)){
				mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
				mcollect_tv.setTextColor(getResources().getColor(R.color.head));
			}
			else {
				mcollect_ima.setImageResource(R.drawable.icon_collection);
				mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			
			msetting_ima.setImageResource(R.drawable.browse_setting);
			msetting_tv.setTextColor(getResources().getColor(R.color.gray));
			mnext_ima.setImageResource(R.drawable.next_arrow);
			mnext_tv.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 4:
			isCollect = false;
			mlast_ima.setImageResource(R.drawable.base_arrow);
			mlast_tv.setTextColor(getResources().getColor(R.color.gray));
			if("Y".equals(isCollected)){
				mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
				mcollect_tv.setTextColor(getResources().getColor(R.color.head));
			}
			else {
				mcollect_ima.setImageResource(R.drawable.icon_collection);
				mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			// The answer button stays highlighted while the explanation is shown.
			if("1".equals(isShow)){
				munanswers_ima.setImageResource(R.drawable.noanswer_onclick);
				munanswers_tv.setTextColor(getResources().getColor(R.color.head));
			}else {
				munanswers_ima.setImageResource(R.drawable.ans_right);
				munanswers_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			msetting_ima.setImageResource(R.drawable.browse_setting_onclick);
			msetting_tv.setTextColor(getResources().getColor(R.color.head));
			mnext_ima.setImageResource(R.drawable.next_arrow);
			mnext_tv.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 5:
			isCollect = false;
			mlast_ima.setImageResource(R.drawable.base_arrow);
			mlast_tv.setTextColor(getResources().getColor(R.color.gray));
			if("Y".equals(isCollected) || isCollect){
				mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
				mcollect_tv.setTextColor(getResources().getColor(R.color.head));
			}
			else {
				mcollect_ima.setImageResource(R.drawable.icon_collection);
				mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			munanswers_ima.setImageResource(R.drawable.ans_right);
			munanswers_tv.setTextColor(getResources().getColor(R.color.gray));
			msetting_ima.setImageResource(R.drawable.browse_setting);
			msetting_tv.setTextColor(getResources().getColor(R.color.gray));
			mnext_ima.setImageResource(R.drawable.next_arrow_onclick);
			mnext_tv.setTextColor(getResources().getColor(R.color.head));
			break;
		case 6:
			mlight_ima.setImageResource(R.drawable.light_onclick);
			mlight_tv.setTextColor(getResources().getColor(R.color.head));
			if("Y".equals(isCollected) || isCollect){
				mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
				mcollect_tv.setTextColor(getResources().getColor(R.color.head));
			}
			else {
				mcollect_ima.setImageResource(R.drawable.icon_collection);
				mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			isCollect = false;
			break;
		case 7:
			mnight_ima.setImageResource(R.drawable.night_onclick);
			mnight_tv.setTextColor(getResources().getColor(R.color.head));
			if("Y".equals(isCollected) || isCollect){
				mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
				mcollect_tv.setTextColor(getResources().getColor(R.color.head));
			}
			else {
				mcollect_ima.setImageResource(R.drawable.icon_collection);
				mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			isCollect = false;
			break;
		case 8:
			mfontsizemax_ima.setImageResource(R.drawable.fontsize_add_onclick);
			mfontsizemax_tv.setTextColor(getResources().getColor(R.color.head));
			if("Y".equals(isCollected) || isCollect){
				mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
				mcollect_tv.setTextColor(getResources().getColor(R.color.head));
			}
			else {
				mcollect_ima.setImageResource(R.drawable.icon_collection);
				mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			isCollect = false;
			break;
		case 9:
			mfontsizemin_ima.setImageResource(R.drawable.fontsize_minus_onclick);
			mfontsizemin_tv.setTextColor(getResources().getColor(R.color.head));
			if("Y".equals(isCollected) || isCollect){
				mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
				mcollect_tv.setTextColor(getResources().getColor(R.color.head));
			}
			else {
				mcollect_ima.setImageResource(R.drawable.icon_collection);
				mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			isCollect = false;
			break;
		default:
			break;
		}
		
	}
	/**
	 * Listening audio pauses when the screen stops. It resumes only through the back, function or
	 * dialog cancel buttons, not on return to the screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if("listening".equals(type)){
			if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
				mMediaPlayer.pause();
				handler.removeCallbacks(updateThread);
			}
		}
		
	}
	/**
	 * Checks the box whose id equals the saved UserAnswer, and marks it right or wrong by
	 * comparing the whole UserAnswer with the correct answer. Rows not answered get no mark.
	 * Example: ids a1, a2 and a3 with UserAnswer a2 and OptionAnswer a3 check box B and show the
	 * wrong icon on it.
	 */
	private void setQuestionInformationRightOrWrongShow() {
		String Options = "";
		String IsJudgement = ques.getString("IsJudgement");
		String rightAns;
		if("Y".equals(IsJudgement)){
			Options="Y_fenvoza_ A.√,N_fenvoza_ B.×";
			mListenType.setText("判断对错");
			rightAns = ques.getString("ANSWER");
		}
		else {
			Options = ques.getString("Options");
			mListenType.setText("请选出正确答案。");
			rightAns = ques.getString("OptionAnswer");
		}
		
		String[] options = Options.split(",");
		String userAns = ques.getString("UserAnswer");
		if(options.length == 1){
			// A single option equal to "null" hides all six boxes.
			if("null".equals(options[0])){
				questionCheckAns1.setVisibility(View.GONE);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
			}else {
				
				if("Y".equals(ques.getString("IsAnswer"))){
					if(options[0].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
						questionCheckAns1.setChecked(true);
						if(rightAns.equals(userAns)){
							setRight(6);
							setRight(0);
						}
						else{
							setRight(6);
							setWrong(0);
						}
					}
				}
			}
		}
		else if(options.length == 2){
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer(rightAns,userAns,1);
				}else if(options[1].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns2.setChecked(true);
					answer(rightAns,userAns,2);
				}
			}
		}
		else if(options.length == 3){
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer(rightAns,userAns,1);
				}else if(options[1].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns2.setChecked(true);
					answer(rightAns,userAns,2);
				}else if(options[2].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns3.setChecked(true);
					answer(rightAns,userAns,3);
				}
			}
		}
		else if(options.length == 4){
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer(rightAns,userAns,1);
				}else if(options[1].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns2.setChecked(true);
					answer(rightAns,userAns,2);
				}else if(options[2].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns3.setChecked(true);
					answer(rightAns,userAns,3);
				}else if(options[3].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns4.setChecked(true);
					answer(rightAns,userAns,4);
				}
			}
			
		}
		else if(options.length == 5){
			
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer(rightAns,userAns,1);
				}else if(options[1].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns2.setChecked(true);
					answer(rightAns,userAns,2);
				}else if(options[2].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns3.setChecked(true);
					answer(rightAns,userAns,3);
				}else if(options[3].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns4.setChecked(true);
					answer(rightAns,userAns,4);
				}else if(options[4].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns5.setChecked(true);
					answer(rightAns,userAns,5);
				}
			}
		}
		else if(options.length == 6){
			
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns1.setChecked(true);
					answer(rightAns,userAns,1);
				}else if(options[1].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns2.setChecked(true);
					answer(rightAns,userAns,2);
				}else if(options[2].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns3.setChecked(true);
					answer(rightAns,userAns,3);
				}else if(options[3].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns4.setChecked(true);
					answer(rightAns,userAns,4);
				}else if(options[4].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns5.setChecked(true);
					answer(rightAns,userAns,5);
				}else if(options[5].split("_fenvoza_")[0].equals(ques.getString("UserAnswer"))){
					questionCheckAns6.setChecked(true);
					answer(rightAns,userAns,6);
				}
			}
		}
	}
	/**
	 * Moves the pending answer into map and mapAll, and sends map when it reaches ten questions.
	 * Without a tap, a reading2 question stores its typed text when it is non-empty and differs
	 * from the saved answer. isOnClick is cleared at the end in every case.
	 */
	private void saveUserAnswer() {
		JSONObject jsonTen = new JSONObject();
		String s = mReadEditText.getText().toString().trim();
		if (isOnClick) {
			jsonTen = json;
			try {
				map.put(jsonTen.getString("qid"), jsonTen);
				mapAll.put(jsonTen.getString("qid"), jsonTen);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (map.size() > 9) {
				for (String key : map.keySet()) {
					arrayTen.put(map.get(key));
				}
				startThread(username, levelId,arrayTen.toString(), "N");
				map = new LinkedHashMap<String, JSONObject>();
				arrayTen = new JSONArray();
			}
		} else if ("reading2".equals(ques.getString("TYPE"))) {
			if (!"".equals(s) && !s.equals(ques.getString("UserAnswer"))) {
				// The old entry is removed first, so the new answer moves to the end of the
				// insertion order.
				map.remove(ques.getString("ID"));
				mapAll.remove(ques.getString("ID"));
				ques.set("IsAnswer", "Y");
				ques.set("UserAnswer", s);
				String answer = "";
				try {
					answer = URLEncoder.encode(s,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					jsonTen.put("qid", ques.getString("ID"));
					jsonTen.put("qtype", type);
					jsonTen.put("optid", "");
					jsonTen.put("answer", answer);
					jsonTen.put("guessFlag", "N");
					jsonTen.put("collFlag", ques.getString("IsCollected"));
					jsonTen.put("platform", "Android");
					map.put(jsonTen.getString("qid"), jsonTen);
					mapAll.put(jsonTen.getString("qid"), jsonTen);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (map.size() > 9) {
					for (String key : map.keySet()) {
						arrayTen.put(map.get(key));
					}
					startThread(username, levelId,arrayTen.toString(), "N");
					map = new LinkedHashMap<String, JSONObject>();
					arrayTen = new JSONArray();
				}
			}
		}
		isOnClick = false;
	}
	/**
	 * Shows the tick on row i, for i from 0 to 5, or hides all six marks when i is 6. INVISIBLE
	 * keeps the marks' space, so the option WebViews placed LEFT_OF them keep their width.
	 */
	private  void setRight(int i){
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
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.INVISIBLE);
			img4.setVisibility(View.INVISIBLE);
			img5.setVisibility(View.INVISIBLE);
			img6.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the cross on row i, for i from 0 to 5; it has no clear-all case.
	 */
	private void setWrong(int i){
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
	 * 
	 * @param rightAns 正确答案
	 * @param userAns    用户答案
	 * @param num 			 选项位置
	 */
	private void answer(String rightAns, String userAns, int num) {
		
		// num is one-based. After clearing all marks it marks row num - 1 with a tick if rightAns
		// equals userAns, and a cross otherwise. Example: num 3 with a mismatch shows the cross on
		// the third row.
		switch (num) {
		case 1:
			if(rightAns.equals(userAns)){
				setRight(6);
				setRight(0);
			}
			else{
				setRight(6);
				setWrong(0);
			}
			break;
		case 2:
			if(rightAns.equals(userAns)){
				setRight(6);
				setRight(1);
			}
			else{
				setRight(6);
				setWrong(1);
			}
			break;
		case 3:
			if(rightAns.equals(userAns)){
				setRight(6);
				setRight(2);
			}
			else{
				setRight(6);
				setWrong(2);
			}
			break;
		case 4:
			if(rightAns.equals(userAns)){
				setRight(6);
				setRight(3);
			}
			else{
				setRight(6);
				setWrong(3);
			}
			break;
		case 5:
			if(rightAns.equals(userAns)){
				setRight(6);
				setRight(4);
			}
			else{
				setRight(6);
				setWrong(4);
			}
			break;
		case 6:
			if(rightAns.equals(userAns)){
				setRight(6);
				setRight(5);
			}
			else{
				setRight(6);
				setWrong(5);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 创建退出答题对话框.
	 */
	public void showQuitDialog() {
		// Pauses the audio, then asks. Confirm stores the pending answer, sends every answer of
		// the session with close flag Y, empties all maps and arrays, stops the audio, schedules
		// the release and finishes. Cancel resumes listening audio in question mode.
		if(mMediaPlayer != null){
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.pause();
				handler.removeCallbacks(updateThread);
			}
		}
		final Dialog saveDialog = ActivityUtils.structDialog(this,R.layout.dialog_one_word_two_button, R.style.alertdialog_style_one, 0, null);
		TextView tv = (TextView) saveDialog.findViewById(R.id.one_word_two_button_text);
		Button btnCancel = (Button) saveDialog.findViewById(R.id.one_word_two_button_btleft);
		Button btnGoon = (Button) saveDialog.findViewById(R.id.one_word_two_button_btright);
		tv.setText("确定退出答题页面？");
		btnGoon.setText("确定");
		btnCancel.setText("取消");
		
		btnGoon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
				
				JSONObject jsonTen = new JSONObject();
				String s =mReadEditText.getText().toString().trim();
				if(isOnClick){
					jsonTen=json;
					try {
						map.put(jsonTen.getString("qid"), jsonTen);
						mapAll.put(jsonTen.getString("qid"), jsonTen);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if ("reading2".equals(ques.getString("TYPE"))){
					// A typed reading2 answer is stored only when it is non-empty and differs from
					// the saved one.
					if (!"".equals(s) && !mReadEditText.getText().toString().trim().equals(ques.getString("UserAnswer"))) {
						map.remove(ques.getString("ID"));
						mapAll.remove(ques.getString("ID"));
						ques.set("IsAnswer", "Y");
						ques.set("UserAnswer", s);
						String answer = "";
						try {
							answer = URLEncoder.encode(ques.getString("UserAnswer"),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try {
							jsonTen.put("qid", ques.getString("ID"));
							jsonTen.put("qtype", type);
							jsonTen.put("optid", "");
							jsonTen.put("answer", answer);
							jsonTen.put("guessFlag", "N");
							jsonTen.put("collFlag", ques.getString("IsCollected"));
							jsonTen.put("platform", "Android");
							map.put(jsonTen.getString("qid"), jsonTen);
							mapAll.put(jsonTen.getString("qid"), jsonTen);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// mapAll holds every answer of the session, including those already sent in
				// batches.
				for (String key : mapAll.keySet()) {
					arrayAll.put(mapAll.get(key));
				}
				startThread(username, levelId,arrayAll.toString(), "Y");
				mapAll = new LinkedHashMap<String,JSONObject>();
				arrayAll = new JSONArray();
				map = new LinkedHashMap<String,JSONObject>();
				arrayTen = new JSONArray();
				
				if(mMediaPlayer != null){
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						handler.removeCallbacks(updateThread);
					}
					// The release runs 300 ms later through the handler. If onDestroy releases the
					// player first, the field is null by then and the message skips it.
					handler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
				}
				finish();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
				if (questionListShowOrHide.getVisibility() != View.VISIBLE && "listening".equals(type) && mMediaPlayer != null) {
						mMediaPlayer.start();
						handler.post(updateThread);
					}
			}
		});
	}
	
	/**
	 * 购买产品.
	 */
	private class BuyGetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String goodid   = params[1];

			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method","createOrder");

			requestparams.addQueryStringParameter("username",AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",AppContext.adminPassword);

			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("goodsid", goodid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());

			String result = NetworkUtil.getContentShop(QusetionDetailActivity.this, requestparams);

			System.out.println("订单创建：" + "-----"+ json.toString());
			System.out.println("订单创建result:" + result);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(QusetionDetailActivity.this, msg);
				} else if ("1".equals(status)) {
					// 获取产品详情
					String price = obj.getString("price");
					String orderid = obj.getString("orderid");
					String goodstitle = obj.getString("goodsname");
					
					Intent intent = new Intent(QusetionDetailActivity.this, OrderDetailActivity.class);
					// The order id travels under the extra name goodsid, and the price fills both
					// goodsmoney and goodspay.
					intent.putExtra("goodsid", orderid);
					intent.putExtra("goodstitle", goodstitle);
					intent.putExtra("goodsmoney", price);
					intent.putExtra("goodspay", price);
					intent.putExtra("isCancel", "1");
					// Any type other than listening is labelled as reading.
					if("listening".equals(type)){
						intent.putExtra("SpecialType", "听力");
					}
					else {
						intent.putExtra("SpecialType", "阅读");
					}
					
					startActivity(intent);
					defAttrs();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(QusetionDetailActivity.this, QusetionDetailActivity.this.getResources().getString(R.string.load_fail));
			}
		}
		
	}
	/**
	 * 收藏题目.
	 */
	private class CollectGetNetDataTask extends AsyncTask<String, Void, String> {
		// The question tapped: the reply is about it, even when another one is shown by then.
		private DataRow row = ques;

		@Override
		protected String doInBackground(String... params) {
			// Parameters arrive in the order startThreadCollect passes them.
			String username = params[0];
			String questionID   = params[1];
			String platform   = params[2];
			String isCollected = params[3];
			String level = params[4];

			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method","questionCollection");

			requestparams.addQueryStringParameter("username",AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",AppContext.adminPassword);

			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("qid", questionID);
				json.put("platform", platform);
				json.put("isCollected", isCollected);
				json.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());

			String result = NetworkUtil.getContentHSK(QusetionDetailActivity.this, requestparams);

			System.out.println("用户收藏传参数：" + "-----"+ json.toString());
			System.out.println("用户收藏:" + result);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				// Status 0 or an unreadable reply resets the icon to uncollected, whatever the
				// question's previous state was. Status 1 flips the tapped row's IsCollected and the
				// icon together. The icon changes only while the tapped row is the one shown. Any
				// other status changes nothing.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					if (row == ques) {
						mcollect_ima.setImageResource(R.drawable.icon_collection);
						mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
					}
					ActivityUtils.showTextShort(QusetionDetailActivity.this, msg);
				} else if ("1".equals(status)) {
					
					if("Y".equals(row.getString("IsCollected"))){
						row.set("IsCollected", "N");
						
						if (row == ques) {
							mcollect_ima.setImageResource(R.drawable.icon_collection);
							mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
						}
						ActivityUtils.showTextShort(QusetionDetailActivity.this, QusetionDetailActivity.this.getResources().getString(R.string.text_collect_cancel));
					}
					else {
						row.set("IsCollected", "Y");
						
						if (row == ques) {
							mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
							mcollect_tv.setTextColor(getResources().getColor(R.color.head));
						}
						ActivityUtils.showTextShort(QusetionDetailActivity.this, QusetionDetailActivity.this.getResources().getString(R.string.text_collect_success));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (row == ques) {
					mcollect_ima.setImageResource(R.drawable.icon_collection);
					mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
				}
				ActivityUtils.showText(QusetionDetailActivity.this, QusetionDetailActivity.this.getResources().getString(R.string.load_fail));
			}
		}
		
	}

	/**
	 * Submits answers with method Exam. The params JSON holds the username, the level, the answers
	 * array as text and the close flag.
	 */
	private class QuestionGetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String level = params[1];
			String myAnswer   = params[2];
			String isclose = params[3];

			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method","Exam");

			requestparams.addQueryStringParameter("username",AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",AppContext.adminPassword);
			
			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("level", level);
				json.put("myAnswer", myAnswer);
				json.put("isclose", isclose);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());

			String result = NetworkUtil.getContentHSK(QusetionDetailActivity.this, requestparams);

			System.out.println("考试作答：" + "-----"+ json.toString());
			System.out.println("考试作答result:" + result);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it closes even when the reply cannot be
			// read. Status 1 needs no action.
			mDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				String msg = obj.getString("_Message");
				if("0".equals(status)){
					ActivityUtils.showTextShort(QusetionDetailActivity.this, msg);
				}
				else if("1".equals(status)){
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(QusetionDetailActivity.this, QusetionDetailActivity.this.getResources().getString(R.string.load_fail));
			}
			
		}
	}
	/**
	 * Disables the restart icon on each tick and enables it when the countdown ends.
	 */
	class TimeCountRestart extends CountDownTimer {
		
        public TimeCountRestart(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
                mReStart.setClickable(true);
                
        }
        @Override
        public void onTick(long millisUntilFinished) {//计时过程中不可点击
                mReStart.setClickable(false);
        	}
        }

	@Override
	public void onBackPressed() {
		showQuitDialog();
	}
	
	/**
	 * Removes WebView cookies and deletes the two WebView database files.
	 * CookieSyncManager.createInstance must run before CookieManager is used on older Android
	 * releases. It is called before each question and before each HTML load.
	 */
	public void clearWebViewCache() {

		//清除cookie
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		
		//清除数据库
		this.deleteDatabase("webview.db");
		this.deleteDatabase("webviewCache.db");
	}
	
	/**
	 * Takes the WebView out of its layout. After destroy() it must not be loaded again. loadTitle
	 * and loadCW1 to loadCW6 replace the field with a new instance right after calling this.
	 */
	public void destroyWebView(WebView webView){
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.removeAllViews();
		webView.destroy();
	}
	
	 /**
	  * Stops and releases a player that still exists, whichever way the screen closes. A player
	  * already released by DELAY_FINISH is null and skipped.
	  */
	 @Override  
    public void onDestroy() {  
        super.onDestroy();
		// A newer screen may have published its own handler already; this one's goes with the screen.
		if (AppContext.questionHandler == handler) {
			AppContext.questionHandler = null;
		}
        if(mMediaPlayer!=null){  
            mMediaPlayer.stop();  
            handler.removeCallbacks(updateThread);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }  
    }
	
	 @Override
	public void onPause() {
		super.onPause();
		// The paired calls report this screen's time to the analytics agent.
		MobclickAgent.onPause(this);
	}
	 @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	 /**
		 * 题干布局文本.
		 */
	private void loadTitle(String Title,int i){
		titleWebView.setVisibility(View.GONE);
		clearWebViewCache();
		destroyWebView(titleWebView);
		questionTitle.setVisibility(View.GONE);
		rl_title.setVisibility(View.VISIBLE);
		titleWebView.clearCache(true);
		WebView webView_title = new WebView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(8, 10, 8, 0);  
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		webView_title.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		webView_title.setLayoutParams(params);
			
		// The field now points at the new instance, which the next call to this method destroys in
		// turn.
		titleWebView = webView_title;
		setWebViewSetting(titleWebView);
		rl_title.addView(webView_title);
		
		String boby=null;
		switch (i) {
		case 1:
			boby="<body style='line-height:14px;font-size:12px;'>";
			break;
		case 2:
			boby="<body style='line-height:19px;font-size:17px;'>";
			break;
		case 3:
			boby="<body style='line-height:24px;font-size:22px;'>";
			break;
		case 4:
			boby="<body style='line-height:29px;font-size:27px;'>";
			break;
		case 5:
			boby="<body style='line-height:34px;font-size:32px;'>";
			break;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("\n");
		sb.append(boby);
		sb.append("<font color='#000000'>");
		sb.append(Title);
		sb.append("</font></br></body></html>");
		// The empty base URL gives relative paths in the HTML nothing to resolve against.
		webView_title.loadDataWithBaseURL("", sb.toString(), mimeType, encoding, "");
	}
/**
 * MIME type and charset used by both HTML loaders.
 */
static final String mimeType = "text/html";
static final String encoding = "utf-8";
/**
 * Right or wrong marks for rows 1 to 6, set by setRight and setWrong; the option WebViews sit
 * LEFT_OF them.
 */
private ImageView img1;
private ImageView img2;
private ImageView img3;
private ImageView img4;
private ImageView img5;
private ImageView img6;
	 /**
		 * 选项布局文本.
		 */
	private void loadCW1(String option,int i){
		cw1.setVisibility(View.GONE);
		
		destroyWebView(cw1);
		
		WebView webView_01 = new WebView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, R.id.rightOrwrong1);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.question_checkAns1);
		 params.setMargins(8, 0, 0, 0);  
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		webView_01.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		webView_01.setLayoutParams(params);
			
		cw1 = webView_01;
		setWebViewSetting(cw1);
		rl_01.addView(webView_01);
		
		setHtmlSize(option, webView_01, i);
	}
		
	/**
	 * Row B version of loadCW1, placed between box B and mark 2 in rl_02.
	 */
	private void loadCW2(String option,int i){
		cw2.setVisibility(View.GONE);
		
		destroyWebView(cw2);
		
		WebView webView_02 = new WebView(this);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, R.id.rightOrwrong2);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.question_checkAns2);
		 params.setMargins(8, 0, 0, 0);  
		 params.width = LayoutParams.WRAP_CONTENT;
		 params.height = LayoutParams.WRAP_CONTENT;
		webView_02.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		webView_02.setLayoutParams(params); 
		
		cw2 = webView_02;
		setWebViewSetting(cw2);
		rl_02.addView(webView_02);
		setHtmlSize(option, webView_02, i);
	}
	/**
	 * Row C version of loadCW1, placed between box C and mark 3 in rl_03.
	 */
	private void loadCW3(String option,int i){
		cw3.setVisibility(View.GONE);
		
		destroyWebView(cw3);
		
		WebView webView_03 = new WebView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		 params.addRule(RelativeLayout.LEFT_OF, R.id.rightOrwrong3);  
		 params.addRule(RelativeLayout.RIGHT_OF, R.id.question_checkAns3);  
		 params.setMargins(8, 0, 0, 0);  
		 params.width = LayoutParams.WRAP_CONTENT;
		 params.height = LayoutParams.WRAP_CONTENT;
		 webView_03.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		 webView_03.setLayoutParams(params); 
		 
		cw3 = webView_03;
		setWebViewSetting(cw3);
		rl_03.addView(webView_03);
		
		setHtmlSize(option, webView_03, i);
	}
	/**
	 * Row D version of loadCW1, placed between box D and mark 4 in rl_04.
	 */
	private void loadCW4(String option,int i){
		cw4.setVisibility(View.GONE);
		
		destroyWebView(cw4);
		
		WebView webView_04 = new WebView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		 params.addRule(RelativeLayout.LEFT_OF, R.id.rightOrwrong4);  
		 params.addRule(RelativeLayout.RIGHT_OF, R.id.question_checkAns4);  
		 params.setMargins(8, 0, 0, 0);  
		 params.width = LayoutParams.WRAP_CONTENT;
		 params.height = LayoutParams.WRAP_CONTENT;
		 webView_04.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		 webView_04.setLayoutParams(params); 
		 
		cw4 = webView_04;
		setWebViewSetting(cw4);
		rl_04.addView(webView_04);
		
		setHtmlSize(option, webView_04, i);
	}
		
	/**
	 * Row E version of loadCW1, placed between box E and mark 5 in rl_05.
	 */
	private void loadCW5(String option,int i){
		cw5.setVisibility(View.GONE);
		
		destroyWebView(cw5);
		
		WebView webView_05 = new WebView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		 params.addRule(RelativeLayout.LEFT_OF, R.id.rightOrwrong5);  
		 params.addRule(RelativeLayout.RIGHT_OF, R.id.question_checkAns5);  
		 params.setMargins(8, 0, 0, 0);  
		 params.width = LayoutParams.WRAP_CONTENT;
		 params.height = LayoutParams.WRAP_CONTENT;
		 webView_05.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		 webView_05.setLayoutParams(params); 
		 
		cw5 = webView_05;
		setWebViewSetting(cw5);
		rl_05.addView(webView_05);
		
		setHtmlSize(option, webView_05, i);
	}
		
	/**
	 * Row F version of loadCW1, placed between box F and mark 6 in rl_06.
	 */
	private void loadCW6(String option,int i){
		cw6.setVisibility(View.GONE);
		
		destroyWebView(cw6);
		
		WebView webView_06 = new WebView(this);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		 params.addRule(RelativeLayout.LEFT_OF, R.id.rightOrwrong6);  
		 params.addRule(RelativeLayout.RIGHT_OF, R.id.question_checkAns6);  
		 params.setMargins(8, 0, 0, 0);  
		 params.width = LayoutParams.WRAP_CONTENT;
		 params.height = LayoutParams.WRAP_CONTENT;
		 webView_06.setBackgroundColor(getResources().getColor(R.color.full_transparent));
		 webView_06.setLayoutParams(params); 

		cw6 = webView_06;
		setWebViewSetting(cw6);
		rl_06.addView(webView_06);
		
		setHtmlSize(option, webView_06, i);
	}
	/**
	 * Draws one row per option, up to six, and hides the rest. A single option equal to "null"
	 * hides all rows, and a list longer than six matches no branch and draws nothing. For answered
	 * rows it checks the box whose id equals userAnswer, and only the single-option case also
	 * draws the mark.
	 */
	private void setQuestionOption(String[] options,String userAnswer,String rightAns){
		
		//得到当前题的所有选项并显示
		if(options.length == 1){
			
			if("null".equals(options[0])){
				questionCheckAns1.setVisibility(View.GONE);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
			}else {
				setOptionContent(questionCheckAns1, options[0], 0);
				questionCheckAns2.setVisibility(View.GONE);
				questionCheckAns3.setVisibility(View.GONE);
				questionCheckAns4.setVisibility(View.GONE);
				questionCheckAns5.setVisibility(View.GONE);
				questionCheckAns6.setVisibility(View.GONE);
				
				if("Y".equals(ques.getString("IsAnswer"))){
					if(options[0].split("_fenvoza_")[0].equals(userAnswer)){
						questionCheckAns1.setChecked(true);
						answer(rightAns,userAns,1);
					}
				}else {
					questionCheckAns1.setChecked(false);
				}
			}
		}
		else if(options.length == 2){
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			questionCheckAns3.setVisibility(View.GONE);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns1.setChecked(true);
				}else if(options[1].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns2.setChecked(true);
				}
			}
			else {
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false);
			}
		}
		else if(options.length == 3){
			
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			setOptionContent(questionCheckAns3, options[2], 2);
			questionCheckAns4.setVisibility(View.GONE);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns1.setChecked(true);
				}else if(options[1].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns2.setChecked(true);
				}else if(options[2].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns3.setChecked(true);
				}
			}
			else {
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false);
				questionCheckAns3.setChecked(false);
			}
		}
		else if(options.length == 4){
			
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			setOptionContent(questionCheckAns3, options[2], 2);
			setOptionContent(questionCheckAns4, options[3], 3);
			questionCheckAns5.setVisibility(View.GONE);
			questionCheckAns6.setVisibility(View.GONE);
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns1.setChecked(true);
				}else if(options[1].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns2.setChecked(true);
				}else if(options[2].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns3.setChecked(true);
				}else if(options[3].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns4.setChecked(true);
				}
			}
			else {
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false);
				questionCheckAns3.setChecked(false);
				questionCheckAns4.setChecked(false);
			}
		}
		else if(options.length == 5){
			
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			setOptionContent(questionCheckAns3, options[2], 2);
			setOptionContent(questionCheckAns4, options[3], 3);
			setOptionContent(questionCheckAns5, options[4], 4);
			questionCheckAns6.setVisibility(View.GONE);
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns1.setChecked(true);
				}else if(options[1].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns2.setChecked(true);
				}else if(options[2].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns3.setChecked(true);
				}else if(options[3].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns4.setChecked(true);
				}else if(options[4].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns5.setChecked(true);
				}
			}
			else {
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false);
				questionCheckAns3.setChecked(false);
				questionCheckAns4.setChecked(false);
				questionCheckAns5.setChecked(false);
			}
		}
		else if(options.length == 6){
			
			setOptionContent(questionCheckAns1, options[0], 0);
			setOptionContent(questionCheckAns2, options[1], 1);
			setOptionContent(questionCheckAns3, options[2], 2);
			setOptionContent(questionCheckAns4, options[3], 3);
			setOptionContent(questionCheckAns5, options[4], 4);
			setOptionContent(questionCheckAns6, options[5], 5);
			if("Y".equals(ques.getString("IsAnswer"))){
				if(options[0].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns1.setChecked(true);
				}else if(options[1].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns2.setChecked(true);
				}else if(options[2].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns3.setChecked(true);
				}else if(options[3].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns4.setChecked(true);
				}else if(options[4].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns5.setChecked(true);
				}else if(options[5].split("_fenvoza_")[0].equals(userAnswer)){
					questionCheckAns6.setChecked(true);
				}
			}
			else {
				questionCheckAns1.setChecked(false);
				questionCheckAns2.setChecked(false);
				questionCheckAns3.setChecked(false);
				questionCheckAns4.setChecked(false);
				questionCheckAns5.setChecked(false);
				questionCheckAns6.setChecked(false);
			}
		}
	}
	/**
	 * Wraps an option in HTML at level i, with font sizes of 10, 15, 20, 25 and 30 px and line
	 * heights 4 px larger. These match the sp sizes setFontSize gives the boxes.
	 */
	public void setHtmlSize(String option,WebView webView,int i){
		
		String boby = null;
		switch (i) {
		case 1:
			boby="<body style='line-height:14px;font-size:10px;'>";
			break;
		case 2:
			boby="<body style='line-height:19px;font-size:15px;'>";
			break;
		case 3:
			boby="<body style='line-height:24px;font-size:20px;'>";
			break;
		case 4:
			boby="<body style='line-height:29px;font-size:25px;'>";
			break;
		case 5:
			boby="<body style='line-height:34px;font-size:30px;'>";
			break;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("\n");
		sb.append(boby);
		sb.append("<font color='#000000'>");
		sb.append(option);
		sb.append("</font></br></body></html>");
		webView.loadDataWithBaseURL("", sb.toString(), mimeType, encoding, "");
	}
	
	// 监听播放错误的情况
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled. Returning false, used for the pair (-38, 0),
		// makes MediaPlayer call onCompletion afterwards. For the two other listed pairs the
		// player is reset to idle, so the next question can play through it again. Any other pair
		// is reported as handled, with no action taken.
		boolean error = true;
		if (what == 161 && extra == -1003) {
			ActivityUtils.showText(QusetionDetailActivity.this, "音频文件地址有误");
			mMediaPlayer.reset();
		} else if (what == -38 && extra == 0) {
			error = false;
		} else if (what == 261 && extra == -1003) {
			ActivityUtils.showText(QusetionDetailActivity.this,
					"音频文件有误,错误代号");
			mMediaPlayer.reset();
		}
		return error;
	}
	
	/**
	 * Buffering progress is not shown.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.start();
			// 获取音频总时间
			int duration = mp.getDuration();
			String audiolength = ques.getString("audiolength");
			mBar.setProgress(0);
			mBar.setMax(duration);
			handler.post(updateThread);
			mListenTime.setText("时间：0秒 / " + audiolength +"秒");
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the updates and fills the bar. The label shows the larger of the played seconds and
	 * audiolength as both values; example: 58000 ms played and audiolength "60" show 60 / 60.
	 * audiolength must be integer text here.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
			handler.removeCallbacks(updateThread);
			int duration = mp.getDuration();
			
			mBar.setProgress(duration);
			int currentSecond = mMediaPlayer.getCurrentPosition()/1000;//秒
			int audiolength = Integer.parseInt(ques.getString("audiolength"));
			int audio = Math.max(currentSecond, audiolength);
			mListenTime.setText("时间：" + audio + "秒 / " + audio +"秒");
			mBar.setMax(duration);
	}
	
	/**
	 * Plays the current row's audiopath. When StringUtil.isNotNull rejects the path, a message
	 * appears and the player is left as it was.
	 */
	void playBgMusic() {
		String audiopath = ques.getString("audiopath");
		if (StringUtil.isNotNull(audiopath)) {
				play(audiopath);
				handler.post(updateThread);
		} else {
			ActivityUtils.showText(QusetionDetailActivity.this, "音频路径信息有误");
		}
	}
	
	/**
	 * reset returns the player to its idle state so setDataSource is allowed again, and
	 * prepareAsync buffers without holding the UI thread; onPrepared then starts playback. Any
	 * failure is only logged, and the player stays unstarted.
	 */
	private void play(String path){
		try {
			mMediaPlayer.reset();//把各项参数恢复到初始状态
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();//进行缓冲，就绪后在 onPrepared 中开始播放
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
