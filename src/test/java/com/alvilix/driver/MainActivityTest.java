/*
 * Drives MainActivity's tab bar, notice dot and back-key handling under Robolectric, with server
 * data restored by reset() before every test. tab() is the shared way other test classes reach a
 * child screen: it clicks a tab, checks which activity the selected tab spec names, and builds
 * that activity from the spec's intent. icon() reads which drawable a tab currently shows, and
 * back() sends a full back-key press and returns the newest dialog.
 */
package com.alvilix.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void reset() throws Exception {
		TestSupport.resetServer();
	}

	/** Clicks a tab and starts the activity its spec holds, as the tab host does on a device. */
	static <T extends Activity> T tab(MainActivity main, int id, Class<T> type) {
		main.findViewById(id).performClick();
		// The selected spec's content intent proves which screen the tab maps to and carries any
		// extras the child needs, so the child is built from that same intent.
		Intent it = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	private static int icon(MainActivity main, int id) {
		// Index 1 of getCompoundDrawables is the top drawable (order is left, top, right, bottom),
		// and its source resource ID tells the on icon from the off icon.
		return shadowOf(((TextView) main.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchWithTheirIconsAndTheNoticeDotGoesOnceRead() throws Exception {
		TestSupport.login("1001", "13800000001");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View dot = main.findViewById(R.id.txt_point);
		assertEquals(View.VISIBLE, dot.getVisibility());
		tab(main, R.id.map, MapActivity.class);
		assertEquals(R.drawable.map_on, icon(main, R.id.map));
		assertEquals(R.drawable.job, icon(main, R.id.job));
		MoreActivity more = tab(main, R.id.more, MoreActivity.class);
		assertEquals(R.drawable.more_on, icon(main, R.id.more));
		assertEquals(R.drawable.map, icon(main, R.id.map));
		assertEquals(View.VISIBLE, more.findViewById(R.id.iv_new).getVisibility());
		more.findViewById(R.id.tr_notice).performClick(); // reading the notices marks notice 3 read
		assertEquals(NoticeActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// The dot is checked only after a pause and resume, so this step depends on MainActivity
		// re-reading the notice state during that cycle.
		c.pause().resume();
		assertEquals(View.GONE, dot.getVisibility());
		tab(main, R.id.member, MemberActivity.class);
		assertEquals(R.drawable.member_on, icon(main, R.id.member));
		// The job tab is clicked directly rather than through tab(), so only the tag and icons are
		// checked and no JobActivity is built.
		main.findViewById(R.id.job).performClick();
		assertEquals("job", main.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.job_on, icon(main, R.id.job));
		assertEquals(R.drawable.more, icon(main, R.id.more));
	}

	private static Dialog back(MainActivity main) {
		// Both DOWN and UP are sent so the activity sees a complete press, whichever of the two it
		// reacts to.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void backAsksBeforeExitCancelKeepsConfirmCloses() throws Exception {
		TestSupport.login("1001", "13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog d = back(main);
		assertTrue(d.isShowing());
		assertFalse(main.isFinishing());
		assertEquals("确定要退出吗?", ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.negativeButton).performClick();
		assertFalse(d.isShowing());
		assertFalse(main.isFinishing());
		d = back(main);
		d.findViewById(R.id.positiveButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backIsIgnoredWhileAnOrderIsOpen() throws Exception {
		TestSupport.login("1005", "13800000005");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.job, JobActivity.class);
		TestSupport.waitFor(() -> "DJ20261215005".equals(TestSupport.prefs("order").getString("OrderNo", "")));
		Dialog before = ShadowDialog.getLatestDialog();
		// assertSame shows the back press created no new dialog: the dialog that was latest
		// before, possibly null, is still the latest.
		assertSame(before, back(main));
		assertFalse(main.isFinishing());
	}
}
