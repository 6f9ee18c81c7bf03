package tsou.lib.util;

import android.content.Context;

/**
 * @see tsou.lib.util.BaiDuMap_Service 百度地图
 * 
 */
public class BaiDuMap_Service {
	/** 单例模式 */
	private static BaiDuMap_Service mBaiDuMap_Service = null;
	/** 上下文 */
	Context mContext;

	/**
	 * @see tsou.lib.util.BaiDuMap_Service.getInstance 初始化
	 * @param mContext
	 * @return
	 */
	public static BaiDuMap_Service getInstance(Context mContext) {
		if (mBaiDuMap_Service == null) {
			mBaiDuMap_Service = new BaiDuMap_Service(mContext);
		}
		return mBaiDuMap_Service;
	}

	/**
	 * @see tsou.lib.util.BaiDuMap_Service.BaiDuMap_Service 构造函数
	 * @param mContext 上下文
	 */
	public BaiDuMap_Service(Context mContext) {
		this.mContext = mContext;
	}
}
