/*
 * Adds no fields; Async.beanClass uses it for needs lists.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 供求信息条目
 */
public class NeedsBean extends TsouBean {

	private static final long serialVersionUID = 1L;
}
