package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker: a tappable view on the stand-in map.
 */
public class Marker {

	LatLng mPosition;
	View mView;

	Marker(LatLng position, View view) {
		mPosition = position;
		mView = view;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
