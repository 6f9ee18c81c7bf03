package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. The device is a plain stand-in: the fix
 * comes from system properties tsou.lat / tsou.lng (bd09ll), with the address from tsou.city /
 * tsou.addr when the option asks for it (addrType "all"). Fixes are delivered on the main thread:
 * every scan span after start() when the span is 1000 ms or more, once per requestLocation() otherwise.
 */
public class LocationClient {

	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isStarted = false;

	private Runnable mScan = new Runnable() {
		@Override
		public void run() {
			report();
			mHandler.postDelayed(this, mOption.mScanSpan);
		}
	};

	private Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (isStarted) {
			return;
		}
		isStarted = true;
		if (mOption.mScanSpan >= 1000) {
			mHandler.post(mScan);
		}
	}

	public void stop() {
		isStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mRequest);
	}

	public boolean isStarted() {
		return isStarted;
	}

	/** @return 0 已发起，1 服务未启动 */
	public int requestLocation() {
		if (!isStarted) {
			return 1;
		}
		mHandler.post(mRequest);
		return 0;
	}

	private void report() {
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(System.getProperty("tsou.lat", "31.126008")));
		location.setLongitude(Double.parseDouble(System.getProperty("tsou.lng", "120.478651")));
		location.setRadius(30f);
		if ("all".equals(mOption.mAddrType)) {
			location.setCity(System.getProperty("tsou.city", "苏州市"));
			location.setAddrStr(System.getProperty("tsou.addr", "江苏省苏州市吴中区临湖镇浦庄大道88号"));
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
