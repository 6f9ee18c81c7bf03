package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapView. The renderer is a plain stand-in: a FrameLayout
 * holding the markers, the user's position and the info window as child views (see BaiduMap).
 */
public class MapView extends FrameLayout {

	private BaiduMap mBaiduMap;

	public MapView(Context context) {
		super(context);
		mBaiduMap = new BaiduMap(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaiduMap = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return mBaiduMap;
	}

	/**
	 * Empty, unlike Baidu's, which resumes the map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}
}
