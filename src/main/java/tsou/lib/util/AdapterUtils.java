package tsou.lib.util;

/**
 * 列表适配器的尺寸计算
 */
public class AdapterUtils {

	/**
	 * @param scaleRate 屏幕宽与设计稿宽(640)之比
	 * @param height 设计稿上的图片高度
	 */
	public static double getImageHeight(double scaleRate, int height) {
		return height * scaleRate;
	}
}
