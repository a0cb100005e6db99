/*
 * Base class for the Robolectric tests. Before each test it starts HskServer, points the app at it
 * through the "hsk.server" system property, marks external storage as mounted, and makes
 * AsyncTasks run inline. Each test then starts from the shipped database. The helpers send
 * requests shaped like the app's own, build answer lists, and drive screens. Each UI helper idles
 * the main looper, so posted callbacks have landed before the test asserts anything.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.hsk.app.model.UserInfo;
import com.fenvoza.hsk.app.ui.Splash;
import com.lidroid.xutils.http.RequestParams;

import hskserver.HskServer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the servers' replacement, mounts external storage and runs the app's AsyncTasks in order. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected HskServer server;

	@Before
	public void startServer() {
		// Port 0 lets the server pick a free port, and baseUrl reports the one it chose.
		server = HskServer.start(0);
		System.setProperty("hsk.server", server.baseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// doInBackground runs on the calling thread as soon as execute is called. The main-thread
		// callbacks still wait until the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Constant's paths are fixed by the first test of the run; each test starts from the shipped db.
		new File(Constant.APP_DB_PATH + "hsk.db").delete();
	}

	/** The state a log-in and a level choice leave: hsk.db unpacked by Splash, the member row, Config and the user. */
	protected static void signedIn(String username, String level) {
		Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy();
		// The member row is inserted with a placeholder password and the chosen level as examtype,
		// which is enough for screens that read the row.
		new QueryBuilder("insert into ZEMember(username,password,addtime,adduser,modifytime,examtype) values(?,?,?,?,?,?)",
				username, "x", "2026-01-01 10:00:00", "android", "2026-01-01 10:00:00", level).executeNoQuery();
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Config.setValue(context, "username", username);
		Config.setValue(context, "examlevel", level);
		UserInfo user = new UserInfo();
		user.setUserName(username);
		user.setExamLevel(level);
		// AppContext's user and its static level are set directly, matching what a log-in and a
		// level choice leave.
		AppContext.getInstance().setUser(user);
		AppContext.level = level;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A request of hskdemo's in the form the app's own tasks send it (admin pair, then params). */
	protected static JSONObject send(String area, String method, Object... kv) throws Exception {
		// Params always start with username hskdemo, followed by key/value pairs, which must come
		// in even numbers. A later "username" key replaces the first. For example, send("shop",
		// "m", "a", 1) sends {"username":"hskdemo","a":1}.
		JSONObject params = new JSONObject().put("username", "hskdemo");
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], kv[i + 1]);
		}
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", method);
		rp.addQueryStringParameter("username", AppContext.adminUsername);
		rp.addQueryStringParameter("password", AppContext.adminPassword);
		rp.addQueryStringParameter("params", params.toString());
		// "account" goes through getContent and "shop" through getContentShop; any other area goes
		// through getContentHSK.
		String r = "account".equals(area) ? NetworkUtil.getContent(RuntimeEnvironment.getApplication(), rp)
				: "shop".equals(area) ? NetworkUtil.getContentShop(RuntimeEnvironment.getApplication(), rp)
				: NetworkUtil.getContentHSK(RuntimeEnvironment.getApplication(), rp);
		return new JSONObject(r);
	}

	/** myAnswer as the app's Exam and SubmitPaper tasks send it; each pair is qid, then option id or Y/N or text. */
	protected static String answers(String... qa) throws Exception {
		JSONArray answers = new JSONArray();
		for (int i = 0; i < qa.length; i += 2) {
			// A value starting with "o" is taken as an option id and sent in optid with an empty
			// answer; any other value goes in answer. For example, answers("q1","o3","q2","Y")
			// gives q1 with optid o3 and q2 with answer Y.
			boolean option = qa[i + 1].startsWith("o");
			answers.put(new JSONObject().put("qid", qa[i]).put("qtype", "listening").put("optid", option ? qa[i + 1] : "")
					.put("answer", option ? "" : qa[i + 1]).put("guessFlag", "N").put("collFlag", "N").put("platform", "Android"));
		}
		return answers.toString();
	}

	protected static void idle() {
		// Runs everything that is already due on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks that from started cls and brings that screen up with the intent it was given. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Reading the next started intent also removes it, so a later call sees the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The new screen is built with the intent it was started with, so its extras reach it.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Idles after the click so handlers that post work have finished before the caller
		// asserts.
		v.performClick();
		idle();
	}
}
