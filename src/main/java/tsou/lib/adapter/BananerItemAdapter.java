/*
 * Gallery adapter that shows images from a shared cache keyed by each bean's logo; it never
 * downloads anything itself. With more than one item it reports Integer.MAX_VALUE as its count and
 * maps positions back by modulo, so the gallery scrolls without end.
 */
package tsou.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.List;

import tsou.lib.R;
import tsou.lib.base.TsouBean;

/**
 * 广告条画廊的适配器：图片由ADLayout预先下载到缓存，条目循环显示
 */
public class BananerItemAdapter extends BaseAdapter {
	private Context mContext;
	private List<? extends TsouBean> mData;
	private Hashtable<String, SoftReference<Bitmap>> mCache;
	/**
	 * 0 means build a plain full-size ImageView. Any other value is a layout that must contain
	 * gallery_image.
	 */
	private int mResId;

	public BananerItemAdapter(Context context, List<? extends TsouBean> data, Hashtable<String, SoftReference<Bitmap>> cache) {
		this(context, data, cache, 0);
	}

	public BananerItemAdapter(Context context, List<? extends TsouBean> data, Hashtable<String, SoftReference<Bitmap>> cache, int resId) {
		mContext = context;
		mData = data;
		mCache = cache;
		mResId = resId;
	}

	/** 多于一条时无限循环 */
	@Override
	public int getCount() {
		return mData.size() > 1 ? Integer.MAX_VALUE : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps the endless position onto the list: with 3 items, position 7 gives 7 % 3 = 1.
		return mData.get(position % mData.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			if (mResId != 0) {
				convertView = LayoutInflater.from(mContext).inflate(mResId, parent, false);
				imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			} else {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				convertView = imageView;
			}
			// Both branches store the ImageView as the tag, so a recycled row reaches it without
			// another lookup.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		SoftReference<Bitmap> reference = mCache.get(((TsouBean) getItem(position)).getLogo());
		// On a cache miss, or when the soft reference has been cleared, the image shows as empty
		// until the bitmap is cached and the view is drawn again.
		imageView.setImageBitmap(reference == null ? null : reference.get());
		return convertView;
	}
}
