/*
 * Checks the member's own lists: special training, wrong questions by type, collected questions,
 * orders, and the message lists' paging through the helpers MainScreenTest reuses. Each test first
 * puts data on the test server through send or answer, which post the same requests the app's
 * tasks send, then opens a freshly built main screen and taps a side-menu row. The controller of
 * the latest main screen is kept in a field, so leave and the collection test's pause and resume
 * act on that same screen. The lists carry a pull-to-refresh header and a footer, and rows, row,
 * rowView and tap all offset by them; pages hold ten rows.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.LoginActivity;
import com.fenvoza.hsk.app.ui.activity.MyWrongDetailActivity;
import com.fenvoza.hsk.app.ui.activity.OrderDetailActivity;
import com.fenvoza.hsk.app.ui.activity.QuestionTypeIntroduceActivity;
import com.fenvoza.hsk.app.ui.activity.QusetionDetailActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperDetailActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperTypeIntroduceActivity;
import com.fenvoza.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The member's own lists, each opened from the side menu, with rows the server computed from what the app sent. */
public class MyListsTest extends AppTestBase {
	/**
	 * Replaced by every menu call, so it always holds the latest screen.
	 */
	private ActivityController<HSKMainActivity> main;
	/** Eleven wrong listening answers and one wrong reading answer. */
	private static final String[] WRONG = { "1101", "N", "1102", "Y", "1103", "N", "1104", "Y", "1105", "o1105a", "1106", "o1106a",
			"1107", "o1107b", "1108", "o1108a", "1109", "o1109a", "1110", "o1110a", "1111", "o1111b", "1112", "o1112b", "1203", "o1203b" };

	@Before
	public void signIn() {
		// Runs before each test: sign in at level 1 and register 10-second recordings for the
		// three questions the listening screens below play.
		signedIn("hskdemo", "1");
		// the recordings the listening screens below play
		for (String q : "1102 1105 10102".split(" ")) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/" + q + ".mp3"), new MediaInfo(10000, 0));
		}
	}

	/** Uploads practice answers as QusetionDetailActivity's Exam task does. */
	private static void answer(String... qa) throws Exception {
		// The arguments alternate question id and answer; a status other than "1" fails the test
		// here instead of later as an empty list.
		assertEquals("1", send("hsk", "Exam", "level", "1", "myAnswer", answers(qa), "isclose", "Y").getString("_Status"));
	}

	/** Brings up the main screen and taps the side menu's item. */
	private HSKMainActivity menu(int item) {
		main = Robolectric.buildActivity(HSKMainActivity.class).setup();
		idle();
		ListView menu = (ListView) main.get().findViewById(R.id.left_fragment_menu_list);
		// The menu click needs only the position, so no row view is passed.
		menu.performItemClick(null, item, item);
		idle();
		return main.get();
	}

	private static SwipeMenuListView list(HSKMainActivity a, int id) {
		return (SwipeMenuListView) a.findViewById(id);
	}

	/** The data rows of a list (its header and footer left out). */
	private static int rows(ListView list) {
		// No adapter yet counts as zero rows; otherwise header and footer are taken off, so 12
		// positions with one of each leave 10 rows.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static DataRow row(ListView list, int i) {
		return (DataRow) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** The laid-out view of data row i. */
	private static View rowView(ListView list, int i) {
		idle();
		// getChildAt counts only laid-out views, so the header count is added and the first
		// visible position taken off; after scrolling to the end the first visible position is
		// above zero and the offset still maps the row.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static void tap(ListView list, int i) {
		int p = list.getHeaderViewsCount() + i;
		// Passes the adapter position and its id, as a real tap on the row would.
		list.performItemClick(rowView(list, i), p, list.getItemIdAtPosition(p));
		idle();
	}

	/** Drags the list down past its header and lets go. */
	static void pullDown(ListView list) {
		// All three events share the down time t; the move from y 10 to 400 drags 390 pixels, past
		// the header, so letting go starts a refresh, and idle lets its reply arrive.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		idle();
	}

	/** Scrolls to the last row and stops there. */
	static void scrollToEnd(SwipeMenuListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
		// setSelection only moves the list; the idle scroll state is what makes the list ask for
		// its next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	/** Closes the main screen while the tasks just started have yet to deliver, then lets them deliver. */
	private void leave() {
		main.pause().stop().destroy();
		idle();
		// The tasks' dialog must be gone and not left showing over the destroyed screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void specialTrainingListsWhatWasPractisedAndOpensItsPractice() throws Exception {
		// One listening training with two answers; its row's figures come from the server's tally
		// of them.
		answer("1101", "Y", "1105", "o1105a");
		HSKMainActivity a = menu(2);
		SwipeMenuListView list = list(a, R.id.swipeMenuMySpecialTrainListView);
		assertEquals(1, rows(list));
		View v = rowView(list, 0);
		assertEquals("听力 HSK一级听力专项", text(v, R.id.st_title_tv));
		assertEquals("2", text(v, R.id.st_true_num));
		assertEquals("50%", text(v, R.id.st_true_tv));
		tap(list, 0);
		QusetionDetailActivity practice = next(a, QusetionDetailActivity.class);
		assertEquals("listening", practice.getIntent().getStringExtra("type"));
		assertEquals("2", practice.getIntent().getStringExtra("CurrentFlag"));

		// logged out, the screen's log-in button leads to the older log-in screen
		Config.setValue(a, "isOutLogin", true);
		click(a, R.id.funcation_home_btn);
		next(a, LoginActivity.class);
	}

	@Test
	public void wrongQuestionsPageByTypeAndOpenAtTheTappedQuestion() throws Exception {
		answer(WRONG);
		HSKMainActivity a = menu(3);
		SwipeMenuListView list = list(a, R.id.swipeMenuMyWrongListeningListView);
		// Ten rows on the first page with the newest first; scrolling fetches the eleventh, 1101,
		// the oldest.
		assertEquals(10, rows(list));
		assertEquals("1111", row(list, 0).getString("ID"));
		scrollToEnd(list);
		assertEquals(11, rows(list));
		assertEquals("1101", row(list, 10).getString("ID"));

		// Data row 6 opens its detail at progress 7 of 11, the 1-based place of the tapped
		// question among all eleven.
		tap(list, 6);
		MyWrongDetailActivity detail = next(a, MyWrongDetailActivity.class);
		assertEquals("进度7/11", text(detail.getWindow().getDecorView(), R.id.questionresult_progress));
		assertTrue(((CheckBox) detail.findViewById(R.id.question_details_checkAns1)).isChecked());
		assertEquals("正确答案 :C", text(detail.getWindow().getDecorView(), R.id.question_details_current_ans));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.question_details_ans_explorer).contains("我坐火车去北京"));

		click(a, R.id.mywrong_read_ll);
		SwipeMenuListView reading = list(a, R.id.swipeMenuMyWrongReadingListView);
		assertEquals(1, rows(reading));
		assertEquals("HSK一级阅读专项第3题", text(rowView(reading, 0), R.id.wrong_title_tv));
	}

	@Test
	public void wrongListsEndAFailedRefreshAndKeepAPendingPageToItsTab() throws Exception {
		answer(WRONG);
		HSKMainActivity a = menu(3);
		SwipeMenuListView list = list(a, R.id.swipeMenuMyWrongListeningListView);
		// a refresh that fails still ends, and paging goes on
		System.setProperty("hsk.server", "http://127.0.0.1:1");
		pullDown(list);
		System.setProperty("hsk.server", server.baseUrl());
		assertEquals(a.getString(R.string.pull_to_refresh_pull_label), ((TextView) list.getChildAt(0)).getText().toString());
		scrollToEnd(list);
		assertEquals(11, rows(list));

		// the next page is asked for, but the reading tab is chosen before it comes
		list.setSelection(list.getCount() - 1);
		idle();
		// No idle between the scroll stop and the tab click, so the page request is still out when
		// reading is chosen; afterwards the listening list keeps its 11 rows and the reading list
		// its one row.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		click(a, R.id.mywrong_read_ll);
		SwipeMenuListView reading = list(a, R.id.swipeMenuMyWrongReadingListView);
		assertEquals(11, rows(list));
		assertEquals(1, rows(reading));
	}

	@Test
	public void aWrongWritingQuestionOpensItsDetail() throws Exception {
		// Moves the member to level 3 both in the database and in AppContext, so the answer upload
		// and the menu use level 3, where 1303 is a writing question.
		new QueryBuilder("update ZEMember set examtype=? where username=?", "3", "hskdemo").executeNoQuery();
		AppContext.level = "3";
		answer("1303", "学先");
		HSKMainActivity a = menu(3);
		click(a, R.id.mywrong_write_ll);
		tap(list(a, R.id.swipeMenuMyWrongWritingListView), 0);
		MyWrongDetailActivity detail = next(a, MyWrongDetailActivity.class);
		// A writing question's detail hides the choice boxes and shows the typed answer next to
		// the correct one.
		assertEquals(View.GONE, detail.findViewById(R.id.question_details_checkAns1).getVisibility());
		assertEquals("我的答案：学先", text(detail.getWindow().getDecorView(), R.id.userAnswerDetail));
		assertEquals("正确答案 :学生", text(detail.getWindow().getDecorView(), R.id.question_details_current_ans));
	}

	@Test
	public void collectedQuestionsOpenTheirQuestionOrPaperAndLeaveOnceRemoved() throws Exception {
		for (String qid : new String[] { "10102", "1105" }) {
			// Collects a paper question (10102) and a practice question (1105); the newest, 1105,
			// comes first.
			send("hsk", "questionCollection", "qid", qid, "platform", "Android", "isCollected", "Y", "level", "1");
		}
		HSKMainActivity a = menu(4);
		SwipeMenuListView list = list(a, R.id.swipeMenuMyCollectListView);
		assertEquals(2, rows(list));
		assertEquals("HSK一级听力专项第5题", text(rowView(list, 0), R.id.collect_title_tv));
		tap(list, 1);
		PaperDetailActivity paper = next(a, PaperDetailActivity.class);
		// The collected paper question opens its paper, 101, at question 1.
		assertEquals("101", paper.getIntent().getStringExtra("paperId"));
		assertEquals("1", paper.getIntent().getStringExtra("currentFlag"));

		tap(list, 0);
		QusetionDetailActivity practice = next(a, QusetionDetailActivity.class);
		assertEquals("进度 :5/12", text(practice.getWindow().getDecorView(), R.id.question_progress));
		click(practice, R.id.qd_collect_ll);
		// Un-collecting in the practice screen and resuming the main screen reloads the list,
		// leaving only 10102.
		practice.finish();
		main.pause().resume();
		idle();
		assertEquals(1, rows(list));
		assertEquals("10102", row(list, 0).getString("ID"));
	}

	@Test
	public void aTappedFooterOpensNothing() throws Exception {
		send("hsk", "questionCollection", "qid", "1105", "platform", "Android", "isCollected", "Y", "level", "1");
		HSKMainActivity a = menu(4);
		SwipeMenuListView list = list(a, R.id.swipeMenuMyCollectListView);
		scrollToEnd(list);
		assertEquals(a.getString(R.string.load_over), text(a.getWindow().getDecorView(), R.id.listViewFooterGroupText));
		int end = list.getCount() - 1;
		// Taps the last laid-out child, the footer, at the last position; nothing is started.
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), end, list.getItemIdAtPosition(end));
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void listsLeftWhileLoadingNeitherCrashNorKeepTheirDialog() throws Exception {
		answer("1101", "Y", "1105", "o1105a");
		send("hsk", "questionCollection", "qid", "10102", "platform", "Android", "isCollected", "Y", "level", "1");
		// a special training's questions, a collected paper question, the wrong reading questions (none)
		SwipeMenuListView list = list(menu(2), R.id.swipeMenuMySpecialTrainListView);
		// Position 1 is data row 0 after the header; each tap starts a load that leave then
		// abandons.
		list.performItemClick(rowView(list, 0), 1, 0);
		leave();
		list = list(menu(4), R.id.swipeMenuMyCollectListView);
		list.performItemClick(rowView(list, 0), 1, 0);
		leave();
		menu(3).findViewById(R.id.mywrong_read_ll).performClick();
		leave();
	}

	@Test
	public void ordersArePaidThroughTheStandInOrCancelled() throws Exception {
		// One special-training order and one paper order for paper 102; the paper order is newest
		// and comes first.
		send("shop", "createOrder", "goodsid", "G1L");
		send("shop", "ClickBuyButton", "goodsIDs", "[{\"paperID\":\"102\",\"goodsID\":\"GP102\"}]");
		HSKMainActivity a = menu(5);
		SwipeMenuListView list = list(a, R.id.swipeMenuMyOrderAllListView);
		assertEquals(2, rows(list));
		assertEquals("HSK一级模拟试卷（二）", text(rowView(list, 0), R.id.order_title_tv));

		rowView(list, 0).findViewById(R.id.order_pay_btn).performClick();
		OrderDetailActivity pay = next(a, OrderDetailActivity.class);
		click(pay, R.id.pay_btn);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		// The cancel button of row 1 opens its order detail, where the same pay button cancels the
		// order and closes the screen; a pull then refreshes the statuses.
		rowView(list, 1).findViewById(R.id.order_cancel_btn).performClick();
		OrderDetailActivity cancel = next(a, OrderDetailActivity.class);
		assertEquals("HSK一级听力专项", text(cancel.getWindow().getDecorView(), R.id.orderdetail_title_tv));
		click(cancel, R.id.pay_btn);
		assertTrue(cancel.isFinishing());
		pullDown(list);
		assertTrue(text(rowView(list, 1), R.id.order_type_tv).endsWith("已取消"));
		assertTrue(text(rowView(list, 0), R.id.order_type_tv).endsWith("待支付"));
		click(a, R.id.order_cancel_ll);
		SwipeMenuListView cancelled = list(a, R.id.swipeMenuMyOrderCancelListView);
		assertEquals(1, rows(cancelled));
		assertEquals("HSK一级听力专项", text(rowView(cancelled, 0), R.id.order_title_tv));
	}

	@Test
	public void aPaidOrderOpensItsPracticeOrPaper() throws Exception {
		// Both orders are marked paid on the server before the list first loads.
		String special = send("shop", "createOrder", "goodsid", "G1R").getString("orderid");
		String paper = send("shop", "ClickBuyButton", "goodsIDs", "[{\"paperID\":\"102\",\"goodsID\":\"GP102\"}]").getString("goodsid");
		server.markOrderPaid(special);
		server.markOrderPaid(paper);
		HSKMainActivity a = menu(5);
		SwipeMenuListView list = list(a, R.id.swipeMenuMyOrderAllListView);
		assertTrue(text(rowView(list, 0), R.id.order_type_tv).endsWith("已支付"));
		rowView(list, 0).findViewById(R.id.order_ll).performClick();
		idle();
		// A paid paper order opens paper 102's introduction, and a paid special-training order
		// opens reading practice at level 1.
		assertEquals("102", next(a, PaperTypeIntroduceActivity.class).getIntent().getStringExtra("paperID"));
		rowView(list, 1).findViewById(R.id.order_ll).performClick();
		QuestionTypeIntroduceActivity practice = next(a, QuestionTypeIntroduceActivity.class);
		assertEquals("reading", practice.getIntent().getStringExtra("type"));
		assertEquals("1", practice.getIntent().getStringExtra("level"));
	}

	@Test
	public void cancelledOrdersPageFromTheirFirstPage() throws Exception {
		for (int i = 0; i < 11; i++) {
			// Eleven orders, each created and then cancelled, one more than a page.
			send("shop", "cancelOrder", "orderid", send("shop", "createOrder", "goodsid", "G1L").getString("orderid"));
		}
		HSKMainActivity a = menu(5);
		SwipeMenuListView all = list(a, R.id.swipeMenuMyOrderAllListView);
		// paged in one tab, then in the cancelled tab, which pages from its own first page
		scrollToEnd(all);
		assertEquals(11, rows(all));
		click(a, R.id.order_cancel_ll);
		SwipeMenuListView cancelled = list(a, R.id.swipeMenuMyOrderCancelListView);
		// The cancelled tab pages from its own first page, so it also reaches all eleven and does
		// not carry on from the other tab's page count.
		scrollToEnd(cancelled);
		assertEquals(11, rows(cancelled));
	}
}
