/*
 * Loads remote images into an ImageView through the shared Universal Image Loader, which
 * getImageLoader configures once along with two static display option sets. Foreground images go
 * through displayImage, which binds the request to this view. Backgrounds go through loadImage
 * with a callback that checks mUrl, so a reused view keeps only its latest request. XML attributes
 * choose whether images fade in and whether onDraw clips to a circle or to rounded corners.
 */
package tsou.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import tsou.lib.R;
import tsou.lib.config.NetworkConstant;

/**
 * 加载网络图片的ImageView：图片先取内存缓存，再取磁盘缓存，最后下载
 */
public class XImageView extends ImageView {
	private static final int ANIM_DURATION = 300;
	private static DisplayImageOptions sOptions, sAnimOptions;

	/** 当前要显示的背景图地址，列表复用时丢弃旧地址的结果 */
	private String mUrl;
	/** 图片加载完成时是否渐显 **/
	private boolean isAnim;
	private boolean isRound;
	private float radii;

	public XImageView(Context context) {
		this(context, null);
	}

	public XImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XImageView);
		isAnim = a.getBoolean(R.styleable.XImageView_isAnim, false);
		isRound = a.getBoolean(R.styleable.XImageView_round, false);
		radii = a.getFloat(R.styleable.XImageView_radii, 0f);
		a.recycle();
	}

	/**
	 * sOptions and sAnimOptions are only built here, so every path that reads them calls this
	 * first; synchronized keeps the one-time setup from running twice at once.
	 */
	private static synchronized ImageLoader getImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// LIFO order loads the most recent requests first, and the file names on disk are MD5
			// hashes of the address.
			imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
					.build());
		}
		if (sOptions == null) {
			// RGB_565 uses 2 bytes per pixel instead of 4, and resetting before loading clears the
			// previous image of a reused view.
			sOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
					.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			sAnimOptions = new DisplayImageOptions.Builder().cloneFrom(sOptions)
					.displayer(new FadeInBitmapDisplayer(ANIM_DURATION, true, true, false)).build();
		}
		return imageLoader;
	}

	/** 服务器上的文件名补全为图片地址，完整地址不变 */
	public static String getFullUrl(String base, String url) {
		// Anything starting with http stays as is; a bare name gets the base prepended, so the
		// name "a.jpg" becomes base + "a.jpg".
		return url.startsWith("http") ? url : base + url;
	}

	public void setImageURL(String url) {
		setImageURL(url, isAnim);
	}

	public void setImageURL(String url, boolean anim) {
		ImageLoader imageLoader = getImageLoader(getContext());
		// An empty name or "0.gif" cancels any pending load for this view and clears it, so an
		// older request cannot fill it later.
		if (TextUtils.isEmpty(url) || "0.gif".equals(url)) {
			imageLoader.cancelDisplayTask(this);
			setImageDrawable(null);
			return;
		}
		imageLoader.displayImage(getFullUrl(NetworkConstant.url_image, url), this, anim ? sAnimOptions : sOptions);
	}

	public void setBackgroundURL(String url) {
		setBackgroundURL(url, isAnim);
	}

	public void setBackgroundURL(String url, boolean anim) {
		loadBackground(NetworkConstant.url_image, url, anim);
	}

	/** 论坛、需求等用户上传的图片 */
	public void setBlogBackgroundURL(String url) {
		loadBackground(NetworkConstant.url_image2, url, isAnim);
	}

	@SuppressWarnings("deprecation")
	private void loadBackground(String base, String url, final boolean anim) {
		// 先清掉复用前的图片
		setBackgroundDrawable(null);
		if (TextUtils.isEmpty(url) || "0.gif".equals(url)) {
			// Clearing mUrl makes any callback still in flight fail the address check below.
			mUrl = null;
			return;
		}
		mUrl = getFullUrl(base, url);
		getImageLoader(getContext()).loadImage(mUrl, sOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Drops results for an address this view no longer wants, as happens when a list
				// row is reused.
				if (loadedImage != null && imageUri.equals(mUrl)) {
					setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
					if (anim) {
						AlphaAnimation animation = new AlphaAnimation(0f, 1f);
						animation.setDuration(ANIM_DURATION);
						startAnimation(animation);
					}
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle takes the smaller side as its diameter; otherwise a non-zero radii rounds the
		// corners, and clipping before super.onDraw cuts the image it draws.
		if (isRound) {
			Path clipPath = new Path();
			clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(clipPath);
		} else if (radii != 0) {
			Path clipPath = new Path();
			clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, radii, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
