/*
 * Lists places matching a keyword around given coordinates, loading one page at a time. onCreate
 * reads the keyword, radius in kilometres and lat/lng from the Intent, then starts the first
 * getResult. Each task requests page mPageNum of 20 results within mRadius*1000 metres, sorted by
 * distance. onPostExecute appends those results to shopBeans. The first page creates ShopAdapter
 * over that same list, and later pages only notify it. Pull-to-load-more starts another task when
 * none is loading, and is switched off once shopBeans holds the total reported by the API.
 */
package tsou.lib.activitynew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tsou.lib.R;
import tsou.lib.base.TsouProtocolActivity;
import tsou.widget.XListView;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class SearchNearby extends TsouProtocolActivity implements
		View.OnClickListener {

	// Zero-based page index sent as page_num. It advances only after a page loads and more results
	// remain.
	int mPageNum = 0;
	String mKeyword = "", mLat = "", mLng = "";
	int mRadius = 1;
	// isLoading stops onLoadMore from starting overlapping requests. isFirstPage decides between
	// creating the adapter and notifying it.
	boolean isLoading = false, isFirstPage = true;
	XListView listView;
	ShopAdapter adapter;

	// Accumulates every loaded page. The same list is handed to ShopAdapter and indexed by row
	// position when a row is clicked.
	List<Result> shopBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_search);

		mHeaderView.setVisibility(View.GONE);

		Intent intent = getIntent();
		mKeyword = intent.getStringExtra("KeyWord");
		// Distance must be an integer string such as Nearby's "1" to "10"; a missing or
		// non-numeric extra throws here.
		mRadius = Integer.parseInt(intent.getStringExtra("Distance"));
		mLat = intent.getStringExtra("lat");
		mLng = intent.getStringExtra("lng");

		shopBeans = new ArrayList<Result>();

		TextView text_main_title_news = (TextView) findViewById(R.id.text_main_title_news);
		text_main_title_news.setText("周边" + mKeyword);

		apiResult = new BaiduResultBean();
		// onPostExecute runs on the main thread only after onCreate returns, so listView is
		// assigned by the time it is used.
		new getResult().execute();

		listView = (XListView) findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					new getResult().execute();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the place's page on the Baidu map site in a browser, keyed by the result's
				// uid.
				intent.setData(Uri
						.parse("http://map.baidu.com/mobile/webapp/place/detail/qt=inf&uid="
								+ shopBeans.get(position).getUid()));
				startActivity(intent);
			}
		});
	}

	BaiduResultBean apiResult;

	// Same as Nearby's request helper: returns the body on 200, otherwise shows a toast and
	// returns "".
	public String httpRequest(String requestURL) throws Exception {
		StringBuffer buffer = new StringBuffer();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(requestURL);
		HttpResponse response = client.execute(get);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			buffer.append(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} else {
			Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
		return buffer.toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_left_img) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		apiResult = null;
	}

	private class ShopAdapter extends BaseAdapter {
		
		private List<Result> items;
		private Context mContext;

		public ShopAdapter(Context context, List<Result> items) {
			mContext = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// items is shopBeans itself, so the count grows as each page is appended.
			return items.size();
		}

		@Override
		public Result getItem(int position) {
			return shopBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call but is replaced by the tagged holder when a
			// view is reused.
			HolderView holder = new HolderView();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.nearby_shoplist, null);

				holder.shop_name = (TextView) convertView
						.findViewById(R.id.shop_name);
				holder.shop_tel = (TextView) convertView
						.findViewById(R.id.shop_tel);
				holder.shop_add = (TextView) convertView
						.findViewById(R.id.shop_add);
				holder.shop_dis = (TextView) convertView
						.findViewById(R.id.shop_dis);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Reset on every bind, because a recycled view may have been hidden for an earlier
			// row.
			convertView.setVisibility(View.VISIBLE);
			
			// A row whose name cannot be read is hidden (GONE) but still counted in getCount.
			try {
				holder.shop_name.setText(getItem(position).getName());
			} catch (Exception e) {
				e.printStackTrace();
				convertView.setVisibility(View.GONE);
				return convertView;
			}
			// Errors for phone and address are ignored, so a missing field does not hide the row.
			try {
				holder.shop_tel.setText(getItem(position).getTelephone());
			} catch (Exception e) {
			}
			try {
				holder.shop_add.setText(getItem(position).getAddress());
			} catch (Exception e) {
			}
			try {
				// Show meters below 1000, kilometers otherwise
				if (getItem(position).getDetailInfo().getDistance() <= 999) {
					holder.shop_dis.setText(getItem(position).getDetailInfo()
							.getDistance() + "米");
				} else {
					holder.shop_dis.setText(new DecimalFormat("#.00")
							.format(Float.parseFloat(getItem(position)
									.getDetailInfo().getDistance() + "") / 1000)
							+ "千米");
				}
			} catch (Exception e) {
				// Missing detail info clears the distance text.
				holder.shop_dis.setText("");
			}
			return convertView;
		}

		class HolderView {
			TextView shop_name, shop_tel, shop_add, shop_dis;
		}

	}

	// Loads one page per execution. isLoading stays true from onPreExecute until onPostExecute
	// finishes.
	public class getResult extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			apiResult = null;
			try {
				// The keyword is URL-encoded as UTF-8 and the radius is sent in metres; for
				// example, mRadius 3 becomes radius=3000.
				String url = System.getProperty("tsou.baidu.api", "http://api.map.baidu.com/") + "place/v2/search?ak=YOUR_BAIDU_AK&output=json&query="
						+ URLEncoder.encode(mKeyword, "UTF-8")
						+ "&page_size=20&page_num="
						+ mPageNum
						+ "&scope=2&location="
						+ mLat
						+ ","
						+ mLng
						+ "&radius="
						+ mRadius*1000 + "&filter=sort_name:distance";
				String BaiduAPIString = httpRequest(url);

				if (BaiduAPIString != null && !BaiduAPIString.equals("")
						&& !BaiduAPIString.equals("[]")) {
					Gson gson = new Gson();
					apiResult = new BaiduResultBean();
					apiResult = gson.fromJson(BaiduAPIString,
							BaiduResultBean.class);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// A failed or empty request leaves apiResult null, so this line throws into the
				// catch. The catch hides the wait panel and ends load-more without advancing
				// mPageNum, so the next pull asks for the same page again.
				shopBeans.addAll(apiResult.getResults());
				if (isFirstPage) {
					adapter = new ShopAdapter(mContext, shopBeans);
					listView.setAdapter(adapter);
					isFirstPage = false;
					((LinearLayout) findViewById(R.id.llwait))
							.setVisibility(View.GONE);
				} else {
					adapter.notifyDataSetChanged();
				}
				listView.refreshDrawableState();
				listView.stopLoadMore();
				// For example, with total 45 the list grows to 20, then 40, then 45. After the
				// third page 45 <= 45 disables load-more, and mPageNum stays at 2.
				if (apiResult.getTotal() <= shopBeans.size()) {
					listView.setPullLoadEnable(false);
				} else {
					mPageNum++;
					listView.setPullLoadEnable(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "加载内容出现错误", Toast.LENGTH_SHORT).show();
				((LinearLayout) findViewById(R.id.llwait))
						.setVisibility(View.GONE);
				listView.stopLoadMore();
			}
			
			// Cleared in both the success and error paths, so later pulls can start a new task.
			isLoading = false;
		}
	}
}
