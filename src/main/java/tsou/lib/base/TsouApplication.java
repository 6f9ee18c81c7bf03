/*
 * At process start, initializes the image loader once and asks for a single location fix. The fix
 * is copied into StaticConstant fields, the client stops after the first non-null result, and an
 * optional listener is told.
 */
package tsou.lib.base;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import tsou.lib.config.StaticConstant;

/**
 * 应用：启动时初始化图片加载器，并定位一次（城市、经纬度）
 */
public class TsouApplication extends Application {

	/** 定位完成的回调 */
	public interface NotifyLocation {
		void knowLocation();
	}

	private NotifyLocation mNotifyLocation;
	private LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// The guard keeps the shared loader from being initialized a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		initLocation();
	}

	public void setNotifyLocation(NotifyLocation notifyLocation) {
		mNotifyLocation = notifyLocation;
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				StaticConstant.location = location;
				StaticConstant.latitude = location.getLatitude();
				StaticConstant.longitude = location.getLongitude();
				StaticConstant.city = location.getCity();
				// Stopping after the first fix makes this a one-time lookup.
				mLocationClient.stop();
				// A listener set after the fix has arrived is never called; such code has to read
				// the StaticConstant fields itself.
				if (mNotifyLocation != null) {
					mNotifyLocation.knowLocation();
				}
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// The client is started first, and then a fix is requested from it.
		mLocationClient.requestLocation();
	}
}
