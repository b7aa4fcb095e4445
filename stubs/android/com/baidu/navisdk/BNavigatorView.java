// Stand-in for the Baidu navigation SDK's guidance view: a text view showing the route of the
// Bundle that BaiduNaviManager.launchNavigator hands on (start and end names and coordinates).
package com.baidu.navisdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class BNavigatorView extends TextView {

	static final String START_NAME = "start_name", START_LAT = "start_lat", START_LNG = "start_lng";
	static final String END_NAME = "end_name", END_LAT = "end_lat", END_LNG = "end_lng";

	public BNavigatorView(Context context, Bundle route) {
		super(context);
		Bundle b = route != null ? route : new Bundle();
		setText("导航\n起点：" + point(b.getString(START_NAME), b.getDouble(START_LAT), b.getDouble(START_LNG))
				+ "\n终点：" + point(b.getString(END_NAME), b.getDouble(END_LAT), b.getDouble(END_LNG)));
	}

	private static String point(String name, double lat, double lng) {
		return (name == null || name.length() == 0 ? "" : name + " ") + "(" + lat + ", " + lng + ")";
	}
}
