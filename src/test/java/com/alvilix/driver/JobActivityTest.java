/*
 * Robolectric tests of JobActivity against the test backend that TestSupport resets before each
 * case. Each test logs in a fixture driver whose code picks the starting state, then builds the
 * activity and waits for the user code to appear. It then clicks views and presses dialog buttons,
 * and checks panels, toasts and the State value kept in the logined preferences. Timed behaviour
 * is checked by advancing the main looper clock. Position comes from a GPS fix planted in the
 * shadow LocationManager and addresses from the shadow geocoder. An AmapService is started by hand
 * when an order offer is needed and destroyed after the test.
 */
package com.alvilix.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvilix.driver.model.Driving;
import com.alvilix.driver.service.AmapService;
import com.alvilix.driver.utility.CommonUtility;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** JobActivity's branches: state screens, duty, location, calls, arrival, cancel, driving fees, report. */
@RunWith(RobolectricTestRunner.class)
public class JobActivityTest {
	/**
	 * The activity under test, rebuilt by every call to open.
	 */
	private JobActivity a;
	/**
	 * Set by grab or by a test that restarts the service. stopService destroys it so that no
	 * service outlives its test.
	 */
	private ServiceController<AmapService> service;
	/**
	 * A field rather than a local, so the waitFor lambda in the leader-order test can assign it.
	 */
	private String tel;

	@Before
	public void reset() throws Exception {
		TestSupport.resetServer();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	private void open(String user) throws Exception {
		a = Robolectric.buildActivity(JobActivity.class).setup().get();
		// Waiting for the user code text lets the asynchronous loading settle before a test reads
		// the screen.
		waitFor(() -> user.equals(text(R.id.txt_userCode)));
	}

	private void start(String user) throws Exception {
		// The fixture mobile ends with the code's fourth character, so driver 1005 logs in with a
		// mobile ending in 5.
		TestSupport.login(user, "1380000000" + user.charAt(3));
		open(user);
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		TestSupport.waitFor(c);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private void set(int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static Dialog dialog() {
		// The most recently shown dialog, which is the one the last click opened.
		return ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
	}

	private static void press(Dialog d, int button) {
		d.findViewById(button).performClick();
	}

	private static String state() {
		// JobActivity's state code as stored in the logined preferences; empty if unset.
		return TestSupport.prefs("logined").getString("State", "");
	}

	private static String minutesAgo(int m) {
		// Formats a moment m minutes before now in the pattern the app stores. Tests use it to
		// fake an earlier arrival and earlier trace points.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - m * 60000L));
	}

	private static void idle(int seconds) {
		// Advances the main looper clock, so posted countdown and timer callbacks run without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void address(String s) {
		Address ad = new Address(Locale.CHINA);
		ad.setAddressLine(0, s);
		// Sets what the shadow geocoder returns for reverse lookups, so the address shown is
		// predictable.
		shadowOf(GeoCoder.androidGeocoder()).setFromLocation(List.of(ad));
	}

	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Plants a last-known GPS fix for the activity's location manager to read.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The location service reports a fix there; the backend gives the nearest waiting order, and the driver grabs it. */
	private void grab(double lat, double lng) throws Exception {
		fix(lat, lng);
		// The service starts after the fix so that it reports that position, and the backend
		// answers with the nearest waiting order.
		service = Robolectric.buildService(AmapService.class).create().startCommand(0, 0);
		waitFor(() -> shown(R.id.rl_haveorder));
		click(R.id.btn_receiveorder);
		waitFor(() -> shown(R.id.rl_arrive));
	}

	private String called() {
		// Drains started intents until a call intent turns up, skipping others such as the service
		// start. Returns null when none is queued.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_CALL.equals(i.getAction())) {
				return i.getData().toString();
			}
		}
		return null;
	}

	/**
	 * Driver 1002 is off duty and sees the off-duty panel with name, balance, today's date and a
	 * default motto. Driver 1005 already has an order under way, so the driving panel opens in
	 * waiting mode with the start price hidden.
	 */
	@Test
	public void stateScreensFollowDriverInfo() throws Exception {
		start("1002");
		assertTrue(shown(R.id.rl_offduty));
		assertFalse(shown(R.id.rl_free));
		assertEquals("李强", text(R.id.txt_name));
		assertEquals("800.00", text(R.id.txt_amount));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(R.id.txt_date));
		assertEquals("每一天都是新的一天", text(R.id.txt_motto));
		assertEquals("——代驾服务团队", text(R.id.txt_writer));

		start("1005");
		// Order details load after the screen, so the test waits until the order number has been
		// saved.
		waitFor(() -> "DJ20261215005".equals(TestSupport.prefs("order").getString("OrderNo", "")));
		assertTrue(shown(R.id.rl_driving));
		assertFalse(shown(R.id.ll_driverInfo));
		assertFalse(shown(R.id.rl_offduty));
		assertEquals("等待中", text(R.id.txt_drivingType));
		assertEquals("开始代驾", text(R.id.btn_drive));
		assertFalse(shown(R.id.ll_startPrice));
	}

	/**
	 * Going on duty with an unread notice opens it in a dialog. Its confirm button is refused with
	 * a countdown toast until 30 seconds of looper time have passed. Confirming stores the notice
	 * id, sets the no-order interval to 1, and brings the free panel. A second on-duty then goes
	 * straight to free with no dialog.
	 */
	@Test
	public void onDutyWaitsThirtySecondsOnAnUnreadNoticeOnce() throws Exception {
		start("1002");
		click(R.id.btn_startjob);
		waitFor(() -> dialog().isShowing() && "关于规范着装的通知".equals(((TextView) dialog().findViewById(R.id.title)).getText().toString()));
		Dialog notice = dialog();
		assertTrue(shadowOf((WebView) notice.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("佩戴工牌（name card）"));
		press(notice, R.id.positiveButton);
		assertEquals("请认真阅读公告，30s后方可点击", ShadowToast.getTextOfLatestToast());
		// After 29 seconds exactly one second remains, which the toast text shows.
		idle(29);
		press(notice, R.id.positiveButton);
		assertEquals("请认真阅读公告，1s后方可点击", ShadowToast.getTextOfLatestToast());
		assertTrue(notice.isShowing());
		idle(1);
		press(notice, R.id.positiveButton);
		waitFor(() -> shown(R.id.rl_free));
		assertFalse(notice.isShowing());
		assertEquals("1", state());
		assertEquals("3", TestSupport.prefs("spNotice").getString("noticeId", ""));
		assertEquals(1, TestSupport.prefs("logined").getInt("IntervalNoOrder", -1));
		assertEquals(30, TestSupport.prefs("logined").getInt("IntervalHaveOrder", -1));

		// After going off duty and on again, the latest dialog is still the closed notice, which
		// proves the notice is not shown twice.
		click(R.id.btn_offduty);
		press(dialog(), R.id.positiveButton);
		waitFor(() -> shown(R.id.rl_offduty));
		click(R.id.btn_startjob);
		waitFor(() -> shown(R.id.rl_free));
		assertFalse(dialog().isShowing());
	}

	/**
	 * Going off duty asks first. Cancelling keeps the driver free; confirming sets state 0 and
	 * shows a motto with its writer.
	 */
	@Test
	public void offDutyAsksThenShowsTheMotto() throws Exception {
		start("1001");
		assertTrue(shown(R.id.rl_free));
		click(R.id.btn_offduty);
		assertEquals(a.getString(R.string.confirm_offduty), message());
		press(dialog(), R.id.negativeButton);
		assertFalse(dialog().isShowing());
		assertTrue(shown(R.id.rl_free));
		click(R.id.btn_offduty);
		press(dialog(), R.id.positiveButton);
		waitFor(() -> shown(R.id.rl_offduty));
		assertEquals("0", state());
		assertEquals("业精于勤，荒于嬉", text(R.id.txt_motto));
		assertEquals("——韩愈", text(R.id.txt_writer));
	}

	/**
	 * The site button hides behind a 60-second counter, shown as (60) and then as bare numbers.
	 * Meanwhile the new fix is reverse-geocoded into the site text and its coordinates are
	 * toasted. After 1 and 58 seconds one second is still left, and the button returns only on the
	 * 60th second.
	 */
	@Test
	public void updateLocationCountsDownAndShowsTheNewAddress() throws Exception {
		address("北京市东城区王府井大街");
		start("1001");
		waitFor(() -> "北京市东城区王府井大街".equals(text(R.id.txt_site)));
		address("北京市东城区东单北大街");
		fix(39.912, 116.418);
		click(R.id.ibtn_updatesite);
		assertFalse(shown(R.id.ibtn_updatesite));
		assertEquals("(60)", text(R.id.txt_number));
		waitFor(() -> "北京市东城区东单北大街".equals(text(R.id.txt_site)));
		assertEquals("39.912,116.418", ShadowToast.getTextOfLatestToast());
		idle(1);
		assertEquals("59", text(R.id.txt_number));
		idle(58);
		assertTrue(shown(R.id.txt_number));
		idle(1);
		assertTrue(shown(R.id.ibtn_updatesite));
		assertFalse(shown(R.id.txt_number));
	}

	/**
	 * Driver 1004 starts in return-trip state 4 with the switch on. Each toggle sends state 1 and
	 * then 4 again, and the switch's private checked field is read by reflection.
	 */
	@Test
	public void returnTripSwitchSetsTheState() throws Exception {
		start("1004");
		View sw = a.findViewById(R.id.switch_back);
		assertTrue(shown(R.id.rl_free));
		assertTrue(ReflectionHelpers.<Boolean>getField(sw, "checked"));
		sw.performClick();
		waitFor(() -> "1".equals(state()));
		assertFalse(ReflectionHelpers.<Boolean>getField(sw, "checked"));
		sw.performClick();
		waitFor(() -> "4".equals(state()));
		assertTrue(ReflectionHelpers.<Boolean>getField(sw, "checked"));
		assertTrue(shown(R.id.rl_free));
	}

	/**
	 * After grabbing the first fixture order, the call button dials the customer. Cancelling with
	 * no reason opens an error dialog over the cancel dialog, which stays open. Once a reason is
	 * given, the order is returned, cleared from preferences and the driver is free again.
	 */
	@Test
	public void callCustomerThenCancelNeedsAReason() throws Exception {
		start("1001");
		grab(39.915, 116.404);
		assertEquals("DJ20261215001", text(R.id.txt_orderNo));
		assertEquals("陈先生", text(R.id.txt_callName));
		assertEquals("联系客户", text(R.id.btn_callcustomerBack));
		click(R.id.btn_callcustomerBack);
		assertEquals("tel:13700000001", called());

		click(R.id.btn_cancelorder);
		Dialog cancel = dialog();
		press(cancel, R.id.positiveButton);
		assertEquals(a.getString(R.string.must_input_cancel_reason), message());
		press(dialog(), R.id.positiveButton);
		assertTrue(cancel.isShowing());
		((EditText) cancel.findViewById(R.id.txt_cancel_remark)).setText("客户已自行离开");
		press(cancel, R.id.positiveButton);
		assertFalse(cancel.isShowing());
		waitFor(() -> shown(R.id.rl_free));
		assertEquals("回单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", state());
		assertEquals("", TestSupport.prefs("order").getString("OrderNo", ""));

		// once the first offer's countdown is over, the next offer counts down too
		service.destroy();
		// Forty-one seconds of looper time takes the clock past the first offer's countdown before
		// a new service asks again.
		idle(41);
		service = Robolectric.buildService(AmapService.class).create().startCommand(0, 0);
		waitFor(() -> shown(R.id.rl_haveorder));
		assertTrue(shown(R.id.txt_countdown));
		int left = Integer.parseInt(text(R.id.txt_countdown));
		idle(1);
		assertEquals(left - 1 + "", text(R.id.txt_countdown));
	}

	/**
	 * This order comes through a driver leader, so the call button is relabelled and dials the
	 * leader. Arrival asks first, then opens the driving panel in waiting mode with state 3. One
	 * time record is written: a timestamp, flag 0 and a trailing bar.
	 */
	@Test
	public void leaderOrderCallsTheLeaderAndArrivalStartsWaiting() throws Exception {
		start("1001");
		grab(39.910, 116.374);
		assertEquals("DJ20261215003", text(R.id.txt_orderNo));
		assertEquals("联系司机组长", text(R.id.btn_callcustomerBack));
		click(R.id.btn_callcustomerBack);
		// The call intent may be queued after the click returns, so the test polls for it.
		waitFor(() -> (tel = called()) != null);
		assertEquals("tel:13900000009", tel);

		assertEquals("到达客户指定点", text(R.id.btn_arrive));
		assertTrue(a.findViewById(R.id.btn_arrive).isEnabled());
		click(R.id.btn_arrive);
		assertEquals(a.getString(R.string.confirm_arrive), message());
		press(dialog(), R.id.negativeButton);
		assertTrue(shown(R.id.rl_arrive));
		click(R.id.btn_arrive);
		press(dialog(), R.id.positiveButton);
		waitFor(() -> shown(R.id.rl_driving));
		assertEquals("3", state());
		assertEquals("等待中", text(R.id.txt_drivingType));
		assertEquals("开始代驾", text(R.id.btn_drive));
		assertTrue(TestSupport.prefs("drivng").getString("DrivingTimeRecord", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,0\\|"));
	}

	/**
	 * Starts from a Driving record saved as if the driver had arrived 65 minutes ago. Sixty-five
	 * minutes hold two full half-hours, so the waiting fee is 40. Starting the drive adds the 39
	 * start price, giving 79. A 15 km trace then adds 20 for the part beyond 10 km, giving 99.
	 * Resuming changes nothing.
	 */
	@Test
	public void driveStartPauseAndContinueWithTheirFees() throws Exception {
		TestSupport.login("1005", "13800000005");
		// arrived 65 minutes ago, as the app stored it then
		Driving d = new Driving();
		d.setIsStartWait(1);
		d.setDrivingTrace("");
		d.setDrivingTimeRecord(minutesAgo(65) + ",0|");
		CommonUtility.saveDriving(d, TestSupport.prefs("drivng"));
		open("1005");
		waitFor(() -> "65".equals(text(R.id.txt_waitTime)));
		assertEquals("40", text(R.id.txt_waitFee)); // 20 per full 30 minutes
		assertEquals("40", text(R.id.txt_totalAmount)); // no start price before the drive
		assertFalse(shown(R.id.ll_startPrice));

		click(R.id.btn_drive);
		assertEquals("代驾中", text(R.id.txt_drivingType));
		assertEquals("暂停代驾", text(R.id.btn_drive));
		assertTrue(shown(R.id.ll_startPrice));
		assertTrue(shown(R.id.ll_drivingPrice));
		waitFor(() -> "39".equals(text(R.id.txt_initPrice)));
		assertEquals("79", text(R.id.txt_totalAmount));

		// the service recorded 15 km in the last half hour
		TestSupport.prefs("drivng").edit().putString("DrivingTrace", "116.420,39.925," + minutesAgo(30) + "|116.420,40.060," + minutesAgo(0) + "|").commit();
		click(R.id.btn_drive);
		assertEquals("等待中", text(R.id.txt_drivingType));
		assertEquals("继续代驾", text(R.id.btn_drive));
		assertEquals("15.0", text(R.id.txt_miles));
		assertEquals("20", text(R.id.txt_drivingFee)); // 20 per started 10 km beyond 10 km
		assertEquals("40", text(R.id.txt_waitFee));
		assertEquals("99", text(R.id.txt_totalAmount));

		click(R.id.btn_drive);
		assertEquals("代驾中", text(R.id.txt_drivingType));
		assertEquals("暂停代驾", text(R.id.btn_drive));
		assertEquals("99", text(R.id.txt_totalAmount));
		// The record now holds the arrival with flag 0, then start 1, pause 0 and continue 1: two
		// 0-then-1 pairs.
		assertTrue(TestSupport.prefs("drivng").getString("DrivingTimeRecord", "").matches("([^|]+,0\\|[^|]+,1\\|){2}"));
	}

	/**
	 * Finishing driver 1005's order opens the report form in state 5, filled from the order and
	 * the geocoded destination. Each required field is then broken in turn, the matching error is
	 * checked and the field is restored. Finally, a cancellation needs a remark before the order
	 * can be returned.
	 */
	@Test
	public void finishThenReportChecksEachFieldAndCancels() throws Exception {
		address("顺义区府前街9号附近");
		start("1005");
		waitFor(() -> "DJ20261215005".equals(TestSupport.prefs("order").getString("OrderNo", "")));
		click(R.id.btn_finish);
		assertEquals(a.getString(R.string.confirm_finish_driving), message());
		press(dialog(), R.id.positiveButton);
		waitFor(() -> "孙先生".equals(text(R.id.et_consumerName)));
		assertTrue(shown(R.id.ll_report));
		assertFalse(shown(R.id.ll_work));
		assertEquals("5", state());
		assertEquals("顺义区府前街9号附近", text(R.id.et_destination));
		assertEquals("结算方式：现金支付", text(R.id.txt_cardInfo));
		set(R.id.et_amount, "120");
		assertEquals("120", text(R.id.txt_cash));

		// Parallel arrays giving, for each field, its bad value and the message expected. The
		// amount appears twice: once unparseable, and once as 1000.5, which is over the limit.
		int[] ids = { R.id.et_consumerName, R.id.et_carNo, R.id.et_carType, R.id.et_departurePlace, R.id.et_destination, R.id.et_amount, R.id.et_amount };
		String[] bad = { "", "京E1122", "", "", "", ".", "1000.5" };
		String[] said = { "请输入客户姓名", "请输入正确的车牌号，车牌中的点不要输入", "请输入车型", "请输入代驾起点", "请输入代驾终点", "请输入代驾金额", "代驾金额过大，请联系客服回单" };
		for (int i = 0; i < ids.length; i++) {
			// The current value is kept and put back after each case, so only one field is wrong
			// at a time.
			String good = text(ids[i]);
			set(ids[i], bad[i]);
			click(R.id.btn_submit);
			assertEquals(said[i], message());
			press(dialog(), R.id.negativeButton);
			set(ids[i], good);
		}

		click(R.id.subradio_cancel);
		click(R.id.btn_submit);
		assertEquals("请输入备注", message());
		press(dialog(), R.id.positiveButton);
		set(R.id.et_remark, "客户临时取消");
		click(R.id.btn_submit);
		assertEquals("确定回单吗?", message());
		press(dialog(), R.id.positiveButton);
		waitFor(() -> shown(R.id.rl_free));
		assertEquals("回单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", state());
		assertEquals("950.00", text(R.id.txt_amount)); // no information fee on a cancelled order
	}

	/**
	 * This order is paid from a card holding 200.00. The cash field shows the shortfall as the
	 * amount changes: 0 for an unparseable amount and 50.00 for 250. The confirm message repeats
	 * that shortfall.
	 */
	@Test
	public void cardOrderReportTakesTheCardAndTheRestInCash() throws Exception {
		start("1001");
		grab(39.912, 116.418);
		assertEquals("DJ20261215002", text(R.id.txt_orderNo));
		click(R.id.btn_arrive);
		press(dialog(), R.id.positiveButton);
		waitFor(() -> shown(R.id.rl_driving));
		click(R.id.btn_finish);
		press(dialog(), R.id.positiveButton);
		waitFor(() -> "周女士".equals(text(R.id.et_consumerName)));
		assertEquals("卡号：88000001，余额：200.00元", text(R.id.txt_cardInfo));
		assertEquals("0", text(R.id.txt_cash));
		set(R.id.et_amount, ".");
		assertEquals("0", text(R.id.txt_cash));
		set(R.id.et_amount, "250");
		assertEquals("50.00", text(R.id.txt_cash));
		click(R.id.btn_submit);
		assertEquals("客户卡金额不足,不足部分请务必收取现金50.00元\n确定回单吗?", message());
		press(dialog(), R.id.positiveButton);
		waitFor(() -> shown(R.id.rl_free));
		assertEquals("回单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", state());
		assertEquals("1450.00", text(R.id.txt_amount)); // 1500 less the 20% information fee
	}
}
