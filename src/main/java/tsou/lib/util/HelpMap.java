/*
 * Turns the current location's city and address text, read from StaticConstant.location, into
 * Baidu coordinates, and opens driving directions from the stored StaticConstant latitude and
 * longitude to a given destination. The constructor starts the geocode request at once. The answer
 * comes back later through onGetGeoCodeResult, which fills point, so getLatlon returns null until
 * a lookup succeeds. getInstance keeps one instance behind a weak reference. It builds a new
 * instance, and so starts a new request, whenever the cached one is gone or was made with another
 * context.
 */
package tsou.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.lang.ref.WeakReference;

import tsou.lib.R;
import tsou.lib.config.StaticConstant;

/**
 * @see tsou.lib.util.HelpMap 地址转换坐标
 * 
 */
public class HelpMap implements OnGetGeoCoderResultListener {
	/** 单例模式（弱引用：不留住已关闭界面的上下文） */
	private static WeakReference<HelpMap> mHelpMap = null;
	/** 地理编码程序 */
	private GeoCoder mSearch = null;
	/** 坐标 */
	private LatLng point;
	/** 上下文 */
	private Context mContext;

	/**
	 * @see tsou.lib.util.HelpMap.HelpMap 构造函数
	 * @param context
	 */
	public HelpMap(Context context) {
		// The listener is registered before geocode is called so the asynchronous result has
		// somewhere to arrive.
		mContext = context;
		// 创建编码程序
		mSearch = GeoCoder.newInstance();
		// 设置侦听事件
		mSearch.setOnGetGeoCodeResultListener(this);

		// 发起编码
		mSearch.geocode(new GeoCodeOption()
				.city(StaticConstant.location.getCity())
				.address(StaticConstant.location.getAddrStr()));
	}

	/**
	 * @see tsou.lib.util.HelpMap.getInstance 初始化
	 * @param context
	 * @return
	 */
	public static HelpMap getInstance(Context context) {
		// The weak reference may already have been cleared, in which case get returns null and a
		// new instance is made.
		HelpMap helpMap = mHelpMap == null ? null : mHelpMap.get();
		// 换了界面：用它的上下文重新编码
		if (helpMap == null || helpMap.mContext != context) {
			helpMap = new HelpMap(context);
			// Only callers' strong references keep the instance alive; the static field alone does
			// not.
			mHelpMap = new WeakReference<HelpMap>(helpMap);
		}
		return helpMap;
	}

	/** 地址 */
	public static String addressName;

	/**
	 * @see tsou.lib.util.HelpMap.getLatlon 获取经纬度
	 * @return 百度坐标
	 */
	public LatLng getLatlon() {
		// Null until a geocode succeeds; a failed lookup leaves the previous value in place.
		return point;
	}

	/**
	 * @see tsou.lib.util.HelpMap.startNavigation 开始路线规划
	 * @param latitude 终点纬度
	 * @param longitude 终点经度
	 */
	public void startNavigation(double latitude, double longitude) {
		try {
			// The start point comes from StaticConstant, not from point; the destination is the
			// two arguments.
			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr="
							+ StaticConstant.latitude
							+ ","
							+ StaticConstant.longitude
							+ "&daddr=" + latitude + "," + longitude + "&hl=zh"));
			// The explicit class name sends the intent to that one maps app only; if it is absent,
			// startActivity throws and the catch shows the download prompt.
			intent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			mContext.startActivity(intent);
		} catch (Exception e) {
			// 未安装纵横
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setTitle("下载提示").setMessage("是否下载Google纵横");
			builder.setPositiveButton(
					mContext.getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 下载纵横
							Utils.onCreateDialog(mContext);
							// Passes false to UpdateSoft and then starts the download of the maps
							// app.
							new UpdateSoft(mContext, false).downGoogleZH();
						}
					}).setNeutralButton(mContext.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();
		}
	}

	/**
	 * @see tsou.lib.util.HelpMap.getAddress 获取地址
	 * @return
	 */
	public String getAddress() {
		return "";
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code only shows a toast and returns.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		point = new LatLng(result.getLocation().latitude, result
				.getLocation().longitude);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

}
