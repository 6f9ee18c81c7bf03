/*
 * Applies the TsouConfig ad options each time the base class receives new ad data.
 */
package tsou.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import tsou.lib.base.TsouBean;
import tsou.lib.config.TsouConfig;

/**
 * 栏目页的广告条：取得广告后按TsouConfig自行设置标题、刻度和自动滚动
 */
public class MyADLayout extends ADLayout {
	private boolean isAutoScrollOpened;

	public MyADLayout(Context context) {
		super(context);
	}

	public MyADLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setDataSource(List<? extends TsouBean> list) {
		super.setDataSource(list);
		if (!TsouConfig.AD_HAS_TITLE) {
			hideTitle();
		}
		if (!TsouConfig.AD_HAS_POINTS) {
			hidePoint();
		}
		if (TsouConfig.AD_NAV_ABLE) {
			openNavigator();
		}
		// The flag starts auto-scroll only for the first data set, so later refreshes do not start
		// it again.
		if (TsouConfig.AD_AUTO_SCROLL && !isAutoScrollOpened) {
			isAutoScrollOpened = true;
			openAutoScroll();
		}
	}
}
