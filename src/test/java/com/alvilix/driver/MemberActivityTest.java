/*
 * Checks the Member tab's account summary and the order and fund-flow history screen it opens,
 * down to the detail of a single order. member() logs in, opens the member tab through
 * MainActivityTest.tab and waits for non-empty award text as the sign that the account reply has
 * been shown. assertTexts pairs view IDs with expected strings by index, so each test reads as one
 * list of fields and one list of values.
 */
package com.alvilix.driver;

import static com.alvilix.driver.MapActivityTest.row;
import static com.alvilix.driver.MapActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {
	@Before
	public void reset() throws Exception {
		TestSupport.resetServer();
	}

	private static MemberActivity member(String userCode, String mobile) throws Exception {
		TestSupport.login(userCode, mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MemberActivity m = MainActivityTest.tab(main, R.id.member, MemberActivity.class);
		TestSupport.waitFor(() -> text(m.getWindow().getDecorView(), R.id.txt_award).length() > 0);
		return m;
	}

	private static void assertTexts(Activity a, int[] ids, String... texts) {
		// The loop runs over ids, so extra texts are ignored and too few texts throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], text(a.getWindow().getDecorView(), ids[i]));
		}
	}

	@Test
	public void accountShowsDriverInfoWithdrawableAndAward() throws Exception {
		MemberActivity m = member("1001", "13800000001");
		assertTexts(m, new int[] { R.id.txt_Name, R.id.txt_usercode, R.id.txt_mobile, R.id.txt_amount, R.id.txt_withdraw,
				R.id.txt_award, R.id.txt_score, R.id.txt_driveCount, R.id.txt_orderamount },
				"张伟", "1001", "13800000001", "1500.00", "498.00", "80.00", "96", "128", "9856.00");
	}

	@Test
	public void balanceBelowTheReserveLeavesNothingToWithdraw() throws Exception {
		MemberActivity m = member("1002", "13800000002");
		// With the balance below the reserve, the withdrawable amount shows 0.00 rather than a
		// negative figure.
		assertTexts(m, new int[] { R.id.txt_amount, R.id.txt_withdraw }, "800.00", "0.00");
	}

	@Test
	public void ordersAndWaterListThenARowOpensItsDetail() throws Exception {
		MemberActivity m = member("1001", "13800000001");
		m.findViewById(R.id.btn_order).performClick();
		Intent it = shadowOf(m).getNextStartedActivity();
		OrderActivity o = Robolectric.buildActivity(OrderActivity.class, it).setup().get();
		ListView orders = o.findViewById(R.id.lv_order), water = o.findViewById(R.id.lv_water);
		// Both lists load after the screen starts, so the wait needs both adapters before any row
		// is read.
		TestSupport.waitFor(() -> orders.getAdapter() != null && water.getAdapter() != null);
		assertEquals(4, orders.getCount());
		int[] ids = { R.id.txt_orderNo, R.id.txt_orderStatus, R.id.txt_DeparturePlace, R.id.txt_Destination, R.id.txt_addTime,
				R.id.txt_orderPrice };
		String[] first = { "DJ20261201001", "取消", "鼓楼大街", "上地", "2026-12-01 20:15:00", "￥0" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(first[i], text(row(orders, 0), ids[i]));
		}
		assertEquals("DJ20261020001", text(row(orders, 3), R.id.txt_orderNo));
		// Clicking the water radio swaps the visible frame, showing fl_water and hiding fl_order,
		// while the water list keeps the adapter it loaded earlier.
		o.findViewById(R.id.rb_water).performClick();
		assertEquals(View.VISIBLE, o.findViewById(R.id.fl_water).getVisibility());
		assertEquals(View.GONE, o.findViewById(R.id.fl_order).getVisibility());
		assertEquals(8, water.getCount());
		ids = new int[] { R.id.txt_orderNo, R.id.txt_waterType, R.id.txt_waterValue, R.id.txt_Amount, R.id.txt_remark };
		String[] last = { "DJ20261020001", "信息费", "-15.80", "1304.20", "订单信息费" };
		for (int i = 0; i < ids.length; i++) {
			// Row 6 of the 8 flow rows is the information-fee entry for the same order number as
			// order row 3; row 0 is a withdrawal.
			assertEquals(last[i], text(row(water, 6), ids[i]));
		}
		assertEquals("提现", text(row(water, 0), R.id.txt_waterType));
		o.findViewById(R.id.rb_order).performClick();
		// Row 1 opens its detail through the intent the order screen starts, and that intent is
		// built into OrderDetailActivity.
		orders.performItemClick(row(orders, 1), 1, 1);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(o).getNextStartedActivity())
				.setup().get();
		assertTexts(d, new int[] { R.id.txt_orderNo, R.id.txt_orderStatus, R.id.txt_addTime, R.id.txt_departurePlace,
				R.id.txt_destination, R.id.txt_carNo, R.id.txt_carType, R.id.txt_customer, R.id.txt_resource, R.id.txt_price },
				"DJ20261112002", "完成", "2026-11-12 23:05:00", "国贸", "首都机场", "京F10004", "奔驰E级", "沈先生", "微信", "￥119");
		d.findViewById(R.id.btn_back).performClick();
		// The back button only finishes the detail screen.
		assertTrue(d.isFinishing());
	}
}
