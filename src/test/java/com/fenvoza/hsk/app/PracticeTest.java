/*
 * Drives the practice screens end to end under Robolectric against the test server that
 * `AppTestBase` provides. Most tests sign in, then open a type's introduction through `start`,
 * which checks the introduction page and clicks through to the question screen. They then click
 * answers, navigation and dialog buttons, and read back the shared `AppContext` tables, toasts and
 * drawables. The `@Before` method registers every recording the listening sets use, and `players`
 * must be called before a screen opens so it can catch the players that screen creates. Several
 * tests open the same set a second time to prove that answers, collections and progress came back
 * from the server.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.android.widget.QuestionNoDoneLayout;
import com.fenvoza.flingpage.RollListenerWebView;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.hsk.app.bl.QuestionBL;
import com.fenvoza.hsk.app.ui.activity.OrderDetailActivity;
import com.fenvoza.hsk.app.ui.activity.PaperResultActivity;
import com.fenvoza.hsk.app.ui.activity.PaperWritingResultActivity;
import com.fenvoza.hsk.app.ui.activity.QuestionTypeActivity;
import com.fenvoza.hsk.app.ui.activity.QuestionTypeIntroduceActivity;
import com.fenvoza.hsk.app.ui.activity.QusetionDetailActivity;
import com.fenvoza.hsk.app.ui.activity.QusetionDetailWritingActivity;
import com.fenvoza.hsk.app.ui.activity.QusetionResultDetailActivity;
import com.fenvoza.hsk.app.utilty.QuestionUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Practice by type: the introduction, the question screens, upload, collect and the purchase gate. */
public class PracticeTest extends AppTestBase {
	/**
	 * Text of the purchase prompt, compared with the dialog's text view whenever the unpaid limit
	 * is reached.
	 */
	private static final String NOBUY = "您尚未购买，只能练习前10题，是否购买？";

	/** The listening sets' recordings, as the player finds them at the audiopath the server gives. */
	@Before
	public void recordings() {
		// Every question id whose recording a listening test can reach; each needs its own entry
		// because `ShadowMediaPlayer` matches on the full data source URL.
		for (int id : new int[] { 1101, 1102, 1103, 1104, 1105, 1106, 1107, 1108, 1109, 1110, 1111, 1112, 2101, 2102, 2103, 2104, 2105, 2106 }) {
			// `MediaInfo(8000, 0)` gives each recording an 8000 ms duration and no preparation
			// delay, so a player prepares as soon as the looper idles.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(8000, 0));
		}
	}

	/** Opens the introduction as the home screen does and starts the practice. */
	private <T extends Activity> T start(String type, String level, String intro, Class<T> screen) {
		// The intent carries `type` and `level` the way the home screen sends them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionTypeIntroduceActivity.class)
				.putExtra("type", type).putExtra("level", level);
		QuestionTypeIntroduceActivity introduce = Robolectric.buildActivity(QuestionTypeIntroduceActivity.class, intent).setup().get();
		// Lets the introduction's server request finish before its `WebView` is read.
		idle();
		// The loaded HTML must contain `intro`, which shows that the introduction for this type
		// and level was fetched.
		assertTrue(shadowOf((WebView) introduce.findViewById(R.id.introdue)).getLastLoadDataWithBaseURL().data.contains(intro));
		click(introduce, R.id.startpractice_btn);
		// `next` returns the activity the click started, cast to the requested screen class.
		return next(introduce, screen);
	}

	/** Collects each player the app creates, in order. */
	private static List<ShadowMediaPlayer> players() {
		// Filled later, as the app creates players; `setCreateListener` keeps one listener, so
		// only the latest call's list collects.
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		return players;
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int mark(Activity a, int id) {
		// `getCreatedFromResId` gives the resource id the drawable was built from, so results
		// compare directly with `R.drawable` ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Cell i of an answer-sheet grid (rows of five) and its background. */
	private static int cell(Activity a, int grid, int i) {
		return shadowOf(sheet(a, grid, i).getBackground()).getCreatedFromResId();
	}

	private static View sheet(Activity a, int grid, int i) {
		// Row `i / 5`, column `i % 5`; for example, cell 11 is row 2, column 1.
		return ((ViewGroup) ((ViewGroup) a.findViewById(grid)).getChildAt(i / 5)).getChildAt(i % 5);
	}

	private static void confirm(int button) {
		// Clicks a button in the most recently shown dialog, then idles so that whatever the click
		// posted runs.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(button).performClick();
		idle();
	}

	@Test
	public void listeningQuestionsPlayTheirAudioAndAreMarkedRightOrWrongThenUploaded() {
		signedIn("hskdemo", "1");
		List<ShadowMediaPlayer> players = players();
		QusetionDetailActivity q = start("listening", "1", "HSK一级听力", QusetionDetailActivity.class);
		assertEquals("进度 :1/12", text(q, R.id.question_progress));
		// The screen plays the first question's recording as soon as it opens.
		assertEquals(DataSource.toDataSource(server.baseUrl() + "/media/1101.mp3"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// question 1 (judgement, answer Y): A is right
		click(q, R.id.question_checkAns1);
		// The right or wrong mark and the key show only after the answer is revealed.
		click(q, R.id.qd_unanswers_ll);
		assertEquals(View.VISIBLE, q.findViewById(R.id.rightOrwrong1).getVisibility());
		assertEquals(R.drawable.right_icon, mark(q, R.id.rightOrwrong1));
		assertEquals("正确答案 :A", text(q, R.id.question_current_ans));
		// question 2 (answer N): A is wrong; the question is collected
		click(q, R.id.qd_next_ll);
		// Moving on reuses the same player (index 0) with the next recording rather than creating
		// a second one.
		assertEquals(DataSource.toDataSource(server.baseUrl() + "/media/1102.mp3"), players.get(0).getDataSource());
		click(q, R.id.question_checkAns1);
		click(q, R.id.qd_unanswers_ll);
		assertEquals(R.drawable.wrong_icon, mark(q, R.id.rightOrwrong1));
		assertTrue(text(q, R.id.question_ans_explorer).contains("图片是猫"));
		click(q, R.id.qd_collect_ll);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// the answer sheet colours both and pages back to question 1
		click(q, R.id.funcation);
		// A right answer colours its cell green and a wrong one light red; cells are zero-based
		// question positions.
		assertEquals(R.color.question_green, cell(q, R.id.question_list_scrollview_detail_layout, 0));
		assertEquals(R.drawable.btn_bg_lightred, cell(q, R.id.question_list_scrollview_detail_layout, 1));
		sheet(q, R.id.question_list_scrollview_detail_layout, 0).performClick();
		idle();
		assertEquals("进度 :1/12", text(q, R.id.question_progress));
		// Going back asks for confirmation, and the right button leaves the screen.
		q.onBackPressed();
		confirm(R.id.one_word_two_button_btright);
		assertTrue(q.isFinishing());
		// back again: the server kept both answers and the collection
		q = start("listening", "1", "HSK一级听力", QusetionDetailActivity.class);
		// Reopening resumes at the first unanswered question: two answered, so 3 of 12.
		assertEquals("进度 :3/12", text(q, R.id.question_progress));
		// Row 1 is question 2; its stored answer is `Y` because option A of a judgement question
		// is recorded as `Y`, even though the key was `N`.
		assertEquals("Y", AppContext.paperDtL.getString(1, "IsCollected"));
		assertEquals("Y", AppContext.paperDtL.getString(1, "UserAnswer"));
	}

	@Test
	public void pastQuestionTenAnUnpaidSetAsksToBuyAndTheOrderStaysUnpaid() {
		signedIn("hskdemo", "1");
		QusetionDetailActivity q = start("listening", "1", "HSK一级听力", QusetionDetailActivity.class);
		// Answers B and presses next ten times; the tenth next is stopped by the purchase prompt,
		// so progress stays at 10.
		for (int i = 1; i <= 10; i++) {
			click(q, R.id.question_checkAns2);
			click(q, R.id.qd_next_ll);
		}
		assertEquals("进度 :10/12", text(q, R.id.question_progress));
		assertEquals(NOBUY, text(ShadowDialog.getLatestDialog().findViewById(R.id.one_word_two_button_text)));
		// Accepting the prompt opens the order screen for this set.
		confirm(R.id.one_word_two_button_btright);
		OrderDetailActivity order = next(q, OrderDetailActivity.class);
		assertEquals("HSK一级听力专项", text(order, R.id.orderdetail_title_tv));
		click(order, R.id.pay_btn);
		// A payment that does not complete shows a toast and keeps the order screen open.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(!order.isFinishing());
		// jumping from the answer sheet past question 10 asks again
		click(q, R.id.funcation);
		sheet(q, R.id.question_list_scrollview_detail_layout, 11).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(NOBUY, text(ShadowDialog.getLatestDialog().findViewById(R.id.one_word_two_button_text)));
		q.onBackPressed();
		confirm(R.id.one_word_two_button_btright);
		// ten answered, still unpaid: the set opens at question 1 again
		assertEquals("进度 :1/12", text(start("listening", "1", "HSK一级听力", QusetionDetailActivity.class), R.id.question_progress));
		// The order screen's `goodsid` extra is the order id the server marks as paid; after that
		// the set resumes at the first unanswered question, 11.
		server.markOrderPaid(order.getIntent().getStringExtra("goodsid"));
		assertEquals("进度 :11/12", text(start("listening", "1", "HSK一级听力", QusetionDetailActivity.class), R.id.question_progress));
	}

	@Test
	public void writingAnswersAreTypedShownAgainstTheKeyAndUploaded() {
		signedIn("hskdemo", "3");
		QusetionDetailWritingActivity w = start("writing", "3", "书写练习", QusetionDetailWritingActivity.class);
		// The writing screen formats progress differently from the listening screen, so this
		// string is not shared with the listening tests.
		assertEquals("进度：1/4", text(w, R.id.questionWritingProcess));
		type(w, R.id.question_writing_edittext, "我喜欢喝茶");
		click(w, R.id.qdr_next_ll);
		assertEquals("进度：2/4", text(w, R.id.questionWritingProcess));
		// On question 2 the key lists each accepted word order, separated by `/`.
		click(w, R.id.qdr_unanswers_ll);
		assertEquals(View.VISIBLE, w.findViewById(R.id.wquestion_ans_explorer_layout).getVisibility());
		assertEquals("正确答案 :我们明天去商店/明天我们去商店", text(w, R.id.wquestion_current_ans));
		type(w, R.id.question_writing_edittext, "我们明天去商店");
		// Leaving after typing still stores question 2's answer, so the set reopens at 3 of 4.
		w.onBackPressed();
		confirm(R.id.one_word_two_button_btright);
		assertTrue(w.isFinishing());
		w = start("writing", "3", "书写练习", QusetionDetailWritingActivity.class);
		assertEquals("进度：3/4", text(w, R.id.questionWritingProcess));
		// Row 0 of the writing table holds the first question's typed answer.
		assertEquals("我喜欢喝茶", AppContext.paperDtW.getString(0, "UserAnswer"));
		// Built with no intent, the result screen reads the tables the question screen left in
		// `AppContext`.
		Activity result = Robolectric.buildActivity(PaperWritingResultActivity.class).setup().get();
		// Cell 1 (question 2) is green because its answer matched one accepted order; cell 2 was
		// never answered and stays gray.
		assertEquals(R.drawable.btn_bg_lightgreen, cell(result, R.id.questionwriting_result_scrollview_detail_layout, 1));
		assertEquals(R.drawable.btn_bg_lightgray, cell(result, R.id.questionwriting_result_scrollview_detail_layout, 2));
		click(result, R.id.questionwriting_detail);
		assertEquals("我的答案：我喜欢喝茶", text(next(result, QusetionResultDetailActivity.class), R.id.userAnswerDetail));
	}

	@Test
	public void theResultScreenScoresTheAnswersOfTheSet() {
		signedIn("hskdemo", "1");
		QusetionDetailActivity q = start("reading", "1", "HSK一级阅读", QusetionDetailActivity.class);
		// Reading questions hide the listening control.
		assertEquals(View.GONE, q.findViewById(R.id.question_listen).getVisibility());
		click(q, R.id.question_checkAns1); // 1201: Y, right
		click(q, R.id.qd_next_ll);
		click(q, R.id.question_checkAns1); // 1202: Y, wrong
		click(q, R.id.qd_next_ll);
		click(q, R.id.question_checkAns1); // 1203: o1203a, right
		click(q, R.id.qd_next_ll);
		// Worked example: 3 answered, 2 right and 1 wrong in a 5-question set gives a rate of 2 /
		// 5 × 100, shown with two decimals as 40.00.
		Activity result = Robolectric.buildActivity(PaperResultActivity.class).setup().get();
		assertEquals("3", text(result, R.id.question_answered_num));
		assertEquals("2", text(result, R.id.question_answered_true_num));
		assertEquals("1", text(result, R.id.question_answered_false_num));
		assertEquals("40.00", text(result, R.id.question_correct_rate));
		assertEquals(R.drawable.btn_bg_lightgreen, cell(result, R.id.question_result_scrollview_detail_layout, 0));
		assertEquals(R.drawable.btn_bg_lightred, cell(result, R.id.question_result_scrollview_detail_layout, 1));
		// Cell 3 (question 4) was never answered and stays gray.
		assertEquals(R.drawable.btn_bg_lightgray, cell(result, R.id.question_result_scrollview_detail_layout, 3));
		click(result, R.id.question_detail);
		Activity detail = next(result, QusetionResultDetailActivity.class);
		// The detail view starts at question 1 of the set's 5 and marks each question as the
		// practice did.
		assertEquals("进度1/5", text(detail, R.id.questionresult_progress));
		assertEquals(R.drawable.right_icon, mark(detail, R.id.question_details_rightOrwrong1));
		click(detail, R.id.qsd_next_ll);
		assertEquals(R.drawable.wrong_icon, mark(detail, R.id.question_details_rightOrwrong1));
	}

	@Test
	public void theOlderTypeListAndPaperListWorkWhenOpened() {
		signedIn("hskdemo", "1");
		Activity types = Robolectric.buildActivity(QuestionTypeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuestionTypeActivity.class).putExtra("level", "1")).setup().get();
		idle();
		ListView list = (ListView) types.findViewById(R.id.swipeMenuQuestionTypeListView);
		// The adapter count includes header views, so they are subtracted to leave the two
		// practice types.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// List positions also include headers; header count plus 1 is the second type, which is
		// reading.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
		Intent intro = shadowOf(types).getNextStartedActivity();
		assertEquals(QuestionTypeIntroduceActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("reading", intro.getStringExtra("type"));
		assertEquals("1", intro.getStringExtra("level"));
		// Built without an intent, the paper list still fills its grid with two papers.
		Activity papers = Robolectric.buildActivity(com.fenvoza.hsk.app.ui.activity.PaperChooseActivity.class).setup().get();
		idle();
		assertEquals(2, ((GridView) papers.findViewById(R.id.paperGridview)).getAdapter().getCount());
	}

	@Test
	public void nightAndDayModeSwitchAfterTheFirstQuestionAndAreSaved() {
		signedIn("hskdemo", "3");
		QusetionDetailWritingActivity w = start("writing", "3", "书写练习", QusetionDetailWritingActivity.class);
		// The setting switches are tried only after moving past the first question.
		click(w, R.id.qdr_next_ll);
		click(w, R.id.qdr_setting_ll);
		click(w, R.id.night_readtypewriting_ll);
		// The chosen mode is stored in `Config` under `NightMode`, so it outlasts the screen.
		assertTrue(Config.getBooleanValue(w, "NightMode"));
		click(w, R.id.qdr_setting_ll);
		click(w, R.id.light_readtypewriting_ll);
		assertTrue(!Config.getBooleanValue(w, "NightMode"));
	}

	/** QuestionBL keeps a set's answers in hsk.db: saved twice as one sheet, read back, offered for upload. */
	@Test
	public void answersKeptInTheLocalDatabaseAreFoundAgain() {
		signedIn("hskdemo", "1");
		// A question row and its paper relation give the save something to join on for user
		// `hskdemo`, level 1, listening.
		new QueryBuilder("insert into ZEQuestion(id,prop6,uselevel,usetype,groupflag,answer) values(?,?,?,?,?,?)", "1101", "hskdemo", "1", "listening", "N", "Y").executeNoQuery();
		new QueryBuilder("insert into ZEPaperQuestionRela(paperid,questionid,orderflag) values(?,?,?)", "p1", "1101", 1).executeNoQuery();
		// `userAnsConnections` is shared and static; it is cleared first so answers left by other
		// tests are not saved, then holds question 1101's answer `Y`.
		QuestionUtils.userAnsConnections.clear();
		QuestionUtils.userAnsConnections.put(1101, "Y");
		QuestionBL.saveToZEAnswerAndZEAnswerDetail(null, "1", "listening");
		// Saving the same answers twice must leave one `ZEAnswer` row, as checked below.
		QuestionBL.saveToZEAnswerAndZEAnswerDetail(null, "1", "listening");
		// Emptied so that the reads below can find the answer only in the database.
		QuestionUtils.userAnsConnections.clear();
		assertEquals("1", new QueryBuilder("select count(*) from ZEAnswer where username=?", "hskdemo").executeString());
		DataTable saved = QuestionBL.getUserAnswers("hskdemo", "1", "listening");
		assertEquals(1, saved.getRowCount());
		assertEquals("Y", saved.getString(0, "answer"));
		DataTable upload = QuestionBL.uploadPricticeAnswer(null, "hskdemo", "1", "listening");
		assertEquals(1, upload.getRowCount());
		assertEquals("1101", upload.getString(0, "questionid"));
		// The upload table pairs the question id with the stored answer under `check`.
		assertEquals("Y", upload.getString(0, "check"));
	}

	/** The answer-sheet dialog's layout, cleared and built again for a second sheet of three, holds one row of three. */
	@Test
	public void answerSheetDialogBuiltAgainHoldsOnlyTheNewSheet() {
		AppContext.type = "listening";
		// The sheet is fed by hand: type `listening` and a three-row table whose `IsAnswer` column
		// is all `N`.
		AppContext.paperDtL = new DataTable();
		AppContext.paperDtL.insertColumn("IsAnswer");
		for (int i = 0; i < 3; i++) {
			AppContext.paperDtL.insertRow(new Object[] { "N" });
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		QuestionNoDoneLayout sheet = new QuestionNoDoneLayout(a);
		// Two rounds: clearing between them must drop the first round's row, leaving one row of
		// three.
		for (int round = 0; round < 2; round++) {
			sheet.removeAllViews();
			for (int i = 1; i <= 3; i++) {
				sheet.addNewSmsDetail("" + i, new Dialog(a));
			}
		}
		assertEquals(1, sheet.getChildCount());
		assertEquals(3, ((ViewGroup) sheet.getChildAt(0)).getChildCount());
	}

	@Test
	public void questionWebViewMadeInCodeIsSetUpAsFromALayout() {
		RollListenerWebView web = new RollListenerWebView(RuntimeEnvironment.getApplication());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// `px2dip` divides by display density, so `40 * density` pixels come back as 40.
		assertEquals(40, web.px2dip(40 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density));
	}

	@Test
	public void afterAnAudioErrorTheNextQuestionPlaysAndASlowRecordingDoesNotHoldTheScreen() {
		signedIn("hskdemo", "1");
		// Overrides question 2's recording with a 3000 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/1102.mp3"), new ShadowMediaPlayer.MediaInfo(8000, 3000));
		List<ShadowMediaPlayer> players = players();
		QusetionDetailActivity q = start("listening", "1", "HSK一级听力", QusetionDetailActivity.class);
		// The first player reports an error; the test then checks that the next question still
		// plays.
		players.get(0).invokeErrorListener(161, -1003);
		// Robolectric's clock only advances when the looper is idled, so any wait inside the click
		// would show up in this difference.
		long before = SystemClock.uptimeMillis();
		q.findViewById(R.id.qd_next_ll).performClick();
		assertTrue(SystemClock.uptimeMillis() - before < 3000); // the 3 s preparation does not hold the click
		// Running 3 s of the main looper lets the delayed preparation finish, and the reused
		// player starts question 2's recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(DataSource.toDataSource(server.baseUrl() + "/media/1102.mp3"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void backOnAPlayingListeningResultLeavesNoProgressUpdateBehind() {
		signedIn("hskdemo", "1");
		start("listening", "1", "HSK一级听力", QusetionDetailActivity.class);
		// The result screen reads the listening table that `start` left, so its detail view plays
		// a recording.
		Activity result = Robolectric.buildActivity(PaperResultActivity.class).setup().get();
		click(result, R.id.question_detail);
		QusetionResultDetailActivity detail = next(result, QusetionResultDetailActivity.class);
		detail.onBackPressed();
		// Runs two seconds of posted work after back, so a leftover progress update would run (and
		// fail) here rather than go unseen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theFontButtonsSizeTheWritingTitleShownAndReplacedTitlesLeaveTheLayout() {
		signedIn("hskdemo", "3");
		QusetionDetailWritingActivity w = start("writing", "3", "书写练习", QusetionDetailWritingActivity.class);
		click(w, R.id.qdr_setting_ll);
		click(w, R.id.fontsizemax_readtypewriting_ll);
		ViewGroup title = (ViewGroup) w.findViewById(R.id.question_writing_title);
		// The largest font sets text zoom 150 on the last `WebView` added to the title container.
		assertEquals(150, ((WebView) title.getChildAt(title.getChildCount() - 1)).getSettings().getTextZoom());
		click(w, R.id.qdr_next_ll);
		// After next, the old title is removed and only the new one remains.
		assertEquals(1, title.getChildCount());
	}

	@Test
	public void aTypedReadingAnswerIsKeptWhenGoingBack() {
		signedIn("hskdemo", "1");
		// Level 4's reading2 questions take a typed answer; the stand-in's level 1 set is opened as level 4.
		QuestionTypeIntroduceActivity introduce = Robolectric.buildActivity(QuestionTypeIntroduceActivity.class,
				new Intent().putExtra("type", "reading").putExtra("level", "1")).setup().get();
		idle();
		click(introduce, R.id.startpractice_btn);
		// The practice intent's level is changed to 4 before the screen is built; at that level
		// the third reading question takes a typed answer.
		Intent practice = shadowOf(introduce).getNextStartedActivity().putExtra("level", "4");
		QusetionDetailActivity q = Robolectric.buildActivity(QusetionDetailActivity.class, practice).setup().get();
		idle();
		click(q, R.id.qd_next_ll);
		click(q, R.id.qd_next_ll);
		assertEquals(View.VISIBLE, q.findViewById(R.id.question_reading_edittext).getVisibility());
		type(q, R.id.question_reading_edittext, "小狗");
		// Going back to the previous question stores the typed answer in row 2, the third
		// question, of the reading table.
		click(q, R.id.qd_last_ll);
		assertEquals("小狗", AppContext.paperDtR.getString(2, "UserAnswer"));
	}
}
