// Stand-in for the Baidu search SDK's reverse geocoding answer: the address of the point, if found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private final String address;

	ReverseGeoCodeResult(String address) {
		this.address = address;
		error = address != null && address.length() > 0 ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND;
	}

	public String getAddress() {
		return address;
	}
}
