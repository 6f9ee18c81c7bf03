/*
 * Shows a looping banner of ad images with a title, a row of indicator dots, optional arrow
 * buttons and an optional weather panel, all inflated from a layout resource into this
 * LinearLayout. setDataSource trims the list to the configured range and downloads each image
 * through Universal Image Loader into a soft-reference cache. Once every download has succeeded,
 * failed or been cancelled, attachData builds the adapter, jumps the BannerGallery far into its
 * sequence and rebuilds the dots. Selection and click callbacks reduce gallery positions modulo
 * the data size to update the title and dots or to open a detail page.
 */
package tsou.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.List;

import tsou.lib.R;
import tsou.lib.activity.WebViewShow;
import tsou.lib.adapter.BananerItemAdapter;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.WeatherJsonBean;
import tsou.lib.config.NetworkConstant;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.protocol.Protocol;
import tsou.lib.util.DimensionUtility;
import tsou.lib.util.Utils;
import tsou.lib.util.WeatherUtil;

/**
 * 头部广告部分 大图带标题
 */
public class ADLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * Trimmed view of the list given to setDataSource; every gallery position is reduced modulo
	 * its size before it indexes this list.
	 */
	protected List<? extends TsouBean> mData;
	private Context mContext;
	/** 广告标题 **/
	protected TextView mADTitle;
	/**
	 * Visibility the title had in the inflated layout, or as set by hideTitle; setVisibility
	 * restores it whenever the view is not GONE.
	 */
	private int mADTitleVisibility;

	/** 滚动的广告条 **/
	protected BannerGallery mGallery;
	
	private RelativeLayout mHomeWeatherLayout;
	private ImageView mWeatherImage;
	private TextView mWeatherText;

	protected BananerItemAdapter mAdapter;

	/**
	 * Arrow buttons; they only follow setVisibility after openNavigator has set mNavable.
	 */
	private ImageView mNavLeftView, mNavRightView;

	private int mSelectedPointResource = R.drawable.bg_roll2;
	private int mUnSelectedPointResource = R.drawable.bg_roll;

	private boolean mNavable = false;

	/**
	 * Same role as mADTitleVisibility but for the dot row; hidePoint and showPoint update it.
	 */
	private int mADPointLayoutVisibility;

	/** 刻度布局 **/
	protected LinearLayout mADPointLayout;
	private OnItemSelectedListener mOnItemSelectedListener;
	private View mContainer;

    /**
     * Layout inflated as the whole banner; it must contain the ids looked up in init.
     */
    private int resId = R.layout.ad_gallery;
    /**
     * Item layout handed to BananerItemAdapter in attachData.
     */
    private int resId_in = R.layout.banner_list_item;
	public ADLayout(Context context) {
		// init runs through the two-argument constructor.
		this(context, null);
	}
	
	private FrameLayout mFrameLayout;
	private boolean isSetWidth = false;
	
	public void setIsSetWidth(boolean isSet) {
		this.isSetWidth = isSet;
	}
	
	/**
	 * Scales a length given against a 640-wide design to the screen width in
	 * StaticConstant.sWidth, using integer division; e.g. 320 on a 1080-wide screen gives
	 * 1080*320/640 = 540.
	 */
	private int lengthConvert(int length) {
		return StaticConstant.sWidth * length / 640;
	}

	/**
	 * The view must already have layout params. Positive sizes are scaled by lengthConvert, while
	 * zero and negative values such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) pass through
	 * unchanged.
	 */
	private void setParams(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width > 0 ? lengthConvert(width) : width;
		params.height = height > 0 ? lengthConvert(height) : height;
		view.setLayoutParams(params);
	}

	public ADLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public ADLayout(Context context,int id) {
		// The delegated constructor has already run init with the default layout. Running init
		// again after changing resId works because the addView override removes the first
		// container before adding the new one.
		this(context, null);
		if  (id != 0) {
		  resId=id;
		}
		init();
	}

	public ADLayout(Context context,int id, int id_in) {
		this(context, null);
		if  (id != 0) {
		  resId=id;
		}
		if (id_in != 0) {  
			resId_in = id_in;  
		}  
		init();
	}
	
	/**
	 * Any lookup failure is caught and printed, so the fields assigned after the failing step stay
	 * null.
	 */
	private void init() {
		LayoutParams layoutParams = new LayoutParams(-1, -1);
		try {
			mContainer = inflate(getContext(), resId, null);
			addView(mContainer, layoutParams);
			mGallery = (BannerGallery) findViewById(R.id.adGallery);
			mNavLeftView = (ImageView) findViewById(R.id.ad_left);
			mNavRightView = (ImageView) findViewById(R.id.ad_right);
			mNavLeftView.setOnClickListener(this);
			mNavRightView.setOnClickListener(this);

			mADTitle = (TextView) findViewById(R.id.advertiTitle);
			// The layout's own visibility is remembered before the title is hidden; the title
			// stays hidden until setVisibility restores it.
			mADTitleVisibility = mADTitle.getVisibility();
			mADTitle.setVisibility(GONE);
			mADPointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
			mADPointLayoutVisibility = mADPointLayout.getVisibility();
			mFrameLayout = (FrameLayout) this.findViewById(R.id.ad_frameLayout);
			// Sizes the frame from the configured ad size in 640-based design units.
			this.setParams(mFrameLayout, TsouConfig.AD_WIDTH, TsouConfig.AD_HEIGHT);
			mGallery.setOnItemSelectedListener(mDefaultOnSelectedListener);
			// When APP_CID equals this value, the click-through to the detail page is not
			// installed; the gallery then has no click listener unless setOnItemClickListener
			// supplies one.
			if (!TsouConfig.APP_CID.equals("1032")) {
				mGallery.setOnItemClickListener(mDefaultOnItemClickListener);
			}
			// The weather panel is shown and filled only for this APP_CID value.
			if (TsouConfig.APP_CID.equals("969")) {
				mHomeWeatherLayout = (RelativeLayout) findViewById(R.id.rl_weather);
				mWeatherImage = (ImageView) findViewById(R.id.main_weather_img);
				mWeatherText = (TextView) findViewById(R.id.main_weather_text);
				mHomeWeatherLayout.setVisibility(View.VISIBLE);
				loadNewWeatherInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void loadNewWeatherInfo() {
		WeatherUtil.loadNewWeatherInfo(mContext, new WeatherUtil.CallBack() {

			@Override
			public void back(WeatherJsonBean info) {
				// Temperature and city go on two lines. The logo name is resolved as a raw
				// resource in this package, shown through an android.resource URI and sized to 28
				// dp square.
				final WeatherJsonBean resObj = info;
				mWeatherText.setText(resObj.getWeather0()
						.getTemperature()
						+ "\n"
						+ resObj.getCity().getCity());
				int resId = getResources().getIdentifier(resObj.getWeather0().getLogo(), "raw", mContext.getPackageName());
				Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + resId);
				mWeatherImage.setImageURI(uri);
				mWeatherImage.getLayoutParams().height = mWeatherImage.getLayoutParams().width = DimensionUtility.dip2px(mContext, 28);
				mWeatherImage.invalidate();
			}
		});
	}
	public void openNavigator() {
		this.mNavable = true;
		mNavLeftView.setVisibility(View.VISIBLE);
		mNavRightView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ad_left) {
			// The half-screen scroll gives the visual slide, and the DPAD key event moves the
			// selection by one item; a negative distance moves toward the left item.
			mGallery.onScroll(null, null, -StaticConstant.sWidth / 2f, 0);
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else if (v.getId() == R.id.ad_right) {
			mGallery.onScroll(null, null, StaticConstant.sWidth / 2f, 0);
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}
	
	public void setGalleryBgNull(){
		mGallery.setBackgroundDrawable(null);
	}
	public void setGalleryPadding(int left, int top, int right, int bottom) {
		mGallery.setPadding(left, top, right, bottom);
	}

	public void openAutoScroll() {
		mGallery.openAutoScroll();
	}

	public void stopAutoScroll() {
		mGallery.setAutoScroll(false);
	}

	public void setPeriod(long period) {
		// Periods under 3000 ms are rejected. An accepted value only replaces the gallery's delay
		// and takes effect when the next auto-scroll step is scheduled.
		if (period < 3 * 1000)
			throw new IllegalArgumentException("请输入大于3000的整数");
		mGallery.setDelay(period);
	}

	public void setSelectRescource(int sele, int unsele) {
		this.mSelectedPointResource = sele;
		this.mUnSelectedPointResource = unsele;
	}

	/**
	 * Bitmaps keyed by the bean's logo string (without the url_image prefix) and shared with the
	 * adapter; the garbage collector may clear the soft references under memory pressure.
	 */
	private Hashtable<String, SoftReference<Bitmap>> cache = new Hashtable<String, SoftReference<Bitmap>>();

	public void setDataSource(final List<? extends TsouBean> list) {

		mData = list;
		// An AD_END of -1 means up to the end of the list; e.g. 5 items with AD_START 1 keep items
		// 1 to 4. subList returns a view backed by the given list.
		if (TsouConfig.AD_END == -1) {
			mData = list.subList(TsouConfig.AD_START, list.size());
		} else {
			mData = list.subList(TsouConfig.AD_START, TsouConfig.AD_END);
		}
		// 本次列表中已有回答的图片数
		final int[] answered = { 0 };
		// A download starts for every bean of the full list. The one-element array lets the
		// anonymous listeners increment a shared counter, and that counter is compared with
		// list.size().
		for (TsouBean bean : list) {
			String logo = bean.getLogo();

			ImageLoader imageLoader = ImageLoader.getInstance();
			
			// The loader is configured once per process with a 10% memory cache, MD5 disk file
			// names, LIFO order and 30 threads; later calls reuse that configuration.
			if(!imageLoader.isInited()){
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext()).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCacheSizePercentage(10).discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(30)
						.build();
				imageLoader.init(config);
			}
			
			BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
			// Decodes at half width and half height to reduce bitmap memory.
			decodingOptions.inSampleSize=2;
			DisplayImageOptions imageOpt = new DisplayImageOptions.Builder()
				    .bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisc(true)
				    .decodingOptions(decodingOptions) //照片质量
				    .cacheInMemory(true).build();
			
			imageLoader.loadImage(NetworkConstant.url_image+bean.getLogo(), imageOpt,
				    new SimpleImageLoadingListener() {
			        @Override
			        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        	// The result is stored before the answer is counted, so the adapter built
			        	// by attachData can find it.
			        	cache.put(logo, new SoftReference<Bitmap>(loadedImage));
			        	answer();
			        }
			        @Override
			        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			        	answer();
			        }
			        @Override
			        public void onLoadingCancelled(String imageUri, View view) {
			        	answer();
			        }
			        // 列表中每张图片都有了回答（下载成功、失败或取消）后显示
			        private void answer() {
			    		// Only the call that brings the count up to list.size() triggers
			    		// attachData, so attachData runs once per setDataSource call.
			    		if (++answered[0] == list.size()) {
			    			attachData();
			    		}
			        }
			    });
		}
	}

	class AsyncLogo extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			int i=mData.size();
			Protocol p=new Protocol(mContext);
			for (int j = 0; j < i; j++) {
				String s=mData.get(j).getLogo();
				Bitmap b=p.getBitmapFromNet(s);
				cache.put(s, new SoftReference<Bitmap>(b));
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {		
			attachData();

		}
		
	}
	
	
	

	/**
	 * 每个广告条正常显示时所调用的接口
	 * 
	 * <pre>
	 * public void onItemSelected(ADLayout container, int position, TsouBean bean) {
	 * 	// 根据需求在此改变广告条文本之外的UI
	 * }
	 * </pre>
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(ADLayout container, int position, TsouBean bean);
	}

	/**
	 * Opens the detail page. With 4 items, a gallery position of 12002 maps to item 2; without a
	 * network connection only a toast is shown.
	 */
	private AdapterView.OnItemClickListener mDefaultOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (Utils.isConnect(getContext())) {
				position %= mData.size();
				TsouBean bean = mData.get(position);
				Intent mIntent = new Intent(getContext(), WebViewShow.class);
				mIntent.putExtra("ExtraTitle", "详情");
				mIntent.putExtra("ExtraWebUrl", NetworkConstant.sPortServe() + "Adv_Page?id=" + bean.getId());
				getContext().startActivity(mIntent);
			} else {
				Toast.makeText(getContext(), R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private android.widget.AdapterView.OnItemSelectedListener mDefaultOnSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(final AdapterView<?> parent, final View child, final int pos, final long id) {
			// The dots are indexed like mData, because attachData creates one dot per item with
			// that index. The outside listener receives the raw gallery position, not the reduced
			// one.
			int position = pos % mData.size();
			TsouBean bean = mData.get(position);
			mADTitle.setText(bean.getTitle());

			for (int i = 0; i < mADPointLayout.getChildCount(); i++) {
				ImageView view = (ImageView) mADPointLayout.getChildAt(i);
				if (i == position) {
					view.setImageResource(mSelectedPointResource);
				} else {
					view.setImageResource(mUnSelectedPointResource);
				}
			}

			if (mOnItemSelectedListener != null) {
				mOnItemSelectedListener.onItemSelected(ADLayout.this, pos, bean);
			}

		}

		@Override
		public void onNothingSelected(final AdapterView<?> parent) {

		}
	};

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mGallery.setOnItemClickListener(l);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The arrows stay GONE unless openNavigator was called. The title and dots go GONE with
		// the layout and otherwise return to their remembered visibility, and every other direct
		// child takes the new visibility.
		mNavLeftView.setVisibility(mNavable ? visibility : View.GONE);
		mNavRightView.setVisibility(mNavable ? visibility : View.GONE);
		mADTitle.setVisibility(visibility == GONE ? View.GONE : mADTitleVisibility);
		mADPointLayout.setVisibility(visibility == GONE ? View.GONE : mADPointLayoutVisibility);
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view == mNavLeftView || view == mNavRightView || view == mADTitle || view == mADPointLayout) {
				continue;
			}
			view.setVisibility(visibility);
		}
	}

	/**
	 * 仅仅隐藏广告标题
	 */
	@Deprecated
	public void hideTitle() {
		// Updating the remembered value keeps the title hidden across later setVisibility calls.
		this.mADTitleVisibility = GONE;
		this.mADTitle.setVisibility(GONE);
	}

	/**
	 * 仅仅隐藏刻度条
	 */
	@Deprecated
	public void hidePoint() {
		// Storing the remembered value makes later setVisibility calls keep the dots hidden.
		this.mADPointLayoutVisibility = GONE;
		this.mADPointLayout.setVisibility(GONE);
	}

	/**
	 * 仅仅显示刻度条
	 */
	@Deprecated
	public void showPoint() {
		this.mADPointLayoutVisibility = VISIBLE;
		this.mADPointLayout.setVisibility(VISIBLE);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.mOnItemSelectedListener = onItemSelectedListener;
	}

	public TextView getADTitleView() {
		return this.mADTitle;
	}

	public LinearLayout getADPointLayout() {
		return this.mADPointLayout;
	}

	public BannerGallery getADGallery() {
		return this.mGallery;
	}

	public void setPager(ViewPager mPager) {
		mGallery.setPager(mPager);
	}
	
	/**
	 * Runs once all images have answered. It rebuilds the adapter over mData with the item layout
	 * and the shared cache, replacing whatever was shown before.
	 */
	private void attachData() {
		if (resId_in != 0) {  
			 mAdapter = new BananerItemAdapter(getContext(), mData, cache, resId_in);
		} else {
			 mAdapter = new BananerItemAdapter(getContext(), mData, cache);
		}
		mGallery.setAdapter(mAdapter);
		try {
			/** 初始位置设在第3000轮数据处，便于双向循环滚动 **/
			mGallery.setSelection(mAdapter.getCount() * 3000);
		} catch (Exception e) {
			// If the far selection throws, the selection falls back to the middle of the adapter's
			// count.
			mGallery.setSelection(mAdapter.getCount() / 2);
		}

		// A single item neither scrolls automatically nor shows dots.
		if (mData.size() == 1) {
			stopAutoScroll();
			mADPointLayout.setVisibility(GONE);
		} else {
			mADPointLayout.setVisibility(VISIBLE);
		}

		mADPointLayout.destroyDrawingCache();
		mADPointLayout.removeAllViews();
		// One LayoutParams instance is shared by every dot, so the weight set below for this
		// APP_CID applies to all of them; other apps get 8 px side margins.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (!TsouConfig.APP_CID.equals("2615")) {
			layoutParams.setMargins(8, 0, 8, 0);
		}
		for (int i = 0; i < mData.size(); i++) {
			ImageView view = new ImageView(getContext());
			// The view id equals the data index, and the first dot starts selected to match item
			// 0.
			view.setId(i);
			view.setLayoutParams(layoutParams);
			if(TsouConfig.APP_CID.equals("2615")) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
				params.weight = 1;
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			if (i == 0) {
				view.setImageResource(mSelectedPointResource);
			} else {
				view.setImageResource(mUnSelectedPointResource);
			}
			mADPointLayout.addView(view);
		}

		// hidePoint and showPoint also store the remembered dot visibility, so setVisibility keeps
		// this choice.
		if (mData.size() == 1) {
			hidePoint();
		} else {
			showPoint();
		}

	}
	public Object getGallery(){
		return this.mGallery;
	}
	public void setADParams(int height){
		// A width of 640 design units maps to the full screen width, and the height is scaled the
		// same way.
		setParams(mFrameLayout, 640, height);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every add clears the layout first, so it holds at most one direct child; init relies on
		// this when it runs twice.
		removeAllViews();
		super.addView(child, index, params);
	}
}
