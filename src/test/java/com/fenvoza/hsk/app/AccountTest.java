/*
 * Robolectric tests that drive the account screens against the local HskServer. The tests rely on
 * that server knowing the member hskdemo with password hskdemo123 and handing out SMS codes. Most
 * tests begin with firstRun, so Splash has prepared the database. They then type into fields and
 * click, follow each started intent with next, and check the result in three places: AppContext's
 * user, the Config values and the member's ZEMember row.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.hsk.app.ui.Splash;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.LoginActivity;
import com.fenvoza.hsk.app.ui.activity.RegisterActivity;
import com.fenvoza.hsk.app.ui.activity.SelectLevelActivity;
import com.fenvoza.hsk.app.ui.activity.v2.LoginActivityV2;
import com.fenvoza.hsk.app.ui.fragment.HSKHomeFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in, social log-in, register, the level choice and the older log-in screen. */
public class AccountTest extends AppTestBase {

	/** The first run's Splash: hsk.db unpacked and the first-login flags set. */
	private static void firstRun() {
		// Splash is taken through its whole lifecycle up to destroy, so the rest of the test runs
		// with the effects of its first-run setup.
		Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// Idling after setup lets the main-thread callbacks of tasks started in onCreate finish
		// before anything is asserted.
		T a = Robolectric.buildActivity(cls).setup().get();
		idle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String stored(String column, String username) {
		// The column name is pasted into the SQL text and only the username is bound, so callers
		// pass fixed column names. The tests rely on null coming back when no row matches.
		return new QueryBuilder("select " + column + " from ZEMember where username=?", username).executeString();
	}

	private static void logIn(Activity login, String username, String password) {
		type(login, R.id.login_username, username);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
	}

	/** The log-in form a returning user sees pre-fills the last member's name and password. */
	private static void assertPreFilled(String username, String password) {
		// A fresh screen is opened, so the pre-filled values can only come from stored state.
		LoginActivityV2 again = open(LoginActivityV2.class);
		assertEquals(username, text(again, R.id.login_username));
		assertEquals(password, text(again, R.id.login_password));
	}

	@Test
	public void logInStoresTheMemberGoesOnAndPreFillsTheFormOnReturn() {
		firstRun();
		LoginActivityV2 login = open(LoginActivityV2.class);
		logIn(login, "hskdemo", "hskdemo123");
		next(login, SelectLevelActivity.class);
		assertEquals("hskdemo", AppContext.getInstance().getUserInfo().getUserName());
		assertEquals("hskdemo", Config.getStringValue(login, "username"));
		// Only checks that some password was stored; its form is not asserted.
		assertTrue(stored("password", "hskdemo").length() > 0);
		assertPreFilled("hskdemo", "hskdemo123");

		// Once ExamType is set to a level, the next log-in skips level choice. The click below
		// sends the pre-filled form untouched.
		new QueryBuilder("update ZEMember set ExamType=? where username=?", "2", "hskdemo").executeNoQuery();
		LoginActivityV2 again = open(LoginActivityV2.class);
		click(again, R.id.login_btn);
		next(again, HSKMainActivity.class);
		click(again, R.id.forget_password);
		// Only the action and the http scheme of the forgot-password link are checked.
		Intent link = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getData().toString().startsWith("http"));
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		firstRun();
		LoginActivityV2 login = open(LoginActivityV2.class);
		// The refusals are checked in order: empty username first, then empty password, then the
		// server's rejection of a wrong password.
		logIn(login, "", "hskdemo123");
		assertEquals(login.getString(R.string.username_text), ShadowToast.getTextOfLatestToast());
		logIn(login, "hskdemo", "");
		assertEquals(login.getString(R.string.password_text), ShadowToast.getTextOfLatestToast());
		logIn(login, "hskdemo", "wrong-pass");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused log-in starts no screen and writes no member row.
		assertNull(stored("username", "hskdemo"));
	}

	@Test
	public void firstSocialLogInOffersBindingToARegisteredAccount() {
		firstRun();
		LoginActivityV2 login = open(LoginActivityV2.class);
		// The first QQ log-in for an unbound account swaps the log-in panel for the binding panel.
		// It already stores the social name in Config before any binding.
		click(login, R.id.qqLogin);
		assertEquals(View.VISIBLE, login.findViewById(R.id.binding_background).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_background).getVisibility());
		assertEquals("qq_qq-1001", Config.getStringValue(login, "username"));

		type(login, R.id.binding_username, "hskdemo");
		type(login, R.id.binding_password, "wrong-pass");
		click(login, R.id.binding_btn);
		assertEquals("绑定的账号或密码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.binding_password, "hskdemo123");
		click(login, R.id.binding_btn);
		next(login, SelectLevelActivity.class);
		assertEquals("hskdemo", AppContext.getInstance().getUserInfo().getUserName());
		// A member who has not chosen a level is stored with the text "null" as ExamType.
		assertEquals("null", stored("ExamType", "hskdemo"));

		// The next QQ log-in goes straight on as the bound account.
		LoginActivityV2 again = open(LoginActivityV2.class);
		// Once the account is bound, QQ log-in skips the binding panel, and Config switches to the
		// bound member's name.
		click(again, R.id.qqLogin);
		next(again, SelectLevelActivity.class);
		assertEquals("hskdemo", Config.getStringValue(again, "username"));
	}

	@Test
	public void socialLogInWithoutBindingSignsInTheSocialAccount() {
		firstRun();
		LoginActivityV2 login = open(LoginActivityV2.class);
		click(login, R.id.wxLogin);
		// Declining to bind signs in under the social name itself.
		click(login, R.id.nobinding_btn);
		next(login, SelectLevelActivity.class);
		assertEquals("wechat_weixin-1001", AppContext.getInstance().getUserInfo().getUserName());
		assertEquals("null", stored("ExamType", "wechat_weixin-1001"));
	}

	/**
	 * Each call starts from a fresh first run. It switches the form to mobile, requests a code
	 * (checking the success toast), and fills in the name and password. The code field is left
	 * empty for the caller.
	 */
	private RegisterActivity phoneForm(String mobile) {
		firstRun();
		RegisterActivity reg = open(RegisterActivity.class);
		click(reg, R.id.change_btn);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.mobilenumLinearLayout).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.emailLinearLayout).getVisibility());
		type(reg, R.id.mobile_reg, mobile);
		click(reg, R.id.code_reg_btn);
		assertEquals(reg.getString(R.string.code_send_success), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.username_reg, "lihua_01");
		type(reg, R.id.password_reg, "secret99");
		return reg;
	}

	@Test
	public void phoneRegistrationWithTheTextedCodeLogsTheNewMemberIn() {
		RegisterActivity reg = phoneForm("13800138000");
		// Two seconds into a 60-second countdown, the button reads 58 plus the seconds label and
		// does not accept clicks.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("58" + reg.getString(R.string.second), text(reg, R.id.code_reg_btn));
		assertTrue(!reg.findViewById(R.id.code_reg_btn).isClickable());
		// The correct code is read from the server's record for this number.
		type(reg, R.id.code_reg, server.smsCode("13800138000"));
		click(reg, R.id.register_btn);
		Dialog ok = ShadowDialog.getLatestDialog();
		ok.findViewById(R.id.register_dialog_login).performClick();
		idle();
		next(reg, SelectLevelActivity.class);
		assertEquals("lihua_01", AppContext.getInstance().getUserInfo().getUserName());
		assertPreFilled("lihua_01", "secret99");
	}

	@Test
	public void phoneRegistrationRefusesAWrongCodeAndOffersToResend() {
		RegisterActivity reg = phoneForm("13900139000");
		// Picks a code that must differ from the real one: "111111" if the real code happens to be
		// "000000", otherwise "000000".
		type(reg, R.id.code_reg, "000000".equals(server.smsCode("13900139000")) ? "111111" : "000000");
		click(reg, R.id.register_btn);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code shows a toast and no success dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// After 61 seconds the countdown is over, and the button offers to resend and accepts
		// clicks again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals(reg.getString(R.string.resend), text(reg, R.id.code_reg_btn));
		assertTrue(reg.findViewById(R.id.code_reg_btn).isClickable());
	}

	@Test
	public void emailRegistrationShowsTheDialogThatLogsIn() {
		firstRun();
		RegisterActivity reg = open(RegisterActivity.class);
		// The agreement text must carry a link span within its first 100 characters.
		URLSpan[] agreement = ((Spanned) ((TextView) reg.findViewById(R.id.agree_tv)).getText()).getSpans(0, 100, URLSpan.class);
		assertTrue(agreement[0].getURL().startsWith("http"));
		type(reg, R.id.username_reg, "wang_02");
		type(reg, R.id.email_reg, "wang@example.com");
		type(reg, R.id.password_reg, "secret99");
		click(reg, R.id.register_btn);
		Dialog ok = ShadowDialog.getLatestDialog();
		// Closing the dialog starts no screen, and its log-in button still works afterwards.
		ok.findViewById(R.id.register_dialog_close).performClick();
		assertTrue(!ok.isShowing());
		assertNull(shadowOf(reg).getNextStartedActivity());
		ok.findViewById(R.id.register_dialog_login).performClick();
		idle();
		next(reg, SelectLevelActivity.class);
		assertEquals("wang_02", Config.getStringValue(reg, "username"));
	}

	@Test
	public void levelChosenAfterLogInIsStoredAndOpensTheMainScreen() {
		firstRun();
		LoginActivityV2 login = open(LoginActivityV2.class);
		logIn(login, "hskdemo", "hskdemo123");
		SelectLevelActivity level = next(login, SelectLevelActivity.class);
		// Backing out of level choice is refused with a toast, and the screen stays.
		level.onBackPressed();
		assertEquals("请选择考试级别！", ShadowToast.getTextOfLatestToast());
		// Choosing level 3 must reach the member row, Config and AppContext.level alike.
		click(level, R.id.threelevel);
		next(level, HSKMainActivity.class);
		assertEquals("3", stored("ExamType", "hskdemo"));
		assertEquals("3", Config.getStringValue(level, "examlevel"));
		assertEquals("3", AppContext.level);
	}

	@Test
	public void levelChosenFromTheMenuIsStoredAndShowsHome() {
		// Skips the log-in screens by setting up the stored state a log-in would leave.
		signedIn("hskdemo", "1");
		HSKMainActivity main = open(HSKMainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.left_fragment_menu_list);
		// Menu entry 6 opens the level picker, whose head shows the current level, here 1.
		menu.performItemClick(menu.getChildAt(6), 6, 6);
		idle();
		assertEquals("当前级别：1级", text(main, R.id.another_main_head_center));
		click(main, R.id.fivelevel);
		assertEquals("5", stored("ExamType", "hskdemo"));
		assertEquals("5", Config.getStringValue(main, "examlevel"));
		// After a level is chosen from the menu, the home fragment must fill the content area.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof HSKHomeFragment);
	}

	@Test
	public void olderLogInScreenLogsInTheSameWay() {
		firstRun();
		LoginActivity login = open(LoginActivity.class);
		// The older screen uses the same field ids, so the shared logIn helper drives it.
		logIn(login, "hskdemo", "wrong-pass");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		logIn(login, "hskdemo", "hskdemo123");
		next(login, SelectLevelActivity.class);
		assertEquals("hskdemo", AppContext.getInstance().getUserInfo().getUserName());
		assertPreFilled("hskdemo", "hskdemo123");
	}
}
