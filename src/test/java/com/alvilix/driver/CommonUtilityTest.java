/*
 * Unit tests of CommonUtility's static helpers and of Withdraw's status getter, run under
 * Robolectric so SharedPreferences are real. The label tests walk every code from zero up,
 * including one past the end to check the unknown fallback. Each round-trip test saves a model to
 * its own named preference file and reads it back. It then calls the matching Clear method to show
 * which fields are wiped and which survive.
 */
package com.alvilix.driver;

import static com.alvilix.driver.utility.CommonUtility.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.Driving;
import com.alvilix.driver.model.Order;
import com.alvilix.driver.model.Withdraw;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CommonUtility's labels, date rules and stored round trips; Withdraw's status labels. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilityTest {
	@Test
	public void driverStateLabels() {
		// Codes 2, 3 and 6 share the same busy label. An empty code reaches integer parsing and
		// throws.
		String[] labels = {"下班", "空闲", "忙碌", "忙碌", "结伴返程", "回单中", "忙碌"};
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], getDriverState("" + i));
		assertThrows(NumberFormatException.class, () -> getDriverState(""));
	}

	@Test
	public void orderAndWithdrawStatusLabels() {
		// Indices 0 and 8 both expect the unknown label, which pins the fallback at both ends of
		// the range.
		String[] labels = {"未知状态", "正常", "预约", "取消", "完成", "作废", "已审核", "客户已付款", "未知状态"};
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], getOrderStatus(i));
		String[] wl = {"未知状态", "待审核", "审核通过", "审核拒绝", "未知状态"};
		Withdraw w = new Withdraw();
		for (int i = 0; i < wl.length; i++) {
			w.setStatus("" + i);
			assertEquals(wl[i], w.getStatus());
		}
		w.setStatus(null);
		// A null status is parsed as a number and throws instead of giving a label.
		assertThrows(NumberFormatException.class, w::getStatus);
	}

	@Test
	public void driverYearsAndLicenceMasking() {
		// Driving years are the current year minus the licence year, whatever the month or day and
		// whether dashes or slashes separate the parts. Unparseable input yields 5.
		String years = "" + (Calendar.getInstance().get(Calendar.YEAR) - 2010);
		assertEquals(years, getDriverYears("2010-12-31"));
		assertEquals(years, getDriverYears("2010/01/01"));
		assertEquals("5", getDriverYears("unknown"));
		// Masking keeps the first six and last four characters with five asterisks between, and
		// input of six characters or fewer gives an empty string. Seven characters therefore
		// overlap: 1234567 becomes 123456*****4567.
		assertEquals("", getDriverIdNo(""));
		assertEquals("", getDriverIdNo("123456"));
		assertEquals("123456*****4567", getDriverIdNo("1234567"));
		assertEquals("110101*****123X", getDriverIdNo("11010119900101123X"));
	}

	@Test
	public void timeSpanAndDiff() {
		// The two times are 119 seconds apart across midnight at a leap-year month end.
		// getTimeSpan gives whole minutes truncated toward zero (1 and -1), getTimeDiff gives
		// signed seconds, and an unparseable side gives 0 from either.
		String a = "2024-02-29 23:59:30", b = "2024-03-01 00:01:29";
		assertEquals("1", getTimeSpan(a, b));
		assertEquals("-1", getTimeSpan(b, a));
		assertEquals("0", getTimeSpan(a, "later"));
		assertEquals(119, getTimeDiff(a, b));
		assertEquals(-119, getTimeDiff(b, a));
		assertEquals(0, getTimeDiff("", b));
		// getCurrentTime must produce the pattern getTimeDiff parses, so a past time measured
		// against it gives a positive difference.
		assertTrue(getTimeDiff(a, getCurrentTime()) > 0);
	}

	@Test
	public void driverRoundTripAndClear() {
		SharedPreferences p = TestSupport.prefs("tb-driver");
		Driver d = getDriver(p);
		assertEquals("", d.getUserCode());
		// From empty preferences, distance, latitude and order amount each read 0, the intervals
		// default to 10 and 30, and the speed to 22.
		assertEquals("000", d.getDistance() + d.getLatitude() + d.getOrderAmount());
		assertEquals(10, d.getIntervalNoOrder());
		assertEquals(30, d.getIntervalHaveOrder());
		assertEquals(22f, d.getSpeed(), 0f);
		d.setId(7);
		d.setUserCode("D007");
		d.setDistance("3.5");
		d.setIntervalNoOrder(15);
		d.setScore(88);
		d.setSpeed(30f);
		d.setMottoContent("稳");
		saveDriverInfo(d, p);
		Driver r = getDriver(p);
		assertEquals(7, r.getId());
		assertEquals("D007", r.getUserCode());
		assertEquals("3.5", r.getDistance());
		// ClearDriver wipes the id, the user code and the location strings, but keeps the
		// intervals, score, speed and motto.
		ClearDriver(p);
		r = getDriver(p);
		assertEquals(0, r.getId());
		assertEquals("", r.getUserCode() + r.getDistance() + r.getLatitude());
		assertEquals(15, r.getIntervalNoOrder());
		assertEquals(88, r.getScore());
		assertEquals(30f, r.getSpeed(), 0f);
		assertEquals("稳", r.getMottoContent());
	}

	@Test
	public void orderRoundTripAndClear() {
		SharedPreferences p = TestSupport.prefs("tb-order");
		Order o = getOrder(p);
		assertEquals(1, o.getOrderStatus());
		assertEquals("0000", o.getCardAmount() + o.getSettlementType() + o.getStartLat() + o.getPayMoney());
		o.setId(3);
		o.setOrderNo("N3");
		o.setOrderStatus(4);
		o.setCardAmount("50");
		o.setDriverLeaderMobile("13900000000");
		o.setPayMoney("88");
		saveOrder(o, p);
		Order r = getOrder(p);
		assertEquals(3, r.getId());
		assertEquals("N3", r.getOrderNo());
		assertEquals("完成", getOrderStatus(r.getOrderStatus()));
		assertEquals("50", r.getCardAmount());
		// ClearOrder resets the id, number, status and card amount, but keeps the leader's mobile
		// and the pay money.
		ClearOrder(p);
		r = getOrder(p);
		assertEquals(0, r.getId());
		assertEquals("未知状态", getOrderStatus(r.getOrderStatus()));
		assertEquals("", r.getOrderNo() + r.getCardAmount());
		assertEquals("13900000000", r.getDriverLeaderMobile());
		assertEquals("88", r.getPayMoney());
	}

	@Test
	public void drivingRoundTripAndClear() {
		SharedPreferences p = TestSupport.prefs("tb-driving");
		// A snapshot of the defaults read from an empty file. It is compared again after clearing,
		// to show ClearDriving restores every field the all helper covers.
		String empty = all(getDriving(p));
		Driving d = getDriving(p);
		d.setDrivingType(2);
		d.setIsStartWait(0);
		d.setWaitStartTime("2024-03-01 10:00:00");
		d.setDrivingTrace("1,2;3,4");
		saveDriving(d, p);
		assertEquals(all(d), all(getDriving(p)));
		assertNotEquals(empty, all(d));
		ClearDriving(p);
		assertEquals(empty, all(getDriving(p)));
	}

	/**
	 * Joins every Driving field with bars, so one assertEquals compares whole records.
	 */
	private static String all(Driving d) {
		return d.getDrivingType() + "|" + d.getWaitStartTime() + "|" + d.getWaitEndTime() + "|"
				+ d.getDrivingStartLongitude() + "|" + d.getDrivingStartLatitude() + "|" + d.getDrivingEndLongitude()
				+ "|" + d.getDrivingEndLatitude() + "|" + d.getDrivingTrace() + "|" + d.getDrivingEndTime() + "|"
				+ d.getIsStartWait() + "|" + d.getDrivingTimeRecord();
	}
}
