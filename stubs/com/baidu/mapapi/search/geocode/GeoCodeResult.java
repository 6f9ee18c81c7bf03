package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's GeoCodeResult: the coordinate of a geocoded address.
 */
public class GeoCodeResult extends SearchResult {

	LatLng mLocation;

	public LatLng getLocation() {
		return mLocation;
	}
}
