/*
 * Gives each test its own in-process shop server on a free port and points the app's base URL at
 * it before the test, then stops the server afterwards. Subclasses start activities through
 * Robolectric, read view texts and take the last started Intent with the helpers here. Answers
 * come from a background thread, so waitFor steps the main looper in small slices until a
 * condition holds or twenty seconds pass. loggedIn puts a member on both sides: the server stores
 * the password's MD5, and the app's preferences hold the plain password.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.ShopServer;

/** What every area test shares: the shop server's replacement in-process, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutTabActivityShadow.class)
public abstract class ShopTest {
	/**
	 * A fresh server for every test, set in startServer and stopped in stopServer; subclasses
	 * reach its shop data and its list of refused paths through it.
	 */
	protected ShopServer server;

	@Before
	public void startServer() {
		// Port 0 lets the system choose a free port. Url.HTTP is static, so every screen created
		// later in the test sends its requests to this server.
		server = ShopServer.start(0);
		Url.HTTP = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (answers arrive from a background thread). */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is twenty seconds of wall-clock time. Each round idles the looper for 10 ms
		// and then sleeps for 10 ms, so there are at most about a thousand rounds.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS); // the clock goes on as the real time does
				if (condition.call()) {
					return;
				}
				// The real sleep gives the background thread time to finish its request between
				// runs of the looper.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// An exception thrown by the condition ends the wait at once and fails the test; it is
			// not retried.
			throw new AssertionError(e);
		}
		// Reached only when the deadline passes and the condition is still false.
		fail("condition not met in time");
	}

	/** Waits until a toast with this text is shown. */
	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** A member registered on the server and kept in the app's preferences, as the login screen leaves it. */
	protected void loggedIn(String name, String pwd) {
		server.shop.register(name, MD5String32.string2MD5(pwd));
		new MySharedPreferences(RuntimeEnvironment.getApplication(), name, pwd, "false", "1").setUser();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The activity that the given one started last. */
	protected static Intent started(Activity activity) {
		// Each call takes the Intent off the shadow's record, so a second call sees an earlier
		// start or null; the tests use this to prove that a tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}
}
