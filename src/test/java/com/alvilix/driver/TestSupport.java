/*
 * Tests call resetServer first, then login when a screen needs a driver. Both go through real
 * HTTP. Replies to login and to the screens arrive on another thread, so their effects are visible
 * only after waitFor has run the main looper. prefs opens the same private preferences file the
 * app writes.
 */
package com.alvilix.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: a fresh backend stand-in, waiting for HTTP callbacks, logging in. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Reloads the backend stand-in's data file, so that a test starts from it. */
	public static void resetServer() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://appservice.example/reset").openConnection();
		// setDoOutput makes this a request with a body; the empty body is written and closed
		// before the response code is read.
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new byte[0]);
		}
		if (c.getResponseCode() != 200) {
			fail("reset answered " + c.getResponseCode());
		}
		// Closing the response stream releases the connection.
		c.getInputStream().close();
	}

	/** Runs the main looper until the condition holds: replies arrive from FinalHttp's worker thread. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 15 s deadline is checked after each condition check, so a condition met at the last
		// poll still passes.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the callbacks the HTTP worker has posted to the main looper. Without it
			// replies would stay queued and the condition would never change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 15 s");
			}
			// The pause gives the worker thread time between polls.
			Thread.sleep(20);
		}
	}

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Logs a driver of the data file in through LoginActivity, as a new user does. */
	public static void login(String userCode, String mobile) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_userCode)).setText(userCode);
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		login.findViewById(R.id.btn_login).performClick();
		// Done only once LoginActivity has saved the user code. A wrong pair never saves it, so
		// the wait fails after 15 s.
		waitFor(() -> userCode.equals(prefs("logined").getString("UserCode", "")));
	}
}
