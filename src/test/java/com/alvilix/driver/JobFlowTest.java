/*
 * An end-to-end Robolectric walk through the order flow, using the AmapService intent that
 * JobActivity itself queues. reset clears the backend, gives every MediaPlayer a one-second clip
 * and fixes the geocoder to one address, so offers can play their alert and destination searches
 * resolve. stop destroys the service and drops its static player. Position moves by planting GPS
 * fixes and advancing the looper five seconds. Navigation clicks are checked through the
 * BNavigatorActivity they launch.
 */
package com.alvilix.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvilix.driver.service.AmapService;
import com.alvilix.driver.utility.CustomDialog;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobFlowTest {
	private Application app;
	private ServiceController<AmapService> service;
	private JobActivity job;

	@Before
	public void reset() throws Exception {
		TestSupport.resetServer();
		app = RuntimeEnvironment.getApplication();
		// Every media source reports 1000 ms long with no preparation delay, so the offer alert
		// can start playing at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, "朝阳区三里屯路19号");
		a.setLatitude(39.933);
		a.setLongitude(116.455);
		shadowOf(GeoCoder.androidGeocoder()).setFromLocation(Collections.singletonList(a));
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		// The player is static on AmapService, so it is cleared here; otherwise the next test
		// would see this one's player.
		AmapService.mPlayer = null;
	}

	/** Logs the driver in and opens the job tab (Robolectric's TabHost launches no tab, so it is built as the tab would be). */
	private void open(String userCode, String mobile, int panel) throws Exception {
		TestSupport.login(userCode, mobile);
		job = Robolectric.buildActivity(JobActivity.class).setup().get();
		TestSupport.waitFor(() -> shown(panel));
	}

	/** Starts AmapService as JobActivity asked it to and waits for its first socket reply. */
	private void startService(String state) throws Exception {
		// Takes the service start that JobActivity queued instead of building a new intent, so the
		// test fails if the activity never asked for the service.
		Intent it = shadowOf(app).getNextStartedService();
		assertEquals(AmapService.class.getName(), it.getComponent().getClassName());
		service = Robolectric.buildService(AmapService.class, it).create().startCommand(0, 0);
		// Waits until State holds the expected code, such as 2 once an offer reaches a free
		// driver.
		TestSupport.waitFor(() -> state.equals(TestSupport.prefs("logined").getString("State", "")));
	}

	private boolean shown(int id) {
		// isShown also requires every ancestor to be visible, which is stricter than checking the
		// view's own visibility.
		return job.findViewById(id).isShown();
	}

	private String text(int id) {
		return ((TextView) job.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		job.findViewById(id).performClick();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A fix of the device's GPS, taken up by the location stand-in's next scan (every 5 s). */
	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		idle(5);
	}

	/** The navigation screen the last click opened: its route text. */
	private String route() throws Exception {
		// Navigation may start after the click returns, so the test polls for it before taking it.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(BNavigatorActivity.class.getName(), it.getComponent().getClassName());
		BNavigatorActivity nav = Robolectric.buildActivity(BNavigatorActivity.class, it).setup().get();
		// Reads the first child of the content area, which holds the route lines including the
		// destination coordinates.
		return ((TextView) ((ViewGroup) nav.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	/**
	 * One order from start to finish. The driver goes on duty past the notice and gets an offer
	 * with sound and a countdown. The driver grabs it, navigates to the customer, arrives, drives
	 * a short track, navigates to the typed destination, finishes with the service stopped, and
	 * submits the report.
	 */
	@Test
	public void onDutyOrderFromSocketGrabArriveDriveFinishReportFreeAgain() throws Exception {
		open("1002", "13800000002", R.id.rl_offduty);
		// on duty, past the unread notice
		click(R.id.btn_startjob);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		// Thirty seconds lets the notice accept the confirm.
		idle(30);
		confirm();
		TestSupport.waitFor(() -> shown(R.id.rl_free));

		// the driver stands at 王府井: the service reports it and the waiting order there comes back
		fix(39.914, 116.41);
		startService("2");
		TestSupport.waitFor(() -> shown(R.id.rl_haveorder));
		assertEquals("116.41", TestSupport.prefs("logined").getString("Longitude", ""));
		assertTrue(AmapService.mPlayer.isPlaying());
		int left = Integer.parseInt(text(R.id.txt_countdown));
		// Time may pass between the offer appearing and this read, so either 39 or 40 seconds left
		// is accepted.
		assertTrue(left + " s", left >= 39 && left <= 40);
		idle(1);
		assertEquals(left - 1 + "", text(R.id.txt_countdown));

		click(R.id.btn_receiveorder);
		TestSupport.waitFor(() -> shown(R.id.rl_arrive));
		// Grabbing the order stops the alert sound.
		assertFalse(AmapService.mPlayer.isPlaying());
		assertEquals("DJ20261215001", text(R.id.txt_orderNo));
		assertEquals("陈先生", text(R.id.txt_callName));
		assertEquals("王府井大街1号", text(R.id.txt_departurePlan));
		// Clearing earlier started activities makes route read the navigation this click launches.
		shadowOf(app).clearNextStartedActivities();
		click(R.id.btn_customerMap);
		assertTrue(route().contains("终点：(39.914, 116.411)"));

		click(R.id.btn_arrive);
		confirm();
		TestSupport.waitFor(() -> shown(R.id.rl_driving));
		click(R.id.btn_drive);
		// four steps of 33 m north, a second or more apart, then a 2 km jump the speed check drops
		for (int i = 0; i <= 5; i++) {
			// Real sleeps are needed because fix times come from the wall clock, which advancing
			// the looper does not move.
			Thread.sleep(1100);
			fix(39.914 + (i < 5 ? i * 0.0003 : 0.02), 116.41);
		}
		click(R.id.btn_drive);
		// Four steps of 0.0003 degrees make about 133 m, shown as 0.1. Under 10 km there is no
		// mileage fee, so the total is just the 39 start price.
		assertEquals("0.1", text(R.id.txt_miles));
		assertEquals("39", text(R.id.txt_initPrice));
		assertEquals("0", text(R.id.txt_drivingFee));
		assertEquals("39", text(R.id.txt_totalAmount));
		((EditText) job.findViewById(R.id.et_desmap)).setText("三里屯");
		click(R.id.btn_drivingmap);
		// The typed destination resolves through the fixed geocoder address, so the route ends at
		// that address's coordinates.
		assertTrue(route().contains("终点：(39.933, 116.455)"));

		click(R.id.btn_finish);
		confirm();
		TestSupport.waitFor(() -> "39".equals(text(R.id.et_amount)));
		// Finishing stops the service. The test then destroys its controller and nulls it, so stop
		// does not destroy it a second time.
		assertNotNull(shadowOf(app).getNextStoppedService());
		service.destroy();
		service = null;

		click(R.id.btn_submit);
		confirm();
		TestSupport.waitFor(() -> shown(R.id.rl_free));
		assertEquals("回单成功", ShadowToast.getTextOfLatestToast());
		// The 20% information fee on a 39 order is 7.80, which takes the 800.00 balance to 792.20.
		assertEquals("792.20", text(R.id.txt_amount));
		assertEquals("1", TestSupport.prefs("logined").getString("State", ""));
		assertEquals("", TestSupport.prefs("order").getString("OrderNo", ""));
	}

	/**
	 * Driver 1003 starts free, and the service's first reply carries a privately booked order.
	 * That order shows in its own panel with its number, the customer's phone and the planned
	 * destination, and tapping the phone starts a call intent to that number.
	 */
	@Test
	public void privateCallPanelShowsWithItsNumberAndCalls() throws Exception {
		open("1003", "13800000003", R.id.rl_free);
		startService("1");
		TestSupport.waitFor(() -> shown(R.id.sv_sbr));
		assertEquals("DJ20261215004", text(R.id.txt_sbrOrderNo));
		assertEquals("13700000004", text(R.id.txt_sbrCustomerTel));
		assertEquals("通州区新华大街66号", text(R.id.txt_sbrDestinationPlan));
		shadowOf(app).clearNextStartedActivities();
		click(R.id.btn_sbrCustomerTel);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000004", call.getDataString());
	}
}
