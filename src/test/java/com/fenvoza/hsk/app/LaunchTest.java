/*
 * Tests the start-up route. Splash either waits out its countdown or is skipped with jump. It then
 * opens the guide on a first run, or, for a remembered member, level choice or the main screen
 * depending on ExamType. Pressing back during the countdown means nothing opens later. The guide's
 * last page leads to log-in.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.hsk.app.ui.Splash;
import com.fenvoza.hsk.app.ui.activity.GuideActivity;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.SelectLevelActivity;
import com.fenvoza.hsk.app.ui.activity.v2.LoginActivityV2;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

	/**
	 * Returns the class name of the screen Splash started, and fails if none was started. Splash
	 * is destroyed afterwards, so every call starts from a fresh launch.
	 */
	private static String launchTo(boolean tapJump) {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		if (tapJump) {
			click(splash.get(), R.id.jump);
		} else {
			// Four seconds of main-looper time is enough for the countdown to finish and start the
			// next screen.
			shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		}
		String next = shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName();
		splash.pause().stop().destroy();
		return next;
	}

	@Test
	public void firstRunCountsDownToTheGuide() {
		assertEquals(GuideActivity.class.getName(), launchTo(false));
	}

	@Test
	public void backDuringTheCountdownOpensNothingLater() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		// Back is pressed, the screen is torn down, and only then is the clock moved past the
		// countdown, to show that no start was left pending.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void guideLeadsFromItsLastPageToLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.ag_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the last of the four pages without animation.
		pager.setCurrentItem(3, false);
		idle();
		// The second child of every page view the pager holds is clicked, because pager children
		// are not ordered by page. The first screen started must be log-in.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof ViewGroup) {
				((ViewGroup) pager.getChildAt(i)).getChildAt(1).performClick();
			}
		}
		assertEquals(LoginActivityV2.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberedMemberGoesToLevelChoiceOrMainScreen() {
		// The first launch prepares the database, so the launches below are not first runs; its
		// result is not needed.
		launchTo(false);
		// ExamType stored as the text "null" marks a member with no level yet, which sends the
		// launch to level choice.
		new QueryBuilder("insert into ZEMember(username,password,addtime,adduser,modifytime,examtype) values(?,?,?,?,?,?)",
				"li", "x", "2026-01-01 10:00:00", "android", "2026-01-01 10:00:00", "null").executeNoQuery();
		assertEquals(SelectLevelActivity.class.getName(), launchTo(true));
		// Once a level is stored, the same launch goes to the main screen instead.
		new QueryBuilder("update ZEMember set ExamType=? where username=?", "3", "li").executeNoQuery();
		assertEquals(HSKMainActivity.class.getName(), launchTo(true));
	}
}
