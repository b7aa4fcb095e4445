/*
 * Static checks of device state that callers use before talking to the server or relying on GPS.
 * Each check asks a system service and reports false when that service is missing.
 */
package com.alvilix.driver.utility;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与GPS状态
 * 
 */
public class NetHelper {
	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline; otherwise the
		// connected flag decides.
		return info != null && info.isConnected();
	}

	/**
	 * GPS是否打开
	 */
	public static boolean isGpsEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked, so the result is false even when network-based
		// location is on.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
