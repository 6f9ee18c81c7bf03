/*
 * Geocodes with one HTTP request to the geocoder web API on a new thread and posts the result on
 * the main looper. Any exception, not only a network failure, is reported as NETWORK_ERROR.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Baidu map SDK's GeoCoder. Geocoding asks Baidu's web geocoder (geocoder/v2),
 * at system property tsou.baidu.api when set (the stubs/baiduweb replacement), on a background
 * thread, and answers the listener on the main thread.
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GeoCodeResult result = new GeoCodeResult();
				try {
					String url = System.getProperty("tsou.baidu.api", "http://api.map.baidu.com/")
							+ "geocoder/v2/?output=json&address="
							+ URLEncoder.encode(option.mAddress, "UTF-8") + "&city="
							+ URLEncoder.encode(option.mCity, "UTF-8");
					Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8");
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					reader.close();
					if (json.get("status").getAsInt() == 0) {
						JsonObject location = json.getAsJsonObject("result").getAsJsonObject("location");
						result.mLocation = new LatLng(location.get("lat").getAsDouble(),
								location.get("lng").getAsDouble());
						result.error = SearchResult.ERRORNO.NO_ERROR;
					} else {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					}
				} catch (Exception e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onGetGeoCodeResult(result);
					}
				});
			}
		}).start();
		return true;
	}
}
