// Stand-in for the Baidu navigation SDK's manager: the engine is ready at once, and launching a
// navigation hands the route to onJumpToNavigator in a Bundle (keys in BNavigatorView) for the
// app's navigation screen to show.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener initListener, LBSAuthManagerListener authListener) {
		// Succeeds at once; the real SDK first loads its engine and verifies the key.
		if (authListener != null) {
			authListener.onAuthResult(0, "");
		}
		if (initListener != null) {
			initListener.engineInitStart();
			initListener.engineInitSuccess();
		}
	}

	public void launchNavigator(Activity activity, double startLat, double startLng, String startName, double endLat, double endLng, String endName,
			int coordType, boolean realNavi, int strategy, OnStartNavigationListener listener) {
		// Ignores coordType, realNavi and strategy, which steer the real SDK's route.
		Bundle b = new Bundle();
		b.putString(BNavigatorView.START_NAME, startName);
		b.putDouble(BNavigatorView.START_LAT, startLat);
		b.putDouble(BNavigatorView.START_LNG, startLng);
		b.putString(BNavigatorView.END_NAME, endName);
		b.putDouble(BNavigatorView.END_LAT, endLat);
		b.putDouble(BNavigatorView.END_LNG, endLng);
		listener.onJumpToNavigator(b);
	}
}
