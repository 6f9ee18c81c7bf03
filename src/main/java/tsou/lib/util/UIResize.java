/*
 * Scales view sizes given for a 640-wide design to the screen width in StaticConstant.sWidth, and
 * writes them into the view's existing layout params.
 */
package tsou.lib.util;

import android.view.View;
import android.view.ViewGroup;

import tsou.lib.config.StaticConstant;

/**
 * 按 640 宽的设计稿尺寸缩放控件
 */
public class UIResize {

	private static int lengthConvert(int length) {
		// Integer math truncates: with sWidth 1080, a length of 100 gives 108000 / 640 = 168.
		return StaticConstant.sWidth * length / 640;
	}

	private static void resize(View v, int width, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		v.setLayoutParams(lp);
	}

	/** LinearLayout 中的控件：宽高分别缩放 */
	public static void setLinearResizeUINew2(View v, int width, int height) {
		resize(v, lengthConvert(width), lengthConvert(height));
	}

	/** RelativeLayout 中的正方形控件 */
	public static void setRelativeResizeUINew(View v, int size) {
		resize(v, lengthConvert(size), lengthConvert(size));
	}

	/** RelativeLayout 中的控件：宽高分别缩放 */
	public static void setRelativeResizeUINew2(View v, int width, int height) {
		resize(v, lengthConvert(width), lengthConvert(height));
	}

	/** RelativeLayout 中的控件：宽度缩放，高度按原宽高比跟随宽度 */
	public static void setRelativeResizeUINew3(View v, int width, int height) {
		// Height keeps the design ratio, so width must be non-zero: width 200, height 100 and
		// sWidth 1080 give w = 337 and height 337 * 100 / 200 = 168.
		int w = lengthConvert(width);
		resize(v, w, w * height / width);
	}
}
