/*
 * Builds a page with an ad banner and grids of channel and company tiles. initView inflates
 * other_layout and finds the banner. onDataAttached relies on that: it starts ad loading through
 * typeAD, then puts channels 0–2 in a 3-column grid in ll1 and channels 3–10 in a 4-column grid in
 * ll2. It then starts CompanyInfo, which fills the shared companies list in the background and,
 * when done, appends a third grid to ll2. Sizes are given in a 640-wide design and scaled to the
 * screen by lengthConvert, and tile clicks go through Skip.
 */
package tsou.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import tsou.activity.yunshangxian.R;
import tsou.lib.base.TsouAdapter;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.ADBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ChannelBean;
import tsou.lib.bean.ImageListBean;
import tsou.lib.bean.NewsListBean;
import tsou.lib.bean.WeatherJsonBean;
import tsou.lib.common.Async;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.protocol.Protocol;
import tsou.lib.util.ServersPort;
import tsou.lib.util.Skip;
import tsou.lib.util.WeatherUtil;
import tsou.lib.view.BaseView;
import tsou.widget.ADLayout;
import tsou.widget.MyGridView;
import tsou.widget.XImageView;

/**
 * The suppression covers the SimpleDateFormat that the weather callback builds without a locale.
 */
@SuppressLint("SimpleDateFormat")
public class OtherView extends BaseView {

	/**
	 * Banner container found in initView; typeAD loads it and styles it once loading succeeds.
	 */
	private ADLayout adLayout;
	/**
	 * Channel list from the last attached result; getview shows slices of it as grids.
	 */
	private List<ChannelBean> channelBeans;

	/**
	 * Filled on CompanyInfo's background thread by clear then addAll, and read by position in the
	 * adapters and click handlers on the UI thread; the company grid is built only in
	 * onPostExecute, after filling ends.
	 */
	private List<ImageListBean> companies = new ArrayList<ImageListBean>();
	private List<NewsListBean> list2 = new ArrayList<NewsListBean>();

	LinearLayout llItem2_1;
	TextView mWeatherText, mWeatherDate;
	ImageView mWeatherImage;

	/**
	 * Copy of result.msg from onDataAttached.
	 */
	private String type;
	ImageView tab1, tab2;

	public OtherView(Context context) {
		super(context);
	}

	/**
	 * Asks WeatherUtil for the current weather and, in the callback, shows the first forecast's
	 * status, today's date as yyyy/MM/dd and an icon found by the forecast's logo name among raw
	 * resources; mWeatherText, mWeatherDate and mWeatherImage must be assigned before the callback
	 * runs.
	 */
	private void loadNewWeatherInfo() {
		WeatherUtil.loadNewWeatherInfo(mContext, new WeatherUtil.CallBack() {
			@Override
			public void back(WeatherJsonBean bean) {
				mWeatherText.setText(bean.getWeather0().getStatus());
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
				mWeatherDate.setText(df.format(new Date()));
				// 天气图标存放在 raw 资源中，按名称查找
				int identifier = mContext.getResources().getIdentifier(
						bean.getWeather0().getLogo(), "raw",
						mContext.getPackageName());
				Uri uri = Uri.parse("android.resource://"
						+ mContext.getPackageName() + "/" + identifier);
				mWeatherImage.setImageURI(uri);
				mWeatherImage.invalidate();
			}
		});
	}

	@Override
	protected void initView() {
		mContainer = inflate(R.layout.other_layout, null);
		// adLayout must be found here before typeAD runs, since the ad task and its callback use
		// it.
		adLayout = (ADLayout) mContainer.findViewById(R.id.ad_lay);
	}

	private void initData() {

	}

	/**
	 * Hands adLayout to the shared ad task and returns it at once; the styling below runs only
	 * when the task reports SUCCESS, so after a failure the banner keeps its layout defaults.
	 */
	public View typeAD() throws Exception {

		mCommonAsyncTask.taskInitAD(adLayout, null,
				new Async.TaskStatusListener<AsyncResult<ADBean>>() {
					@Override
					public void onResult(AsyncResult.ResultType status,
							AsyncResult<ADBean> data, Async.LoadedFrom loadedFrom) {
						if (status == AsyncResult.ResultType.SUCCESS) {
							// Only in compatible mode do the TsouConfig flags toggle title, dots
							// and navigator and set the dot gravity.
							if (TsouConfig.AD_COMPATIBLE) {
								if (!TsouConfig.AD_HAS_TITLE) {
									adLayout.hideTitle();
								}
								if (!TsouConfig.AD_HAS_POINTS) {
									adLayout.hidePoint();
								}
								if (TsouConfig.AD_NAV_ABLE) {
									adLayout.openNavigator();
								}
								// The cast requires the dot layout to sit inside a FrameLayout.
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adLayout
										.getADPointLayout().getLayoutParams();
								params.gravity = TsouConfig.AD_POINTS_POSITION;
							}
							if (TsouConfig.AD_AUTO_SCROLL) {
								adLayout.openAutoScroll();
							}
							// Selected and unselected dot drawables, then 15 design units of top
							// margin for the dots, scaled by setFLMargins.
							adLayout.setSelectRescource(R.drawable.tb2,
									R.drawable.tb1);
							setFLMargins(adLayout.getADPointLayout(), 0, 15, 0,
									0);
							// The banner is sized from AD_WIDTH and AD_HEIGHT in design units,
							// scaled like every other size here.
							setParams(findViewById(R.id.ad_lay),
									TsouConfig.AD_WIDTH, TsouConfig.AD_HEIGHT);
						}
					}
				});
		return adLayout;
	}

	/**
	 * Builds one block from multi_recommend_item0 showing cb[start, end) in setNumColumns columns
	 * with its header image hidden. width and height are per-tile design units: the adapter gets
	 * them scaled, and the grid gets width times columns, so 3 tiles of 213 make 639 of the 640
	 * design units.
	 */
	private View getview(int setNumColumns, int start, int end,
			AsyncResult<? extends TsouBean> result, int width, int height,
			List cb) {
		View view = View.inflate(mContext, R.layout.multi_recommend_item0,
				null);
		MyGridView gridView = (MyGridView) view.findViewById(R.id.gv_normal); // 进行绑定
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.ll_mygrid);
		XImageView imageView = (XImageView) view
				.findViewById(R.id.image0);
		gridView.setSelector(new BitmapDrawable(mContext.getResources()));
		gridView.setNumColumns(setNumColumns);

		imageView.setVisibility(INVISIBLE);
		// Clamps the range: with 6 channels and 3..11, end becomes 6 and the grid shows items 3–5;
		// with 2 channels both become 2 and the grid is empty instead of subList throwing.
		end = end > cb.size() ? cb.size() : end;
		start = start > end ? end : start;
		gridView.setAdapter(new GridAdapter(this.getContext(), cb.subList(start,
				end), lengthConvert(height), lengthConvert(width))
				.setType(result.msg, ""));
		// -2 is WRAP_CONTENT and passes through setParams unscaled.
		setParams(gridView, width * setNumColumns, -2);
		return view;
	}

	/**
	 * 自适应长度
	 */
	private int lengthConvert(int length) {
		// Scales a length from the 640-wide design to StaticConstant.sWidth, truncating: on a
		// 1080-pixel screen 213 becomes 1080*213/640 = 359. Multiplying before dividing keeps
		// precision.
		return (StaticConstant.sWidth * length) / 640;
	}

	/**
	 * 为视图设置长度和宽度
	 */
	private void setParams(View v, int width, int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// Only positive sizes are scaled; 0, -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) pass
		// unchanged. The view must already have layout params.
		params.width = width > 0 ? lengthConvert(width) : width;
		params.height = height > 0 ? lengthConvert(height) : height;
		v.setLayoutParams(params);
	}

	/**
	 * Same scaling rule applied to several views, with the size arguments first.
	 */
	private void setParams(int w, int h, View... vs) {
		for (View v : vs) {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = w > 0 ? lengthConvert(w) : w;
			params.height = h > 0 ? lengthConvert(h) : h;
			v.setLayoutParams(params);
		}
	}

	/**
	 * 设置LinearLayout边距
	 */
	private void setLLMargins(View v, int top, int bottom, int left, int right) {
		((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin = lengthConvert(top);
		((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin = lengthConvert(bottom);
		((LinearLayout.LayoutParams) v.getLayoutParams()).leftMargin = lengthConvert(left);
		((LinearLayout.LayoutParams) v.getLayoutParams()).rightMargin = lengthConvert(right);
	}

	/**
	 * The cast requires v's parent to be a FrameLayout, otherwise ClassCastException; arguments go
	 * top, bottom, left, right, unlike View.setPadding.
	 */
	private void setFLMargins(View v, int top, int bottom, int left, int right) {
		((FrameLayout.LayoutParams) v.getLayoutParams()).topMargin = lengthConvert(top);
		((FrameLayout.LayoutParams) v.getLayoutParams()).bottomMargin = lengthConvert(bottom);
		((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin = lengthConvert(left);
		((FrameLayout.LayoutParams) v.getLayoutParams()).rightMargin = lengthConvert(right);
	}

	private void setRLMargins(View v, int top, int bottom, int left, int right) {
		((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin = lengthConvert(top);
		((RelativeLayout.LayoutParams) v.getLayoutParams()).bottomMargin = lengthConvert(bottom);
		((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin = lengthConvert(left);
		((RelativeLayout.LayoutParams) v.getLayoutParams()).rightMargin = lengthConvert(right);
	}

	/**
	 * Takes top, bottom, left, right, scales each and reorders them into setPadding's left, top,
	 * right, bottom.
	 */
	private void setPadding(View v, int top, int bottom, int left,
			int right) {
		v.setPadding(lengthConvert(left), lengthConvert(top),
				lengthConvert(right), lengthConvert(bottom));
	}

	@Override
	protected void onDataAttached(AsyncResult<? extends TsouBean> result)
			throws Exception {
		// Unchecked cast: the attached result's list is taken to hold ChannelBean items.
		this.type = result.msg;
		this.channelBeans = (List<ChannelBean>) result.list;
		// Ad loading starts first and completes in the background while the grids are built.
		typeAD();
		// ll1 and ll3 come from the library's R class, the others from the app's.
		LinearLayout ll1 = (LinearLayout) this
				.findViewById(tsou.lib.R.id.ll1);
		LinearLayout ll2 = (LinearLayout) this
				.findViewById(R.id.ll2);
		LinearLayout ll3 = (LinearLayout) this
				.findViewById(tsou.lib.R.id.ll3);
		LinearLayout ll4 = (LinearLayout) this
				.findViewById(R.id.ll4);
		LinearLayout ll5 = (LinearLayout) this
				.findViewById(R.id.ll5);
		LinearLayout ll6 = (LinearLayout) this
				.findViewById(R.id.ll6);
		
		// Both rows span the full 640-unit design width, at heights 196 and 413.
		setParams(ll1, 640, 196);
		setParams(ll2, 640, 413);
		//不同区域的图片使用不同的样式
		ll1.addView(getview(3, 0, 3, result, 213, 196, this.channelBeans));
		ll2.addView(getview(4, 3, 11, result, 160, 206, this.channelBeans));
		// Started after both channel grids are added, so the company grid lands below them in ll2.
		new CompanyInfo().execute();
	}

	@Override
	public void onClick(View v) {
		// Expects the clicked view to carry its ChannelBean as tag.
		ChannelBean channelBean = (ChannelBean) v.getTag();
		v.getId();
		new Skip(mContext).skipToListActivity(channelBean);
	}

	/**
	 * Channel tile adapter; every cell's image gets the pixel size passed in, already scaled by
	 * the caller.
	 */
	public class GridAdapter<T extends ChannelBean> extends TsouAdapter<T> {
		private LayoutInflater inflater;
		private int height, width;

		public GridAdapter(Context context, List<T> list, int height, int width) {
			super(context, list);
			this.inflater = LayoutInflater.from(context);
			this.height = height;
			this.width = width;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holderView = null;
			// New cells are inflated and sized once and keep their holder in the tag; recycled
			// cells reuse that holder and size.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = View.inflate(mContext, R.layout.multi_item, null);

				holderView.imageView = (XImageView) convertView
						.findViewById(R.id.item_image);

				ViewGroup.LayoutParams params = holderView.imageView.getLayoutParams();
				params.height = this.height;
				params.width = this.width;
				holderView.imageView.setLayoutParams(params);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// A logo equal to "0.gif" gets a null URL instead of a load; getLogo must not return
			// null here.
			if (!getItem(position).getLogo().equals("0.gif")) {
			holderView.imageView.setImageURL(getItem(position)
						.getLogo());
			} else {
				holderView.imageView.setImageURL(null);
			}

			// The listener is set on every bind so a recycled cell opens the channel at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelBean channelBean = getItem(position);
					new Skip(mContext).skipToListActivity(channelBean);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holder for GridAdapter cells; only imageView is assigned there.
	 */
	class HolderView {
		LinearLayout bg_box;
		XImageView imageView;
		TextView tvView1;//标题
		TextView tvView2;//副标题

	}

	/**
	 * Holder for GridAdapter8 cells.
	 */
	class HolderView1 {
		XImageView imageViewUp;
		XImageView imageView;
		TextView title;
		TextView time;
		TextView article;
		RelativeLayout rl;
	}

	/**
	 * Product tile adapter that reads fields from companies by position rather than from its own
	 * list.
	 */
	public class GridAdapter8<T extends ImageListBean> extends TsouAdapter<T> {
		private LayoutInflater inflater;
		private int height;
		private int width;

		public GridAdapter8(Context context, List<T> list, int width, int height) {
			super(context,list);
			inflater = LayoutInflater.from(context);
			this.height = height;
			this.width = width;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView1 holderView = null;
			if (convertView == null) {
				holderView = new HolderView1();
				convertView = View.inflate(mContext, R.layout.special_item,
						null);

				holderView.imageView = (XImageView) convertView
						.findViewById(R.id.item_image);
				holderView.title = (TextView) convertView.findViewById(R.id.item_title);
				holderView.rl = (RelativeLayout)convertView.findViewById(R.id.llItem);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView1) convertView.getTag();
			}
			String strTemp = "";
			strTemp = companies.get(position).getLogo();

			// Image size is set on every bind, not only when the cell is created.
			ViewGroup.LayoutParams params = holderView.imageView.getLayoutParams();
			params.height = this.height;
			params.width = this.width;
			holderView.imageView.setLayoutParams(params);
			holderView.imageView.setImageURL(strTemp);
			holderView.title.setText(companies.get(position).getTitle());
			// Price is shown after a yuan sign and sales count after "已售:".
			holderView.time.setText("￥"+companies.get(position).getPrice2());
			holderView.article.setText("已售:"+companies.get(position).getNumsale());
			companies.get(position).getChid();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = companies.get(position).getIid();
					new Skip(mContext).skipToGroupContentActivity(id,
							TypeConstant.GROUP, "0", "", companies.get(position),
							companies.get(position));
				}
			});
			return convertView;
		}

	}


	/**
	 * Loads the company list off the UI thread and shows it as a 3-column grid. companies is
	 * replaced only when the JSON is non-null, non-empty and not "[]", so an empty or failed fetch
	 * leaves earlier entries. Exceptions are printed and swallowed, and onPostExecute still builds
	 * a grid, which may be empty.
	 */
	public class CompanyInfo extends AsyncTask<Void, Void, Void> {
		@Override
		@SuppressLint("NewApi")
		protected Void doInBackground(Void... params) {
			String jSon = null;
			try {
				jSon = Protocol.getInstance(mContext).getJsonData(
						ServersPort.getInstance().Company_List("130786", 3));

				if (jSon != null && !jSon.equals("") && !jSon.equals("[]")) {
					// TypeToken keeps the generic type so Gson builds ImageListBean objects rather
					// than maps.
					Type listType = new TypeToken<ArrayList<ImageListBean>>() {
					}.getType();
					Gson gson = new Gson();
					companies.clear();
					companies.addAll((Collection) gson.fromJson(jSon, listType));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; builds the same block as getview but leaves the grid size
			// unset, then appends it to ll2 after the channel grid.
			View view1 = View.inflate(mContext, R.layout.multi_recommend_item0,null);
			MyGridView gridView1 = (MyGridView) view1.findViewById(R.id.gv_normal); // 进行绑定
			LinearLayout linearLayout = (LinearLayout) view1.findViewById(R.id.ll_mygrid);
			XImageView imageView = (XImageView) view1
					.findViewById(R.id.image0);
			gridView1.setSelector(new BitmapDrawable(mContext.getResources()));
			gridView1.setNumColumns(3);
			imageView.setVisibility(INVISIBLE);
			gridView1.setAdapter(new CompanyGridAdapter(OtherView.this.getContext(), companies));
			LinearLayout ll2 = (LinearLayout) findViewById(
					R.id.ll2);
			ll2.addView(view1);
		}
	}
	
	/**
	 * 适配器1
	 */
	public class CompanyGridAdapter<T extends ImageListBean> extends
			TsouAdapter<T> {
		private LayoutInflater inflater;
		private int height;
		private int width;

		/**
		 * No sizes are taken here; getView sizes each new cell with fixed design units.
		 */
		public CompanyGridAdapter(Context context, List<T> list) {
			super(context, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = View.inflate(mContext, R.layout.special_item, null);

				holderView.imageView = (XImageView) convertView.findViewById(R.id.item_image);
				holderView.title = (TextView) convertView.findViewById(R.id.item_title);
				holderView.rl = (RelativeLayout) convertView.findViewById(R.id.rl_txt);
				// Text area 163x68 and image 161x127 design units, scaled, with padding of 15 at
				// the bottom and 5 left and right.
				setParams(holderView.rl, 163, 68);
				setParams(holderView.imageView, 161, 127);
				setPadding(holderView.rl, 0, 15, 5, 5);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// Image and title come from the adapter's own list, while the click handler below
			// reads companies.
			holderView.imageView.setImageURL(getItem(position).getLogo());
			holderView.title.setText(getItem(position).getTitle());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up companies, the list the grid was given in onPostExecute, so
					// position matches.
					String id = companies.get(position).getIid();
					new Skip(mContext).skipToCompanyContentActivity(id,
							TypeConstant.COMPANY, "0", "",
							companies.get(position), companies.get(position));
				}
			});
			return convertView;
		}

		/**
		 * Shadows the outer HolderView inside this adapter and adds the title and rl fields that
		 * getView sets.
		 */
		class HolderView {
			XImageView imageViewUp;
			XImageView imageView;
			TextView title;
			TextView time;
			TextView article;
			RelativeLayout rl;
		}
	}

	/**
	 * Like getview but with CompanyGridAdapter and no grid sizing; it clamps only end, so start
	 * must not exceed the list size or subList throws.
	 */
	private View getview2(int setNumColumns, int start, int end, int width, int height, List<? extends TsouBean> cb) {
		View view = View.inflate(mContext, R.layout.multi_recommend_item0, null);
		MyGridView gridView = (MyGridView) view.findViewById(R.id.gv_normal); // 进行绑定
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.ll_mygrid);
		XImageView imageView = (XImageView) view.findViewById(R.id.image0);

		gridView.setSelector(new BitmapDrawable(mContext.getResources()));
		gridView.setNumColumns(setNumColumns);

		imageView.setVisibility(INVISIBLE);
		end = end > cb.size() ? cb.size() : end;
		gridView.setAdapter(new CompanyGridAdapter(OtherView.this.getContext(), cb.subList(start, end)).setType(null, ""));
		return view;
	}
	
}
