/*
 * Entry class Async.beanClass picks for news, blog and show lists.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 新闻列表条目，iid 为新闻内容编号
 */
public class NewsListBean extends TsouBean {

	private static final long serialVersionUID = 1L;

	private String iid;

	public String getIid() {
		return iid;
	}
}
