/*
 * Draws markers, the user's position and the info window as views offset from the map centre at a
 * fixed scale, with no zoom.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap. Markers, the user's position and the info window are
 * views in the MapView, placed around the map centre at a fixed scale; tapping a marker's view
 * calls the OnMarkerClickListener.
 */
public class BaiduMap {

	/** 比例尺：每像素米数 */
	private static final double METERS_PER_PIXEL = 10;

	private MapView mMapView;
	private LatLng mCenter;
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMarkerClickListener mOnMarkerClickListener;
	private InfoWindow mInfoWindow;

	private boolean isMyLocationEnabled = false;
	private MyLocationConfiguration mConfiguration;
	private MyLocationData mLocationData;
	private ImageView mLocationView;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		isMyLocationEnabled = enabled;
		if (!enabled && mLocationView != null) {
			mMapView.removeView(mLocationView);
			mLocationView = null;
		}
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
		if (!isMyLocationEnabled) {
			return;
		}
		if (mLocationView == null) {
			mLocationView = addImage(mConfiguration.customMarker);
		}
		place(mLocationView, new LatLng(data.latitude, data.longitude), 0);
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only MarkerOptions are handled here; other OverlayOptions, such as polylines that
		// Baidu's map accepts, fail this cast.
		MarkerOptions markerOptions = (MarkerOptions) options;
		ImageView view = addImage(markerOptions.mIcon);
		view.setZ(markerOptions.mZIndex);
		final Marker marker = new Marker(markerOptions.mPosition, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMarkerClickListener != null) {
					mOnMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		mMarkers.add(marker);
		place(view, marker.mPosition, 0);
		return marker;
	}

	/** 同一时间只显示一个信息窗 */
	public void showInfoWindow(InfoWindow infoWindow) {
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow.mView);
		}
		mInfoWindow = infoWindow;
		mMapView.addView(infoWindow.mView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		place(infoWindow.mView, infoWindow.mPosition, infoWindow.mYOffset);
	}

	/**
	 * The view jumps to the new target at once instead of animating, and only the target of the
	 * update is used.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mCenter = update.mTarget;
		for (Marker marker : mMarkers) {
			place(marker.mView, marker.mPosition, 0);
		}
		if (mLocationView != null) {
			place(mLocationView, new LatLng(mLocationData.latitude, mLocationData.longitude), 0);
		}
		if (mInfoWindow != null) {
			place(mInfoWindow.mView, mInfoWindow.mPosition, mInfoWindow.mYOffset);
		}
	}

	private ImageView addImage(BitmapDescriptor icon) {
		ImageView view = new ImageView(mMapView.getContext());
		if (icon != null) {
			view.setImageResource(icon.mResId);
		}
		mMapView.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return view;
	}

	// 以地图中心为原点，按经纬度差换算像素偏移
	private void place(View view, LatLng position, int yOffset) {
		if (mCenter == null) {
			mCenter = position;
		}
		double dx = (position.longitude - mCenter.longitude) * 111320
				* Math.cos(Math.toRadians(mCenter.latitude));
		double dy = (position.latitude - mCenter.latitude) * 110540;
		view.setTranslationX((float) (dx / METERS_PER_PIXEL));
		view.setTranslationY((float) (-dy / METERS_PER_PIXEL) + yOffset);
	}
}
