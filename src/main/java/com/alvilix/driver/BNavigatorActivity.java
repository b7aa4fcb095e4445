/*
 * Fills the whole screen with a BNavigatorView built from the starting intent's extras, and keeps
 * no state of its own.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.BNavigatorView;

// 导航界面：显示JobActivity传来的路线
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new BNavigatorView(this, getIntent().getExtras()));
	}
}
