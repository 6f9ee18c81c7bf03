package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: an icon, kept as its drawable resource id.
 */
public class BitmapDescriptor {

	int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	/** 替身不持有位图，无需释放 */
	public void recycle() {
	}
}
