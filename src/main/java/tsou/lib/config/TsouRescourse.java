/*
 * Groups configuration-dependent drawable ids into arrays and constants. In ICON_ARRAY, index 2
 * yields point2, and indexes above 3 fall outside the array.
 */
package tsou.lib.config;

import tsou.lib.R;

/**
 * 按配置选用的资源
 */
public class TsouRescourse {

	public static class drawable {
		/** 引导页 */
		public static final int[] GUARD_ARRAY = { R.drawable.s_img1, R.drawable.s_img2, R.drawable.s_img3 };
		/** 列表图标，按 typeid 取，-1 为不显示 */
		public static final int[] ICON_ARRAY = { -1, R.drawable.point1, R.drawable.point2, R.drawable.point3 };
		public static final int LIST_VIEW_EVEN_BG = R.drawable.bg_1;
		public static final int LIST_VIEW_ODD_BG = R.drawable.bg_2;
	}
}
