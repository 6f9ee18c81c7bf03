package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (SDK 4.x: location and POI callbacks).
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
