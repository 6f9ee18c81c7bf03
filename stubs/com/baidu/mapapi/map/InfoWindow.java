package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's InfoWindow: a view shown over a point, yOffset pixels off it.
 */
public class InfoWindow {

	View mView;
	LatLng mPosition;
	int mYOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
		mPosition = position;
		mYOffset = yOffset;
	}
}
