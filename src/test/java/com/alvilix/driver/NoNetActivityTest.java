/*
 * Checks NoNetActivity, the screen shown when the app cannot go on: no network at start, GPS off,
 * or a failed driver lookup. noNet asserts that an Intent targets that screen, builds it, and
 * checks its message and whether the retry text is visible. The first test also shows that retry
 * starts StartActivity again, which reaches login once the network is back.
 */
package com.alvilix.driver;

import static com.alvilix.driver.MapActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoNetActivityTest {
	@Before
	public void reset() throws Exception {
		TestSupport.resetServer();
	}

	private static Object service(String name) {
		return RuntimeEnvironment.getApplication().getSystemService(name);
	}

	/**
	 * retryVisibility is View.VISIBLE or View.GONE; only the no-network case shows the retry text.
	 */
	private static NoNetActivity noNet(Intent it, String info, int retryVisibility) {
		assertEquals(NoNetActivity.class.getName(), it.getComponent().getClassName());
		NoNetActivity n = Robolectric.buildActivity(NoNetActivity.class, it).setup().get();
		assertEquals(info, text(n.getWindow().getDecorView(), R.id.txt_info));
		assertEquals(retryVisibility, n.findViewById(R.id.txtUpdate).getVisibility());
		return n;
	}

	@Test
	public void noNetworkAtStartOffersRetryWhichStartsAgain() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) service(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored once StartActivity has seen none.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		NoNetActivity n = noNet(shadowOf(start).getNextStartedActivity(), "网络不给力，请稍后重试", View.VISIBLE);
		// The network must be back before the retry click, or the restarted StartActivity would
		// open this screen again.
		shadowOf(cm).setActiveNetworkInfo(net);
		n.findViewById(R.id.txtUpdate).performClick();
		Intent it = shadowOf(n).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), it.getComponent().getClassName());
		// No driver logged in during this test, so the restarted StartActivity goes to login.
		start = Robolectric.buildActivity(StartActivity.class, it).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gpsOffAndSystemErrorScreensHaveNoRetry() throws Exception {
		TestSupport.login("1001", "13800000001");
		// GPS is switched off after login but before MainActivity is built, so the job tab finds
		// it disabled when it opens.
		shadowOf((LocationManager) service(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Started Intents are kept in one queue for the whole application. Dropping those from
		// MainActivity's setup makes the next one read from job the job tab's own.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		JobActivity job = MainActivityTest.tab(main, R.id.job, JobActivity.class);
		noNet(shadowOf(job).getNextStartedActivity(), "请打开Gps定位", View.GONE);
		// JobActivity's DriverInfo failures start it without a type; the stand-in always answers 1001, so start it so here
		noNet(new Intent(job, NoNetActivity.class), "系统错误，请稍后重试", View.GONE);
	}
}
