/*
 * A process-wide registry of open activities, kept in a lazily created singleton. Screens register
 * themselves through addActivity. exit finishes every registered activity and empties the list, so
 * later registrations start fresh.
 */
package com.alvilix.driver.utility;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出管理：记录打开的界面，退出时全部关闭
 * 
 */
public class ExitManager {
	private static ExitManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitManager() {
	}

	public static synchronized ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Registering the same activity again does nothing, so exit finishes each activity once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有已记录的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities that are already finishing are skipped.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
