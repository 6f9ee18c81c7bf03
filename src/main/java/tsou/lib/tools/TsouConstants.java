package tsou.lib.tools;

import android.os.Environment;

/**
 * 公用对象
 */
public class TsouConstants {
	/** 详情页“保存图片”：保存到 /sdcard/image */
	public static AsyncImageLoaderToFileSoftReference detailImageSaver = new AsyncImageLoaderToFileSoftReference(
			Environment.getExternalStorageDirectory() + AsyncImageLoaderToFileSoftReference.DETAIL_LIST_IMAGEPATH);
}
