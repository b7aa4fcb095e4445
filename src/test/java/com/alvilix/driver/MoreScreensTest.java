/*
 * Drives each screen reached from the More tab under Robolectric. Every test logs driver 1001 in
 * against a freshly reset test server, builds MoreActivity, clicks one row, and builds the target
 * activity from the Intent that click recorded. Lists and prices arrive over HTTP, so tests poll
 * with TestSupport.waitFor until an adapter or text appears. Rows are then inspected through views
 * the adapter builds with getView.
 */
package com.alvilix.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The More tab's notice, billboard, change mobile, feedback, customer service and price screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	/**
	 * Reset runs first so that the login and each test's requests start from the server's initial
	 * data. login returns only after the user code is saved, so the screens opened later see a
	 * logged-in driver.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.login("1001", "13800000001");
	}

	@Test
	public void noticesListNewestFirstAndOpenDetail() throws Exception {
		Activity a = open(R.id.tr_notice, NoticeActivity.class);
		ListView lv = a.findViewById(R.id.lv_notice);
		// The adapter is set only after the notice reply has been handled on the main looper;
		// counting rows before that would hit a null adapter.
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		// The expected order is newest first, and row i of the adapter must carry title i.
		String[] titles = { "关于规范着装的通知", "冬季安全驾驶提醒", "国庆期间服务安排" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], text(row(lv, i), R.id.txt_title));
		}
		// Row 1 is also the row opened below, so the detail screen must show the same title and
		// time as its list row.
		assertEquals("2026-11-01 09:00:00", text(row(lv, 1), R.id.txt_addTime));
		Activity d = click(lv, 1, NoticeDetailActivity.class);
		assertEquals("冬季安全驾驶提醒", text(d.getWindow().getDecorView(), R.id.txt_title));
		assertEquals("2026-11-01 09:00:00", text(d.getWindow().getDecorView(), R.id.txt_addtime));
		WebView wv = d.findViewById(R.id.wv_content);
		// The body goes into the WebView through loadDataWithBaseURL, which the shadow records.
		// Only a phrase of the body is checked, not the whole HTML.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("入冬后路面湿滑"));
	}

	@Test
	public void billboardGroupsMonthsAndOpensDetail() throws Exception {
		Activity a = open(R.id.tr_billboard, BillboardActivity.class);
		ListView lv = a.findViewById(R.id.lv_billboard);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		// One row per month, newest month first.
		assertEquals(3, lv.getAdapter().getCount());
		String[] months = { "2026年12月", "2026年11月", "2026年10月" };
		for (int i = 0; i < 3; i++) {
			assertEquals(months[i], text(row(lv, i), R.id.txt_time));
		}
		// The list row of a month shows its first-ranked driver in txt_name1.
		assertEquals("王磊", text(row(lv, 0), R.id.txt_name1));
		// Row 1's detail shows the month title, then three names, each followed by its order count
		// in rank order. shown and ids are paired by index, so both arrays must keep the same
		// length and order.
		View d = click(lv, 1, BillboardDetailActivity.class).getWindow().getDecorView();
		String[] shown = { "2026年11月", "张伟", "2", "王磊", "1", "赵敏", "1" };
		int[] ids = { R.id.txt_title, R.id.txt_name1, R.id.txt_ordercount1, R.id.txt_name2, R.id.txt_ordercount2,
				R.id.txt_name3, R.id.txt_ordercount3 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(d, ids[i]));
		}
	}

	@Test
	public void changeMobileCallsHotline() throws Exception {
		Activity a = open(R.id.tr_changeMobile, ChangeMobileActivity.class);
		// shows searches the whole view tree, so the text may sit in any view of the screen.
		assertTrue(shows(a, a.getString(R.string.changemobile)));
		// The click must start ACTION_CALL, which dials at once, to tel: followed by the hotline
		// from resources.
		a.findViewById(R.id.btn_changeMobile).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + a.getString(R.string.hotline), call.getDataString());
	}

	@Test
	public void feedbackRefusesEmptyAndSends() throws Exception {
		Activity a = open(R.id.tr_feedback, FeedbackActivity.class);
		// The empty check happens before any request: the toast is read without waitFor, and the
		// screen stays open.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.et_content)).setText("派单很及时");
		a.findViewById(R.id.btn_submit).performClick();
		// The success toast comes from the HTTP reply, so it is awaited; the screen then finishes
		// itself.
		TestSupport.waitFor(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void customerShowsHotlineAndHelp() throws Exception {
		Activity a = open(R.id.tr_customer, CustomerActivity.class);
		assertTrue(shows(a, a.getString(R.string.hotline)));
		assertTrue(shows(a, a.getString(R.string.phone_help)));
		// Back only finishes the screen.
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void priceShowsStartPriceFromServer() throws Exception {
		Activity a = open(R.id.tr_price, PriceActivity.class);
		TextView init = a.findViewById(R.id.txt_initPrice);
		// txt_initPrice turning non-empty marks the price reply as handled. The wait and driving
		// fee lines are checked only for containing their rule, since they may hold more text.
		TestSupport.waitFor(() -> init.length() > 0);
		assertEquals("起步价39元", init.getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.txt_waitFee)).getText().toString().contains("30分钟收费20元"));
		assertTrue(((TextView) a.findViewById(R.id.txt_drivingFee)).getText().toString().contains("10公里收费20元"));
	}

	/** Opens MoreActivity, clicks its row and starts the screen it asked for. */
	private static <T extends Activity> T open(int row, Class<T> screen) {
		// setup runs create, start and resume, so the rows have their click listeners. A click
		// only records the Intent on the shadow, so the target screen must be built from it by
		// hand.
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(row).performClick();
		return start(shadowOf(more).getNextStartedActivity(), screen);
	}

	private static <T extends Activity> T click(ListView lv, int position, Class<T> screen) {
		// performItemClick takes the row view, the position and the id. The id passed equals the
		// position, so a listener that reads the id gets the row index.
		lv.performItemClick(row(lv, position), position, position);
		// The started Intent is read from the activity that owns the list, reached through the
		// ListView's context.
		return start(shadowOf((Activity) lv.getContext()).getNextStartedActivity(), screen);
	}

	private static <T extends Activity> T start(Intent it, Class<T> screen) {
		// Checking the class name first makes a wrong destination fail as a mismatch rather than
		// later as a cast or view lookup error.
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	private static View row(ListView lv, int position) {
		// Builds a new row with no convertView. The view is not attached to the list, so it
		// reflects only the adapter's data for that position.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean shows(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; any
		// one match counts.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}
}
