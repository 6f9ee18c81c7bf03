/*
 * An ad entry that adds no fields of its own to TsouBean.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 广告条目：点击打开 Adv_Page?id=
 */
public class ADBean extends TsouBean {

	private static final long serialVersionUID = 1L;
}
