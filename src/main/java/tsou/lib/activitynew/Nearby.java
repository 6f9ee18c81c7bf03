/*
 * Shows the device's current address and launches nearby-place searches. onCreate wires five
 * category buttons and a distance drop-down, then GetPosition starts a Baidu LocationClient.
 * MyLocationListener stores the fix in latitude/longitude, stops the client and runs getResult,
 * which calls the reverse-geocoding web API off the UI thread and puts the formatted address into
 * txt_position. Each category button opens SearchNearby with its keyword, the chosen radius in
 * kilometres as mDistance, and the coordinates as six-decimal strings. toggleDistanceList animates
 * the drop-down open or closed and detaches the category buttons' listeners while it is open.
 */
package tsou.lib.activitynew;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;

import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tsou.lib.R;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.config.StaticConstant;

@SuppressLint("DefaultLocale")
public class Nearby extends TsouProtocolActivity implements View.OnClickListener {

	/**
	 * Radius in kilometres as a string from "1" to "10". It is set from the list position plus
	 * one, and SearchNearby parses it as an int.
	 */
	String mDistance = "1";
	ImageView view_cover, list_close, img_refresh, img_position;
	/**
	 * Labels for the distance list; the entry at index i selects a radius of i+1.
	 */
	static final String[] distence = { "1公里", "2公里", "3公里", "4公里", "5公里",
			"6公里", "7公里", "8公里", "9公里", "10公里" };

	RelativeLayout rl_dropdown_list;
	ImageView bt_1, bt_2, bt_3, bt_4, bt_5;
	TextView btn_news_share, txt_position;
	ListView list_distence;

	/**
	 * Default coordinates, kept until a location fix arrives. The buttons send these if they are
	 * tapped before then.
	 */
	private double latitude = 31.126008;
	private double longitude = 120.478651;
	public BDLocationListener myListener = new MyLocationListener();
	public LocationClient mLocationClient = null;


	/**
	 * isopen records whether the drop-down is open and is flipped by toggleDistanceList. isLoading
	 * is true while the geocoder task runs.
	 */
	boolean isLoading = false, isopen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby);
		
		mHeaderView.setVisibility(View.GONE);

		bt_1 = (ImageView) findViewById(R.id.bt_1);
		bt_2 = (ImageView) findViewById(R.id.bt_2);
		bt_3 = (ImageView) findViewById(R.id.bt_3);
		bt_4 = (ImageView) findViewById(R.id.bt_4);
		bt_5 = (ImageView) findViewById(R.id.bt_5);
		img_refresh = (ImageView) findViewById(R.id.img_refresh);
		img_position = (ImageView) findViewById(R.id.img_position);

		btn_news_share = (TextView) findViewById(R.id.btn_news_share);

		view_cover = (ImageView) findViewById(R.id.view_cover);
		list_close = (ImageView) findViewById(R.id.list_close);
		list_distence = (ListView) findViewById(R.id.list_distence);
		txt_position = (TextView) findViewById(R.id.txt_position);

		// Sizes are in units of a 640-wide design. A value of -1 passes through unchanged, while
		// 178 becomes width*178/640; on a 1080px-wide screen, 178 becomes 300.
		setParams(-1, 178, bt_1, bt_2, bt_3, bt_4, bt_5);
		setParams(63, 52, img_refresh, img_position);

		rl_dropdown_list = (RelativeLayout) findViewById(R.id.rl_dropdown_list);

		bt_1.setOnClickListener(this);
		bt_2.setOnClickListener(this);
		bt_3.setOnClickListener(this);
		bt_4.setOnClickListener(this);
		bt_5.setOnClickListener(this);

		btn_news_share.setOnClickListener(this);
		view_cover.setOnClickListener(this);
		list_close.setOnClickListener(this);
		img_refresh.setOnClickListener(this);

		list_distence.setAdapter(new ArrayAdapter<String>(this,
				R.layout.nearby_dislist, distence));
		list_distence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				btn_news_share.setText(distence[position]);
				// For example, tapping the third entry (position 2) sets mDistance to "3" and
				// closes the list.
				mDistance = (position + 1) + "";
				toggleDistanceList();
			}
		});
		
		// Starts as an empty bean. getResult clears it and replaces it with each parsed reply.
		apiResult = new BaiduGeocoderBean();
		try { 
			GetPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any previous client is stopped and replaced, so repeated refreshes leave one client running.
	 * It asks for bd09ll coordinates with address info every 500 ms. The listener stops the client
	 * after the first fix, so each call leads to one geocode request.
	 */
	private void GetPosition() {
		try {
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			mLocationClient = new LocationClient(getApplicationContext());
			// 这里的myListener为BDLocationListener接口的一个实现
			mLocationClient.registerLocationListener(myListener);
			
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setScanSpan(500);
			option.setAddrType("all");
			mLocationClient.setLocOption(option);
			mLocationClient.start();

			// 这里以一次性地位信息为例
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			} else
				Log.d("Location", "locClient is null or not started");
		} catch (Exception e) {
			e.printStackTrace();
			txt_position.setText("载入失败");
		}
	}

	/**
	 * Receives fixes from the location client. A null location is ignored, so txt_position keeps
	 * its current text.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				try {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					// Stopping here means the 500 ms scan span yields a single fix per GetPosition
					// call.
					mLocationClient.stop();
					new getResult().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	BaiduGeocoderBean apiResult;
	
	/**
	 * Performs a blocking GET and returns the body decoded as UTF-8. On a non-200 status it shows
	 * a failure message and returns "". Network exceptions propagate to the caller.
	 */
	public String httpRequest(String requestURL) throws Exception {
		StringBuffer buffer = new StringBuffer();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(requestURL);
		HttpResponse response = client.execute(get);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			buffer.append(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} else {
			Toast.makeText(mContext, "获取位置信息数据失败", Toast.LENGTH_SHORT).show();
			txt_position.setText("载入失败");
		}
		return buffer.toString();
	}

	@SuppressLint("NewApi")
	private void toggleDistanceList() {
		if (!isopen) {
			// The category buttons are detached while the list is open, so taps cannot start a
			// search; the closing branch reattaches them.
			bt_1.setOnClickListener(null);
			bt_2.setOnClickListener(null);
			bt_3.setOnClickListener(null);
			bt_4.setOnClickListener(null);
			bt_5.setOnClickListener(null);
			ObjectAnimator animator = ObjectAnimator.ofFloat(view_cover,
					"alpha", 0f, 1f);
			ValueAnimator mAnimator = ValueAnimator.ofInt(0, 400);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animatorValue = (Integer) animation.getAnimatedValue();
					setParams(rl_dropdown_list, -1, animatorValue);
					// The cover is made visible on every frame of opening, so it shows from the
					// first frame.
					view_cover.setVisibility(View.VISIBLE);
				}

			});
			mAnimator.setTarget(rl_dropdown_list);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animator, mAnimator);
			set.setDuration(lengthConvert(300));
			set.setInterpolator(new DecelerateInterpolator());
			set.start();
			// isopen flips as soon as the animation starts, not when it ends, so a tap
			// mid-animation starts the reverse direction.
			isopen = true;
		} else {
			bt_1.setOnClickListener(this);
			bt_2.setOnClickListener(this);
			bt_3.setOnClickListener(this);
			bt_4.setOnClickListener(this);
			bt_5.setOnClickListener(this);
			ObjectAnimator animator = ObjectAnimator.ofFloat(view_cover,
					"alpha", 1f, 0f);
			ValueAnimator mAnimator = ValueAnimator.ofInt(400, 0);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animatorValue = (Integer) animation.getAnimatedValue();
					setParams(rl_dropdown_list, -1, animatorValue);
					// The cover is hidden only at height 0, so it keeps catching taps until the
					// list has fully closed.
					if (animatorValue == 0) {
						view_cover.setVisibility(View.INVISIBLE);
					}
				}
			});
			mAnimator.setTarget(rl_dropdown_list);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animator, mAnimator);
			set.setDuration(lengthConvert(300));
			set.setInterpolator(new DecelerateInterpolator());
			set.start();
			isopen = false;
		}
	}

	// Scales a length given for a 640px-wide design to the actual screen width.
	private int lengthConvert(int length) {
		// The multiplication happens before the integer division. For example, with sWidth 720,
		// lengthConvert(400) = 288000/640 = 450.
		return (StaticConstant.sWidth * length) / 640;
	}

	private void setParams(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Values of 1 or less are kept as-is, so -1, -2, 0 and 1 are not scaled.
		params.width = width > 1 ? lengthConvert(width) : width;
		params.height = height > 1 ? lengthConvert(height) : height;
		view.setLayoutParams(params);
	}

	/**
	 * Varargs form that applies the same scaled width and height to each view passed in.
	 */
	private void setParams(int width, int height, View... view) {
		for (View view2 : view) {
			ViewGroup.LayoutParams params = view2.getLayoutParams();
			params.width = width > 1 ? lengthConvert(width) : width;
			params.height = height > 1 ? lengthConvert(height) : height;
			view2.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_left_img) {
			finish();
		} else if (v.getId() == R.id.bt_1) {
			Intent intent = new Intent(mContext, SearchNearby.class);
			intent.putExtra("KeyWord", "美食");
			intent.putExtra("Distance", mDistance);
			// The pattern keeps six decimals, so 31.126008 is sent as "31.126008".
			intent.putExtra("lat", new DecimalFormat("#.000000").format(latitude));
			intent.putExtra("lng", new DecimalFormat("#.000000").format(longitude));
			startActivity(intent);
		} else if (v.getId() == R.id.bt_2) {
			Intent intent = new Intent(mContext, SearchNearby.class);
			intent.putExtra("KeyWord", "汽修");
			intent.putExtra("Distance", mDistance);
			intent.putExtra("lat", new DecimalFormat("#.000000").format(latitude));
			intent.putExtra("lng", new DecimalFormat("#.000000").format(longitude));
			startActivity(intent);
		} else if (v.getId() == R.id.bt_3) {
			Intent intent = new Intent(mContext, SearchNearby.class);
			intent.putExtra("KeyWord", "娱乐");
			intent.putExtra("Distance", mDistance);
			intent.putExtra("lat", new DecimalFormat("#.000000").format(latitude));
			intent.putExtra("lng", new DecimalFormat("#.000000").format(longitude));
			startActivity(intent);
		} else if (v.getId() == R.id.bt_4) {
			Intent intent = new Intent(mContext, SearchNearby.class);
			intent.putExtra("KeyWord", "住宿");
			intent.putExtra("Distance", mDistance);
			intent.putExtra("lat", new DecimalFormat("#.000000").format(latitude));
			intent.putExtra("lng", new DecimalFormat("#.000000").format(longitude));
			startActivity(intent);
		} else if (v.getId() == R.id.bt_5) {
			Intent intent = new Intent(mContext, SearchNearby.class);
			intent.putExtra("KeyWord", "景点");
			intent.putExtra("Distance", mDistance);
			intent.putExtra("lat", new DecimalFormat("#.000000").format(latitude));
			intent.putExtra("lng", new DecimalFormat("#.000000").format(longitude));
			startActivity(intent);
		} else if (v.getId() == R.id.btn_news_share) {
			toggleDistanceList();
		} else if (v.getId() == R.id.view_cover) {
			toggleDistanceList();
		} else if (v.getId() == R.id.list_close) {
			toggleDistanceList();
		} else if (v.getId() == R.id.img_refresh) {
			// Shows a loading message and restarts location. The address updates once the
			// listener's getResult task finishes.
			txt_position.setText("载入中…");
			GetPosition();		
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client here ends location callbacks for this activity.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		apiResult = null;
	}

	/**
	 * Reverse-geocodes the stored coordinates. doInBackground fetches and parses the reply into
	 * apiResult, and onPostExecute shows the address or a failure message.
	 */
	public class getResult extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			isLoading = true;
			apiResult = null;
			try {
				// The tsou.baidu.api system property can override the base URL. The location is
				// sent as "lat,lng" and the reply comes wrapped in a renderReverse callback.
				String url = System.getProperty("tsou.baidu.api", "http://api.map.baidu.com/") + "geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location="
						+ latitude
						+ ","
						+ longitude
						+ "&output=json&pois=1";
				String BaiduAPIString = httpRequest(url);
				// Strip the JSONP callback wrapper to get plain JSON
				BaiduAPIString = BaiduAPIString.replace("renderReverse&&renderReverse(", "").replace("}})", "}}");
				// An empty body, as returned after a non-200 reply, leaves apiResult null.
				if (BaiduAPIString != null && !BaiduAPIString.equals("")
						&& !BaiduAPIString.equals("[]")) {
					Gson gson = new Gson();
					apiResult = new BaiduGeocoderBean();
					apiResult = gson.fromJson(BaiduAPIString,
							BaiduGeocoderBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// A null apiResult or result throws here and falls into the catch, which shows the
				// failure text.
				txt_position.setText(apiResult.getResult().getFormattedAddress());
			} catch (Exception e) {
				Toast.makeText(mContext, "获取位置信息数据失败",Toast.LENGTH_SHORT).show();
				txt_position.setText("载入失败");
			}
			isLoading = false;
		}
	}
}
