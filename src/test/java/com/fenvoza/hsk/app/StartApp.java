/*
 * Builds the launcher activity under Robolectric, lets the main looper run, then keeps building
 * whichever activity the current screen started until a screen starts none, and dumps the visible,
 * non-empty texts of that last screen.
 */
package com.fenvoza.hsk.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: plays the device (external storage mounted, the servers' replacement on
 * loopback), launches the launcher activity as the home screen does, follows the screens it opens and
 * prints the one it reaches with its texts. Not part of the test suite (no *Test name).
 */
public class StartApp extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = start(launcher);
		// Advancing the main looper's clock by five seconds runs messages posted with delays up to
		// that long, including any startActivity they make, before the loop looks for a started
		// screen.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		Intent next;
		// getNextStartedActivity takes the intent off the shadow's queue, so each start is
		// followed once; only the newest screen's queue is read.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = start(next);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static Activity start(Intent intent) throws Exception {
		// The intent must name an explicit component; the named class is loaded and must extend
		// Activity, or asSubclass throws.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	private static void print(View v) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
