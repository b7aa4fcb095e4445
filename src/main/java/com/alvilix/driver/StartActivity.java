/*
 * Routes the app on launch to one of three screens and then finishes itself, so pressing back
 * never returns here.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.ExitManager;
import com.alvilix.driver.utility.NetHelper;

// 启动界面：无网络则提示，已登录则进入主界面，否则登录
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		ExitManager.getInstance().addActivity(this);

		Intent it;
		Driver driver = CommonUtility.getDriver(getSharedPreferences("logined", MODE_PRIVATE));
		if (!NetHelper.isNetworkAvailable(this)) {
			it = new Intent(this, NoNetActivity.class);
			Bundle b = new Bundle();
			// NoNetActivity receives type 0 from this launch path.
			b.putInt("type", 0);
			it.putExtras(b);
		} else if (!driver.getUserCode().equals("")) {
			it = new Intent(this, MainActivity.class);
		} else {
			it = new Intent(this, LoginActivity.class);
		}
		startActivity(it);
		finish();
	}
}
