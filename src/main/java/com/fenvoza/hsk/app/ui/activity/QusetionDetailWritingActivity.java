/*
 * Runs a screen that steps through writing questions held in a DataTable, lets the user type an
 * answer for each, and sends those answers to a server in batches. The field ques and the index
 * questionTask name the shown row: setQuestionInformation draws it, while questionsAddAdd,
 * questionsDecDec, saveUserAnswer and the quit dialog copy the edit box into that row and queue a
 * JSON entry in both map and mapAll before the screen moves on. Ten distinct entries in map
 * trigger a batch submit through QuestionGetNetDataTask, and mapAll is sent whole when the user
 * confirms quitting. Navigation comes from bottom-bar taps, horizontal flings and messages posted
 * to the handler published in AppContext.questionHandler. Collect toggles, order creation and
 * answer submission each run in an AsyncTask, and a new one cancels any unfinished task of its
 * kind. Day and night colors and a five-step font size act on the title WebView, which is rebuilt
 * for every question that has a title.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All listed buttons share this activity as their click listener, so onClick dispatches on the
 * view id. The class-wide deprecation suppression covers the older WebSettings, CookieSyncManager
 * and GestureDetector calls used below.
 */
@SuppressWarnings("deprecation")
public class QusetionDetailWritingActivity extends Activity implements OnClickListener{

	private LinearLayout mQuestion_ans_explore;
	private TextView mQuestion_current_ans;
	private TextView mQuestion_ans_explorer_tv;
	private FrameLayout mBottomFrameLayout;
	private ImageButton mBack;
	private ImageButton mFunction;
	private MarqueeTextView mHeadTitle;
	private ImageView mQuestionDone;
	private TextView mQuestionDone_tv;
	private RelativeLayout mBanner;
	private ImageView mQuestionIma;
	private TextView mQuestionTv;
	private TextView mQuestionProcess; //问题完成进度
	private TextView mQuestionNumber;
	
	private LinearLayout mqdr_lastLayout;
	private LinearLayout mqdr_collectLayout;
	private LinearLayout mqdr_unanswersLayout;
	private LinearLayout mqdr_settingLayout;
	private LinearLayout mqdr_nextLayout;
	
	private ImageView mlast_ima;
	private ImageView mcollect_ima;
	private ImageView munanswers_ima;
	private ImageView msetting_ima;
	private ImageView mnext_ima;

	private TextView mlast_tv;
	private TextView mcollect_tv;
	private TextView munanswers_tv;
	private TextView msetting_tv;
	private TextView mnext_tv;

	private WebView mWebView;
	
	private LinearLayout mSetting_ll;
	private LinearLayout mlight_ll,mnight_ll;
	private ImageView mlight_ima,mnight_ima;
	private TextView mlight_tv,mnight_tv;
	private LinearLayout mfontsizemax_ll,mfontsizemin_ll;
	private ImageView mfontsizemax_ima,mfontsizemin_ima;
	private TextView mfontsizemax_tv,mfontsizemin_tv;
	
	/**
	 * Receives navigation and control messages from other screens through
	 * AppContext.questionHandler: what 2 shows question arg1, 3 shows it and closes the list, 5
	 * dismisses the ProgressDialog in obj, and 9 finishes this screen.
	 */
	private Handler handler;

	/**
	 * Question-number list overlay whose visibility acts as a mode switch: while it shows, the
	 * back and function buttons close it and flings do not change question.
	 */
	private RelativeLayout questionListShowOrHide;
	
	/**判断是否黑夜模式*/
	private boolean isNightMode;
	private ScrollView mScrollView;
	/**
	 * Passed with encoding to loadDataWithBaseURL when the HTML title is loaded.
	 */
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	/**
	 * Current question row. The keys read in this class are ID, type, title, IsAnswer, UserAnswer,
	 * IsCollected, explaininfo and answer.
	 */
	private DataRow ques;
	/**
	 * Settings of whichever title WebView is current. setQuestionInformation swaps in the new
	 * view's settings, so the font buttons act on the title that is on screen.
	 */
	private WebSettings webSettings;
	/**
	 * Font step from 1 to 5, starting at 3. The steps map the instruction text to 10, 15, 20, 25
	 * and 30 sp and the WebView to SMALLEST through LARGEST, and the buttons clamp at both ends.
	 */
	private int mFontSize = 3;
	JSONObject json;
	/**
	 * Filled from map only at the moment a batch is sent, then replaced with a new empty array.
	 */
	JSONArray arrayTen = new JSONArray();
	/**
	 * Filled from mapAll only when the user confirms quitting.
	 */
	JSONArray arrayAll = new JSONArray();
	/**
	 * Pending answers keyed by question ID, in insertion order. An edited answer is removed and
	 * put again, so it moves to the end and counts once. map.size() is therefore the number of
	 * distinct questions waiting, and a new map replaces this one after each batch.
	 */
	LinkedHashMap<String, JSONObject> map = new LinkedHashMap<String, JSONObject>();
	/**
	 * Every answer recorded since the screen opened, keyed like map. Batch sends leave it
	 * untouched, so the quit submission carries all of them, including answers already sent in
	 * batches. An answer cleared to empty is removed from both maps.
	 */
	LinkedHashMap<String, JSONObject> mapAll = new LinkedHashMap<String, JSONObject>();
	/**
	 * Set to "1" when the answer panel is opened and back to "0" on previous or next.
	 * setSelected(4) reads it to keep the answer button lit while the settings panel opens.
	 */
	private String isShow = "0";
	/**
	 * Start and end points of the last fling, stored by onFling.
	 */
	private float downX = 0,downY = 0;
	private float upX = 0,upY = 0; 
	private TextView mWritingTitle;
	private RelativeLayout rl_title;
	/**
	 * mWriting and mQuestion_writing_edittext are looked up by the same id, so both name one edit
	 * box. Display code writes through the first field and the recording code reads through the
	 * second.
	 */
	private EditText mWriting;
	private EditText mQuestion_writing_edittext;
	/**
	 * Level from the intent's "level" extra. It selects the instruction text and is sent with
	 * every submit and collect request.
	 */
	String levelId;
	/**
	 * Question type from the intent. It sets the question count through
	 * QuestionUtils.getQuestuinsTotal and is sent as qtype in each answer entry.
	 */
	String type;
	String username; 
	/**
	 * Collect flag of the shown row as a "Y" or "N" string. A collect tap flips it at once, before
	 * the server answers, and setSelected uses it to draw the collect icon. The row's own
	 * IsCollected changes only on a successful reply.
	 */
	private String isCollected;
	/**
	 * Set true only by setSelected(2). Cases 1 and 5 clear it before testing it, so only cases 6
	 * to 9 can see a true value left by a collect tap, and they clear it after drawing.
	 */
	private boolean isCollect;
	/**
	 * Rows of the writing questions; row questionTask is the one shown.
	 */
	private DataTable currnetQuestionDT;
	/**
	 * Zero-based index of the shown question. Messages and the CurrentFlag extra carry 1-based
	 * numbers instead.
	 */
	private int questionTask;
	public static int RESULTCODE = 2312576;
	public static int REQUESTCODE = 2328176;
	private GestureDetector detector;
	/**
	 * One tracked task of each kind. Each start method cancels an unfinished task of its kind
	 * before launching a new one.
	 */
	private QuestionGetNetDataTask mQuestionNetTask;
	private BuyGetNetDataTask mBuyNetTask;
	private CollectGetNetDataTask mCollectNetTask;
	/**
	 * Progress dialog shared by the whole screen; QuestionGetNetDataTask dismisses it after each
	 * submit.
	 */
	private ProgressDialog mDialog;
	boolean isOnClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData styles and fills the bound views.
		// initHandler publishes the handler before the first question is shown.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_question_writing);
		initView();
		initHandler();
		initData();
	}
	
	private void initData() {
		// DayMode and NightMode both write the NightMode flag back, so this step restores the
		// stored mode and saves it again. At this point they act on mWebView while it is still the
		// layout's own WebView.
		isNightMode = Config.getBooleanValue(getApplicationContext(), "NightMode");
		if (isNightMode) {
			NightMode();
		}else{
			DayMode();
		}
		
		// These settings belong to the layout WebView. setQuestionInformation, called at the end
		// of this method, replaces them when it builds a title view.
		webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		// Receives every touch from dispatchTouchEvent, so flings anywhere on the screen can
		// change question.
		detector=new GestureDetector(new GestureListener());
		
		// The show and dismiss pair leaves the dialog built but hidden.
		mDialog = new ProgressDialog(QusetionDetailWritingActivity.this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();
		mDialog.dismiss();
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		levelId = intent.getStringExtra("level");
		username = Config.getStringValue(this, "username");
		
		mQuestionDone.setBackgroundResource(R.color.question_blue);
		mBanner.setBackgroundResource(R.color.question_blue);
		mQuestionIma.setImageResource(R.drawable.shuxie_question);
		mQuestionTv.setText("书写");

		currnetQuestionDT = QuestionUtils.initQuestionDT("writing");
		// CurrentFlag is a 1-based question number or the text "null". For example, "null" gives
		// index 0. "12" with AppContext.isBuy "N" also gives 0, so users without a purchase stay
		// within the first ten. "5" gives index 4. Any other non-numeric text, or a missing extra,
		// makes Integer.parseInt throw.
		String answerNum = intent.getStringExtra("CurrentFlag");
		if(!"null".equals(answerNum)&& "N".equals(AppContext.isBuy) && Integer.parseInt(answerNum) > 10){
			questionTask = 0;
		}else if(!"null".equals(answerNum)){
			questionTask = Integer.parseInt(answerNum) - 1;
		}else {
			questionTask = 0;
		}
		
		// The keyboard is hidden before the first question is drawn, and setQuestionInformation
		// hides it again on every change.
		hideSoftKeyboard();
		setQuestionInformation(questionTask);
	}
	
	
	private void initView() {
		
		mScrollView = (ScrollView) findViewById(R.id.writingquestion_center);
		mQuestion_current_ans = (TextView) findViewById(R.id.wquestion_current_ans);
		mQuestion_ans_explorer_tv = (TextView) findViewById(R.id.wquestion_ans_explorer);
		mQuestion_ans_explore = (LinearLayout) findViewById(R.id.wquestion_ans_explorer_layout);
		mBottomFrameLayout = (FrameLayout) findViewById(R.id.question_writing_bottom);
		mBack = (ImageButton) findViewById(R.id.back);
		mFunction = (ImageButton) findViewById(R.id.funcation);
		mHeadTitle = (MarqueeTextView) findViewById(R.id.head);
		mQuestionDone = (ImageView) findViewById(R.id.question_done);
		mQuestionDone_tv = (TextView) findViewById(R.id.question_done_tv);
		mBanner = (RelativeLayout) findViewById(R.id.question_type_ll);
		mQuestionIma = (ImageView) findViewById(R.id.question_type_ima);
		mQuestionTv = (TextView) findViewById(R.id.question_type_tv);
		mQuestionProcess = (TextView) findViewById(R.id.questionWritingProcess);
		mQuestionNumber = (TextView) findViewById(R.id.questionWritingNumber);
		
		mqdr_lastLayout = (LinearLayout) findViewById(R.id.qdr_last_ll);
		mqdr_collectLayout = (LinearLayout) findViewById(R.id.qdr_collect_ll);
		mqdr_unanswersLayout = (LinearLayout) findViewById(R.id.qdr_unanswers_ll);
		mqdr_settingLayout = (LinearLayout) findViewById(R.id.qdr_setting_ll);
		mqdr_nextLayout = (LinearLayout) findViewById(R.id.qdr_next_ll);
		mlast_ima = (ImageView) findViewById(R.id.qdr_last_ima);
		mcollect_ima = (ImageView) findViewById(R.id.qdr_collect_ima);
		munanswers_ima = (ImageView) findViewById(R.id.qdr_unansers_ima);
		msetting_ima = (ImageView) findViewById(R.id.qdr_setting_ima);
		mnext_ima = (ImageView) findViewById(R.id.qdr_next_ima);
		mlast_tv = (TextView) findViewById(R.id.qdr_last_tv);
		mcollect_tv = (TextView) findViewById(R.id.qdr_collect_tv);
		munanswers_tv = (TextView) findViewById(R.id.qdr_unanswers_tv);
		msetting_tv = (TextView) findViewById(R.id.qdr_setting_tv);
		mnext_tv = (TextView) findViewById(R.id.qdr_next_tv);

		mSetting_ll = (LinearLayout) findViewById(R.id.qdr_setting_readtypewriting_ll);
		mlight_ll = (LinearLayout) findViewById(R.id.light_readtypewriting_ll);
		mnight_ll = (LinearLayout) findViewById(R.id.night_readtypewriting_ll);
		
		mfontsizemax_ll = (LinearLayout) findViewById(R.id.fontsizemax_readtypewriting_ll);
		mfontsizemin_ll = (LinearLayout) findViewById(R.id.fontsizemin_readtypewriting_ll);
		mlight_ima = (ImageView) findViewById(R.id.light_readtypewriting_ima);
		mnight_ima = (ImageView) findViewById(R.id.night_readtypewriting_ima);
		mfontsizemax_ima = (ImageView) findViewById(R.id.fontsizemax_readtypewriting_ima);
		mfontsizemin_ima = (ImageView) findViewById(R.id.fontsizemin_readtypewriting_ima);
		mlight_tv = (TextView) findViewById(R.id.light_readtypewriting_tv);
		mnight_tv = (TextView) findViewById(R.id.night_readtypewriting_tv);
		mfontsizemax_tv = (TextView) findViewById(R.id.fontsizemax_readtypewriting_tv);
		mfontsizemin_tv = (TextView) findViewById(R.id.fontsizemin_readtypewriting_tv);
		
		mWebView = (WebView) findViewById(R.id.writing_title_webview);
		rl_title = (RelativeLayout)findViewById(R.id.question_writing_title);
		mWritingTitle = (TextView) findViewById(R.id.writing_title);
		mWriting = (EditText) findViewById(R.id.question_writing_edittext);
		
		
		questionListShowOrHide = (RelativeLayout) findViewById(R.id.writingquestion_list_show_or_hide);
		mQuestion_writing_edittext = (EditText) findViewById(R.id.question_writing_edittext);
		
		// Every clickable item here routes to onClick.
		mBack.setOnClickListener(this);
		mFunction.setOnClickListener(this);
		mqdr_lastLayout.setOnClickListener(this);
		mqdr_collectLayout.setOnClickListener(this);
		mqdr_unanswersLayout.setOnClickListener(this);
		mqdr_settingLayout.setOnClickListener(this);
		mqdr_nextLayout.setOnClickListener(this);
		mlight_ll.setOnClickListener(this);
		mnight_ll.setOnClickListener(this);
		mfontsizemax_ll .setOnClickListener(this);
		mfontsizemin_ll .setOnClickListener(this);
		
		// The settings panel starts hidden. The setting button toggles it, and most other buttons
		// close it.
		mSetting_ll.setVisibility(View.GONE);
		
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The toolbar back button first closes an open question list. It offers to quit only
			// when the list is hidden.
			if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
				showOtherAndHideQuestionList();
			}else{
				showQuitDialog();
			}
			break;
		case R.id.funcation:
			if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
				showOtherAndHideQuestionList(); 
			}else{
				// Opening the list closes the settings panel and shows the done marker.
				// saveUserAnswer then records the edit box into ques before questionExplicitList
				// colors the list, so the current question's IsAnswer is already up to date.
				mSetting_ll.setVisibility(View.GONE);
				mQuestionDone.setVisibility(View.VISIBLE);
				mQuestionDone_tv.setVisibility(View.VISIBLE);
				showQuestionListAndHideOther(); //显示题列表
				saveUserAnswer();
				QuestionUtils.questionExplicitList(QusetionDetailWritingActivity.this); //设置题列表显示颜色。
			}
			break;
		case R.id.qdr_last_ll:
			// Leaving the question drops the answer-shown flag, so setSelected(4) stops lighting
			// the answer button.
			isShow = "0";
			setSelected(1,isCollected);
			questionsDecDec(); //上一题
			mSetting_ll.setVisibility(View.GONE);
			break;
		case R.id.qdr_collect_ll:
			setSelected(2,isCollected);
			// The request asks for the opposite of the row's IsCollected: a "Y" row sends "N".
			// setSelected(2) ran before the flip. isCollected changes at once, while the row flag
			// follows only when CollectGetNetDataTask gets status "1".
			if ("Y".equals(ques.getString("IsCollected"))) {// 收藏
				isCollected = "N";
				startThreadCollect(username,ques.getString("ID"),"Android","N",levelId);//请求收藏网络
			} else {
				isCollected = "Y";
				startThreadCollect(username,ques.getString("ID"),"Android","Y",levelId);//请求收藏网络
			}
			mSetting_ll.setVisibility(View.GONE);
			break;
		// Reveals the answer and explanation that setQuestionInformation filled in. The next
		// question display hides them again.
		case R.id.qdr_unanswers_ll:
			setSelected(3,isCollected);
			mSetting_ll.setVisibility(View.GONE);
			mQuestion_ans_explore.setVisibility(View.VISIBLE);
			isShow = "1";
			
			break;
		case R.id.qdr_setting_ll:
			// The setting button toggles the panel. Closing it greys the setting icon directly
			// instead of calling setSelected.
			if(mSetting_ll.getVisibility()==View.GONE){
				setSelected(4,isCollected);
				mSetting_ll.setVisibility(View.VISIBLE);
			}else{
				mSetting_ll.setVisibility(View.GONE);
				msetting_ima.setImageResource(R.drawable.browse_setting);
				msetting_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			
			break;
		case R.id.qdr_next_ll:
			isShow = "0";
			// questionTask 9 is the tenth question. Without a purchase, next shows the buy dialog
			// there, and this path does not record the typed answer. Otherwise questionsAddAdd
			// records the answer and advances.
			if("N".equals(AppContext.isBuy) && questionTask == 9){
				BugDialog();
			}else{
				questionsAddAdd(); //下一题
			}
			mSetting_ll.setVisibility(View.GONE);
			break;
		case R.id.light_readtypewriting_ll:
			defAttrsSetting();
			setSelected(6,isCollected);
			mSetting_ll.setVisibility(View.GONE);
			DayMode();
			break;
		case R.id.night_readtypewriting_ll:
			defAttrsSetting();
			setSelected(7,isCollected);
			mSetting_ll.setVisibility(View.GONE);
			NightMode();
			break;
		case R.id.fontsizemax_readtypewriting_ll:
			defAttrsSetting();
			setSelected(8,isCollected);
			// Raises the size one step and clamps it at 5. From 5 the step reaches 6, is set back
			// to 5 with a toast, and size 5 (30 sp, LARGEST) is applied again.
			mFontSize ++;
			if (mFontSize >= 6) {
				mFontSize = 5;
				Toast toast = Toast.makeText(QusetionDetailWritingActivity.this, getResources().getString(R.string.msg_size_max), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			switch (mFontSize) {
			case 1:
				mWritingTitle.setTextSize(10);
				webSettings.setTextSize(TextSize.SMALLEST);
				break;
			case 2:
				mWritingTitle.setTextSize(15);
				webSettings.setTextSize(TextSize.SMALLER);
				break;
			case 3:
				mWritingTitle.setTextSize(20);
				webSettings.setTextSize(TextSize.NORMAL);
				break;
			case 4:
				mWritingTitle.setTextSize(25);
				webSettings.setTextSize(TextSize.LARGER);
				break;
			case 5:
				mWritingTitle.setTextSize(30);
				webSettings.setTextSize(TextSize.LARGEST);
				break;
			default:
				break;
			}
			break;
		case R.id.fontsizemin_readtypewriting_ll:
			defAttrsSetting();
			setSelected(9,isCollected);
			mfontsizemax_ll.setBackgroundResource(R.color.white);
			// Lowers the size one step and clamps it at 1. From 1 the step reaches 0, returns to 1
			// with a toast, and 10 sp with SMALLEST is applied again.
			mFontSize --;
			if (mFontSize <= 0) {
				mFontSize = 1;
				Toast toast = Toast.makeText(QusetionDetailWritingActivity.this, getResources().getString(R.string.msg_size_min), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			switch (mFontSize) {
			case 1:
				mWritingTitle.setTextSize(10);
				webSettings.setTextSize(TextSize.SMALLEST);
				break;
			case 2:
				mWritingTitle.setTextSize(15);
				webSettings.setTextSize(TextSize.SMALLER);
				break;
			case 3:
				mWritingTitle.setTextSize(20);
				webSettings.setTextSize(TextSize.NORMAL);
				break;
			case 4:
				mWritingTitle.setTextSize(25);
				webSettings.setTextSize(TextSize.LARGER);
				break;
			case 5:
				mWritingTitle.setTextSize(30);
				webSettings.setTextSize(TextSize.LARGEST);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	private void initHandler() {
		// Created on the main thread in onCreate, so messages posted from other screens are
		// handled on the UI thread, where view changes are allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// arg1 is the 1-based number, so 4 shows index 3. The index is set only after the
				// display call returns, and any exception is swallowed, so a failed display keeps
				// the old questionTask.
				case 2:
					try {
						setQuestionInformation(msg.arg1-1);
						questionTask = msg.arg1-1;
					} catch (Exception e) {}
					break;
				case 3:
					// Uses the same number rule as case 2, plus the purchase limit. Without a
					// purchase, a number above 10 opens the buy dialog and the list stays open;
					// otherwise the question shows and the list closes. Exceptions are not caught
					// here.
					if("N".equals(AppContext.isBuy) && msg.arg1>10){
						BugDialog();
					}else{
						setQuestionInformation(msg.arg1-1);
						questionTask = msg.arg1-1;
						showOtherAndHideQuestionList(); //显示其他控件 隐藏题列表
					}
					break;
				case 5:
					// msg.obj must be a ProgressDialog; a missing or different object fails the
					// cast or the call, and the failure is ignored.
					try {
						ProgressDialog dialog = (ProgressDialog) msg.obj;
						dialog.dismiss();
					} catch (Exception e) {}
					break;
				case 9:
					QusetionDetailWritingActivity.this.finish();
					break;
				default:
					break;
				}
			};
		};

		// Published globally so other screens can drive this one. onDestroy removes it only if it
		// is still this handler.
		AppContext.questionHandler = handler;
	}
	
	
	/**
	 * 显示题列表
	 */
	private void showQuestionListAndHideOther() {
		// The list and the question area with its five-button bar are shown one at a time. Callers
		// choose what to do from the list's visibility.
		questionListShowOrHide.setVisibility(View.VISIBLE);
		findViewById(R.id.qdr_botton_fivebtn).setVisibility(View.GONE);
		findViewById(R.id.writingquestion_center).setVisibility(View.GONE);
	}
	
	/**
	 * 显示其他控件
	 */
	private void showOtherAndHideQuestionList() {
		questionListShowOrHide.setVisibility(View.GONE);
		findViewById(R.id.qdr_botton_fivebtn).setVisibility(View.VISIBLE);
		findViewById(R.id.writingquestion_center).setVisibility(View.VISIBLE);
		ImageButton rightBtn = (ImageButton) this.findViewById(R.id.funcation);
		
		rightBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Draws row currentItem: it resets the answer panel and sets the collect icon, headings, title
	 * WebView, edit box, number, progress, answer and explanation. It records nothing, so callers
	 * must first save the edit box into the old row, as questionsAddAdd and questionsDecDec do.
	 */
	private void setQuestionInformation(int currentItem) {
		hideSoftKeyboard();
		// ques is the current row. Every save and display step reads and writes the row through
		// this field; a collect reply writes the row that was tapped.
		ques = currnetQuestionDT.getDataRow(currentItem);
		Log.i("cuttentQues", ques.toString());
		mQuestion_ans_explore.setVisibility(View.GONE);
		
		// isCollected is refreshed from the row, so a flag flipped on another question does not
		// carry over.
		isCollected = ques.getString("IsCollected");
		if ("Y".equals(isCollected)) {
			mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
			mcollect_tv.setTextColor(getResources().getColor(R.color.head));
		}else {
			mcollect_ima.setImageResource(R.drawable.icon_collection);
			mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
		}
		
		findViewById(R.id.writingquestion_center).setVisibility(View.VISIBLE);
		
		ActivityUtils.setScrollViewToTop(mScrollView); //ScrollView滚动到最顶端
		// Only writing1 and writing2 set the heading; any other type keeps the previous text.
		if("writing1".equals(ques.getString("type"))){
			mHeadTitle.setText(getResources().getString(R.string.writing_first));
		}else if("writing2".equals(ques.getString("type"))){
			mHeadTitle.setText(getResources().getString(R.string.writing_second));
		}
		
		// The instruction depends on type and level. writing1 uses one text at level 6 and another
		// elsewhere. writing2 has texts for levels 3, 4 and 5 only, and other levels keep the
		// previous instruction.
		if("writing1".equals(ques.getString("type"))){
			if("6".equals(levelId)){
				 mWritingTitle.setText("缩写句子。");
			}else{
				mWritingTitle.setText("完成句子。");
			}
		}else if("writing2".equals(ques.getString("type"))){
			if("3".equals(levelId)){
				mWritingTitle.setText("读句子填词。");
			}else if("4".equals(levelId)){
				mWritingTitle.setText("看图,用词造句。");
			}else if("5".equals(levelId)){
				mWritingTitle.setText("写短文。");
			}
		}

		/*销毁旧的webview，重新创建一个显示题干*/
		mWebView.setVisibility(View.GONE);
		// The cache of the outgoing view is cleared before the view is taken out of the layout.
		mWebView.clearCache(true);
		
		// "_fenvoza_" in a title marks a line break. For example, "A_fenvoza_B" renders as "A<br>B".
		String Title = ques.getString("title").replace("_fenvoza_", "<br>");
		// The previous title WebView is taken out of the layout, and a new one is built for every
		// question with a title. The old one is destroyed only when a new one replaces it in mWebView,
		// so the field never holds a destroyed instance.
		rl_title.removeView(mWebView);
		// Runs for every question: it removes all of the app's WebView cookies and deletes the two
		// WebView databases.
		clearWebViewCache();
		// StringUtil.isNull decides whether there is a title. With none, the title box hides and
		// mWebView keeps pointing at the view just removed from the layout.
		if(StringUtil.isNull(Title)){
			rl_title.setVisibility(View.GONE);
		}else{
			rl_title.setVisibility(View.VISIBLE);
			WebView webView_title = new WebView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels: 8 on the left and right, 10 on top.
			params.setMargins(8, 10, 8, 0);
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;

			// A transparent background lets the DayMode and NightMode colors behind the title show
			// through.
			webView_title.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			webView_title.setBackgroundResource(R.color.full_transparent);
			webView_title.setLayoutParams(params);
			
			destroyWebView(mWebView);
			// From here on mWebView refers to the new title view, so DayMode and NightMode, the font
			// buttons (through webSettings) and the next call to this method act on it.
			mWebView = webView_title;
			setWebViewSetting(mWebView);
			webSettings = mWebView.getSettings();
			
			// 动态添加到主布局
			rl_title.addView(webView_title);
			
			
			// Wraps the title in a page with a 22px line height, an 18px font and black text. The
			// _fenvoza_ markers have already become <br> at this point.
			Title = "<html>\n" + 
					"<body style='line-height:22px;font-size:18px;'><font color='#000000'>"+Title+"</font></br></body></html>";
			// Uses empty base and history URLs and loads the page from the string with the
			// text/html type and utf-8 encoding.
			webView_title.loadDataWithBaseURL("", Title, mimeType, encoding, "");
		}
		

		// A saved answer is restored only when IsAnswer is "Y". Otherwise the box is emptied, so
		// the previous question's text does not remain.
		if ("Y".equals(ques.getString("IsAnswer"))) {
			mWriting.setText(ques.getString("UserAnswer"));
		}else {
			mWriting.setText("");
		}
		// Index 0 shows as number 1.
		mQuestionNumber.setText(Html.fromHtml("<font color='white'>"+(currentItem + 1)+"</font>"));
		Log.i("type", type);
		// Progress is 1-based over the type's total; for example, index 4 of 20 gives 进度：5/20.
		mQuestionProcess.setText("进度："+(currentItem+1)+"/"+QuestionUtils.getQuestuinsTotal(type));
		String explorer = ques.getString("explaininfo"); //解析
		// The explanation here, and the answer below, count as missing when null, empty or the
		// text "null", and then the 略 placeholder shows.
		if (explorer != null && !"".equals(explorer) && !"null".equals(explorer)) {
			mQuestion_ans_explorer_tv.setText("[答案说明] :"+ explorer);
		}else{
			mQuestion_ans_explorer_tv.setText("[答案说明] : 略");
		}
		String ans = ques.getString("answer");
		if (ans != null && !"".equals(ans) && !"null".equals(ans)) {
			mQuestion_current_ans.setText("正确答案 :"+ ans);
		}else{
			mQuestion_current_ans.setText("正确答案 : 略");
		}
		
	}
	
	
	/**
	 * 下一题
	 */
	private void questionsAddAdd() {
		// Records the edit box into ques, queues it, and then moves forward. When the box holds
		// changed text, its entry goes to the end of map and mapAll, and once map holds 10
		// distinct questions they are sent together. An empty box instead clears the row's answer.
		// At the last index the screen does not move and a toast shows.
		JSONObject jsonTen = new JSONObject();
		String writingContent = mQuestion_writing_edittext.getText().toString().trim();
		// Trimmed empty text clears the answer: the row leaves both maps and IsAnswer becomes "N".
		if (!"".equals(writingContent)) {
			// Text equal to the stored UserAnswer is not queued again, so moving back and forth
			// without edits sends nothing new.
			if(!writingContent.equals(ques.getString("UserAnswer"))){
				// Removing first makes the new entry land at the end of insertion order and keeps
				// one entry per question.
				map.remove(ques.getString("ID"));//此处是去除重复
				mapAll.remove(ques.getString("ID"));
				ques.set("IsAnswer", "Y");//答题状态
				ques.set("UserAnswer", writingContent);//用户答案
				
				String utf8String = "";
				try {
					// The answer is URL-encoded as UTF-8 before it goes into the JSON, so a space
					// becomes + and each non-ASCII character becomes %XX bytes. The empty fallback
					// applies only if the encoding were refused, which Java never does for UTF-8.
					utf8String = URLEncoder.encode(ques.getString("UserAnswer"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				
				try {
					jsonTen.put("qid", ques.getString("ID"));
					jsonTen.put("qtype",type);
					jsonTen.put("optid", "");
					jsonTen.put("answer",utf8String);
					jsonTen.put("guessFlag", "N");
					jsonTen.put("collFlag", ques.getString("IsCollected"));
					jsonTen.put("platform", "Android");
					map.put(jsonTen.getString("qid"), jsonTen);
					mapAll.put(jsonTen.getString("qid"), jsonTen);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// More than 9 means 10 distinct questions are waiting. They are copied into
				// arrayTen in insertion order and sent with isclose "N". map and arrayTen then
				// start empty, while mapAll keeps the entries.
				if(map.size()>9){
					Iterator it = map.keySet().iterator();
					while(it.hasNext()){  
						String key = (String) it.next(); 
						arrayTen.put(map.get(key));
					}
					startThread(username,levelId,arrayTen.toString(),"N");//提交答案
					System.out.println("++++++叠加数据"+arrayTen.toString()+"=====数组长度"+arrayTen.length());
					map = new LinkedHashMap<String, JSONObject>();
					arrayTen = new JSONArray();
				}
			}
		}else{
			map.remove(ques.getString("ID"));
			mapAll.remove(ques.getString("ID"));
			ques.set("IsAnswer", "N");
			mQuestion_writing_edittext.setText("");
		}
		// Advances only below the last index. With 20 questions, index 18 moves to 19, while index
		// 19 shows the last-question toast.
		if (questionTask < QuestionUtils.getQuestuinsTotal(type) - 1) {
			// defAttrs greys every bar and settings button, so setSelected(5) leaves only next
			// lit.
			defAttrs();
			setSelected(5,isCollected);
			setQuestionInformation(++questionTask);
		} else {
			setSelected(5,isCollected);
			Toast toast = Toast.makeText(QusetionDetailWritingActivity.this, "当前已经是最后一题了", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * 上一题
	 */
	private void questionsDecDec() {
			// Follows the same recording steps as questionsAddAdd, encoding the trimmed text
			// directly, and then steps back. At index 0 the screen stays put and the
			// first-question toast shows.
			String writingContent = mQuestion_writing_edittext.getText().toString().trim();
			 if (!"".equals(writingContent)) {
				 if(!writingContent.equals(ques.getString("UserAnswer"))){
					map.remove(ques.getString("ID"));//此处是去除重复
					mapAll.remove(ques.getString("ID"));
					ques.set("IsAnswer", "Y");//答题状态
					ques.set("UserAnswer", writingContent);//用户答案
					String utf8String = "";
					try {
						utf8String = URLEncoder.encode(writingContent, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					
					JSONObject jsonTen = new JSONObject();
					try {
						jsonTen.put("qid", ques.getString("ID"));
						jsonTen.put("qtype",type);
						jsonTen.put("optid", "");
						jsonTen.put("answer",utf8String);
						jsonTen.put("guessFlag", "N");
						jsonTen.put("collFlag", ques.getString("IsCollected"));
						jsonTen.put("platform", "Android");
						map.put(jsonTen.getString("qid"), jsonTen);
						mapAll.put(jsonTen.getString("qid"), jsonTen);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(map.size()>9){
						Iterator it = map.keySet().iterator();
						while(it.hasNext()){  
							String key = (String) it.next();  
							arrayTen.put(map.get(key));
						}
						startThread(username,levelId,arrayTen.toString(),"N");//提交答案
						System.out.println("----叠加数据"+arrayTen.toString()+"=====数组长度"+arrayTen.length());
						
						map = new LinkedHashMap<String, JSONObject>();
						arrayTen = new JSONArray();
					}
				}
		}else{
			map.remove(ques.getString("ID"));
			mapAll.remove(ques.getString("ID"));
			ques.set("IsAnswer", "N");
			mQuestion_writing_edittext.setText("");
		}

		if (questionTask > 0) {
			defAttrs();
			setSelected(1,isCollected);
			setQuestionInformation(--questionTask);
		} else {
			setSelected(1,isCollected);
			Toast toast = Toast.makeText(QusetionDetailWritingActivity.this, "当前已经是第一题", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	private void startThread(String username,String level, String myAnswer,String isclose) {
		// An unfinished earlier submit is cancelled with interruption. A cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so only the newest submit reports its result.
		if (mQuestionNetTask != null && mQuestionNetTask.getStatus() != Status.FINISHED) {
			mQuestionNetTask.cancel(true);
		}
		mQuestionNetTask = new QuestionGetNetDataTask();
		mQuestionNetTask.execute(username,level,myAnswer,isclose);
	}
	
	private void hideSoftKeyboard() {
		// peekDecorView and the window token are null before the window is attached; in that case
		// nothing is hidden.
		View v = this.getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
		}
	}
	
	public void BugDialog() {
		// Purchase prompt: next is lit, the left button only closes the dialog, and the right
		// button starts order creation for AppContext.goodsID.
		setSelected(5,isCollected);
		final Dialog submitHintDialog = ActivityUtils.structDialog(QusetionDetailWritingActivity.this, R.layout.dialog_one_word_two_button,
				R.style.alertdialog_style_one, 0, null);
		TextView textBuy = (TextView) submitHintDialog.findViewById(R.id.one_word_two_button_text);
		textBuy.setText(getResources().getString(R.string.nobuy));
		
		Button btSave = (Button) submitHintDialog
				.findViewById(R.id.one_word_two_button_btleft);
		Button btSubmit = (Button) submitHintDialog
				.findViewById(R.id.one_word_two_button_btright);
		btSave.setText(getResources().getString(R.string.btn_cancle));
		btSave.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitHintDialog.dismiss();
			}
		});
		btSubmit.setText(getResources().getString(R.string.btn_buy));
		btSubmit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startThreadBuy(username,AppContext.goodsID);
				submitHintDialog.dismiss();
			}
		});
	}
	
	private void startThreadBuy(String username,String goodid) {
		// Uses the same one-task rule as startThread, for order creation; startThreadCollect below
		// applies it to collect requests.
		if (mBuyNetTask != null && mBuyNetTask.getStatus() != Status.FINISHED) {
			mBuyNetTask.cancel(true);
		}
		mBuyNetTask = new BuyGetNetDataTask();
		mBuyNetTask.execute(username,goodid);
	}
	
	private void startThreadCollect(String username,String questionID,String platform,String isCollected,String level) {
		if (mCollectNetTask != null && mCollectNetTask.getStatus() != Status.FINISHED) {
			mCollectNetTask.cancel(true);
		}
		mCollectNetTask = new CollectGetNetDataTask();
		mCollectNetTask.execute(username,questionID,platform,isCollected,level);
	}
	
	/**
	 * Creates an order through NetworkUtil.getContentShop. The query carries method createOrder,
	 * the AppContext admin username and password, and a params JSON with the user and goods id.
	 */
	private class BuyGetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String goodid = params[1];
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "createOrder");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("goodsid", goodid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentShop(QusetionDetailWritingActivity.this, requestparams);
			System.out.println("订单创建：-----"+json.toString());
			System.out.println("订单创建result:"+result);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				// Status "0" shows the server message. Status "1" opens OrderDetailActivity with
				// the reply's order id under the goodsid extra and its price in both amount
				// extras. Any other status does nothing. A reply that is not JSON, or that lacks a
				// key read here, shows load_fail.
				if("0".equals(status)){
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(QusetionDetailWritingActivity.this, msg);
				}else if("1".equals(status)){
					String price = obj.getString("price");
					String orderid = obj.getString("orderid");
					String goodstitle = obj.getString("goodsname");	
					Intent intent = new Intent(QusetionDetailWritingActivity.this, OrderDetailActivity.class);
					intent.putExtra("goodsid", orderid);
					intent.putExtra("goodstitle", goodstitle);
					intent.putExtra("goodsmoney", price);
					intent.putExtra("goodspay", price);
					intent.putExtra("isCancel", "1");
					intent.putExtra("SpecialType", "写作");
					startActivity(intent);
					defAttrs();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(QusetionDetailWritingActivity.this, QusetionDetailWritingActivity.this.getResources().getString(R.string.load_fail));
			}
		}
	}
	
	private class CollectGetNetDataTask extends AsyncTask<String, Void, String> {
		// The question tapped: the reply is about it, even when another one is shown by then.
		private DataRow row = ques;

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String questionID = params[1];
			String platform = params[2];
			String isCollected = params[3];
			String level = params[4];
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "questionCollection");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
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
			String result = NetworkUtil.getContentHSK(QusetionDetailWritingActivity.this, requestparams);
			System.out.println("用户收藏传参数：-----"+json.toString());
			System.out.println("用户收藏:"+result);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				// Status "0" shows the server message and draws the uncollected icon, whatever the
				// state was before. The icon changes only while the tapped row is the one shown.
				if("0".equals(status)){
					String msg = obj.getString("_Message");
					if (row == ques) {
						mcollect_ima.setImageResource(R.drawable.icon_collection);
						mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
					}
					ActivityUtils.showTextShort(QusetionDetailWritingActivity.this, msg);
				}else if("1".equals(status)){
					// On success the tapped row's flag is flipped from its current value, so the icon
					// and toast follow the row and not the request.
					if("Y".equals(row.getString("IsCollected"))){
						row.set("IsCollected", "N");
						if (row == ques) {
							mcollect_ima.setImageResource(R.drawable.icon_collection);
							mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
						}
						ActivityUtils.showTextShort(QusetionDetailWritingActivity.this, getResources().getString(R.string.text_collect_cancel));
					}else {
						row.set("IsCollected", "Y");
						if (row == ques) {
							mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
							mcollect_tv.setTextColor(getResources().getColor(R.color.head));
						}
						ActivityUtils.showTextShort(QusetionDetailWritingActivity.this, getResources().getString(R.string.text_collect_success));
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (row == ques) {
					mcollect_ima.setImageResource(R.drawable.icon_collection);
					mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
				}
				ActivityUtils.showText(QusetionDetailWritingActivity.this, QusetionDetailWritingActivity.this.getResources().getString(R.string.load_fail));
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so a swipe counts even
		// when it starts over the scroll view or the edit box. Normal dispatch is unchanged.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	class GestureListener  extends GestureDetector.SimpleOnGestureListener{
	      @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        return super.onDoubleTap(e);
	    }
	      @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
	    	  // A fling counts when horizontal travel exceeds 150 px and vertical drift stays
	    	  // under 200 px. For example, down at (400, 300) and up at (200, 350) gives -200 and
	    	  // 50, so the next question shows; a travel of +180 goes back. Nothing happens while
	    	  // the list shows, and the event is not consumed.
	    	  downX = e1.getX();
			 downY = e1.getY();
			 upX = e2.getX();
			 upY = e2.getY();
			 
			 float absY = Math.abs(upY - downY);
			
			 if(questionListShowOrHide.getVisibility()==View.GONE){
				 if (upX - downX > 150 && absY <200) {  //判断为向右滑动
					 questionsDecDec();
	            }
	             if (upX - downX < -150 && absY <200) {  //判断为向左滑动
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
		 * Saves day mode and applies light colors. The title WebView, title and edit box
		 * backgrounds are made fully opaque.
		 */
		public void DayMode() {
			Config.setValue(getApplicationContext(), "NightMode", false);
			mSetting_ll.setBackgroundColor(getResources().getColor(R.color.white));
			mBottomFrameLayout.setBackgroundColor(getResources().getColor(R.color.white));
			questionListShowOrHide.setBackgroundColor(getResources().getColor(R.color.white));
			mQuestion_ans_explorer_tv.setTextColor(getResources().getColor(R.color.black));
			mWebView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			mWebView.getBackground().setAlpha(255);
			mWritingTitle.getBackground().setAlpha(255);
			mWriting.getBackground().setAlpha(255);
		}

		/**
		 * Saves night mode and applies dark panels. The title WebView background becomes fully
		 * transparent, and the title and edit box backgrounds become half transparent (alpha 128
		 * of 255).
		 */
		public void NightMode() {
			Config.setValue(getApplicationContext(), "NightMode", true);
			mSetting_ll.setBackgroundColor(getResources().getColor(R.color.night));
			mBottomFrameLayout.setBackgroundColor(getResources().getColor(R.color.night));
			questionListShowOrHide.setBackgroundColor(getResources().getColor(R.color.night));
			mQuestion_ans_explorer_tv.setTextColor(getResources().getColor(R.color.lightblack));
			mWebView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			mWebView.getBackground().setAlpha(0);
			mWritingTitle.getBackground().setAlpha(128);
			mWriting.getBackground().setAlpha(128);
		}

		private void defAttrsSetting(){

			// Greys the four settings items, so the setSelected call that follows lights only the
			// item that was pressed.
			mlight_ima.setImageResource(R.drawable.light);
			mlight_tv.setTextColor(getResources().getColor(R.color.gray));
			mnight_ima.setImageResource(R.drawable.night);
			mnight_tv.setTextColor(getResources().getColor(R.color.gray));
			mfontsizemax_ima.setImageResource(R.drawable.fontsize_add);
			mfontsizemax_tv.setTextColor(getResources().getColor(R.color.gray));
			mfontsizemin_ima.setImageResource(R.drawable.fontsize_minus);
			mfontsizemin_tv.setTextColor(getResources().getColor(R.color.gray));
			
		}
		
private void defAttrs(){
			
			// Greys the bar buttons and the four settings items. The collect button is left alone
			// because its icon follows the collect state.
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
		 * Lights one item by code: 1 previous, 2 collect, 3 answer, 4 settings, 5 next, 6 day, 7
		 * night, 8 larger, 9 smaller. Cases 1 to 5 grey the other bar buttons, and cases 6 to 9
		 * light only their settings item. Every case except 2 redraws the collect icon from
		 * isCollected; case 2 leaves that icon and the answer button for the network reply.
		 */
		private void setSelected(int position,String isCollected) {
			switch (position) {
			case 1:
				isCollect = false;
				mlast_ima.setImageResource(R.drawable.base_arrow_onclick);
				mlast_tv.setTextColor(getResources().getColor(R.color.head));
				if ("Y".equals(isCollected)||isCollect) {
					mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
					mcollect_tv.setTextColor(getResources().getColor(R.color.head));
				}else{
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
				mlast_ima.setImageResource(R.drawable.base_arrow);
				mlast_tv.setTextColor(getResources().getColor(R.color.gray));
				if ("Y".equals(isCollected)) {
					mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
					mcollect_tv.setTextColor(getResources().getColor(R.color.head));
				}else{
					mcollect_ima.setImageResource(R.drawable.icon_collection);
					mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
				}
				munanswers_ima.setImageResource(R.drawable.noanswer_onclick);
				munanswers_tv.setTextColor(getResources().getColor(R.color.head));
				msetting_ima.setImageResource(R.drawable.browse_setting);
				msetting_tv.setTextColor(getResources().getColor(R.color.gray));
				mnext_ima.setImageResource(R.drawable.next_arrow);
				mnext_tv.setTextColor(getResources().getColor(R.color.gray));
				
				break;
			case 4:
				isCollect = false;
				mlast_ima.setImageResource(R.drawable.base_arrow);
				mlast_tv.setTextColor(getResources().getColor(R.color.gray));
				if ("Y".equals(isCollected)) {
					mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
					mcollect_tv.setTextColor(getResources().getColor(R.color.head));
				}else{
					mcollect_ima.setImageResource(R.drawable.icon_collection);
					mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
				}
				// The answer button stays lit if the answer panel was opened on this question.
				if ("1".equals(isShow)) {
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
				if ("Y".equals(isCollected)||isCollect) {
					mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
					mcollect_tv.setTextColor(getResources().getColor(R.color.head));
				}else{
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
				if ("Y".equals(isCollected)||isCollect) {
					mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
					mcollect_tv.setTextColor(getResources().getColor(R.color.head));
				}else{
					mcollect_ima.setImageResource(R.drawable.icon_collection);
					mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
				}
				isCollect = false;
				break;
			case 7:
				mnight_ima.setImageResource(R.drawable.night_onclick);
				mnight_tv.setTextColor(getResources().getColor(R.color.head));
				if ("Y".equals(isCollected)||isCollect) {
					mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
					mcollect_tv.setTextColor(getResources().getColor(R.color.head));
				}else{
					mcollect_ima.setImageResource(R.drawable.icon_collection);
					mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
				}

				isCollect = false;
				break;
			case 8:
				mfontsizemax_ima.setImageResource(R.drawable.fontsize_add_onclick);
				mfontsizemax_tv.setTextColor(getResources().getColor(R.color.head));
				if ("Y".equals(isCollected)||isCollect) {
					mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
					mcollect_tv.setTextColor(getResources().getColor(R.color.head));
				}else{
					mcollect_ima.setImageResource(R.drawable.icon_collection);
					mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
				}
				isCollect = false;
				break;
			case 9:
				mfontsizemin_ima.setImageResource(R.drawable.fontsize_minus_onclick);
				mfontsizemin_tv.setTextColor(getResources().getColor(R.color.head));
				if ("Y".equals(isCollected)||isCollect) {
					mcollect_ima.setImageResource(R.drawable.icon_collection_onclick);
					mcollect_tv.setTextColor(getResources().getColor(R.color.head));
				}else{
					mcollect_ima.setImageResource(R.drawable.icon_collection);
					mcollect_tv.setTextColor(getResources().getColor(R.color.gray));
				}
				isCollect = false;
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Pairs with onResume, so the analytics session covers only the time the screen is in
			// front.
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
			if (AppContext.questionHandler == handler) {
				AppContext.questionHandler = null;
			}
		}
		
		//保存当前题的用户答案，攒满十题时提交
		private void saveUserAnswer(){
			// Performs the same recording as questionsAddAdd without moving. It runs before the
			// question list opens, so the list reflects the edit box.
			JSONObject jsonTen = new JSONObject();
			String writingContent = mQuestion_writing_edittext.getText().toString().trim();
			if (!"".equals(writingContent)) {
				if(!writingContent.equals(ques.getString("UserAnswer"))){
					map.remove(ques.getString("ID"));//此处是去除重复
					mapAll.remove(ques.getString("ID"));
					ques.set("IsAnswer", "Y");//答题状态
					ques.set("UserAnswer", writingContent);//用户答案
					String utf8String = "";
					try {
						utf8String = URLEncoder.encode(ques.getString("UserAnswer"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					try {
						jsonTen.put("qid", ques.getString("ID"));
						jsonTen.put("qtype",type);
						jsonTen.put("optid", "");
						jsonTen.put("answer",utf8String);
						jsonTen.put("guessFlag", "N");
						jsonTen.put("collFlag", ques.getString("IsCollected"));
						jsonTen.put("platform", "Android");
						map.put(jsonTen.getString("qid"), jsonTen);
						mapAll.put(jsonTen.getString("qid"), jsonTen);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(map.size()>9){
						Iterator it = map.keySet().iterator();
						while(it.hasNext()){  
							String key = (String) it.next(); 
							arrayTen.put(map.get(key));
						}
						startThread(username,levelId,arrayTen.toString(),"N");//提交答案
						System.out.println("++++++叠加数据"+arrayTen.toString()+"=====数组长度"+arrayTen.length());
						map = new LinkedHashMap<String, JSONObject>();
						arrayTen = new JSONArray();
					}
				}
			}else{
				map.remove(ques.getString("ID"));
				mapAll.remove(ques.getString("ID"));
				ques.set("IsAnswer", "N");
				mQuestion_writing_edittext.setText("");
			}
		}
		
		/**
		 * The system back key always asks to quit, even while the question list is open.
		 */
		@Override
		public void onBackPressed() {
			showQuitDialog();
		};
		public void showQuitDialog() {  
			// Quit prompt. Confirming records the shown answer without the ten-question check,
			// sends every entry of mapAll with isclose "Y", resets all queues and finishes the
			// screen. Cancel only closes the dialog.
			final Dialog saveDialog = ActivityUtils.structDialog(QusetionDetailWritingActivity.this,
					R.layout.dialog_one_word_two_button, R.style.alertdialog_style_one, 0, null);
			TextView tv = (TextView) saveDialog.findViewById(R.id.one_word_two_button_text);
			Button btnCancel = (Button) saveDialog.findViewById(R.id.one_word_two_button_btleft);
			Button btnGoon = (Button) saveDialog.findViewById(R.id.one_word_two_button_btright);
			tv.setText("确定退出答题页面？");
			btnGoon.setText("确定");
			btnCancel.setText("取消");
			
			//确定按钮，提交全部答案后退出。
			btnGoon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveDialog.dismiss();
					JSONObject jsonTen = new JSONObject();
					if (!"".equals(mQuestion_writing_edittext.getText().toString().trim())) {
						if(!mQuestion_writing_edittext.getText().toString().trim().equals(ques.getString("UserAnswer"))){
							map.remove(ques.getString("ID"));//此处是去除重复
							mapAll.remove(ques.getString("ID"));
							ques.set("IsAnswer", "Y");//答题状态
							ques.set("UserAnswer", mQuestion_writing_edittext.getText().toString().trim());//用户答案
							String utf8String = "";
							try {
								utf8String = URLEncoder.encode(ques.getString("UserAnswer"), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							try {
								jsonTen.put("qid", ques.getString("ID"));
								jsonTen.put("qtype",type);
								jsonTen.put("optid", "");
								jsonTen.put("answer",utf8String);
								jsonTen.put("guessFlag", "N");
								jsonTen.put("collFlag", ques.getString("IsCollected"));
								jsonTen.put("platform", "Android");
								map.put(jsonTen.getString("qid"), jsonTen);
								mapAll.put(jsonTen.getString("qid"), jsonTen);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						map.remove(ques.getString("ID"));
						mapAll.remove(ques.getString("ID"));
						ques.set("IsAnswer", "N");
						mQuestion_writing_edittext.setText("");
					}
					// Entries come out of mapAll in insertion order, so an answer edited after it
					// was recorded sits at the position of its last edit.
					Iterator it = mapAll.keySet().iterator();
					while(it.hasNext()){  
						String key = (String) it.next();  
						arrayAll.put(mapAll.get(key));  
					}
					// startThread cancels any batch submit still running, but this request still
					// carries those answers because mapAll kept them. The task keeps running after
					// finish.
					startThread(username,levelId,arrayAll.toString(),"Y");
					mapAll = new LinkedHashMap<String, JSONObject>();
					arrayAll = new JSONArray();
					map = new LinkedHashMap<String, JSONObject>();
					arrayTen = new JSONArray();
					QusetionDetailWritingActivity.this.finish();
				}
			});
			//取消按钮
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					saveDialog.dismiss();
				}
			});

		}
		
		/**
		 * Sends answers through NetworkUtil.getContentHSK with method Exam. The params hold the
		 * user, the level, the answer array as a JSON string in myAnswer, and isclose, which is
		 * "N" for batches and "Y" on quit.
		 */
		private class QuestionGetNetDataTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				String username = params[0];
				String level = params[1];
				String myAnswer = params[2];
				String isclose = params[3];
				RequestParams requestparams = new RequestParams();
				requestparams.addQueryStringParameter("method", "Exam");
				requestparams.addQueryStringParameter("username", AppContext.adminUsername);
				requestparams.addQueryStringParameter("password", AppContext.adminPassword);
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
				String result = NetworkUtil.getContentHSK(QusetionDetailWritingActivity.this, requestparams);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// mDialog is dismissed before parsing, whatever the outcome.
				mDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("obj" + obj);
					String status = obj.getString("_Status");
					// Both _Status and _Message must be present: a reply missing _Message shows
					// load_fail even when it reports success. Status "1" shows nothing.
					String msg = obj.getString("_Message");
					if("0".equals(status)){
						ActivityUtils.showTextShort(QusetionDetailWritingActivity.this, msg);
					}else if("1".equals(status)){
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtils.showText(QusetionDetailWritingActivity.this, QusetionDetailWritingActivity.this.getResources().getString(R.string.load_fail));
				}
			}
		}
		
		/**设置Webview的相关属性
		 * @param webView
		 */
		@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
		private void setWebViewSetting(WebView webView) {
			// This local webSettings hides the field of the same name; the caller stores the new
			// view's settings in the field itself. JavaScript is turned on, text is laid out in a
			// single column, and both scrollbars are off.
			WebSettings webSettings = webView.getSettings();
			webSettings.setSupportZoom(true);
			webSettings.setJavaScriptEnabled(true);  
			webSettings.setRenderPriority(RenderPriority.HIGH);  
			webSettings.setDefaultTextEncodingName("utf-8");  
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			webView.setHorizontalScrollBarEnabled(false);// 水平不显示
			webView.setVerticalScrollBarEnabled(false); // 垂直不显示
		}
		
		/**清除webview的cookie和缓存数据库
		 * 
		 */
		public void clearWebViewCache(){
			// removeAllCookie empties the cookies of every WebView in the app. The two databases
			// are deleted by name from this app's storage.
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");

		}
		
		/**销毁webview
		 * @param webView
		 */
		public void destroyWebView(WebView webView){
			// The view must already be out of the layout, which setQuestionInformation ensures.
			// After destroy the view must not be used again, which is why mWebView is reassigned
			// right after this call.
			webView.removeAllViews(); 
			webView.destroy();
		}
		
}
