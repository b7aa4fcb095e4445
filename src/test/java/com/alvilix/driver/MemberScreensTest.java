/*
 * Exercises the screens behind the Member tab's sell-card, recharge, withdraw and transfer
 * buttons, checking the toasts they show and the server balances afterwards. setUp restores server
 * data and logs driver 1001 in. open() builds MemberActivity into the member field and reaches a
 * child screen through next(), and memberShows() later resumes that same controller, so open()
 * must run before either of them. submit() clears toasts, clicks and waits for the expected toast,
 * while call() posts straight to the server to read state no screen shows.
 */
package com.alvilix.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.stub.billing.BillingClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Member tab's sell card, recharge, withdraw and transfer screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
	/**
	 * Set by open() and reused by next() and memberShows(); it stays null until open() runs.
	 */
	private ActivityController<MemberActivity> member;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.login("1001", "13800000001");
	}

	@Test
	public void sellCardSellsToCustomer() throws Exception {
		Activity a = open(R.id.btn_sellcard, SellCardActivity.class);
		type(a, R.id.et_cardno, "000002");
		a.findViewById(R.id.rb2).performClick();
		type(a, R.id.et_usercode, "13700000009");
		submit(a, R.id.btn_submit, "售卡成功");
		assertTrue(a.isFinishing());
		// The sale is checked on the server because the sell screen finishes without showing the
		// stored card.
		JSONObject card = call("GetOrderCardInfo", "orderNo=DJ20261215001&consumerMobile=13700000009");
		assertEquals("88000002", card.getString("CardNo"));
		assertEquals("200.00", card.getString("CardAmount"));
	}

	@Test
	public void sellCardRefusesEmptyFieldAndSoldCard() throws Exception {
		Activity a = open(R.id.btn_sellcard, SellCardActivity.class);
		type(a, R.id.et_cardno, "000001");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入卡号和客户手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_usercode, "13700000009");
		submit(a, R.id.btn_submit, "该卡已售出");
		assertFalse(a.isFinishing());
	}

	@Test
	public void rechargeAnswersUnpaidUnlessBillingSaysPaid() throws Exception {
		Activity a = open(R.id.btn_recharge, ChargeActivity.class);
		a.findViewById(R.id.rb_recharge_500).performClick();
		a.findViewById(R.id.rb_kq).performClick();
		submit(a, R.id.btn_pay, "支付未完成");
		assertFalse(a.isFinishing());
		// The unpaid attempt must leave the balance at 1500.00.
		assertEquals("1500.00", call("DriverInfo", "userCode=1001").getString("Amount"));
		// The paid flag is static, so it is reset in finally to keep it out of later tests even if
		// submit fails.
		BillingClient.setPaidForTest(true);
		try {
			submit(a, R.id.btn_pay, "充值成功");
		} finally {
			BillingClient.setPaidForTest(false);
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void withdrawRefusesBadAmountsThenListsValidOne() throws Exception {
		Activity a = open(R.id.btn_withdraw, WithdrawActivity.class);
		ListView lv = a.findViewById(R.id.lv_withdraw);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("可提现金额：498.00元", ((TextView) a.findViewById(R.id.txt_withdraw)).getText().toString());
		// Empty and zero give the same message, and 498.01 is one cent over the 498.00 limit shown
		// above.
		String[][] bad = { { "", "请输入提现金额" }, { "0", "请输入提现金额" }, { "498.01", "提现金额不能大于可提现金额" } };
		for (String[] b : bad) {
			type(a, R.id.et_money, b[0]);
			a.findViewById(R.id.btn_submit).performClick();
			assertEquals(b[1], ShadowToast.getTextOfLatestToast());
		}
		type(a, R.id.et_money, "100");
		submit(a, R.id.btn_submit, "提现申请已提交");
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
		// After withdrawing 100, the limit drops from 498.00 to 398.00, and the new request shows
		// as row 0 with a pending status.
		assertEquals("可提现金额：398.00元", ((TextView) a.findViewById(R.id.txt_withdraw)).getText().toString());
		TextView row = lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_amount);
		assertEquals("100.00", row.getText().toString());
		row = lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_status);
		assertEquals("待审核", row.getText().toString());
		// The account balance falls by the same 100, from 1500.00 to 1400.00.
		memberShows("1400.00");
	}

	@Test
	public void transferRefusesBadInputThenMovesBothBalances() throws Exception {
		Activity a = open(R.id.btn_transfer, TransferActivity.class);
		String[][] bad = { { "", "100", "请输入对方工号和转账金额" }, { "1003", "0", "请输入对方工号和转账金额" },
				{ "1003", "1200.01", "转账金额不能大于可转金额" } };
		for (String[] b : bad) {
			type(a, R.id.et_usercode, b[0]);
			type(a, R.id.et_money, b[1]);
			a.findViewById(R.id.btn_submit).performClick();
			assertEquals(b[2], ShadowToast.getTextOfLatestToast());
		}
		type(a, R.id.et_usercode, "9999");
		type(a, R.id.et_money, "100");
		// An unknown work number is refused only after a round trip, so it goes through submit's
		// wait rather than a plain click.
		submit(a, R.id.btn_submit, "对方工号不存在");
		type(a, R.id.et_usercode, "1003");
		submit(a, R.id.btn_submit, "转账成功");
		assertTrue(a.isFinishing());
		memberShows("1400.00");
		assertEquals("2686.70", call("DriverInfo", "userCode=1003").getString("Amount"));
		// the next transfer's limit follows the refreshed balance: 1400 - 300
		a = next(R.id.btn_transfer, TransferActivity.class);
		// The amount field's hint states the new limit, and next() reuses the member controller
		// that memberShows has just refreshed.
		assertEquals("可转金额1100.00元", ((EditText) a.findViewById(R.id.et_money)).getHint().toString());
		type(a, R.id.et_usercode, "1003");
		type(a, R.id.et_money, "1100.01");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("转账金额不能大于可转金额", ShadowToast.getTextOfLatestToast());
	}

	/** Opens MemberActivity, waits for its data, then goes on as next() does. */
	private <T extends Activity> T open(int button, Class<T> screen) throws Exception {
		member = Robolectric.buildActivity(MemberActivity.class).setup();
		TextView award = member.get().findViewById(R.id.txt_award);
		TestSupport.waitFor(() -> award.length() > 0);
		return next(button, screen);
	}

	/** Clicks the Member tab's button and starts the screen it asked for. */
	private <T extends Activity> T next(int button, Class<T> screen) {
		member.get().findViewById(button).performClick();
		Intent it = shadowOf(member.get()).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	/** Back on the Member tab, which reloads the driver from the stand-in. */
	private void memberShows(String amount) throws Exception {
		// Pausing and resuming the held controller triggers the reload, and contentEquals is used
		// because getText returns a CharSequence.
		member.pause().resume();
		TextView t = member.get().findViewById(R.id.txt_amount);
		TestSupport.waitFor(() -> amount.contentEquals(t.getText()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void submit(Activity a, int id, String toast) throws Exception {
		// Resetting first stops a matching toast from an earlier step from satisfying the wait
		// before this click is handled.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A direct call to the stand-in, for what the app itself doesn't show. */
	private static JSONObject call(String method, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://appservice.example/AlvilixForDriver.svc/" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// The \A delimiter makes the whole body a single token, and an empty body makes next()
		// throw.
		String s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// The body is read as a quoted string: the first and last characters are dropped and every
		// backslash is removed before parsing.
		return new JSONObject(s.substring(1, s.length() - 1).replace("\\", ""));
	}
}
