/*
 * Covers the first-run path through LoginActivity. Empty fields are refused and a mobile that does
 * not match the user code is rejected. A matching pair saves the driver in the logined preferences
 * and opens MainActivity. launch then shows StartActivity going straight to the tabs for a saved
 * driver.
 */
package com.alvilix.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	@Before
	public void reset() throws Exception {
		TestSupport.resetServer();
	}

	/** Starts StartActivity and returns the screen it opened; it finishes itself. */
	private static Intent launch() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// StartActivity decides and finishes during setup, so no waiting is needed.
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	private static void logIn(Activity a, String userCode, String mobile) {
		((EditText) a.findViewById(R.id.et_userCode)).setText(userCode);
		((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongMobileThenRightPairReachesTabsAndIsKept() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are refused locally, so the toasts are read at once. A single space counts
		// as an empty mobile.
		logIn(login, "", "13800000001");
		assertEquals("请输入工号", ShadowToast.getTextOfLatestToast());
		logIn(login, "1001", " ");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		logIn(login, "1001", "13800000002");
		// The mismatch is judged by the server, so its toast is awaited. Afterwards the button
		// must be usable again, no screen started and no user code saved.
		TestSupport.waitFor(() -> "手机号与工号不匹配".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", TestSupport.prefs("logined").getString("UserCode", ""));

		// The same LoginActivity is reused, so an earlier failed attempt must not block a later
		// one.
		logIn(login, "1001", "13800000001");
		TestSupport.waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("张伟", TestSupport.prefs("logined").getString("RealName", ""));
		assertEquals("1001", TestSupport.prefs("logined").getString("UserCode", ""));
		// the saved driver goes straight to the tabs on the next launch
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
