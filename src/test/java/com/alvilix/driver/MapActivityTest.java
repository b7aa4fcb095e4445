/*
 * Covers MapActivity's nearby-driver view and the DriverActivity profile reached from it. map()
 * logs a driver in and opens the map tab through MainActivityTest.tab, and loadedList() waits for
 * the list adapter as the sign that the nearby-driver reply has been handled. row() and text() are
 * shared with other test classes to render one adapter row and read a TextView. driver() chains
 * login, map, list click and profile start, so profile tests begin on a built DriverActivity.
 */
package com.alvilix.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilix.driver.model.Driver;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	@Before
	public void reset() throws Exception {
		TestSupport.resetServer();
	}

	private static MapActivity map(String userCode, String mobile) throws Exception {
		TestSupport.login(userCode, mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return MainActivityTest.tab(main, R.id.map, MapActivity.class);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int i) {
		// Passing null as convertView makes the adapter inflate a fresh row on each call, so the
		// returned view reflects only position i.
		return list.getAdapter().getView(i, null, list);
	}

	private static ListView loadedList(MapActivity map) throws Exception {
		ListView list = map.findViewById(R.id.mListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static Driver driverStarted(MapActivity map) {
		Intent it = shadowOf(map).getNextStartedActivity();
		assertEquals(DriverActivity.class.getName(), it.getComponent().getClassName());
		// The profile gets the chosen driver as a Serializable extra under the key driver, and
		// returning it lets a test check which row or marker was picked.
		return (Driver) it.getExtras().getSerializable("driver");
	}

	@Test
	public void onDutyDriversShowAsMarkersAndListAndOpenTheirProfile() throws Exception {
		MapActivity map = map("1001", "13800000001");
		ListView list = loadedList(map);
		BaiduMap bMap = ((MapView) map.findViewById(R.id.map)).getMap();
		assertEquals(4, bMap.getMarkers().size()); // own position + 1003, 1004, 1005
		assertEquals(3, list.getCount());
		// Only the first row checks all six columns; the other rows check name, state and
		// distance, because the inner loop stops at each row's own length.
		String[][] rows = { { "王磊", "空闲", "0.6公里", "87次", "天津", "130102*****3456" },
				{ "赵敏", "结伴返程", "0.9公里" }, { "刘洋", "忙碌", "1.8公里" } };
		int[] ids = { R.id.txt_name, R.id.txt_state, R.id.txt_distance, R.id.txt_driveCount, R.id.txt_origin, R.id.txt_idno };
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < rows[i].length; j++) {
				assertEquals(rows[i][j], text(row(list, i), ids[j]));
			}
		}
		map.findViewById(R.id.subradio_list).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.map).getVisibility());
		// Marker 1 is the first other driver because marker 0 is the own position, and the click
		// is made while the map view is hidden in list mode.
		bMap.performMarkerClick(bMap.getMarkers().get(1));
		assertEquals("王磊", driverStarted(map).getRealName());
		// performItemClick takes the row view, its position and its id, and all three point at row
		// 2 here.
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("刘洋", driverStarted(map).getRealName());
	}

	@Test
	public void offDutyDriverIsToldToGoOnDutyAndSeesNoDrivers() throws Exception {
		MapActivity map = map("1002", "13800000002");
		assertEquals("请上班并上传定位", ShadowToast.getTextOfLatestToast());
		assertTrue(((MapView) map.findViewById(R.id.map)).getMap().getMarkers().isEmpty());
		// A null adapter shows the list was never filled, not just filled with zero rows.
		assertNull(((ListView) map.findViewById(R.id.mListView)).getAdapter());
	}

	@Test
	public void aReplyAfterTheScreenIsGoneIsDropped() throws Exception {
		TestSupport.login("1001", "13800000001");
		ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
		MapActivity map = c.get();
		loadedList(map);
		BaiduMap bMap = ((MapView) map.findViewById(R.id.map)).getMap();
		c.pause().stop().destroy();
		// the nearby drivers' reply comes in after the screen is gone
		ReflectionHelpers.<Handler>getField(map, "handler").sendEmptyMessage(503);
		// idle() runs the queued message on the main looper now, so the assertion sees whatever
		// the handler did with it after destroy.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bMap.getMarkers().isEmpty());
	}

	private static DriverActivity driver(int row) throws Exception {
		MapActivity map = map("1001", "13800000001");
		ListView list = loadedList(map);
		// The position doubles as the id, and the started intent carries the chosen driver on to
		// the profile.
		list.performItemClick(row(list, row), row, row);
		Intent it = shadowOf(map).getNextStartedActivity();
		return Robolectric.buildActivity(DriverActivity.class, it).setup().get();
	}

	@Test
	public void driverProfileShowsCommentsAndCalls() throws Exception {
		DriverActivity d = driver(0);
		View top = d.getWindow().getDecorView();
		assertEquals("王磊", text(top, R.id.txt_name));
		assertEquals("空闲", text(top, R.id.txt_state));
		assertEquals("0.6公里", text(top, R.id.txt_distance));
		assertEquals("130102*****3456", text(top, R.id.txt_idno));
		assertEquals("87次", text(top, R.id.txt_driveCount));
		assertEquals("天津", text(top, R.id.txt_birthplace));
		View call = d.findViewById(R.id.ibtn_call);
		// The call button's background resource tells a free driver, shown with the available
		// drawable, from a busy one.
		assertEquals(R.drawable.available, shadowOf(call.getBackground()).getCreatedFromResId());
		ListView comments = d.findViewById(R.id.lv_comment);
		// Comments load after the screen starts, so the test waits for an adapter before counting
		// rows, and the hidden progress view afterwards shows that loading finished.
		TestSupport.waitFor(() -> comments.getAdapter() != null);
		assertEquals(1, comments.getCount());
		assertEquals("路线熟悉，很快到家", text(row(comments, 0), R.id.txt_comment));
		assertEquals("2026-10-25 23:50:00", text(row(comments, 0), R.id.txt_addtime));
		assertEquals(View.GONE, d.findViewById(R.id.linear_progress).getVisibility());
		call.performClick();
		Intent it = shadowOf(d).getNextStartedActivity();
		// ACTION_CALL with a tel: URI places the call directly instead of only opening the dialer.
		assertEquals(Intent.ACTION_CALL, it.getAction());
		assertEquals("tel:13800000003", it.getDataString());
	}

	@Test
	public void busyDriverWithoutCommentsShowsWorkingAndNoReview() throws Exception {
		DriverActivity d = driver(2);
		assertEquals("忙碌", text(d.getWindow().getDecorView(), R.id.txt_state));
		assertEquals(R.drawable.working, shadowOf(d.findViewById(R.id.ibtn_call).getBackground()).getCreatedFromResId());
		View noData = d.findViewById(R.id.txt_nodata);
		// The test waits on the no-data view instead of the adapter, because for this driver the
		// adapter stays null, as the last assertion shows.
		TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertNull(((ListView) d.findViewById(R.id.lv_comment)).getAdapter());
	}
}
