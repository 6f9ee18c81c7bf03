package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre for the map.
 */
public class MapStatusUpdate {

	LatLng mTarget;

	MapStatusUpdate(LatLng target) {
		mTarget = target;
	}
}
