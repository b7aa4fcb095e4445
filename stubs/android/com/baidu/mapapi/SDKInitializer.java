// Stand-in for the Baidu map SDK's initializer: keeps the application context for the SDK's services (GeoCoder).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	public static Context getContext() {
		return context;
	}
}
