/*
 * A Robolectric test used as a start command. It runs StartActivity through its full lifecycle and
 * takes the intent that activity started. It builds the activity named in that intent with the
 * same intent, then prints that activity's class name and every visible text in its view tree.
 */
package com.alvilix.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** README's start command: launches StartActivity as the launcher does and prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		// The next screen is created by reflection from the intent's component name, so it follows
		// whatever StartActivity launches. If nothing was started, next is null and this line
		// fails.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		StringBuilder text = new StringBuilder();
		collect(screen.getWindow().getDecorView(), text);
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + text);
	}

	private static void collect(View v, StringBuilder text) {
		if (v instanceof TextView && v.isShown()) {
			TextView t = (TextView) v;
			// An empty text view contributes its hint instead, so blank input fields still show
			// what they ask for.
			text.append(" | ").append(t.length() > 0 ? t.getText() : t.getHint());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
