/*
 * Looks up weather by city name, cached once a day in MyPreference. getWeatherJosn reuses the
 * stored JSON when the city matches and it was saved today, and otherwise fetches it. A reply
 * starting with "{" replaces the cache; on failure it falls back to older JSON stored for the same
 * city. loadNewWeatherInfo runs this on an AsyncTask and calls back on the main thread only for a
 * result that has weather0.
 */
package tsou.lib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import tsou.lib.R;
import tsou.lib.bean.WeatherJsonBean;
import tsou.lib.config.NetworkConstant;
import tsou.lib.config.StaticConstant;
import tsou.lib.protocol.Protocol;

/**
 * 天气：按城市名向天气接口取 json，当天同一城市的结果缓存在偏好设置中
 */
public class WeatherUtil {

	public interface CallBack {
		void back(WeatherJsonBean bean);
	}

	/**
	 * 后台取当前城市的天气，取到后在主线程回调
	 */
	public static void loadNewWeatherInfo(final Context context, final CallBack callBack) {
		new AsyncTask<Void, Void, WeatherJsonBean>() {
			@Override
			protected WeatherJsonBean doInBackground(Void... params) {
				// An empty StaticConstant.city falls back to the city name in resources.
				String city = HelpClass.isEmpty(StaticConstant.city) ? context.getString(R.string.tsou_city_tianqi) : StaticConstant.city;
				return getWeatherJosn(city, context);
			}

			@Override
			protected void onPostExecute(WeatherJsonBean bean) {
				// A null or incomplete result never reaches the callback, so the caller hears
				// nothing on failure.
				if (bean != null && bean.getWeather0() != null) {
					callBack.back(bean);
				}
			}
		}.execute();
	}

	/**
	 * 取城市天气，需在后台线程调用；取不到时为 null
	 */
	public static WeatherJsonBean getWeatherJosn(String city, Context context) {
		MyPreference pref = new MyPreference(context);
		// Days are compared as yyyyMMdd strings in the default time zone, so JSON saved at 23:59
		// counts as stale one minute later.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		boolean sameCity = city.equals(pref.cityname);
		String json = null;
		// pref.strweather may still be null if nothing was ever saved, which leads to a fetch
		// below.
		if (sameCity && today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(pref.dateTime)))) {
			json = pref.strweather;
		}
		if (json == null) {
			json = Protocol.getInstance(context).getHttpGet(NetworkConstant.urlWeather_str + city);
			// Only a body starting with "{" is stored; null or any other reply keeps the old
			// cache.
			if (json != null && json.startsWith("{")) {
				pref.editor.putString("strweather", json);
				pref.editor.putString("cityname", city);
				// Records the fetch time that the same-day check reads back.
				pref.editor.putLong("dateTime", System.currentTimeMillis());
				pref.saveToPref();
			} else {
				// 网络不通时用以前的缓存
				json = sameCity ? pref.strweather : null;
			}
		}
		if (json == null) {
			return null;
		}
		try {
			// Any parse error gives null.
			return new Gson().fromJson(json, WeatherJsonBean.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 按天气状况（如“小雨转多云”取前者）选图标
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getWeatherImg(String weather, Context context) {
		// Only the part before "转" counts: "小雨转多云" becomes "小雨", which matches no earlier test and
		// reaches "雨", giving xiaoyu. The order matters, because specific rains come before plain
		// "雨" and "雷阵雨" is caught by "雷" first.
		String w = weather.split("转")[0];
		int id;
		if (w.contains("雷")) {
			id = R.drawable.leizhenyu;
		} else if (w.contains("暴雨")) {
			id = R.drawable.baoyu;
		} else if (w.contains("大雨")) {
			id = R.drawable.dayu;
		} else if (w.contains("中雨")) {
			id = R.drawable.zhongyu;
		} else if (w.contains("阵雨")) {
			id = R.drawable.zhenyu;
		} else if (w.contains("雪")) {
			id = R.drawable.xue;
		} else if (w.contains("雨")) {
			id = R.drawable.xiaoyu;
		} else if (w.contains("云")) {
			id = R.drawable.duoyun;
		} else if (w.contains("阴")) {
			id = R.drawable.yin;
		} else {
			id = R.drawable.qing;
		}
		return context.getResources().getDrawable(id);
	}
}
