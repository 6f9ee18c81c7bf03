/*
 * Loads images by URL off the calling thread, using two caches: soft-referenced in-memory maps
 * keyed by the URL without its query string, and files under fileDir named by the URL's last path
 * segment. Each load method returns a still-live cached object at once. Otherwise it returns null
 * and starts a thread that reads the file, or downloads, downsamples and saves it as JPEG. The
 * thread then fills the map and posts the result to a Handler built on the calling thread, which
 * invokes the callback. saveBitMap instead downloads to disk and reports the outcome through the
 * class-level handler as toasts.
 */
package tsou.lib.tools;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tsou.lib.util.ToastShow;

public class AsyncImageLoaderToFileSoftReference {

	/**
	 * Values are SoftReferences, so the collector may clear them under memory pressure; a cleared
	 * entry stays in the map and only forces a reload.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	private Map<String, SoftReference<Bitmap>> imageBitmapCache;

	// 节目详情的保存目录
	public static final String DETAIL_LIST_IMAGEPATH = "/image";
	// loading图保存目录
	public static final String LOADING_IMAGEPATH = "/fuqing/loading";

	String fileDir;
	
	private ProgressDialog progress;
	private ToastShow mToastShow;
	/**
	 * Built when the object is constructed, so it runs on that thread's Looper. Message codes 0, 1
	 * and 2 mean saved, already present and failed, and each one dismisses the dialog stored by
	 * saveBitMap.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int flag = msg.what;
			switch (flag) {
			case 0:
				progress.dismiss();
				mToastShow.show("已保存至/sdcard/image 目录");
				break;
			case 1:
				progress.dismiss();
				mToastShow.show("图片已存在!");
				break;
			case 2:
				progress.dismiss();
				mToastShow.show("图片保存失败!");
				break;

			default:
				break;
			}
		};
	};

	public AsyncImageLoaderToFileSoftReference(String fileDir) {
		this.fileDir = fileDir;
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		imageBitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	/**
	 * Empties only the Drawable map; the Bitmap map and the files on disk stay.
	 */
	public void clear() {
		imageCache.clear();
	}

	/**
	 * maxOutwh caps the longer side when the sample size is chosen. The callback receives imageUrl
	 * concatenated with index, so callers can match results to views. This must be called on a
	 * thread with a Looper, because it builds a Handler.
	 */
	public synchronized Drawable loadDrawable(final String imageUrl,
			final String index, final int maxOutwh,
			final ImageCallback imageCallback) {

		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		if (imageCache.containsKey(transImageUrl(imageUrl))) {
			SoftReference<Drawable> softReference = imageCache
					.get(transImageUrl(imageUrl));
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl
						+ index);
			}
		};
		new Thread() {
			public void run() {

				Drawable drawable = null;
				String fileName = fileDir
						+ "/"
						+ getFileName(transImageUrl(imageUrl));
				File file = new File(fileName);
				// 是否存在
				if (file.exists()) {
					// An existing file is decoded as it is, without downsampling, and is never
					// refreshed from the network.
					drawable = Drawable.createFromPath(fileName);
				} else {
					Bitmap bitmap;

					bitmap = loadBitmapFromUrl(imageUrl, maxOutwh);

					// savePic ignores a null bitmap, so a failed download leaves no file and the
					// callback receives null.
					savePic(bitmap, fileName);

					drawable = transBitmapToDrawable(bitmap);
				}
				if (drawable != null) {
					imageCache.put(transImageUrl(imageUrl),
							new SoftReference<Drawable>(drawable));
				}

				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * Same flow as loadDrawable, but the sample size comes from loadBitmapFromUrl2, which scales
	 * against a fixed 300.
	 */
	public synchronized Drawable loadDrawable2(final String imageUrl,
			final String index, final ImageCallback imageCallback) {

		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		if (imageCache.containsKey(transImageUrl(imageUrl))) {
			SoftReference<Drawable> softReference = imageCache
					.get(transImageUrl(imageUrl));
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl
						+ index);
			}
		};
		new Thread() {
			public void run() {

				Drawable drawable = null;
				String fileName = fileDir
						+ "/"
						+ getFileName(transImageUrl(imageUrl));
				File file = new File(fileName);
				// 是否存在
				if (file.exists()) {
					drawable = Drawable.createFromPath(fileName);
				} else {
					Bitmap bitmap;

					bitmap = loadBitmapFromUrl2(imageUrl);

					savePic(bitmap, fileName);

					drawable = transBitmapToDrawable(bitmap);
				}
				if (drawable != null) {
					imageCache.put(transImageUrl(imageUrl),
							new SoftReference<Drawable>(drawable));
				}

				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * Bitmap counterpart of loadDrawable that uses imageBitmapCache, so the same URL may sit in
	 * both maps.
	 */
	public synchronized Bitmap loadBitmap(final String imageUrl,
			final String index, final int maxOutwh,
			final ImageCallback2 imageCallback) {

		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		if (imageBitmapCache.containsKey(transImageUrl(imageUrl))) {
			SoftReference<Bitmap> softReference = imageBitmapCache
					.get(transImageUrl(imageUrl));
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl
						+ index);
			}
		};
		new Thread() {
			public void run() {

				Bitmap image = null;
				String fileName = fileDir
						+ "/"
						+ getFileName(transImageUrl(imageUrl));
				File file = new File(fileName);
				// 是否存在
				if (file.exists()) {
					image = BitmapFactory.decodeFile(fileName);
				} else {
					Bitmap bitmap;

					bitmap = loadBitmapFromUrl(imageUrl, maxOutwh);

					savePic(bitmap, fileName);
					image = bitmap;
				}
				if (image != null) {
					imageBitmapCache.put(transImageUrl(imageUrl),
							new SoftReference<Bitmap>(image));
				}

				Message message = handler.obtainMessage(0, image);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	// 加载大图
	public synchronized Bitmap loadSingleBitmap(final String imageUrl,
			final int maxOutwh, final ImageCallback2 imageCallback) {

		// Like loadBitmap, but the callback key is the bare imageUrl with no index suffix.
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		if (imageBitmapCache.containsKey(transImageUrl(imageUrl))) {
			SoftReference<Bitmap> softReference = imageBitmapCache
					.get(transImageUrl(imageUrl));
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		new Thread() {
			public void run() {

				Bitmap image = null;
				String fileName = fileDir
						+ "/"
						+ getFileName(transImageUrl(imageUrl));
				File file = new File(fileName);
				// 是否存在
				if (file.exists()) {
					image = BitmapFactory.decodeFile(fileName);
				} else {
					Bitmap bitmap;

					bitmap = loadBitmapFromUrl(imageUrl, maxOutwh);

					savePic(bitmap, fileName);
					image = bitmap;
				}
				if (image != null) {
					imageBitmapCache.put(transImageUrl(imageUrl),
							new SoftReference<Bitmap>(image));
				}

				Message message = handler.obtainMessage(0, image);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * Shows progress at once, then on a thread reports 1 if the target file exists; otherwise it
	 * downloads and hands off to savePicAndReport. The progress dialog and toast are kept in
	 * fields read by the class handler, so overlapping calls share whichever were passed last.
	 */
	public void saveBitMap(final String imageUrl, final int maxOutwh,
			ProgressDialog progress, ToastShow mToastShow) {
		progress.show();
		this.progress = progress;
		this.mToastShow = mToastShow;
		new Thread() {
			public void run() {

				Bitmap image = null;
				String fileName = fileDir
						+ "/"
						+ getFileName(transImageUrl(imageUrl));
				File file = new File(fileName);
				// 是否存在
				if (file.exists()) {
					BitmapFactory.decodeFile(fileName);
					handler.sendEmptyMessage(1);
				} else {
					Bitmap bitmap;

					bitmap = loadBitmapFromUrl(imageUrl, maxOutwh);

					savePicAndReport(bitmap, fileName, progress, mToastShow);

				}
				if (image != null) {
					imageBitmapCache.put(transImageUrl(imageUrl),
							new SoftReference<Bitmap>(image));
				}

			}
		}.start();
	}

	/**
	 * Decodes twice, over two separate connections: first bounds only, then with inSampleSize set
	 * to the longer side divided by maxOutWh, rounded up. For 1000x600 and maxOutWh 300,
	 * (1000+299)/300 = 4.33 truncates to 4, giving about 250x150. Any error is printed and null is
	 * returned.
	 */
	public static Bitmap loadBitmapFromUrl(String url, int maxOutWh) {

		Bitmap bitmap = null;
		try {
			URL m = new URL(url);
			InputStream i = (InputStream) m.getContent();
			// 读取原图的尺寸，不构建具体位图
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(i, null, option);
			i.close();
			option.inJustDecodeBounds = false;
			// 确定比例
			int wh = option.outWidth;
			if (option.outHeight > option.outWidth) {
				wh = option.outHeight;
			}
			int be = (int) ((float) (wh + maxOutWh - 1) / (float) maxOutWh);
			// Catches a zero result: zero bounds give (0+299)/300 = 0.99, truncated to 0, so the
			// sample size becomes 1.
			if (be <= 0) {
				be = 1;
			}
			option.inSampleSize = be;
			i = (InputStream) m.getContent();
			bitmap = BitmapFactory.decodeStream(i, null, option);
			i.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap loadBitmapFromUrl2(String url) {

		try {
			URL m = new URL(url);
			InputStream i = (InputStream) m.getContent();
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(i, null, option);
			i.close();
			option.inJustDecodeBounds = false;
			int wh = option.outWidth;
			if (option.outHeight > option.outWidth) {
				wh = option.outHeight;
			}
			// Floors instead of rounding up: a longer side of 1000 gives 3, and anything under 300
			// gives 0, which the decoder treats like 1.
			int be = (int) ((float) wh / (float) 300);
			option.inSampleSize = be;
			i = (InputStream) m.getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(i, null, option);
			i.close();
			if (bitmap != null) {
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Drawable transBitmapToDrawable(Bitmap bitmap) {
		Drawable drawable = null;
		if (bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			if (bd != null) {
				drawable = bd;
				System.gc();
			}
		}
		return drawable;
	}

	public String transImageUrl(String imageUrl) {
		// Cuts at the first '?', so "a/b.jpg?v=2" becomes "a/b.jpg"; a URL without '?' is returned
		// whole.
		int dot = imageUrl.indexOf("?");
		if (dot < 0)
			dot = imageUrl.length();
		return imageUrl.substring(0, dot);
	}

	public String getFileName(String imageUrl) {
		String fn = "";
		if (TextUtils.isEmpty(imageUrl)) {
			fn = "";
		} else {

			// Takes the text after the last '/'. With no '/', lastIndexOf gives -1 and the whole
			// string is returned. Two URLs that end in the same segment share one file.
			int l = imageUrl.lastIndexOf("/");
			fn = imageUrl.substring(l + 1);
		}
		return fn;
	}

	// 保存图到指定目录
	private void savePic(Bitmap bm, String strFileName) {
		// Writes JPEG at quality 100 whatever the file extension, replacing the file's contents;
		// parent folders are created first.
		if (bm == null) {
			return;
		}
		File myCaptureFile = new File(strFileName);
		myCaptureFile.getParentFile().mkdirs();
		try {
			myCaptureFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (fos != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void savePicAndReport(Bitmap bm, String strFileName, ProgressDialog progress, ToastShow mToastShow) {
		// Reports through the class handler: 2 for a null bitmap or a stream error, 0 after
		// writing the file and asking the media scanner to index it.
		if (bm == null) {
			handler.sendEmptyMessage(2);
			return;
		}
		File myCaptureFile = new File(strFileName);
		myCaptureFile.getParentFile().mkdirs();
		try {
			myCaptureFile.createNewFile();
		} catch (IOException e) {
			progress.dismiss();
			e.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (fos != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				MediaScannerConnection.scanFile(progress.getContext(), new String[] { strFileName }, null, null);
			}
			handler.sendEmptyMessage(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	public boolean delSDDir() {

		// Deletes fileDir recursively; returns false when it is missing or is a plain file.
		File sddir = new File(fileDir);
		if (sddir != null && sddir.exists() && !sddir.isFile()) {
			return delDir(sddir);
		} else {
			return false;
		}
	}

	public boolean delDir(File dir) {
		// Works depth first: files are deleted, subfolders recursed into, then the folder itself
		// is removed. Returns true whenever it existed as a folder, whatever the individual
		// deletes report.
		if (dir != null && dir.exists() && !dir.isFile()) {
			File[] f = dir.listFiles();
			for (File ff : f) {
				if (ff.isFile()) {
					ff.delete();
				} else if (ff.isDirectory()) {
					delDir(ff);
				}
			}
			dir.delete();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Result callback for the Drawable loaders, run on the requesting thread's Looper;
	 * imageDrawable is null when the load failed.
	 */
	public static interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Result callback for the Bitmap loaders; imageBitmap is null when the load failed.
	 */
	public static interface ImageCallback2 {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
