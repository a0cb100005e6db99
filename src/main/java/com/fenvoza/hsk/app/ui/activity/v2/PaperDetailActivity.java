/*
 * Drives one exam-paper screen. Questions are rows of a shared DataTable, and one row at a time is
 * drawn into a title WebView, up to six option checkboxes and a reading or writing text box.
 * Buttons, swipes, list taps sent through a shared Handler, and audio completion all lead to
 * setQuestionInformation. saveUserAnswer gathers changed answers into an ordered map keyed by
 * question id. Listening rows play through one MediaPlayer whose progress a self-reposting
 * runnable refreshes. Collect, mark and submit run as AsyncTasks whose UI-thread callbacks flip
 * row flags; a successful save or submit ends the screen.
 */
package com.fenvoza.hsk.app.ui.activity.v2;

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
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperDetailActivity extends Activity implements OnClickListener,
		OnCompletionListener, OnPreparedListener, OnBufferingUpdateListener,
		OnErrorListener {
	private ImageView restartPlay;
	private ImageButton mBack, mFunction;
	/**
	 * Message code the handler treats as "release the player". The quit and submit dialogs post it
	 * 300 ms after stopping playback.
	 */
	public static final int DELAY_FINISH = 100;
	/**
	 * Charset and MIME type passed to every loadDataWithBaseURL call for question and option HTML.
	 */
	static final String encoding = "utf-8";
	static final String mimeType = "text/html";
	/**
	 * Gets every touch first through dispatchTouchEvent, so swipes register even over WebViews and
	 * checkboxes.
	 */
	private GestureDetector detector;

	private WebView titleWebView, cw1, cw2, cw3, cw4, cw5, cw6;
	private Button btn_play;
	private CheckBox check_anser1, check_anser2, check_anser3, check_anser4,
			check_anser5, check_anser6;
	private EditText reading_edit, paperWriting_edit;
	private LinearLayout last_ll, mark_ll, uploadpaper_ll, collection_ll,
			next_ll, res_explorr_layout;
	private ImageView last_ima, mark_ima, uploadpaper_ima, collection_ima,
			next_ima;
	private TextView last_tv, mark_tv, uploadpaper_tv, collection_tv, next_tv,
			paperList_type, paperList_time, paperProgress, paper_quesNumber,
			writingTitle;
	private RelativeLayout paperListen, questionListShowOrHide;
	private ProgressBar mProgressBar;
	private VideoView audioVideo;
	private MarqueeTextView title;
	/**
	 * The single player for all listening audio. It is created in initView, reused through reset()
	 * for each clip, and released by DELAY_FINISH or onDestroy, which also set it to null.
	 */
	private MediaPlayer mMediaPlayer;
	private SubmitPaperGetNetDataTask mSubmitPaperNetTask;

	/**
	 * Both ids come from the launching Intent and are sent unchanged with every mark, collect and
	 * submit request.
	 */
	private String paperId, answerId;

	private TextView mListDone_tv, mListMark_tv;
	private RelativeLayout mListType_ll;
	private ImageView mListDone, mListMark;
	/**
	 * Index of the row whose audio is playing. It runs apart from questionTask so audio completion
	 * can step through listening rows even after the user has browsed elsewhere.
	 */
	private int currentQuestionTask;

	/**
	 * All question rows of the paper, in order. Indexes into it are zero-based, while the relayed
	 * list messages carry one-based numbers.
	 */
	private DataTable currnetQuestionDT;

	private CollectGetNetDataTask mCollectNetTask;

	/**
	 * currentFlag is the start index as text from the Intent. userAnswer holds the shown row's
	 * stored answer and lets saveUserAnswer tell whether the typed text changed.
	 */
	private String currentFlag, userAnswer;
	String userName, level;

	/**
	 * Zero-based index of the row on screen. Prev and next move it by one, and list taps set it
	 * directly.
	 */
	private int questionTask;
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;

	TimeCountRestart timeRestart;
	boolean isCollect;

	/**
	 * isCollected and isMark are screen-side copies of the row flags, updated on tap before the
	 * server replies. setSelected reads them to colour the bottom bar.
	 */
	String isCollected, isMark, isJudgement, rightAns;

	private static final String TAG = "PaperDetailActivity";

	MarkGetNetDataTask markGetNetDataTask;

	/**
	 * The row on screen. Answer edits, and the collect and mark callbacks, write their flags
	 * straight into it.
	 */
	private DataRow ques;

	/**
	 * The latest checkbox answer (qid, empty optid, URL-encoded answer). saveUserAnswer copies it
	 * into mapAll only while isOnClick is true.
	 */
	JSONObject json;

	String userAns;

	/**
	 * option is the raw option text of the shown row. options is that text split into separate
	 * entries, each holding a key and display HTML divided by the lowercase separator.
	 */
	String option, options[];

	/**
	 * Set when a checkbox is tapped and cleared at the end of every saveUserAnswer. It tells
	 * saveUserAnswer whether json holds a choice not yet queued.
	 */
	boolean isOnClick = false;

	/**
	 * Filled from mapAll only at the moment of sending, then replaced with an empty array, so each
	 * request carries just the answers changed since the last one.
	 */
	JSONArray arrayAll = new JSONArray();

	/**
	 * Pending answers keyed by question id. A LinkedHashMap keeps first-insertion order. Putting
	 * an existing key replaces the value in place, which is why the text-answer path removes the
	 * key first so the entry moves to the end.
	 */
	LinkedHashMap<String, JSONObject> mapAll = new LinkedHashMap<String, JSONObject>();

	String isShow = "0";

	RelativeLayout rl_ima, rl_title, rl_01, rl_02, rl_03, rl_04, rl_05, rl_06;

	/**
	 * The row whose audio playBgMusic loads. It is taken at currentQuestionTask, so audio follows
	 * the playback cursor rather than the shown question.
	 */
	private DataRow autoQues;

	/**
	 * Tells the submit callback what to do on success: true opens the result chart, false only
	 * closes this screen.
	 */
	private boolean isSubmitPaper = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initListener, because the listeners attach to checkboxes found
		// there. initHandler must run before initData, so the message handler replaces the default
		// one before the first question starts audio and posts progress updates.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.layout_paper_detail);
		initView();
		initListener();
		initHandler();
		initData();
	}

	private void initHandler() {
		// Replaces the Handler created by the field initializer. updateThread reads the field each
		// time it runs, so later progress posts and removals all go to this instance.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes 2 and 4 carry a one-based question number in arg1. Code 2 jumps with no
				// checks. Code 4 applies the same listening-then-reading gate as questionsAddAdd
				// and hides the question list on success. Code 5 dismisses the ProgressDialog
				// passed in obj, and code 9 closes the screen.
				switch (msg.what) {
				case 2:
					try {
						QuestionUtils.allNoCheck(check_anser1, check_anser2,
								check_anser3, check_anser4, check_anser5,
								check_anser6);
						// arg1 is one-based: a tap on question 3 loads row index 2, and
						// questionTask follows so prev and next continue from there.
						setQuestionInformation(msg.arg1 - 1);
						questionTask = msg.arg1 - 1;
					} catch (Exception e) {
					}
					break;
				case 4:
					DataRow quesRow = currnetQuestionDT.getDataRow(msg.arg1 - 1);
					int noDoneListenSum = QuestionUtils
							.questionNoDoneListenTotal();
					int noDoneReadSum = QuestionUtils.questionNoDoneReadTotal();
					if ("listen".equals(quesRow.getString("examtype"))) {
						if ("write".equals(ques.getString("examtype"))) {
							if (!"0".equals(noDoneReadSum + "")) {
								Toast toast = Toast
										.makeText(
												PaperDetailActivity.this,
												"尚有阅读题未作答，请继续作答阅读题！",
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							try {
								QuestionUtils.allNoCheck(check_anser1,
										check_anser2, check_anser3,
										check_anser4, check_anser5,
										check_anser6);
								// Stops the jump from starting audio. Audio starts only on screen
								// entry or when a previous clip finishes.
								autoPlayListen = false;
								setQuestionInformation(msg.arg1 - 1);
								questionTask = msg.arg1 - 1;
								showOtherAndHideQuestionList();
							} catch (Exception e) {
							}
						}
					} else {
						// Leaving the listening section needs every listening question answered.
						// Moving into a writing question also needs every reading question
						// answered; otherwise a centred toast is shown and nothing moves.
						if ("0".equals(noDoneListenSum + "")) {
							if ("write".equals(quesRow.getString("examtype"))) {
								if (!"0".equals(noDoneReadSum + "")) {
									Toast toast = Toast
											.makeText(
													PaperDetailActivity.this,
													"尚有阅读题未作答，请继续作答阅读题！",
													Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									try {
										QuestionUtils.allNoCheck(check_anser1,
												check_anser2, check_anser3,
												check_anser4, check_anser5,
												check_anser6);
										setQuestionInformation(msg.arg1 - 1);
										questionTask = msg.arg1 - 1;
										showOtherAndHideQuestionList();
									} catch (Exception e) {
									}
								}
							} else {
								try {
									QuestionUtils.allNoCheck(check_anser1,
											check_anser2, check_anser3,
											check_anser4, check_anser5,
											check_anser6);
									setQuestionInformation(msg.arg1 - 1);
									questionTask = msg.arg1 - 1;
									showOtherAndHideQuestionList();
								} catch (Exception e) {
								}
							}
						} else {
							Toast toast = Toast.makeText(
									PaperDetailActivity.this, "尚有听力题未作答，请继续作答听力题！",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					}
					break;
				case 9:
					finish();
					break;
				case DELAY_FINISH:
					try {
						// The null check and the null assignment let this run more than once, for
						// example after both a dialog and onDestroy have acted.
						if (mMediaPlayer != null) {
							mMediaPlayer.release();
						}
						mMediaPlayer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						ProgressDialog dialog = (ProgressDialog) msg.obj;
						dialog.dismiss();
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		};
		// Published so that other screens can post jump and dismiss messages to this activity.
		AppContext.questionHandler = handler;
	}

	private void initView() {
		rl_ima = (RelativeLayout) this.findViewById(R.id.rl_ima);
		rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);
		rl_01 = (RelativeLayout) this.findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) this.findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) this.findViewById(R.id.rl_03);
		rl_04 = (RelativeLayout) this.findViewById(R.id.rl_04);
		rl_05 = (RelativeLayout) this.findViewById(R.id.rl_05);
		rl_06 = (RelativeLayout) this.findViewById(R.id.rl_06);
		titleWebView = (WebView) findViewById(R.id.paper_title_webview);
		btn_play = (Button) findViewById(R.id.paper_playmedia);
		check_anser1 = (CheckBox) findViewById(R.id.question_checkAns1);
		check_anser2 = (CheckBox) findViewById(R.id.question_checkAns2);
		check_anser3 = (CheckBox) findViewById(R.id.question_checkAns3);
		check_anser4 = (CheckBox) findViewById(R.id.question_checkAns4);
		check_anser5 = (CheckBox) findViewById(R.id.question_checkAns5);
		check_anser6 = (CheckBox) findViewById(R.id.question_checkAns6);
		cw1 = (WebView) findViewById(R.id.paper_checkAns1_webview);
		cw2 = (WebView) findViewById(R.id.paper_checkAns2_webview);
		cw3 = (WebView) findViewById(R.id.paper_checkAns3_webview);
		cw4 = (WebView) findViewById(R.id.paper_checkAns4_webview);
		cw5 = (WebView) findViewById(R.id.paper_checkAns5_webview);
		cw6 = (WebView) findViewById(R.id.paper_checkAns6_webview);
		reading_edit = (EditText) findViewById(R.id.paper_reading_edittext);
		res_explorr_layout = (LinearLayout) findViewById(R.id.paper_ans_explorer_layout);
		questionListShowOrHide = (RelativeLayout) findViewById(R.id.paper_list_show_or_hide);
		mListType_ll = (RelativeLayout) findViewById(R.id.question_type_ll);
		mListDone = (ImageView) findViewById(R.id.question_done);
		mListDone_tv = (TextView) findViewById(R.id.question_done_tv);
		mListMark = (ImageView) findViewById(R.id.question_done_wrong);
		mListMark_tv = (TextView) findViewById(R.id.question_done_wrong_tv);
		writingTitle = (TextView) findViewById(R.id.writing_title);
		paperWriting_edit = (EditText) findViewById(R.id.question_writing_edittext);
		title = (MarqueeTextView) findViewById(R.id.head);
		mBack = (ImageButton) findViewById(R.id.back);
		mFunction = (ImageButton) findViewById(R.id.funcation);
		last_ll = (LinearLayout) findViewById(R.id.qd_last_ll);
		last_ima = (ImageView) findViewById(R.id.qd_last_ima);
		last_tv = (TextView) findViewById(R.id.qd_last_tv);
		mark_ll = (LinearLayout) findViewById(R.id.qd_mark_ll);
		mark_ima = (ImageView) findViewById(R.id.qd_mark_ima);
		mark_tv = (TextView) findViewById(R.id.qd_mark_tv);
		uploadpaper_ll = (LinearLayout) findViewById(R.id.qd_uploadpaper_ll);
		uploadpaper_ima = (ImageView) findViewById(R.id.qd_uploadpaper_ima);
		uploadpaper_tv = (TextView) findViewById(R.id.qd_uploadpaper_tv);
		collection_ll = (LinearLayout) findViewById(R.id.qd_collect_ll);
		collection_ima = (ImageView) findViewById(R.id.qd_collect_ima);
		collection_tv = (TextView) findViewById(R.id.qd_collect_tv);
		next_ll = (LinearLayout) findViewById(R.id.qd_next_ll);
		next_ima = (ImageView) findViewById(R.id.qd_next_ima);
		next_tv = (TextView) findViewById(R.id.qd_next_tv);
		paperListen = (RelativeLayout) findViewById(R.id.paper_listen);
		restartPlay = (ImageView) findViewById(R.id.restart);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		paperList_type = (TextView) findViewById(R.id.paper_listen_type);
		paperList_time = (TextView) findViewById(R.id.paper_listen_time);
		paperProgress = (TextView) findViewById(R.id.paper_progress);
		paper_quesNumber = (TextView) findViewById(R.id.paper_questionNumber);
		audioVideo = (VideoView) findViewById(R.id.paper_title_videoview);
		// The tag 0 resets the play button's state. widgetSetting sets it again for every
		// question.
		btn_play.setTag(0);

		// One player is registered once for completion, prepare, buffering and error events.
		// play() reuses it through reset() for each clip.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnErrorListener(this);

		last_ll.setOnClickListener(this);
		mark_ll.setOnClickListener(this);
		collection_ll.setOnClickListener(this);
		uploadpaper_ll.setOnClickListener(this);
		next_ll.setOnClickListener(this);
		mFunction.setOnClickListener(this);
		mBack.setOnClickListener(this);
		restartPlay.setOnClickListener(this);
	}

	private boolean autoPlayListen = true;

	private void initData() {
		// Global marker read by QuestionUtils and other screens to know a paper, not practice, is
		// in progress.
		AppContext.type = "paper";
		currnetQuestionDT = QuestionUtils.initQuestionDT("paper");
		currentFlag = getIntent().getStringExtra("currentFlag");
		paperId = getIntent().getStringExtra("paperId");
		answerId = getIntent().getStringExtra("answerId");
		Log.e("paperId+answer=:", paperId + "   " + answerId
				+ "    currentflag:" + currentFlag);
		userName = Config.getStringValue(PaperDetailActivity.this, "username");
		level = Config.getValue(PaperDetailActivity.this, "examlevel");
		// parseInt throws if the Intent lacks "currentFlag" or it is not numeric. The value seeds
		// both the shown index and the audio cursor.
		questionTask = Integer.parseInt(currentFlag);
		currentQuestionTask = Integer.parseInt(currentFlag);
		// The index is moved back by only one step. With 10 rows, a flag of 10 becomes index 9,
		// while the audio cursor keeps 10.
		if (questionTask >= currnetQuestionDT.getRowCount()) {
			questionTask -= 1;
		}
		// The fixed option WebViews are configured here. setOptionContents later swaps in fresh
		// WebViews, which it configures itself.
		setWebViewSetting(titleWebView);
		setWebViewSetting(cw1);
		setWebViewSetting(cw2);
		setWebViewSetting(cw3);
		setWebViewSetting(cw4);
		setWebViewSetting(cw5);
		setWebViewSetting(cw6);
		setQuestionInformation(questionTask);
	}

	private void setQuestionInformation(int questionTask) {
		// Rebuilds the whole question area from the row. widgetSetting first resets all widgets
		// and may start audio; then the title, progress, answer boxes and options are filled.
		// Callers clear the checkboxes just before calling it.
		ques = currnetQuestionDT.getDataRow(questionTask);
		System.out.println("questionRow----" + ques);
		isCollected = ques.getString("IsCollected");
		isMark = ques.getString("ismarked");
		// The bottom-bar collect and mark icons are coloured from the row's stored flags, so they
		// show the saved state when returning to a question.
		if ("Y".equals(ques.getString("iscollected"))) {
			collection_ima.setImageResource(R.drawable.icon_collection_onclick);
			collection_tv.setTextColor(getResources().getColor(R.color.head));
		} else {
			collection_ima.setImageResource(R.drawable.icon_collection);
			collection_tv.setTextColor(getResources().getColor(R.color.gray));
		}
		if ("Y".equals(ques.getString("ismarked"))) {
			mark_ima.setImageResource(R.drawable.noanswer_onclick);
			mark_tv.setTextColor(getResources().getColor(R.color.head));
		} else {
			mark_ima.setImageResource(R.drawable.ans_right);
			mark_tv.setTextColor(getResources().getColor(R.color.gray));
		}

		widgetSetting();
		// The row's title marks line breaks with the lowercase separator token. Here they become
		// <br> tags before being wrapped into HTML.
		String Title = ques.getString("title").replace("_fenvoza_", "<br>");
		// The previous title WebView is destroyed and a new one built for each question. Cookies
		// and WebView databases are cleared on every question change.
		destroyWebView(titleWebView);
		clearWebViewCache();
		if (StringUtil.isNull(Title)) {
			rl_title.setVisibility(View.GONE);
		} else {
			rl_title.setVisibility(View.VISIBLE);
			WebView webView_title = new WebView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(8, 10, 8, 0);
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			webView_title.setBackgroundColor(getResources().getColor(
					R.color.full_transparent));
			webView_title.setLayoutParams(params);
			titleWebView = webView_title;
			setWebViewSetting(titleWebView);
			// Writing questions put the title into the image container, and all other kinds use
			// the title container, so each exam type keeps its layout.
			if ("write".equals(ques.getString("examtype"))) {
				rl_ima.addView(webView_title);
			} else {
				rl_title.addView(webView_title);
			}
			Title = "<html>" + "\n" + "<body style='line-height:22px;font-size:18px;'>"
			+ "<font color='#000000'>"
					+ Title
					+ "</font></br></body></html>";
			webView_title.loadDataWithBaseURL("", Title, mimeType, encoding,
					"");
		}

		String isexample = ques.getString("isexample");
		String progressnum = ques.getString("orderflag");
		// Example rows carry a reference answer and take no place in the count, so the "progress
		// n/total" label is hidden for them. orderflag is still shown as the question number.
		if ("Y".equals(isexample)) {
			paperProgress.setVisibility(View.GONE);
		} else {
			paperProgress.setVisibility(View.VISIBLE);
			paperProgress.setText("进度:" + progressnum + "/"
					+ QuestionUtils.questionNotExampleTotal());
		}
		paper_quesNumber.setText(progressnum);
		userAnswer = ques.getString("useranswer");
		setTileName(ques.getString("type"));
		if ("listen".equals(ques.getString("examtype"))) {
			isShowListenReadingOrWriting(true, true);
		} else {
			if ("read".equals(ques.getString("examtype"))) {
				isShowListenReadingOrWriting(true, false);
			} else {
				if ("write".equals(ques.getString("examtype"))) {
					isShowListenReadingOrWriting(false, false);
				}
			}
		}
		// The writing instruction depends on both the question type and the exam level. For
		// combinations that are not listed, the instruction from the previous question stays
		// unchanged.
		if ("writing1".equals(ques.getString("type"))) {
			if ("6".equals(level)) {
				writingTitle.setText("缩写句子。");
			} else {
				writingTitle.setText("完成句子。");
			}
		} else {
			if ("writing2".equals(ques.getString("type"))) {
				if ("3".equals(level)) {
					writingTitle.setText("读句子填词。");
				} else {
					if ("4".equals(level)) {
						writingTitle.setText("看图,用词造句。");
					} else {
						if ("5".equals(level)) {
							writingTitle.setText("写短文。");
						}
					}
				}
			}
		}
		// Order matters: a stored answer or a blank box is set first, then example rows overwrite
		// it with the reference answer.
		if ("write".equals(ques.getString("examtype"))) {
			if ("Y".equals(ques.getString("IsAnswer"))) {
				paperWriting_edit.setText(userAnswer);
			}
			if ("N".equals(ques.getString("IsAnswer"))) {
				paperWriting_edit.setText("");
			}
			if ("Y".equals(isexample)) {
				paperWriting_edit.setText(ques.getString("answer"));
			}
		}

		// The free-text reading box appears only for reading2 at level 4. Example rows show the
		// reference answer and lock the box; all other rows unlock it.
		if ("reading2".equals(ques.getString("type"))
				&& "4".equals(level)) {
			reading_edit.setVisibility(View.VISIBLE);
			if ("Y".equals(ques.getString("IsAnswer"))) {
				reading_edit.setText(userAnswer);
				reading_edit.setFocusable(true);
				reading_edit.setEnabled(true);
			}
			if ("N".equals(ques.getString("IsAnswer"))) {
				reading_edit.setText("");
				reading_edit.setFocusable(true);
				reading_edit.setEnabled(true);
			}
			if ("Y".equals(isexample)) {
				reading_edit.setText(ques.getString("answer"));
				reading_edit.setFocusable(false);
				reading_edit.setEnabled(false);
			}
		} else {
            reading_edit.setVisibility(View.GONE);
		}
		isJudgement = ques.getString("isjudgement");
		userAns = userAnswer;
		// Judgement rows ignore the row's options and use a fixed pair whose keys are Y and N.
		// Splitting on the comma gives two entries, each with a key and a tick or cross label
		// after the separator.
		if ("Y".equals(isJudgement)) {
			option = "Y_fenvoza_ A.√,N_fenvoza_ B.×";
			paperList_type.setText("判断对错");
			paperList_time.setText("时间：" + ques.getString("audiolength") + "秒");
		} else {
			option = ques.getString("options");
			paperList_time.setText("时间：" + ques.getString("audiolength") + "秒");
			paperList_type.setText("请选出正确答案。");
		}
		check_anser1.setButtonDrawable(R.drawable.radiobutton_selecter);
		check_anser2.setButtonDrawable(R.drawable.radiobutton_selecter);
		check_anser3.setButtonDrawable(R.drawable.radiobutton_selecter);
		check_anser4.setButtonDrawable(R.drawable.radiobutton_selecter);
		check_anser5.setButtonDrawable(R.drawable.radiobutton_selecter);
		check_anser6.setButtonDrawable(R.drawable.radiobutton_selecter);
		// Example rows show the reference answer, so their boxes cannot be clicked.
		if ("Y".equals(isexample)) {
			check_anser1.setClickable(false);
			check_anser2.setClickable(false);
			check_anser3.setClickable(false);
			check_anser4.setClickable(false);
			check_anser5.setClickable(false);
			check_anser6.setClickable(false);
		} else {
			check_anser1.setClickable(true);
			check_anser2.setClickable(true);
			check_anser3.setClickable(true);
			check_anser4.setClickable(true);
			check_anser5.setClickable(true);
			check_anser6.setClickable(true);
		}
		options = option.split(",");
		if ("Y".equals(isJudgement)) {
			setOptionContents(check_anser1, options[0], 0);
			setOptionContents(check_anser2, options[1], 1);
			check_anser3.setVisibility(View.GONE);
			check_anser4.setVisibility(View.GONE);
			check_anser5.setVisibility(View.GONE);
			check_anser6.setVisibility(View.GONE);
			if ("Y".equals(isexample)) {
				if ("Y".equals(ques.getString("answer"))) {
					check_anser1.setChecked(true);
					check_anser2.setChecked(false);
				} else {
					check_anser1.setChecked(false);
					check_anser2.setChecked(true);
				}
			}
			if ("Y".equals(ques.getString("isanswer"))) {
				setExampleCheck("Y_fenvoza_ A.√,N_fenvoza_ B.×", userAnswer);
			}
		} else {
			// Both the uppercase separator and commas divide entries: the text is split on the
			// separator, joined with commas, then split on commas. A value with two entries around
			// the separator becomes a two-element array.
			options = StringUtils.join(option.split("_FENVOZA_"), ",").split(",");
			// An empty option string still splits into one empty element, so emptiness is tested
			// on the joined text rather than on the array length. Non-listening rows with no
			// options hide all six boxes.
			if ("".equals(StringUtils.join(option.split("_FENVOZA_"), ","))
					&& !ques.getString("type").contains("listening")) {
				check_anser1.setVisibility(View.GONE);
				check_anser2.setVisibility(View.GONE);
				check_anser3.setVisibility(View.GONE);
				check_anser4.setVisibility(View.GONE);
				check_anser5.setVisibility(View.GONE);
				check_anser6.setVisibility(View.GONE);
			} else {
				if (options.length == 0
						|| "".equals(StringUtils.join(option.split("_FENVOZA_"),
								","))) {
					check_anser1.setVisibility(View.GONE);
					check_anser2.setVisibility(View.GONE);
					check_anser3.setVisibility(View.GONE);
					check_anser4.setVisibility(View.GONE);
					check_anser5.setVisibility(View.GONE);
					check_anser6.setVisibility(View.GONE);
				} else {
					// Boxes are filled in order from A, and the unused ones are hidden. More than
					// six entries match no branch, so the boxes keep the visibility widgetSetting
					// gave them.
					if (options.length == 1) {
						setOptionContents(check_anser1, options[0], 0);
						check_anser2.setVisibility(View.GONE);
						check_anser3.setVisibility(View.GONE);
						check_anser4.setVisibility(View.GONE);
						check_anser5.setVisibility(View.GONE);
						check_anser6.setVisibility(View.GONE);
					} else {
						if (options.length == 2) {
							setOptionContents(check_anser1, options[0], 0);
							setOptionContents(check_anser2, options[1], 1);
							check_anser3.setVisibility(View.GONE);
							check_anser4.setVisibility(View.GONE);
							check_anser5.setVisibility(View.GONE);
							check_anser6.setVisibility(View.GONE);
						} else {
							if (options.length == 3) {
								setOptionContents(check_anser1, options[0], 0);
								setOptionContents(check_anser2, options[1], 1);
								setOptionContents(check_anser3, options[2], 2);
								check_anser4.setVisibility(View.GONE);
								check_anser5.setVisibility(View.GONE);
								check_anser6.setVisibility(View.GONE);
							} else {
								if (options.length == 4) {
									setOptionContents(check_anser1, options[0],
											0);
									setOptionContents(check_anser2, options[1],
											1);
									setOptionContents(check_anser3, options[2],
											2);
									setOptionContents(check_anser4, options[3],
											3);
									check_anser5.setVisibility(View.GONE);
									check_anser6.setVisibility(View.GONE);
								} else {
									if (options.length == 5) {
										setOptionContents(check_anser1,
												options[0], 0);
										setOptionContents(check_anser2,
												options[1], 1);
										setOptionContents(check_anser3,
												options[2], 2);
										setOptionContents(check_anser4,
												options[3], 3);
										setOptionContents(check_anser5,
												options[4], 4);
										check_anser6.setVisibility(View.GONE);
									} else {
										if (options.length == 6) {
											setOptionContents(check_anser1,
													options[0], 0);
											setOptionContents(check_anser2,
													options[1], 1);
											setOptionContents(check_anser3,
													options[2], 2);
											setOptionContents(check_anser4,
													options[3], 3);
											setOptionContents(check_anser5,
													options[4], 4);
											setOptionContents(check_anser6,
													options[5], 5);
										}
									}
								}
							}
						}
					}
				}
				// 带答案的练习题集合
				if ("Y".equals(isexample)) {
					if (options.length == 0
							|| "".equals(StringUtils
									.join(option.split("_FENVOZA_"), ","))) {

					} else {
						setExampleCheck(StringUtils.join(option.split("_FENVOZA_"), ","),
								ques.getString("answer"));
					}

				}
				// A previous answer is redrawn through setExampleCheck, which fills the boxes
				// again and checks the one whose key matches the stored answer.
				String isAnswer = ques.getString("isanswer");
				if ("Y".equals(isAnswer)) {
					if (options.length == 0
							|| "".equals(StringUtils
									.join(option.split("_FENVOZA_"), ","))) {

					} else {
						setExampleCheck(StringUtils.join(option.split("_FENVOZA_"), ","), userAnswer);
					}
				}
			}
		}
	}

	/**
	 * Each option must contain the lowercase separator, with its key before it and display HTML
	 * after it; otherwise indexing [1] throws. Plain options are rendered into the checkbox text
	 * with Html.fromHtml. Options with images or ruby markup leave the box label empty and get a
	 * new WebView in that slot's container.
	 */
	private void setOptionContents(CheckBox cb, String title, int index) {
		if (QuestionUtils.containImage(title) || title.contains("<ruby")) {
			cb.setText("");
			if (index == 0) {
				// The slot's old WebView is destroyed and the field points at the new one.
				// widgetSetting hides whatever cw1 to cw6 refer to on the next question change.
				destroyWebView(cw1);
				measureWebViewWandH(cw1);
				WebView webView_01 = new WebView(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The 50 px left margin places the HTML option beside the checkbox button, which
				// keeps an empty label.
				params.setMargins(50, 0, 0, 0);
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				webView_01.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_01.setLayoutParams(params);
				measureWebViewWandH(webView_01);
				cw1 = webView_01;
				setWebViewSetting(cw1);
				rl_01.addView(webView_01);
				webView_01.loadDataWithBaseURL("",
						title.split("_fenvoza_")[1], mimeType, encoding, "");
			} else if (index == 1) {
				destroyWebView(cw2);
				measureWebViewWandH(cw2);
				WebView webView_02 = new WebView(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(50, 0, 0, 0);
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				webView_02.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_02.setLayoutParams(params);
				cw2 = webView_02;
				setWebViewSetting(cw2);
				rl_02.addView(webView_02);
				webView_02.loadDataWithBaseURL("",
						title.split("_fenvoza_")[1], mimeType, encoding, "");
			} else if (index == 2) {
				destroyWebView(cw3);
				measureWebViewWandH(cw3);
				WebView webView_03 = new WebView(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(50, 0, 0, 0);
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				webView_03.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_03.setLayoutParams(params);
				cw3 = webView_03;
				setWebViewSetting(cw3);
				rl_03.addView(webView_03);
				webView_03.loadDataWithBaseURL("",
						title.split("_fenvoza_")[1], mimeType, encoding, "");
			} else if (index == 3) {
				destroyWebView(cw4);
				measureWebViewWandH(cw4);
				WebView webView_04 = new WebView(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(50, 0, 0, 0);
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				webView_04.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_04.setLayoutParams(params);
				cw4 = webView_04;
				setWebViewSetting(cw4);
				rl_04.addView(webView_04);
				webView_04.loadDataWithBaseURL("",
						title.split("_fenvoza_")[1], mimeType, encoding, "");
			} else if (index == 4) {
				destroyWebView(cw5);
				measureWebViewWandH(cw5);
				WebView webView_05 = new WebView(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(50, 0, 0, 0);
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				webView_05.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_05.setLayoutParams(params);
				measureWebViewWandH(webView_05);
				cw5 = webView_05;
				setWebViewSetting(cw5);
				rl_05.addView(webView_05);
				webView_05.loadDataWithBaseURL("",
						title.split("_fenvoza_")[1], mimeType, encoding, "");
			} else if (index == 5) {
				destroyWebView(cw6);
				measureWebViewWandH(cw6);
				WebView webView_06 = new WebView(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(50, 0, 0, 0);
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				webView_06.setBackgroundColor(getResources().getColor(
						R.color.full_transparent));
				webView_06.setLayoutParams(params);
				cw6 = webView_06;
				setWebViewSetting(cw6);
				rl_06.addView(webView_06);
				webView_06.loadDataWithBaseURL("",
						title.split("_fenvoza_")[1], mimeType, encoding, "");
			}
		} else {
			// Only the display part after the separator is shown. The key before it is what
			// saveUserChoose records as the answer.
			cb.setText(Html.fromHtml(title.split("_fenvoza_")[1]));
		}
	}

	public void clearWebViewCache() {
		// Runs on every question change and removes all WebView cookies, along with the webview.db
		// and webviewCache.db databases of this app.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		PaperDetailActivity.this.deleteDatabase("webview.db");
		PaperDetailActivity.this.deleteDatabase("webviewCache.db");
	}

	/**
	 * When isShow is true, the reading and listening panel is shown and isShowListening decides
	 * the audio bar. When it is false, only the writing panel is shown.
	 */
	private void isShowListenReadingOrWriting(boolean isShow,
			boolean isShowListening) {
		if (isShow) {
			if (isShowListening) {
				paperListen.setVisibility(View.VISIBLE);
			} else {
				paperListen.setVisibility(View.GONE);
			}
			findViewById(R.id.paper_reading_listening).setVisibility(
					View.VISIBLE);
			findViewById(R.id.paper_reading_writing).setVisibility(View.GONE);
		} else {
			findViewById(R.id.paper_reading_writing).setVisibility(
					View.VISIBLE);
			findViewById(R.id.paper_reading_listening)
					.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Back first closes an open question list. Only when the list is hidden does it pause
			// playback, stop progress ticks and ask whether to quit.
			if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
				showOtherAndHideQuestionList();
			} else {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						pauseBgSound();
						handler.removeCallbacks(updateThread);
					}
				}
				showQuitDialog();
			}
			break;
		case R.id.funcation:
			// The question list is opened either way, after the current answer is queued so the
			// list reflects it. If the list was already open, it is hidden and shown again so it
			// refreshes.
			if (questionListShowOrHide.getVisibility() == View.VISIBLE) {
				showOtherAndHideQuestionList();
				showQuestionListAndHideOther();
				saveUserAnswer();
				QuestionUtils.paperExplicitList(PaperDetailActivity.this);
			} else {
				showQuestionListAndHideOther();
				saveUserAnswer();
				QuestionUtils.paperExplicitList(PaperDetailActivity.this);
			}
			break;
		case R.id.qd_last_ll:
			// Manual navigation turns off autoplay, so changing questions does not restart or
			// change the audio.
			autoPlayListen = false;
			setSelected(1, isCollected);
			questionsDecDec();
			res_explorr_layout.setVisibility(View.GONE);
			break;
		case R.id.qd_collect_ll:
			String isExample = ques.getString("isexample");
			// Example rows cannot be collected. For other rows, the local flag flips at once and
			// the request sends the opposite of the row's stored flag; the row itself changes only
			// when the server answers with status 1.
			if ("Y".equals(isExample)) {
				ActivityUtils.showTextShort(PaperDetailActivity.this,
						getResources().getString(R.string.text_no_collect));
			} else {
				setSelected(3, isCollected);
				if ("Y".equals(ques.getString("IsCollected"))) {
					isCollected = "N";
					startThreadCollect(userName, ques.getString("id"),
							"Android", "N", "1", paperId);
				} else {
					isCollected = "Y";
					startThreadCollect(userName, ques.getString("id"),
							"Android", "Y", "1", paperId);
				}
			}
			res_explorr_layout.setVisibility(View.GONE);
			break;
		case R.id.qd_next_ll:
			autoPlayListen = false;
			setSelected(5, isCollected);
			questionsAddAdd();
			res_explorr_layout.setVisibility(View.GONE);
			break;
		case R.id.qd_mark_ll:
			String isExample2 = ques.getString("isexample");
			// Same pattern as collecting: example rows are refused, and the row's ismarked flag
			// flips only in MarkGetNetDataTask after a status 1 reply.
			if ("Y".equals(isExample2)) {
				ActivityUtils.showTextShort(PaperDetailActivity.this,
						getResources().getString(R.string.text_no_mark));
			} else {
				setSelected(2, isCollected);
				if ("Y".equals(ques.getString("ismarked"))) {
					isMark = "N";
					markThread(userName, answerId, paperId,
							ques.getString("id"), "N", "Android");
				} else {
					isMark = "Y";
					markThread(userName, answerId, paperId,
							ques.getString("id"), "Y", "Android");
				}
			}
			res_explorr_layout.setVisibility(View.GONE);
			break;
		case R.id.qd_uploadpaper_ll:
			setSelected(4, isCollected);
			showResultDialog();
			break;
		default:
			break;
		}
	}

	private void widgetSetting() {
		// Resets everything question-specific before setQuestionInformation refills it: all six
		// boxes are made visible and unchecked, and option WebViews and the play button are
		// hidden.
		titleWebView.setVisibility(View.GONE);
		audioVideo.setVisibility(View.GONE);
		// Audio starts only for listening rows while autoplay is on. It loads the audio-cursor
		// row, which after onCompletion is the row now shown.
		if (ques.getString("type").contains("listening") && autoPlayListen) {
			autoQues = currnetQuestionDT.getDataRow(currentQuestionTask);
			playBgMusic();
		}
		btn_play.setTag(0);
		btn_play.setText("点击播放");
		btn_play.setVisibility(View.GONE);
		check_anser1.setVisibility(View.VISIBLE);
		check_anser2.setVisibility(View.VISIBLE);
		check_anser3.setVisibility(View.VISIBLE);
		check_anser4.setVisibility(View.VISIBLE);
		check_anser5.setVisibility(View.VISIBLE);
		check_anser6.setVisibility(View.VISIBLE);
		cw1.setVisibility(View.GONE);
		cw2.setVisibility(View.GONE);
		cw3.setVisibility(View.GONE);
		cw4.setVisibility(View.GONE);
		cw5.setVisibility(View.GONE);
		cw6.setVisibility(View.GONE);
		check_anser1.setChecked(false);
		check_anser2.setChecked(false);
		check_anser3.setChecked(false);
		check_anser4.setChecked(false);
		check_anser5.setChecked(false);
		check_anser6.setChecked(false);
	}

	/**
	 * 查看下一题内容
	 */
	private void questionsAddAdd() {
		// 下一题的时候，保存用户作答的内容
		saveUserAnswer();
		// Checks the bounds, then the section gate: with 2 unanswered listening questions, moving
		// to a reading row shows a toast and questionTask stays the same. The answer has already
		// been queued either way.
		if (questionTask < currnetQuestionDT.getRowCount() - 1) {
			// 首先控制面板不显示
			questionListShowOrHide.setVisibility(View.GONE);
			// 题目切换之前将所有题型运行的状态初始化
			defAttrs();
			setSelected(5, isCollected);
			int noDoneListenSum = QuestionUtils.questionNoDoneListenTotal();
			int noDoneReadSum = QuestionUtils.questionNoDoneReadTotal();
			// 获取下一道题的实体
			DataRow quesRow = currnetQuestionDT.getDataRow(questionTask + 1);
			// Listening targets need no gate, so the listening section can be browsed freely.
			if ("listen".equals(quesRow.getString("examtype"))) {
				if ("write".equals(quesRow.getString("examtype"))) {
					if (!"0".equals(noDoneReadSum + "")) {
						Toast toast = Toast.makeText(PaperDetailActivity.this,
								"尚有阅读题未作答，请继续作答阅读题！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						QuestionUtils.allNoCheck(check_anser1, check_anser2,
								check_anser3, check_anser4, check_anser5,
								check_anser6);
						setQuestionInformation(++questionTask);
					}
				} else {
					QuestionUtils.allNoCheck(check_anser1, check_anser2,
							check_anser3, check_anser4, check_anser5,
							check_anser6);
					setQuestionInformation(++questionTask);
				}
			} else {
				if ("0".equals(noDoneListenSum + "")) {
					if ("write".equals(quesRow.getString("examtype"))) {
						if (!"0".equals(noDoneReadSum + "")) {
							Toast toast = Toast.makeText(
									PaperDetailActivity.this, "尚有阅读题未作答，请继续作答阅读题！",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							QuestionUtils.allNoCheck(check_anser1,
									check_anser2, check_anser3, check_anser4,
									check_anser5, check_anser6);
							setQuestionInformation(++questionTask);
						}
					} else {
						QuestionUtils.allNoCheck(check_anser1, check_anser2,
								check_anser3, check_anser4, check_anser5,
								check_anser6);
						setQuestionInformation(++questionTask);
					}
				} else {
					Toast toast = Toast.makeText(PaperDetailActivity.this,
							"尚有听力题未作答，请继续作答听力题！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}

		} else {
			Toast toast = Toast.makeText(PaperDetailActivity.this,
					"当前已经是最后一题了", Toast.LENGTH_SHORT);
			// 居中显示
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Sets every bottom-bar icon to its idle grey state. Used before a forward move so the next
	 * question starts with a neutral bar.
	 */
	private void defAttrs() {
		last_ima.setImageResource(R.drawable.base_arrow);
		last_tv.setTextColor(getResources().getColor(R.color.gray));

		collection_ima.setImageResource(R.drawable.icon_collection);
		collection_tv.setTextColor(getResources().getColor(R.color.gray));

		mark_ima.setImageResource(R.drawable.ans_right);
		mark_tv.setTextColor(getResources().getColor(R.color.gray));

		uploadpaper_ima.setImageResource(R.drawable.browse_setting);
		uploadpaper_tv.setTextColor(getResources().getColor(R.color.gray));

		next_ima.setImageResource(R.drawable.next_arrow);
		next_tv.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * 设置选中、未选中、加载不同的图片颜色，提示用户
	 * 
	 * @param p
	 * @param aIsCollected
	 */
	private void setSelected(int p, String aIsCollected) {
		// p identifies the tapped button: 1 prev, 2 mark, 3 collect, 4 submit, 5 next. That button
		// is highlighted, and the others are set to grey or to their stored collect and mark
		// state.
		switch (p) {
		case 1: {// 上一题
			// isCollect is cleared before the test below, so in this case only aIsCollected
			// decides the collect icon.
			isCollect = false;
			last_ima.setImageResource(R.drawable.base_arrow_onclick);
			last_tv.setTextColor(getResources().getColor(R.color.head));

			if ("Y".equals(aIsCollected) || isCollect) {
				collection_ima
						.setImageResource(R.drawable.icon_collection_onclick);
				collection_tv
						.setTextColor(getResources().getColor(R.color.head));
			} else {
				collection_ima.setImageResource(R.drawable.icon_collection);
				collection_tv
						.setTextColor(getResources().getColor(R.color.gray));
			}

			mark_ima.setImageResource(R.drawable.ans_right);
			mark_tv.setTextColor(getResources().getColor(R.color.gray));

			uploadpaper_ima.setImageResource(R.drawable.browse_setting);
			uploadpaper_tv.setTextColor(getResources().getColor(R.color.gray));

			next_ima.setImageResource(R.drawable.next_arrow);
			next_tv.setTextColor(getResources().getColor(R.color.gray));
			break;
		}
		case 2:// 标记
			// The mark and collect icons are left as they are here. MarkGetNetDataTask sets the
			// mark icon once the server replies.
			isCollect = true;
			last_ima.setImageResource(R.drawable.base_arrow);
			last_tv.setTextColor(getResources().getColor(R.color.gray));

			uploadpaper_ima.setImageResource(R.drawable.browse_setting);
			uploadpaper_tv.setTextColor(getResources().getColor(R.color.gray));

			next_ima.setImageResource(R.drawable.next_arrow);
			next_tv.setTextColor(getResources().getColor(R.color.gray));

			break;
		case 3:// 收藏
			isCollect = false;
			last_ima.setImageResource(R.drawable.base_arrow);
			last_tv.setTextColor(getResources().getColor(R.color.gray));

			if ("Y".equals(aIsCollected)) {
				collection_ima
						.setImageResource(R.drawable.icon_collection_onclick);
				collection_tv
						.setTextColor(getResources().getColor(R.color.head));
			} else {
				collection_ima.setImageResource(R.drawable.icon_collection);
				collection_tv
						.setTextColor(getResources().getColor(R.color.gray));
			}

			uploadpaper_ima.setImageResource(R.drawable.browse_setting);
			uploadpaper_tv.setTextColor(getResources().getColor(R.color.gray));

			next_ima.setImageResource(R.drawable.next_arrow);
			next_tv.setTextColor(getResources().getColor(R.color.gray));

			break;
		case 4:// 交卷
			isCollect = false;
			last_ima.setImageResource(R.drawable.base_arrow);
			last_tv.setTextColor(getResources().getColor(R.color.gray));

			if ("Y".equals(aIsCollected)) {
				collection_ima
						.setImageResource(R.drawable.icon_collection_onclick);
				collection_tv
						.setTextColor(getResources().getColor(R.color.head));
			} else {
				collection_ima.setImageResource(R.drawable.icon_collection);
				collection_tv
						.setTextColor(getResources().getColor(R.color.gray));
			}
			if ("Y".equals(isMark)) {
				mark_ima.setImageResource(R.drawable.noanswer_onclick);
				mark_tv.setTextColor(getResources().getColor(R.color.head));
			} else {
				mark_ima.setImageResource(R.drawable.ans_right);
				mark_tv.setTextColor(getResources().getColor(R.color.gray));
			}

			uploadpaper_ima
					.setImageResource(R.drawable.browse_setting_onclick);
			uploadpaper_tv.setTextColor(getResources().getColor(R.color.head));

			next_ima.setImageResource(R.drawable.next_arrow);
			next_tv.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 5: // 下一题
			isCollect = false;
			last_ima.setImageResource(R.drawable.base_arrow);
			last_tv.setTextColor(getResources().getColor(R.color.gray));

			if ("Y".equals(aIsCollected) || isCollect) {
				collection_ima
						.setImageResource(R.drawable.icon_collection_onclick);
				collection_tv
						.setTextColor(getResources().getColor(R.color.head));
			} else {
				collection_ima.setImageResource(R.drawable.icon_collection);
				collection_tv
						.setTextColor(getResources().getColor(R.color.gray));
			}

			mark_ima.setImageResource(R.drawable.ans_right);
			mark_tv.setTextColor(getResources().getColor(R.color.gray));

			uploadpaper_ima.setImageResource(R.drawable.browse_setting);
			uploadpaper_tv.setTextColor(getResources().getColor(R.color.gray));

			next_ima.setImageResource(R.drawable.next_arrow_onclick);
			next_tv.setTextColor(getResources().getColor(R.color.head));

			break;
		default:
			break;
		}
	}

	/**
	 * 设置WebView参数
	 * 
	 * @param webView
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setWebViewSetting(WebView webView) {
		// Applied to every WebView used for titles and options. JavaScript is on for question HTML
		// that needs it, single-column layout fits text to the width, and scrollbars are hidden.
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);

		// 如果html中有js,一定需要此行
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setDefaultTextEncodingName("utf-8");

		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// GestureListener1 drives swipe navigation. It receives events from dispatchTouchEvent.
		detector = new GestureDetector(new GestureListener1());
		check_anser1.setOnClickListener(checkBoxOnClickListener);
		check_anser2.setOnClickListener(checkBoxOnClickListener);
		check_anser3.setOnClickListener(checkBoxOnClickListener);
		check_anser4.setOnClickListener(checkBoxOnClickListener);
		check_anser5.setOnClickListener(checkBoxOnClickListener);
		check_anser6.setOnClickListener(checkBoxOnClickListener);
	}

	/**
	 * CheckBox点击事件处理
	 */
	OnClickListener checkBoxOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// setChooseModeIsSingle receives the tapped id with all six boxes before the answer is
			// read from their checked states.
			QuestionUtils.setChooseModeIsSingle(v.getId(), check_anser1,
					check_anser2, check_anser3, check_anser4, check_anser5,
					check_anser6);
			isOnClick = true;
			saveUserChoose();
		}
	};

	/**
	 * 保存选中的check
	 */
	private void saveUserChoose() {
		// Builds the answer from the checked boxes in A to F order. Judgement rows record Y or N,
		// and other rows record each option's key, the part before the lowercase separator. If
		// keys A, B and C exist and the first and third boxes are checked, the answer is "AC".
		isJudgement = ques.getString("isjudgement");
		StringBuilder sb = new StringBuilder("");
		StringBuilder sbA_F = new StringBuilder("");
		String Options = "";
		if ("Y".equals(isJudgement)) {
			Options = "Y_zving_ \u221a,N_zving_ \u00D7";
		} else {
			Options = ques.getString("options");
		}
		// The split matches setQuestionInformation, so box index n reads options[n]. A checked box
		// beyond the available entries would throw.
		String[] options = StringUtils.join(Options.split("_FENVOZA_"), ",").split(",");
		if (check_anser1.isChecked()) {
			if ("Y".equals(ques.getString("isjudgement"))) {
				sb.append("Y");
			} else {
				sb.append(options[0].split("_fenvoza_")[0]);
			}
			sbA_F.append("A");
		}
		if (check_anser2.isChecked()) {
			if ("Y".equals(ques.getString("isjudgement"))) {
				sb.append("N");
			} else {
				sb.append(options[1].split("_fenvoza_")[0]);
			}
			sbA_F.append("B");
		}
		if (check_anser3.isChecked()) {
			sb.append(options[2].split("_fenvoza_")[0]);
			sbA_F.append("C");
		}
		if (check_anser4.isChecked()) {
			sb.append(options[3].split("_fenvoza_")[0]);
			sbA_F.append("D");
		}
		if (check_anser5.isChecked()) {
			sb.append(options[4].split("_fenvoza_")[0]);
			sbA_F.append("E");
		}
		if (check_anser6.isChecked()) {
			sb.append(options[5].split("_fenvoza_")[0]);
			sbA_F.append("F");
		}
		// The row is updated at once, and the JSON payload waits in json until saveUserAnswer
		// queues it into mapAll.
		ques.set("useranswer", sb.toString());
		ques.set("isanswer", "Y");
		isOnClick = true;
		json = new JSONObject();// 将上面的用户答案包装，使用URL编码
		String utf8String = "";
		try {
			// URL-encoding leaves plain keys such as "A" unchanged and turns non-ASCII text into
			// percent escapes. If encoding fails, an empty answer is sent.
			utf8String = URLEncoder.encode(sb.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			json.put("qid", ques.getString("id"));
			json.put("optid", "");
			json.put("answer", utf8String);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上一题
	 */
	private void questionsDecDec() {
		saveUserAnswer();
		// Moving back has no section gate; it stops only at the first row. The answer is queued
		// first so it is not lost.
		if (questionTask > 0) {
			QuestionUtils.allNoCheck(check_anser1, check_anser2, check_anser3,
					check_anser4, check_anser5, check_anser6);
			setQuestionInformation(--questionTask);

		} else {
			Toast toast = Toast.makeText(this, "已经是第一道题！", Toast.LENGTH_SHORT);
			// 居中显示
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 开启线程，收藏题目
	 */
	private void startThreadCollect(String username, String questionID,
			String platform, String isCollected, String level, String paperID) {
		// An unfinished earlier request is cancelled before a new one starts, so a cancelled
		// task's onPostExecute does not run and only the latest tap updates the row.
		if (mCollectNetTask != null) {
			if (mCollectNetTask.getStatus() != AsyncTask.Status.FINISHED) {
				mCollectNetTask.cancel(true);
			}
		}
		mCollectNetTask = new CollectGetNetDataTask();
		mCollectNetTask.execute(username, questionID, platform,
				isCollected, level, paperID);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the views do. The return value comes from normal
		// dispatch, so taps still reach checkboxes and WebViews.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	class GestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Acts only while the question list is hidden. A left swipe longer than 150 px moves
			// forward, except for users with isBuy "N" on index 9.
			if (questionListShowOrHide.getVisibility() == View.GONE) {
				if ((e1.getX() - e2.getX()) > 150) {// 往左
					if ("N".equals(AppContext.isBuy)
							&& questionTask == 9) {
					} else {
						questionsAddAdd();
					}
				} else if ((e2.getX() - e1.getX()) > 150) {// 往右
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

	// 左右滑动切换题目
	class GestureListener1 extends SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A swipe counts when it moves more than 150 px across and less than 200 px up or
			// down. Going from x=400 to x=200 with 50 px of vertical drift gives -200 and moves to
			// the next question.
			downX = e1.getX();
			downY = e1.getY();
			upX = e2.getX();
			upY = e2.getY();
			float absY = Math.abs(upY - downY);
			if (questionListShowOrHide.getVisibility() == View.GONE) {
				// Any fling while the list is hidden turns off autoplay, even one too short to
				// count as a swipe.
				autoPlayListen = false;
				if (upX - downX > 150 && absY < 200) {// 往右
					questionsDecDec();
				}
				if (upX - downX < -150 && absY < 200) {// 往左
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
	 * Collect request. doInBackground sends the method name, the app credentials from AppContext
	 * and the JSON arguments as query parameters on a worker thread. onPostExecute reads _Status
	 * on the UI thread.
	 */
	private class CollectGetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String questionID = params[1];
			String platform = params[2];
			String isCollected = params[3];
			String level = params[4];
			String paperId = params[5];
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method",
					"questionCollection");
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("qid", questionID);
				json.put("platform", platform);
				json.put("isCollected", isCollected);
				json.put("level", level);
				json.put("paperID", paperId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(
					PaperDetailActivity.this, requestparams);
			System.out.println("用户收藏传参数：-----" + json.toString());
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
				// Status 0 means the server refused: its message is shown and the icon returns to
				// grey. Status 1 flips the row's IsCollected. Any other status changes nothing.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					collection_ima.setImageResource(R.drawable.icon_collection);
					collection_tv
							.setTextColor(getResources().getColor(R.color.gray));
					ActivityUtils.showTextShort(PaperDetailActivity.this, msg);
				}
				if ("1".equals(status)) {
					if ("Y".equals(ques.getString("IsCollected"))) {
						ques.set("IsCollected", "N");
						collection_ima
								.setImageResource(R.drawable.icon_collection);
						collection_tv.setTextColor(getResources().getColor(
								R.color.gray));
						ActivityUtils.showTextShort(
								PaperDetailActivity.this,
								getResources().getString(
										R.string.text_collect_cancel));
					} else {
						ques.set("IsCollected", "Y");
						collection_ima
								.setImageResource(R.drawable.icon_collection_onclick);
						collection_tv
								.setTextColor(getResources().getColor(R.color.head));
						ActivityUtils.showTextShort(
								PaperDetailActivity.this,
								getResources().getString(
										R.string.text_collect_success));
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				collection_ima.setImageResource(R.drawable.icon_collection);
				collection_tv
						.setTextColor(getResources().getColor(R.color.gray));
				ActivityUtils.showText(PaperDetailActivity.this,
						getResources().getString(R.string.load_fail));
			}
		}
	}

	/**
	 * Moves the current answer into mapAll. A fresh checkbox choice (isOnClick) is put in as it
	 * is. A text answer is queued only when it is not empty and differs from the stored answer.
	 * isOnClick is always cleared at the end, so each choice is queued once.
	 */
	private void saveUserAnswer() {
		JSONObject jsonTen = new JSONObject();
		// Writing rows read the writing box and all others read the reading box. The text is
		// trimmed, so whitespace alone counts as empty.
		String readEdit = ("write".equals(ques.getString("examtype")) ? paperWriting_edit : reading_edit).getText().toString().trim();
		if (isOnClick) {
			jsonTen = json;
			try {
				mapAll.put(jsonTen.getString("qid"), jsonTen);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (("reading2".equals(ques.getString("type")) || "write".equals(ques.getString("examtype")))
				&& !"".equals(readEdit) && !readEdit.equals(userAnswer)) {
			// The old entry is removed so the re-insert moves it to the end of the map. Typing
			// "你好" over a stored empty answer queues it, while retyping the stored text queues
			// nothing.
			mapAll.remove(ques.getString("id"));
			ques.set("isanswer", "Y");
			ques.set("useranswer", readEdit);
			String utf8String = "";
			try {
				utf8String = URLEncoder.encode(readEdit, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				jsonTen.put("qid", ques.getString("id"));
				jsonTen.put("optid", "");
				jsonTen.put("answer", utf8String);
				// Text answers also carry the row's current mark flag as guessFlag; checkbox
				// answers built in saveUserChoose do not.
				jsonTen.put("guessFlag", ques.getString("ismarked"));
				mapAll.put(jsonTen.getString("qid"), jsonTen);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		isOnClick = false;
	}

	/**
	 * 切换 题目列表和其他面板的显示状态
	 */
	private void showQuestionListAndHideOther() {
		// Hides the bottom bar, progress and centre area and shows the answered and marked legend.
		// showOtherAndHideQuestionList does the reverse.
		questionListShowOrHide.setVisibility(View.VISIBLE);
		mListDone_tv.setText(getResources().getString(R.string.ques_answered));
		// 隐藏底部按钮
		findViewById(R.id.qd_botton_fivebtn).setVisibility(View.GONE);
		findViewById(R.id.paper_progress_and_time).setVisibility(View.GONE);
		findViewById(R.id.paper_center).setVisibility(View.GONE);
		paperListen.setVisibility(View.GONE);
		mListType_ll.setVisibility(View.GONE);
		mListDone.setVisibility(View.VISIBLE);
		mListDone_tv.setVisibility(View.VISIBLE);
		mListMark.setVisibility(View.VISIBLE);
		mListMark_tv.setVisibility(View.VISIBLE);
		mListDone.setBackgroundResource(R.color.question_green);
		mListMark.setBackgroundResource(R.color.question_mark);
		mListMark_tv.setText(getResources().getString(R.string.ques_mark));
	}

	/**
	 * 隐藏列表和其他面板显示
	 */
	private void showOtherAndHideQuestionList() {
		questionListShowOrHide.setVisibility(View.GONE);
		findViewById(R.id.qd_botton_fivebtn).setVisibility(View.VISIBLE);
		findViewById(R.id.paper_progress_and_time).setVisibility(View.VISIBLE);
		findViewById(R.id.paper_center).setVisibility(View.VISIBLE);
		mFunction.setVisibility(View.VISIBLE);
		// The audio bar comes back only for listening rows, matching what setQuestionInformation
		// chose.
		if (ques.getString("type").contains("listening")) {
			paperListen.setVisibility(View.VISIBLE);
		} else {
			paperListen.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the option boxes again from a comma-separated list and checks the first box whose key,
	 * the part before the lowercase separator, equals answer exactly. A single "null" entry hides
	 * all boxes.
	 */
	private void setExampleCheck(String option, String answer) {

		check_anser1.setButtonDrawable(R.drawable.radiobutton_selecter);

		check_anser2.setButtonDrawable(R.drawable.radiobutton_selecter);

		check_anser3.setButtonDrawable(R.drawable.radiobutton_selecter);

		check_anser4.setButtonDrawable(R.drawable.radiobutton_selecter);

		check_anser5.setButtonDrawable(R.drawable.radiobutton_selecter);

		check_anser6.setButtonDrawable(R.drawable.radiobutton_selecter);

		String[] options = option.split(",");
		if (options.length == 1) {
			if ("null".equals(options[0])) {
				check_anser1.setVisibility(View.GONE);
				check_anser2.setVisibility(View.GONE);
				check_anser3.setVisibility(View.GONE);
				check_anser4.setVisibility(View.GONE);
				check_anser5.setVisibility(View.GONE);
				check_anser6.setVisibility(View.GONE);
			} else {
				setOptionContents(check_anser1, options[0], 0);
				check_anser2.setVisibility(View.GONE);
				check_anser3.setVisibility(View.GONE);
				check_anser4.setVisibility(View.GONE);
				check_anser5.setVisibility(View.GONE);
				check_anser6.setVisibility(View.GONE);
				if (options[0].split("_fenvoza_")[0].equals(answer)) {
					check_anser1.setChecked(true);
				}
			}
		} else if (options.length == 2) {
			setOptionContents(check_anser1, options[0], 0);
			setOptionContents(check_anser2, options[1], 1);
			check_anser3.setVisibility(View.GONE);
			check_anser4.setVisibility(View.GONE);
			check_anser5.setVisibility(View.GONE);
			check_anser6.setVisibility(View.GONE);
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				check_anser1.setChecked(true);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				check_anser2.setChecked(true);
			}
		} else if (options.length == 3) {
			setOptionContents(check_anser1, options[0], 0);
			setOptionContents(check_anser2, options[1], 1);
			setOptionContents(check_anser3, options[2], 2);
			check_anser4.setVisibility(View.GONE);
			check_anser5.setVisibility(View.GONE);
			check_anser6.setVisibility(View.GONE);
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				check_anser1.setChecked(true);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				check_anser2.setChecked(true);
			} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
				check_anser3.setChecked(true);
			}
		} else if (options.length == 4) {
			setOptionContents(check_anser1, options[0], 0);
			setOptionContents(check_anser2, options[1], 1);
			setOptionContents(check_anser3, options[2], 2);
			setOptionContents(check_anser4, options[3], 3);
			check_anser5.setVisibility(View.GONE);
			check_anser6.setVisibility(View.GONE);
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				check_anser1.setChecked(true);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				check_anser2.setChecked(true);
			} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
				check_anser3.setChecked(true);
			} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
				check_anser4.setChecked(true);
			}
		} else if (options.length == 5) {
			setOptionContents(check_anser1, options[0], 0);
			setOptionContents(check_anser2, options[1], 1);
			setOptionContents(check_anser3, options[2], 2);
			setOptionContents(check_anser4, options[3], 3);
			setOptionContents(check_anser5, options[4], 4);
			check_anser6.setVisibility(View.GONE);
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				check_anser1.setChecked(true);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				check_anser2.setChecked(true);
			} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
				check_anser3.setChecked(true);
			} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
				check_anser4.setChecked(true);
			} else if (options[4].split("_fenvoza_")[0].equals(answer)) {
				check_anser5.setChecked(true);
			}
		} else if (options.length == 6) {
			setOptionContents(check_anser1, options[0], 0);
			setOptionContents(check_anser2, options[1], 1);
			setOptionContents(check_anser3, options[2], 2);
			setOptionContents(check_anser4, options[3], 3);
			setOptionContents(check_anser5, options[4], 4);
			setOptionContents(check_anser6, options[5], 5);
			if (options[0].split("_fenvoza_")[0].equals(answer)) {
				check_anser1.setChecked(true);
			} else if (options[1].split("_fenvoza_")[0].equals(answer)) {
				check_anser2.setChecked(true);
			} else if (options[2].split("_fenvoza_")[0].equals(answer)) {
				check_anser3.setChecked(true);
			} else if (options[3].split("_fenvoza_")[0].equals(answer)) {
				check_anser4.setChecked(true);
			} else if (options[4].split("_fenvoza_")[0].equals(answer)) {
				check_anser5.setChecked(true);
			} else if (options[5].split("_fenvoza_")[0].equals(answer)) {
				check_anser6.setChecked(true);
			}
		}
	}

	/**
	 * 开启线程，标记题目
	 */
	public void markThread(String userName, String answerID, String paperID,
			String qid, String isMarked, String platForm) {
		// Same cancel-then-start pattern as collecting, so only the latest mark request reaches
		// onPostExecute.
		if (markGetNetDataTask != null) {
			if (markGetNetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				markGetNetDataTask.cancel(true);
			}
		}
		markGetNetDataTask = new MarkGetNetDataTask();
		markGetNetDataTask.execute(userName, answerID, paperID, qid, isMarked,
				platForm);
	}

	private void showQuitDialog() {
		final Dialog saveDialog = ActivityUtils.structDialog(this,
				R.layout.dialog_one_word_two_button,
				R.style.alertdialog_style_one, 0, null);
		TextView tv = (TextView) saveDialog
				.findViewById(R.id.one_word_two_button_text);
		Button btnCancel = (Button) saveDialog
				.findViewById(R.id.one_word_two_button_btleft);
		Button btnGoon = (Button) saveDialog
				.findViewById(R.id.one_word_two_button_btright);
		tv.setText("确定退出答题页面？");
		btnGoon.setText("确定");
		btnCancel.setText("取消");
		btnGoon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quitting saves the progress without committing: pending answers go out with
				// isCommit "N", and the screen closes only when the server returns status 1. The
				// map and array are reset right after sending, so a second quit sends only newer
				// changes.
				isSubmitPaper = false;
				saveDialog.dismiss();
				saveUserAnswer();
				for (String key : mapAll.keySet()) {
					arrayAll.put(mapAll.get(key));
				}
				startThread(userName, answerId, paperId, arrayAll.toString(),
						"N");
				mapAll = new LinkedHashMap<String, JSONObject>();
				arrayAll = new JSONArray();

				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						handler.removeCallbacks(updateThread);
					}
					// The player is released 300 ms later through DELAY_FINISH, after stop() and
					// the removal of progress ticks.
					handler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
				if (ques.getString("type").contains("listening")) {
					// Resumes only when time is left. With audiolength 30 and position 12500 ms,
					// 12+1=13 is below 30, so playback resumes. At 29500 ms the value is 30, which
					// is not below 30, so it stops instead.
					if (Integer.parseInt(ques.getString("audiolength")) > mMediaPlayer
							.getCurrentPosition() / 1000 + 1) {
						mMediaPlayer.start();
						handler.post(updateThread);
					} else {
						mMediaPlayer.stop();
						handler.removeCallbacks(updateThread);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Uses the same time-left test as the dialog and pauses playback before asking. The
		// dialog's cancel button resumes it.
		if (ques.getString("type").contains("listening")) {
			if (Integer.parseInt(ques.getString("audiolength")) > mMediaPlayer
					.getCurrentPosition() / 1000 + 1) {
				mMediaPlayer.pause();
				handler.removeCallbacks(updateThread);
			}
		}
		showQuitDialog();
	}

	public void showResultDialog() {
		final Dialog submitDialog = ActivityUtils.structDialog(this,
				R.layout.dialog_one_word_two_button,
				R.style.alertdialog_style_one, 0, null);
		TextView tv = (TextView) submitDialog
				.findViewById(R.id.one_word_two_button_text);
		Button btnCancel = (Button) submitDialog
				.findViewById(R.id.one_word_two_button_btleft);
		Button btnGoon = (Button) submitDialog
				.findViewById(R.id.one_word_two_button_btright);
		tv.setText("确定交卷吗？");
		btnGoon.setText("确定");
		btnCancel.setText("取消");

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitDialog.dismiss();
			}
		});
		btnGoon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Submitting uses the same path as quitting, but with isCommit "Y". isSubmitPaper
				// makes the success callback open the result chart.
				isSubmitPaper = true;
				saveUserAnswer();
				for (String key : mapAll.keySet()) {
					arrayAll.put(mapAll.get(key));
				}
				startThread(userName, answerId, paperId, arrayAll.toString(),
						"Y");
				mapAll = new LinkedHashMap<String, JSONObject>();
				arrayAll = new JSONArray();
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						handler.removeCallbacks(updateThread);
					}
					handler.sendEmptyMessageDelayed(DELAY_FINISH, 300);
				}
				submitDialog.dismiss();
			}
		});
	}

	private void startThread(String username, String answerID, String paperID,
			String myAnswer, String isCommit) {
		// Cancels an unfinished earlier submit so only the newest request's reply decides whether
		// the screen finishes.
		if (mSubmitPaperNetTask != null) {
			if (mSubmitPaperNetTask.getStatus() != AsyncTask.Status.FINISHED) {
				mSubmitPaperNetTask.cancel(true);
			}
		}
		mSubmitPaperNetTask = new SubmitPaperGetNetDataTask();
		mSubmitPaperNetTask.execute(username, answerID, paperID, myAnswer,
				isCommit);
	}

	/**
	 * Maps the question type to its section title resource. Unknown types leave the title
	 * unchanged.
	 */
	public void setTileName(String type) {
		if ("listening1".equals(type)) {
			title.setText(getResources().getString(R.string.listening_first));
		} else {
			if ("listening2".equals(type)) {
				title.setText(getResources().getString(R.string.listening_second));
			} else {
				if ("listening3".equals(type)) {
					title.setText(getResources()
							.getString(R.string.listening_third));
				} else {
					if ("listening4".equals(type)) {
						title.setText(getResources().getString(
								R.string.listening_four));
					} else {
						if ("reading1".equals(type)) {
							title.setText(getResources().getString(
									R.string.reading_first));
						} else {
							if ("reading2".equals(type)) {
								title.setText(getResources().getString(
										R.string.reading_second));
							} else {
								if ("reading3".equals(type)) {
									title.setText(getResources().getString(
											R.string.reading_third));
								} else {
									if ("reading4".equals(type)) {
										title.setText(getResources().getString(
												R.string.reading_four));
									} else {
										if ("writing1".equals(type)) {
											title.setText(getResources()
													.getString(
															R.string.writing_first));
										} else {
											if ("writing2".equals(type)) {
												title.setText(getResources()
														.getString(
																R.string.writing_second));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes listening audio if time remains, using the same test as the quit dialog, and
		// restarts the progress ticks, which stop themselves whenever playback is paused.
		if (ques.getString("type").contains("listening")) {
			if (Integer.parseInt(ques.getString("audiolength")) > mMediaPlayer
					.getCurrentPosition() / 1000 + 1) {
				mMediaPlayer.start();
				handler.post(updateThread);
			} else {
				mMediaPlayer.stop();
				handler.removeCallbacks(updateThread);
			}
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer screen may have published its own handler already; this one's goes with the screen.
		if (AppContext.questionHandler == handler) {
			AppContext.questionHandler = null;
		}
		// Progress ticks are removed before the player is released, because updateThread calls the
		// player without a null check.
		handler.removeCallbacks(updateThread);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only listening rows pause here, and resuming is left to onResume.
		if ("listen".equals(ques.getString("examtype"))) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					handler.removeCallbacks(updateThread);
				}
			}
		}
	}

	/**
	 * The WebView is destroyed but stays in its parent. Callers replace the field with a new
	 * WebView before it is used again.
	 */
	public void destroyWebView(WebView webView) {
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * Save or submit request. The answers array travels as a JSON string inside the params JSON,
	 * and isCommit separates a final submit from a save.
	 */
	private class SubmitPaperGetNetDataTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String answerID = params[1];
			String paperID = params[2];
			String myAnswer = params[3];
			String isCommit = params[4];
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method",
					"SubmitPaper");
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("answerID", answerID);
				json.put("paperID", paperID);
				json.put("myAnswer", myAnswer);
				json.put("platform", "Android");
				json.put("isCommit", isCommit);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(
					PaperDetailActivity.this, requestparams);
			Log.i("SubmitPaper", result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				String msg = obj.getString("_Message");
				// Status 0 shows the server message and keeps the screen open. Status 1 either
				// opens the result chart with the same answer and paper ids, or only finishes,
				// depending on isSubmitPaper.
				if ("0".equals(status)) {
					ActivityUtils.showTextShort(PaperDetailActivity.this, msg);
				} else {
					if ("1".equals(status)) {
						if (isSubmitPaper) {
							Intent resultIntent = new Intent(
									PaperDetailActivity.this,
									ResultChartActivity.class);
							resultIntent.putExtra("answerId", answerId);
							resultIntent.putExtra("paperId", paperId);
							startActivity(resultIntent);
							finish();
						} else {
							finish();
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(PaperDetailActivity.this, getResources()
						.getString(R.string.load_fail));
			}
		}
	}

	/**
	 * Disables the restart button while the countdown runs and enables it again when it ends.
	 */
	class TimeCountRestart extends CountDownTimer {
		public TimeCountRestart(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			restartPlay.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			restartPlay.setClickable(false);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// 播放音频错误代码判断
		if (what == 161 && extra == -1003) {
			ActivityUtils.showText(PaperDetailActivity.this, "音频文件地址有误");
			mMediaPlayer.reset();
		} else if (what == -38 && extra == 0) {
			return false;
		} else if (what == 261 && extra == -1003) {
			ActivityUtils.showText(PaperDetailActivity.this, "音频文件有误,错误代号");
			mMediaPlayer.reset();
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback and sets the bar's maximum to the whole seconds of the clip: 45300 ms
		// gives 45. The label starts at zero.
		try {
			mp.start();
			int videoDuration = mp.getDuration() / 1000;
			mProgressBar.setProgress(0);
			mProgressBar.setMax(videoDuration);
			handler.post(updateThread);
			paperList_time.setText("时间：0秒 / " + videoDuration + "秒");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Progress ticks stop, and the bar and label are set to the full length.
		handler.removeCallbacks(updateThread);
		int videoDuration = mp.getDuration() / 1000;
		mProgressBar.setProgress(videoDuration);
		paperList_time.setText("时间：" + videoDuration + "秒 / " + videoDuration
				+ "秒");
		mProgressBar.setMax(videoDuration);
		// Completion turns autoplay back on and moves both indexes to the row after the audio
		// cursor. widgetSetting then plays that row's audio if it is a listening row, so a
		// listening section plays through on its own, without the section gate. The last row stays
		// where it is.
		autoPlayListen = true;
		saveUserAnswer();
		if (currentQuestionTask < currnetQuestionDT.getRowCount() - 1) {
			questionTask = currentQuestionTask + 1;
			setQuestionInformation(++currentQuestionTask);
		}
	}

	void playBgMusic() {
		// A missing audio path shows a message and plays nothing. The progress ticks are posted
		// only when a path exists.
		String audiopath = autoQues.getString("audiopath");
		if (StringUtil.isNotNull(audiopath)) {
			play(audiopath);
			handler.post(updateThread);
		} else {
			ActivityUtils.showText(PaperDetailActivity.this, "音频路径信息有误");
		}
	}

	private void play(String path) {
		try {
			// reset() lets the same player take a new source. prepare() is synchronous, so the bar
			// maximum is read from a ready player. The integer division already truncates, so
			// 45900 ms gives 45 before ceil runs.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mProgressBar.setMax((int) Math.ceil((mMediaPlayer.getDuration() / 1000)));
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

	private void stopBgSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop(); // 停止音频的播放
			mMediaPlayer.release(); // 回收MediaPlayer对象
			mMediaPlayer = null;
		}
	}

	private void pauseBgSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * 页面加载完成后测量WebView
	 */
	public void measureWebViewWandH(WebView webView) {
		// Replaces the WebView's client. Once a page finishes loading, the view is measured with
		// unspecified size specs and its height is logged.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				view.measure(w, h);
				Log.e("QuestionDetailsActivity", "WEBVIEW高度:" + view.getHeight());
			}
		});
	}

	/**
	 * Replaced by initHandler during onCreate. This initial instance only exists until then.
	 */
	Handler handler = new Handler();
	Runnable updateThread = new Runnable() {
		public void run() {
			// Runs once a second while the player is playing and updates the bar and the "current
			// / total" seconds label. Once playback stops it stops reposting itself, so every
			// start has to post it again.
			if (mMediaPlayer.isPlaying()) {
				int CurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
				int videoDuration = mMediaPlayer.getDuration() / 1000;
				mProgressBar.setProgress(CurrentPosition);
				paperList_time.setText("时间：" + CurrentPosition + "秒 / "
						+ videoDuration + "秒");
				handler.postDelayed(updateThread, 1000);
			}
		}
	};

	/**
	 * Mark request. Same request layout as collecting, with the answer id included.
	 */
	public class MarkGetNetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String answerID = params[1];
			String paperID = params[2];
			String qid = params[3];
			String isMarked = params[4];
			String platForm = params[5];

			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method",
					"MarkQuestion");
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);

			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("answerID", answerID);
				json.put("paperID", paperID);
				json.put("qid", qid);
				json.put("isMarked", isMarked);
				json.put("platform", platForm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(
					PaperDetailActivity.this, requestparams);
			Log.e("params data", json.toString());
			Log.e("标记试题数据", result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				// Status 1 flips the row's ismarked flag and its icon. Any other status shows the
				// server message and sets the icon to grey. An unparseable reply is only logged.
				if ("1".equals(status)) {
					if ("Y".equals(ques.getString("ismarked"))) {
						ques.set("ismarked", "N");
						mark_ima.setImageResource(R.drawable.ans_right);
						mark_tv.setTextColor(getResources().getColor(
								R.color.gray));
						ActivityUtils
								.showTextShort(
										PaperDetailActivity.this,
										getResources().getString(
												R.string.text_mark_cancel));
					} else {
						ques.set("ismarked", "Y");
						mark_ima.setImageResource(R.drawable.noanswer_onclick);
						mark_tv.setTextColor(getResources().getColor(
								R.color.head));
						ActivityUtils.showTextShort(PaperDetailActivity.this,
								getResources().getString(
										R.string.text_mark_success));
					}
				} else {
					String msg = obj.getString("_Message");
					mark_ima.setImageResource(R.drawable.ans_right);
					mark_tv.setTextColor(getResources().getColor(R.color.gray));
					ActivityUtils.showTextShort(PaperDetailActivity.this, msg);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
