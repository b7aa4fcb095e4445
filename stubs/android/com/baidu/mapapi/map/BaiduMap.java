// Stand-in for the Baidu map SDK's map controller: keeps the map status and the markers added to it;
// getMarkers and performMarkerClick let a test find the markers and click one as a tap on the map would.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private float zoom = 12;
	private LatLng center;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			center = update.target;
		}
	}

	public void clear() {
		markers.clear();
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker m = new Marker((MarkerOptions) options);
		markers.add(m);
		return m;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markers.contains(marker) && markerClickListener.onMarkerClick(marker);
	}
}
