/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Unlike the SDK's, this result keeps only address and location.
 */
public class ReverseGeoCodeResult extends SearchResult {
	String address;
	LatLng location;

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
