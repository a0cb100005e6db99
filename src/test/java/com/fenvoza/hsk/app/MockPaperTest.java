/*
 * Walks the mock-paper flow from the home screen's exam button: the paper grid and its purchase
 * gate, the order and payment screens, a paper's introduction, answering a paper with timed
 * listening recordings, handing it in, and the result chart and per-question results. The helpers
 * chain: paperList signs in and opens the grid, tapPaper taps a cell, freePaper registers
 * recordings for paper 101's listening questions and opens its introduction, and start begins the
 * paper. Time moves forward only through the main looper's idleFor, so recording timers and the
 * move to the next question fire at known points. Several tests edit the shared
 * AppContext.paperList after the start click but before PaperDetailActivity is built, because the
 * paper screen reads that list when it is built.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.OrderDetailActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperChooseActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperDetailActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperOrderActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperResultDetailActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperTypeIntroduceActivity;
import com.fenvoza.hsk.app.ui.activity.v2.ResultChartActivity;
import com.fenvoza.framework.data.DataRow;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Mock papers: the paper list and its purchase gate, the introduction, taking a paper, the results. */
public class MockPaperTest extends AppTestBase {

	/**
	 * Same start as MainScreenTest's main(), then the home exam button leads on to the grid.
	 */
	private PaperChooseActivity paperList() {
		signedIn("hskdemo", "1");
		HSKMainActivity main = Robolectric.buildActivity(HSKMainActivity.class).setup().get();
		idle();
		click(main, R.id.homestartExam);
		return next(main, PaperChooseActivity.class);
	}

	private static void tapPaper(PaperChooseActivity choose, int position) {
		GridView grid = (GridView) choose.findViewById(R.id.paperGridview);
		// Makes the grid create its child views under Robolectric; without it getChildAt finds no
		// cell to click.
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	/** The introduction of paper 101 (free), opened from the list; its recordings last 8 s. */
	private PaperTypeIntroduceActivity freePaper() {
		// The shadow media player needs a MediaInfo for each data source the app will open, keyed
		// by the exact server URL; MediaInfo(8000, 0) gives an 8000 ms duration and no preparation
		// delay.
		for (String q : new String[] { "10101", "10102", "10103" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/" + q + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(8000, 0));
		}
		PaperChooseActivity choose = paperList();
		tapPaper(choose, 0);
		return next(choose, PaperTypeIntroduceActivity.class);
	}

	private static PaperDetailActivity start(PaperTypeIntroduceActivity intro) {
		click(intro, R.id.paper_startpractice);
		return next(intro, PaperDetailActivity.class);
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The right-hand button answers yes and the left-hand one no on the most recent two-button
	 * dialog; idle runs what the click posts.
	 */
	private static void confirm(boolean yes) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(yes ? R.id.one_word_two_button_btright : R.id.one_word_two_button_btleft).performClick();
		idle();
	}

	@Test
	public void unpaidPaperIsBoughtThroughAnOrderAndOpensOnlyOncePaid() {
		PaperChooseActivity choose = paperList();
		// Cell 1 is the unpaid paper (二): the tap starts nothing and shows the buy overlay
		// instead.
		tapPaper(choose, 1);
		assertNull(shadowOf(choose).getNextStartedActivity());
		assertEquals(View.VISIBLE, choose.findViewById(R.id.needBuypaperRl).getVisibility());
		click(choose, R.id.paperchoose_afterbuy_startexec);
		PaperOrderActivity order = next(choose, PaperOrderActivity.class);
		assertEquals(1, ((ListView) order.findViewById(R.id.paper_buy_listview)).getAdapter().getCount());
		assertTrue(text(order, R.id.order_total).endsWith("29.00"));
		click(order, R.id.pay_btn);
		OrderDetailActivity pay = next(order, OrderDetailActivity.class);
		assertEquals("HSK一级模拟试卷（二）", text(pay, R.id.orderdetail_title_tv));
		click(pay, R.id.pay_btn);
		// Paying from the order detail only reports that payment is unfinished, so after the grid
		// resumes the paper is still locked.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// Re-running onResume makes the grid ask for the paper list again, so a change in paid
		// state is read anew.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(choose);
		idle();
		tapPaper(choose, 1);
		assertNull(shadowOf(choose).getNextStartedActivity());

		// Once the server holds the order for this goodsId as paid, the same tap opens the
		// introduction, whose HTML reports six questions.
		server.markOrderPaid(order.getIntent().getStringExtra("goodsId"));
		order.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(choose);
		idle();
		tapPaper(choose, 1);
		PaperTypeIntroduceActivity intro = next(choose, PaperTypeIntroduceActivity.class);
		assertTrue(shadowOf((WebView) intro.findViewById(R.id.paper_introdue)).getLastLoadDataWithBaseURL().data.contains("共6题"));
	}

	@Test
	public void theListIsUncoveredWhenItsReplyIsNoList() {
		PaperChooseActivity choose = paperList();
		// the list is asked again of a page that is no paper list
		System.setProperty("hsk.server", server.baseUrl() + "/hsk/resultChart_APP.zhtml?");
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(choose);
		idle();
		// The loading cover is hidden even though the reply cannot be read as a paper list.
		assertEquals(View.GONE, choose.findViewById(R.id.rl_zhezhao).getVisibility());
	}

	@Test
	public void paperIsAnsweredMarkedCollectedTimedAndHandedInToItsResults() {
		PaperDetailActivity paper = start(freePaper());
		assertEquals("1", text(paper, R.id.paper_questionNumber));
		// Two seconds into the 8-second recording of question 1.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("时间：2秒 / 8秒", text(paper, R.id.paper_listen_time));
		click(paper, R.id.question_checkAns1);
		click(paper, R.id.qd_mark_ll);
		assertEquals(paper.getString(R.string.text_mark_success), ShadowToast.getTextOfLatestToast());
		click(paper, R.id.qd_collect_ll);
		assertEquals(paper.getString(R.string.text_collect_success), ShadowToast.getTextOfLatestToast());

		// time up: when the recording ends the next question comes up and plays
		shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
		assertEquals("2", text(paper, R.id.paper_questionNumber));
		// Questions 2 to 6 are each answered and left with the next button, which lands on
		// question 7, a writing question; question 8 is typed into without moving on.
		for (int answer : new int[] { R.id.question_checkAns2, R.id.question_checkAns2, R.id.question_checkAns1,
				R.id.question_checkAns1, R.id.question_checkAns2 }) {
			click(paper, answer);
			click(paper, R.id.qd_next_ll);
		}
		assertEquals("7", text(paper, R.id.paper_questionNumber));
		type(paper, R.id.question_writing_edittext, "今天很热");
		click(paper, R.id.qd_next_ll);
		type(paper, R.id.question_writing_edittext, "老帅");

		click(paper, R.id.qd_uploadpaper_ll);
		confirm(true);
		ResultChartActivity chart = next(paper, ResultChartActivity.class);
		String url = shadowOf((WebView) chart.findViewById(R.id.result_webView)).getLastLoadedUrl();
		// The chart page is opened for this attempt's answer id and paper 101.
		assertTrue(url, url.contains("answerID=" + paper.getIntent().getStringExtra("answerId") + "&paperID=101"));
		com.umeng.socialize.ShareAction.lastShared = null;
		click(chart, R.id.funcation);
		// The share button shares exactly the URL the chart loaded.
		assertEquals(url, com.umeng.socialize.ShareAction.lastShared.toUrl());
		click(chart, R.id.check_result);
		PaperResultDetailActivity result = next(chart, PaperResultDetailActivity.class);
		assertTrue(checked(result, R.id.question_details_checkAns1));
		assertEquals("正确答案 :A", text(result, R.id.question_details_current_ans));
		click(result, R.id.qsd_next_ll);
		// Question 2 was answered B while A is right, so the wrong-answer mark shows on option 2.
		assertTrue(checked(result, R.id.question_details_checkAns2));
		assertEquals(View.VISIBLE, result.findViewById(R.id.question_details_rightOrwrong2).getVisibility());
		assertEquals("正确答案 :A", text(result, R.id.question_details_current_ans));
		// Six more steps from question 2 reach question 8, where the typed answer is shown against
		// the correct one.
		for (int i = 2; i < 8; i++) {
			click(result, R.id.qsd_next_ll);
		}
		assertEquals("我的答案：老帅", text(result, R.id.userAnswerDetail));
		assertEquals("正确答案 :老师", text(result, R.id.question_details_current_ans));
	}

	@Test
	public void quittingPausesKeepsTheAnswersAndTheSheetResumesAtTheFirstUnanswered() {
		PaperTypeIntroduceActivity intro = freePaper();
		PaperDetailActivity paper = start(intro);
		click(paper, R.id.question_checkAns2);
		// Nine seconds pass the 8-second recording, so the paper moves on with question 1's answer
		// B kept.
		shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertEquals("2", text(paper, R.id.paper_questionNumber));
		click(paper, R.id.question_checkAns1);
		// Back opens the quit dialog and halts the timer: three idle seconds later the time text
		// is unchanged.
		click(paper, R.id.back);
		String paused = text(paper, R.id.paper_listen_time);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(paused, text(paper, R.id.paper_listen_time));
		confirm(false);
		// Answering no resumes the recording, so the time text moves again.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertNotEquals(paused, text(paper, R.id.paper_listen_time));
		click(paper, R.id.back);
		confirm(true);
		assertTrue(paper.isFinishing());

		paper = start(intro);
		// Restarted from the same introduction, the paper opens at question 3, the first with no
		// answer.
		assertEquals("3", text(paper, R.id.paper_questionNumber));
		click(paper, R.id.question_checkAns1);
		// The previous button steps back and shows the kept answers: question 2's A, then question
		// 1's B.
		click(paper, R.id.qd_last_ll);
		assertTrue(checked(paper, R.id.question_checkAns1));
		click(paper, R.id.question_checkAns2);
		click(paper, R.id.qd_last_ll);
		assertTrue(checked(paper, R.id.question_checkAns2));
		click(paper, R.id.back);
		confirm(true);
		// With questions 1 to 3 answered, the next start opens at question 4.
		assertEquals("4", text(start(intro), R.id.paper_questionNumber));
	}

	/** The answer sheet's cell of question n (its number is kept in the hint). */
	private static View cell(View v, String n) {
		// Depth-first search of the view tree; null when no button has that hint, which makes jump
		// fail with a NullPointerException.
		if (v instanceof Button && n.equals(String.valueOf(((Button) v).getHint()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = cell(((ViewGroup) v).getChildAt(i), n);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void jump(PaperDetailActivity paper, String n) {
		// Opens the answer sheet, then taps question n's cell on it.
		click(paper, R.id.funcation);
		cell(paper.findViewById(R.id.question_list_scrollview_detail_layout), n).performClick();
		idle();
	}

	@Test
	public void aPaperOfRecordingsOnlyStaysOnTheLastWhenItEnds() {
		PaperTypeIntroduceActivity intro = freePaper();
		click(intro, R.id.paper_startpractice);
		// paper 101 as loaded, but only its three listening questions
		Iterator<DataRow> rows = AppContext.paperList.iterator();
		// Removes in place, through the iterator, every row after the first three, before next()
		// builds the paper screen from the list.
		for (int i = 0; rows.hasNext(); i++) {
			rows.next();
			if (i >= 3) {
				rows.remove();
			}
		}
		PaperDetailActivity paper = next(intro, PaperDetailActivity.class);
		// Thirty seconds cover all three 8-second recordings; when the last one ends the paper
		// stays on question 3.
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		assertEquals("3", text(paper, R.id.paper_questionNumber));
	}

	@Test
	public void optionsJoinedTheOtherWayAreAnsweredAndMarkedAlike() {
		PaperTypeIntroduceActivity intro = freePaper();
		click(intro, R.id.paper_startpractice);
		// question 2's options joined by the other separator the paper screens read
		DataRow q2 = AppContext.paperList.getDataRow(1);
		// Swapped after the start click and before the paper screen is built, so the screen reads
		// the edited options.
		q2.set("options", q2.getString("options").replace(",", "_FENVOZA_"));
		PaperDetailActivity paper = next(intro, PaperDetailActivity.class);
		click(paper, R.id.qd_next_ll);
		click(paper, R.id.question_checkAns2);
		click(paper, R.id.qd_last_ll);
		click(paper, R.id.qd_next_ll);
		assertTrue(checked(paper, R.id.question_checkAns2));
		// Built directly; it reads the answers the paper screen just kept, with the same changed
		// options.
		PaperResultDetailActivity result = Robolectric.buildActivity(PaperResultDetailActivity.class).setup().get();
		click(result, R.id.qsd_next_ll);
		assertTrue(checked(result, R.id.question_details_checkAns2));
		assertEquals(View.VISIBLE, result.findViewById(R.id.question_details_rightOrwrong2).getVisibility());
	}

	@Test
	public void aRecordingThatFailsLeavesThePaperAndItsResultsGoingOn() {
		PaperTypeIntroduceActivity intro = freePaper();
		// question 10101's recording fails a second in, as a damaged file does
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(8000, 0);
		// The registered player reports an error 1000 ms in, with the given what and extra codes;
		// registered after freePaper, it replaces the 8-second entry for 10101.
		info.scheduleErrorAtOffset(1000, 261, -1003);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/10101.mp3"), info);
		PaperDetailActivity paper = start(intro);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals("音频文件有误,错误代号", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the paper after the error must not stop the run.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(paper);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(paper);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// the results play the same recording, then the next question's
		PaperResultDetailActivity result = Robolectric.buildActivity(PaperResultDetailActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		click(result, R.id.qsd_next_ll);
		shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
		// Two and a half seconds into question 2 on the results screen, its timer has counted 2
		// seconds.
		assertEquals("时间：2秒 / 10秒", text(result, R.id.questionresult_listen_time));
	}

	@Test
	public void theResultsRecordingStaysEndedUnderTheListAndStopsWithTheScreen() {
		start(freePaper());
		PaperResultDetailActivity result = Robolectric.buildActivity(PaperResultDetailActivity.class).setup().get();
		// Nine seconds pass the 8-second recording, and the timer stops at its full length.
		shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertEquals("时间：8秒 / 8秒", text(result, R.id.questionresult_listen_time));
		// the question list opened and closed over the ended recording
		click(result, R.id.funcation);
		click(result, R.id.back);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("时间：8秒 / 8秒", text(result, R.id.questionresult_listen_time));
		// replayed, then the screen closed while it plays
		click(result, R.id.restart_result);
		shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
		click(result, R.id.back);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(result.isFinishing());
	}

	@Test
	public void readingWaitsUntilEveryListeningQuestionIsAnswered() {
		PaperDetailActivity paper = start(freePaper());
		click(paper, R.id.question_checkAns1);
		click(paper, R.id.qd_next_ll);
		click(paper, R.id.qd_next_ll);
		click(paper, R.id.question_checkAns1);
		// Question 2 was skipped, so moving from question 3 to the first reading question is
		// refused with a toast.
		click(paper, R.id.qd_next_ll);
		assertEquals("尚有听力题未作答，请继续作答听力题！", ShadowToast.getTextOfLatestToast());
		// The answer sheet refuses the jump too, and the paper stays on question 3; going back to
		// question 2 is allowed, and once it is answered question 4 opens.
		jump(paper, "4");
		assertEquals("3", text(paper, R.id.paper_questionNumber));
		jump(paper, "2");
		assertEquals("2", text(paper, R.id.paper_questionNumber));
		click(paper, R.id.question_checkAns1);
		jump(paper, "4");
		assertEquals("4", text(paper, R.id.paper_questionNumber));
	}

}
