/*
 * Tests the More tab's update check, how an open order blocks update and log-out, and log-out
 * itself. more() logs a driver in and builds MainActivity into the main field. It can open the job
 * tab first and wait until an order number is stored, then it opens the More tab. customDialog()
 * waits for a showing CustomDialog and checks its message. Update replies arrive asynchronously,
 * so those steps wait on a toast, a dialog or a started intent before asserting.
 */
package com.alvilix.driver;

import static com.alvilix.driver.MapActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alvilix.driver.utility.CustomDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	@Before
	public void reset() throws Exception {
		TestSupport.resetServer();
	}

	/**
	 * Kept so a test can check, after the update starts, that the hosting activity finishes.
	 */
	private MainActivity main;

	private MoreActivity more(String userCode, String mobile, boolean jobFirst) throws Exception {
		TestSupport.login(userCode, mobile);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (jobFirst) { // JobActivity fetches and stores the open order of a driving driver
			MainActivityTest.tab(main, R.id.job, JobActivity.class);
			TestSupport.waitFor(() -> !TestSupport.prefs("order").getString("OrderNo", "").isEmpty());
		}
		// Robolectric records started intents for the whole application, so earlier starts are
		// cleared to keep them out of later getNextStartedActivity checks.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return MainActivityTest.tab(main, R.id.more, MoreActivity.class);
	}

	private static Dialog customDialog(String message) throws Exception {
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.message)).getText().toString());
		return d;
	}

	@Test
	public void newerEditionIsConfirmedDownloadedAndHandedToTheInstaller() throws Exception {
		MoreActivity more = more("1001", "13800000001", false);
		assertEquals("1.0", text(more.getWindow().getDecorView(), R.id.txt_version));
		more.findViewById(R.id.tr_update).performClick();
		customDialog("发现新版本，是否立即更新?").findViewById(R.id.positiveButton).performClick();
		// The install intent is started only after the download, so the test peeks without
		// consuming until one exists, then takes it.
		TestSupport.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent it = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("application/vnd.android.package-archive", it.getType());
		File apk = new File(it.getData().getPath());
		assertEquals("driver-1.1.apk", apk.getName());
		// A non-empty file shows the download was actually written, not just named.
		assertTrue(Files.size(apk.toPath()) > 0);
		TestSupport.waitFor(() -> main.isFinishing()); // the installer takes over: the app closes
	}

	@Test
	public void sameVersionInstalledIsToldItIsTheLatest() throws Exception {
		// the device holds edition 2 already (the manifest says 1; the stand-in offers 2)
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		MoreActivity more = more("1001", "13800000001", false);
		more.findViewById(R.id.tr_update).performClick();
		TestSupport.waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void openOrderBlocksUpdateAndLogOut() throws Exception {
		MoreActivity more = more("1005", "13800000005", true);
		more.findViewById(R.id.tr_update).performClick();
		TestSupport.waitFor(() -> "当前有订单尚未完成，不能升级".equals(ShadowToast.getTextOfLatestToast()));
		more.findViewById(R.id.btn_quit).performClick();
		// The log-out refusal is asserted without waiting, so it must be shown synchronously on
		// the click.
		assertEquals("当前有订单未完成，不能注销手机", ShadowToast.getTextOfLatestToast());
		// The stored UserCode still names the driver, which shows the refusal left the login in
		// place.
		assertEquals("1005", TestSupport.prefs("logined").getString("UserCode", ""));
	}

	@Test
	public void logOutClearsTheDriverAndRestartsAtLogin() throws Exception {
		MoreActivity more = more("1001", "13800000001", false);
		more.findViewById(R.id.btn_quit).performClick();
		customDialog("确认要注销吗?").findViewById(R.id.positiveButton).performClick();
		Intent it = shadowOf(more).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), it.getComponent().getClassName());
		// Log-out empties the stored UserCode before the restart.
		assertEquals("", TestSupport.prefs("logined").getString("UserCode", ""));
		StartActivity start = Robolectric.buildActivity(StartActivity.class, it).setup().get();
		// With no stored driver, StartActivity goes straight on to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
