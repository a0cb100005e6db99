/*
 * Drives the signed-in main screen under Robolectric: each test builds HSKMainActivity for a demo
 * member, lets queued work run through idle, then taps side-menu rows, home buttons and settings.
 * It checks which fragment fills the content container, which activity is started next, which
 * toast was shown last and what the message lists hold. The helpers chain: main signs in and
 * builds the screen, menuItem opens the menu and taps a row, and content reads the fragment now in
 * layout_content. Each tap is followed by idle so that posted work and server replies have landed
 * before anything is asserted. The message tests use peek before next so the same intent can later
 * be answered with receiveResult.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.hsk.app.ui.activity.FeedBackActivity;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.QuestionTypeIntroduceActivity;
import com.fenvoza.hsk.app.ui.activity.ReplyMessageActivity;
import com.fenvoza.hsk.app.ui.activity.SelectLevelActivity;
import com.fenvoza.hsk.app.ui.activity.v2.LoginActivityV2;
import com.fenvoza.hsk.app.ui.activity.v2.PaperChooseActivity;
import com.fenvoza.hsk.app.ui.fragment.HSKHomeFragment;
import com.fenvoza.hsk.app.ui.fragment.MyCollectFragment;
import com.fenvoza.hsk.app.ui.fragment.MyMessageFragment;
import com.fenvoza.hsk.app.ui.fragment.MyOrderFragment;
import com.fenvoza.hsk.app.ui.fragment.MySpecialTrainingFragment;
import com.fenvoza.hsk.app.ui.fragment.MyWrongFragment;
import com.fenvoza.hsk.app.ui.fragment.SelectLevelFragment;
import com.fenvoza.hsk.app.ui.fragment.SettingFragment;
import com.fenvoza.hsk.app.utilty.HSKMain;
import com.fenvoza.swipemenulistview.SwipeMenuListView;
import com.umeng.socialize.ShareAction;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	/**
	 * Signs in at level 1 before building, because setup reads the signed-in member; the idle
	 * afterwards lets the first load finish, so tests start from a filled home screen.
	 */
	private static HSKMainActivity main() {
		signedIn("hskdemo", "1");
		HSKMainActivity main = Robolectric.buildActivity(HSKMainActivity.class).setup().get();
		idle();
		return main;
	}

	/**
	 * Menu taps replace this fragment, so callers read it again after every tap instead of keeping
	 * a reference.
	 */
	private static Fragment content(HSKMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	/** Opens the side menu and taps its row at position. */
	private static ListView menuItem(HSKMainActivity main, int position) {
		main.showMulu();
		idle();
		ListView list = (ListView) main.findViewById(R.id.left_fragment_menu_list);
		// The position serves as the child index, the adapter position and the id at once, which
		// holds only while the menu has no header and row n is its n-th laid-out child.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		return list;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The position counts the list's header, so in the message lists position 1 is the first data
	 * row.
	 */
	private static String title(ListView list, int position) {
		return ((DataRow) list.getItemAtPosition(position)).getString("title");
	}

	@Test
	public void menuPutsEachScreenIntoTheContentAndMarksIt() {
		HSKMainActivity main = main();
		assertTrue(content(main) instanceof HSKHomeFragment);
		// Indexed by menu row; rows 1 and 8 hold null because they put no fragment into the
		// content: row 1 starts the paper list (checked at the end) and row 8 shares (see
		// shareFromTheMenu).
		Class<?>[] screens = { HSKHomeFragment.class, null, MySpecialTrainingFragment.class, MyWrongFragment.class,
				MyCollectFragment.class, MyOrderFragment.class, SelectLevelFragment.class, MyMessageFragment.class, null,
				SettingFragment.class };
		int gray = main.getResources().getColor(R.color.light_gray);
		// Walking down from row 9 means the first tap already leaves the home fragment that setup
		// showed, and the last tap, row 0, brings home back.
		for (int i = 9; i >= 0; i--) {
			if (screens[i] != null) {
				ListView list = menuItem(main, i);
				assertEquals(screens[i], content(main).getClass());
				// The selected row is kept in the AppContext singleton, so it outlives the
				// fragment that was swapped out.
				assertEquals(i, AppContext.getInstance().getMunePosition());
				assertEquals(10, list.getCount());
				for (int row = 0; row < 10; row++) {
					// getView is asked with no view to reuse, so each row is built fresh from the
					// adapter's current selection instead of an already laid-out view.
					View item = list.getAdapter().getView(row, null, list);
					// Only the tapped row is light gray; the cast also requires every row's
					// background to be a ColorDrawable, or the test fails with a
					// ClassCastException.
					assertEquals(row == i, ((ColorDrawable) item.getBackground()).getColor() == gray);
				}
			}
		}
		// Row 1 leaves the content alone and starts an activity, so the result is read from the
		// started intent.
		menuItem(main, 1);
		assertEquals(PaperChooseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void levelSixHomeOffersWriting() {
		// Built here instead of through main(), which always signs in at level 1; at level 1 the
		// same button is GONE (checked in homeOpensMockPapersAndPracticeOfTheUsersLevel).
		signedIn("hskdemo", "6");
		HSKMainActivity main = Robolectric.buildActivity(HSKMainActivity.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_writng).getVisibility());
	}

	@Test
	public void backTwiceExits() {
		HSKMainActivity main = main();
		// The first back press only warns with a toast and keeps the activity alive.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.msg_twice_to_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// the second press ends the process (System.exit); the test's JVM refuses it and lives on
		SecurityManager before = System.getSecurityManager();
		// The replacement manager allows every permission, so the rest of the run is unaffected,
		// and turns only System.exit into an exception that carries the status, so the exit can be
		// caught and checked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally, so a failed assertion cannot leave the exit-refusing manager in
			// place for later tests.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
		// Exiting also records the member as logged out in Config.
		assertTrue(Config.getBooleanValue(main, "isOutLogin"));
	}

	@Test
	public void homeOpensMockPapersAndPracticeOfTheUsersLevel() {
		HSKMainActivity main = main();
		assertEquals(View.GONE, main.findViewById(R.id.home_writng).getVisibility());
		click(main, R.id.homestartExam);
		next(main, PaperChooseActivity.class);
		click(main, R.id.home_reading);
		// peek leaves the intent in the queue, so the next() call below still sees it and can
		// check its target class.
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertEquals("reading", intent.getStringExtra("type"));
		// The level extra is the signed-in member's level, "1" from main().
		assertEquals("1", intent.getStringExtra("level"));
		next(main, QuestionTypeIntroduceActivity.class);
		click(main, R.id.home_listening);
		assertEquals("listening", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
	}

	@Test
	public void settingsShowUserAndLevelChangeLevelAndLogOut() {
		HSKMainActivity main = main();
		menuItem(main, 9);
		assertEquals("当前用户：hskdemo", text(main, R.id.username_setting_tv));
		assertEquals("当前级别：1级", text(main, R.id.examtype_setting_tv));
		click(main, R.id.examtype_setting_tv);
		next(main, SelectLevelActivity.class);
		click(main, R.id.cancel_setting_btn);
		// The right-hand button of the two-button dialog confirms the logout; afterwards the
		// logged-out flag is set, the menu position is back at 0 and the login screen is started.
		ShadowDialog.getLatestDialog().findViewById(R.id.one_word_two_button_btright).performClick();
		assertTrue(Config.getBooleanValue(main, "isOutLogin"));
		assertEquals(0, AppContext.getInstance().getMunePosition());
		assertTrue(main.isFinishing());
		next(main, LoginActivityV2.class);
	}

	@Test
	public void updateCheckSaysNewestOrOffersTheNewerVersion() {
		HSKMainActivity main = main();
		menuItem(main, 9);
		click(main, R.id.versionCode_setting_tv);
		// The installed version is not older than the server's, so the check only toasts.
		assertEquals(main.getString(R.string.nofind_version), ShadowToast.getTextOfLatestToast());
		// an older install: the server's version 1 is newer
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
		click(main, R.id.versionCode_setting_tv);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本：V1.0", text(shadowOf(dialog).getView(), R.id.update_progress_text));
		// The positive button starts an activity whose data is the download address sent by the
		// server; idle lets that start go through.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://127.0.0.1:8765/download/hsk-1.0.apk", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void messagesMarkReadAndReply() {
		HSKMainActivity main = main();
		menuItem(main, 7);
		ListView received = (ListView) main.findViewById(R.id.swipeMenuMyMessageListView);
		ListView sent = (ListView) main.findViewById(R.id.swipeMenuMyMessageSendListView);
		// Position 1 is the first data row, after the list's header.
		assertEquals("欢迎使用HSK考试练习", title(received, 1));
		assertEquals("[未读]", text(received.getChildAt(1), R.id.message_type_tv));
		// leaving the unread message marks it read
		received.performItemClick(null, 1, 1);
		// Kept so that receiveResult below can answer this exact request as the finished reply
		// screen would.
		Intent open = shadowOf(main).peekNextStartedActivity();
		ReplyMessageActivity reply = next(main, ReplyMessageActivity.class);
		click(reply, R.id.reply_back);
		assertTrue(reply.isFinishing());
		// Delivering the cancelled result runs the main screen's result handling; tapping the
		// received tab afterwards shows the row as read.
		shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
		idle();
		click(main, R.id.mymessage_msgReccive_ll);
		assertEquals("[已读]", text(received.getChildAt(1), R.id.message_type_tv));
		// reply: an empty reply is refused
		received.performItemClick(null, 1, 1);
		open = shadowOf(main).peekNextStartedActivity();
		reply = next(main, ReplyMessageActivity.class);
		// Two presses with the box still empty: both are refused, the screen stays open, and only
		// the last toast is checked.
		click(reply, R.id.reply_send);
		click(reply, R.id.reply_send);
		assertEquals(reply.getString(R.string.msg_noempty), ShadowToast.getTextOfLatestToast());
		type(reply, R.id.reply_content, "谢谢");
		click(reply, R.id.reply_send);
		assertTrue(reply.isFinishing());
		shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
		idle();
		// After the reply the sent list is shown, with the reply's title (the original title
		// prefixed with 回复：) as its first data row.
		assertEquals(View.VISIBLE, sent.getVisibility());
		assertEquals("回复：欢迎使用HSK考试练习", title(sent, 1));
	}

	@Test
	public void feedbackIsRefusedWhenEmptyThenSentAndPaged() {
		HSKMainActivity main = main();
		menuItem(main, 7);
		// Eleven feedbacks is one more than a page of ten, so the sent list needs a second page;
		// the first round also checks the empty-title and then the empty-content refusals.
		for (int i = 1; i <= 11; i++) {
			click(main, R.id.message_send_home_btn);
			FeedBackActivity feedback = next(main, FeedBackActivity.class);
			if (i == 1) {
				click(feedback, R.id.feed_send);
				assertEquals(feedback.getString(R.string.msg_title_noempty), ShadowToast.getTextOfLatestToast());
				type(feedback, R.id.msg_title, "问题");
				click(feedback, R.id.feed_send);
				assertEquals(feedback.getString(R.string.msg_content_noempty), ShadowToast.getTextOfLatestToast());
				assertFalse(feedback.isFinishing());
			}
			type(feedback, R.id.msg_title, "问题" + i);
			type(feedback, R.id.msg_content, "听力没有声音");
			click(feedback, R.id.feed_send);
			assertEquals(feedback.getString(R.string.msg_feedback_success), ShadowToast.getTextOfLatestToast());
			assertTrue(feedback.isFinishing());
		}
		click(main, R.id.mymessage_msgSend_ll);
		ListView sent = (ListView) main.findViewById(R.id.swipeMenuMyMessageSendListView);
		// 12 = one header + ten rows + one footer; the newest comes first, so position 1 is 问题11.
		assertEquals(12, sent.getCount());
		assertEquals("问题11", title(sent, 1));
		// scrolled to its end the list loads the next page, then says all are loaded
		for (int page = 1; page <= 2; page++) {
			sent.setSelection(sent.getCount() - 1);
			idle();
			((AbsListView.OnScrollListener) sent).onScrollStateChanged(sent, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			idle();
		}
		// 13 = header + eleven rows + footer; position 11 is the eleventh and oldest row.
		assertEquals(13, sent.getCount());
		assertEquals("问题1", title(sent, 11));
		assertEquals(main.getString(R.string.load_over), text(main, R.id.listViewFooterGroupText));
		assertTrue(main.findViewById(R.id.listViewFooterGroupText).isShown());
	}

	@Test
	public void messageListsPageOnAfterAnEmptyRefreshATabSwitchOrAFeedback() throws Exception {
		HSKMainActivity main = main();
		menuItem(main, 7);
		SwipeMenuListView sent = (SwipeMenuListView) main.findViewById(R.id.swipeMenuMyMessageSendListView);
		// a refresh of the empty list ends, so it can be pulled again
		click(main, R.id.mymessage_msgSend_ll);
		// The list is still empty at this point; the second pull below only loads if this first
		// refresh really ended.
		MyListsTest.pullDown(sent);
		for (int i = 1; i <= 11; i++) {
			// Posted straight to the server through the base class, not through the feedback
			// screen.
			send("hsk", "SendMessage", "title", "t" + i, "content", "c");
		}
		MyListsTest.pullDown(sent);
		// Header + the first ten rows + footer.
		assertEquals(12, sent.getCount());
		// paged, it pages from its first page again after a tab switch, and after a feedback is sent
		MyListsTest.scrollToEnd(sent);
		click(main, R.id.mymessage_msgReccive_ll);
		click(main, R.id.mymessage_msgSend_ll);
		MyListsTest.scrollToEnd(sent);
		// 13 again (header + 11 + footer) shows that after the tab switch the list reloaded from
		// page one and the scroll fetched page two, not a page past the end.
		assertEquals(13, sent.getCount());

		click(main, R.id.message_send_home_btn);
		Intent open = shadowOf(main).peekNextStartedActivity();
		FeedBackActivity feedback = next(main, FeedBackActivity.class);
		type(feedback, R.id.msg_title, "t12");
		type(feedback, R.id.msg_content, "c");
		click(feedback, R.id.feed_send);
		// The cancelled result lets the main screen react to the sent feedback; with twelve rows,
		// scrolling gives 14 positions and the oldest, t1, is the twelfth row at position 12.
		shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
		idle();
		MyListsTest.scrollToEnd(sent);
		assertEquals(14, sent.getCount());
		assertEquals("t1", title(sent, 12));
	}

	@Test
	public void shareFromTheMenu() {
		// Cleared first so the check sees only what this menu tap shared.
		ShareAction.lastShared = null;
		HSKMainActivity main = main();
		menuItem(main, 8);
		// Row 8 shares the app's client page through ShareAction instead of opening a screen.
		assertEquals("http://share.example/hsk/appClient.zhtml", ShareAction.lastShared.toUrl());
	}

	@Test
	public void everyUnpairedBracketGetsItsBackslash() {
		// Each of the two '>' gets a backslash in front of it, not just the first.
		assertEquals("\\>a\\>b", HSKMain.dealHtml(">a>b"));
	}
}
