// Stand-in for the Baidu search SDK's geocoder: hands each request on to android.location.Geocoder
// (its listener form) and answers the listener on the main thread. androidGeocoder() is that
// Geocoder (a test feeds it through its shadow).
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public static synchronized Geocoder androidGeocoder() {
		Context c = SDKInitializer.getContext();
		if (c == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
		}
		if (geocoder == null || geocoderContext != c) {
			geocoder = new Geocoder(c, Locale.CHINA);
			geocoderContext = c;
		}
		return geocoder;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		// The city and address are joined into one query for Android's Geocoder, whereas Baidu's
		// geocoder takes the city as a separate field of the request.
		search(null, option.city + option.address);
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		search(option.location, null);
	}

	// No answers after destroy.
	public void destroy() {
		listener = null;
	}

	private void search(final LatLng at, final String name) {
		final Geocoder g = androidGeocoder();
		Geocoder.GeocodeListener l = new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				answer(at, list);
			}

			public void onError(String message) {
				answer(at, null);
			}
		};
		try {
			if (at != null) {
				g.getFromLocation(at.latitude, at.longitude, 1, l);
			} else {
				g.getFromLocationName(name, 1, l);
			}
		} catch (Exception e) {
			answer(at, null);
		}
	}

	private void answer(final LatLng at, List<Address> list) {
		final Address a = list == null || list.isEmpty() ? null : list.get(0);
		main.post(new Runnable() {
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (l == null) {
					return;
				}
				if (at != null) {
					l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(a == null ? null : text(a)));
				} else {
					l.onGetGeoCodeResult(new GeoCodeResult(a != null && a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null));
				}
			}
		});
	}

	// The address lines joined; without lines, its parts from province to place name.
	private static String text(Address a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			if (a.getAddressLine(i) != null) {
				sb.append(a.getAddressLine(i));
			}
		}
		if (sb.length() == 0) {
			for (String part : new String[] { a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getFeatureName() }) {
				if (part != null) {
					sb.append(part);
				}
			}
		}
		return sb.toString();
	}
}
