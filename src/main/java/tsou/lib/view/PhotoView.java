/*
 * Drives a gallery preview of a content item's pictures. While mUrls is null, initGalleryView
 * fetches the image list in the background and caches it there; showImages then binds an adapter
 * and moves to the wanted index. The selection listener and showIndex keep the counter text and
 * the shared current-image address in step with the picture in view.
 */
package tsou.lib.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import tsou.lib.bean.ContentBean;
import tsou.lib.config.NetworkConstant;
import tsou.lib.config.StaticConstant;
import tsou.lib.protocol.Protocol;
import tsou.lib.tools.MyGallery;
import tsou.widget.XImageView;

/**
 * 详情页内的多图预览：取内容的全部图片放进画廊，底部显示“n/总数”，
 * 当前图片地址记在 StaticConstant.currentImageUrl 供“保存”使用
 */
public class PhotoView implements AdapterView.OnItemSelectedListener {
	private Activity mActivity;
	private String mType, mID;
	private MyGallery mGallery;
	private TextView mTitleView;
	private ContentBean mBean;
	private String[] mUrls;
	private int mIndex;

	public PhotoView(Activity activity, String type, String id, RelativeLayout rl_image, MyGallery gallery,
			TextView text_title, ContentBean bean) {
		mActivity = activity;
		mType = type;
		mID = id;
		mGallery = gallery;
		mTitleView = text_title;
		mBean = bean;
		mGallery.setOnItemSelectedListener(this);
	}

	public void setIndex(int index) {
		// Only stores the index; it takes effect the next time showImages runs.
		mIndex = index;
	}

	/** 显示第 index 张图片，图片列表第一次使用时从服务器取 */
	public void initGalleryView(int index) {
		mIndex = index;
		if (mUrls != null) {
			showImages();
			return;
		}
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				try {
					// The server answer is parsed as a JSON array of image names; a blank answer
					// or any exception gives null.
					String json = Protocol.getInstance(mActivity).getJsonData("ImagePick?type=" + mType + "&id=" + mID);
					if (!TextUtils.isEmpty(json)) {
						return new Gson().fromJson(json, String[].class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				// Runs on the UI thread, so the adapter and text views can be touched here.
				mUrls = result;
				if (mUrls == null && mBean != null && !TextUtils.isEmpty(mBean.getLogo()) && !"0.gif".equals(mBean.getLogo())) {
					// 取不到图片列表时至少显示内容的主图
					mUrls = new String[] { mBean.getLogo() };
				}
				if (mUrls == null) {
					// An empty array rather than null keeps the adapter and the cached-list check
					// working.
					mUrls = new String[0];
				}
				showImages();
			}
		}.execute();
	}

	private void showImages() {
		mGallery.setAdapter(new ImageAdapter());
		if (mUrls.length == 0) {
			mTitleView.setText("0/0");
			return;
		}
		// Clamps a stale index: with 3 images, index 5 becomes 2 and -1 becomes 0.
		mIndex = Math.max(0, Math.min(mIndex, mUrls.length - 1));
		mGallery.setSelection(mIndex);
		showIndex(mIndex);
	}

	private void showIndex(int position) {
		mTitleView.setText((position + 1) + "/" + mUrls.length);
		// Names that do not start with http get the image base address prefixed before being
		// stored.
		StaticConstant.currentImageUrl = XImageView.getFullUrl(NetworkConstant.url_image, mUrls[position]);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		mIndex = position;
		showIndex(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return mUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused and only gets a new URL.
			XImageView imageView = (XImageView) convertView;
			if (imageView == null) {
				imageView = new XImageView(mActivity);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			imageView.setImageURL(mUrls[position]);
			return imageView;
		}
	}
}
