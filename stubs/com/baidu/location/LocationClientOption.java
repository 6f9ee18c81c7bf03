package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption.
 * The stand-in device always answers in bd09ll and has no GPS switch, so only the scan span
 * and the address type change what LocationClient reports.
 */
public class LocationClientOption {

	int mScanSpan;
	String mAddrType;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** 定位间隔（毫秒），不小于 1000 时 start() 后按间隔持续定位 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	/** "all" 时返回地址信息 */
	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}
}
