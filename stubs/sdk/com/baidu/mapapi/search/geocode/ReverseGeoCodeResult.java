// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the place GeoCoder found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final String address;
	private final String businessCircle;

	ReverseGeoCodeResult(String address, String businessCircle) {
		this.address = address;
		this.businessCircle = businessCircle;
		if (address == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public String getAddress() {
		return address;
	}

	public String getBusinessCircle() {
		return businessCircle;
	}
}
