/*
 * Converts dip to pixels rounded to the nearest value; 3 dip at density 1.5 gives 4.5 + 0.5 = 5
 * pixels.
 */
package tsou.lib.util;

import android.content.Context;

public class DimensionUtility {

	/** dip 转为像素 */
	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
