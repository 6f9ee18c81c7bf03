/*
 * Entry class Async.beanClass picks when the list type is comment.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 评论：uid 评论人，content 评论内容，regtime 评论时间
 */
public class MyCommentsBean extends TsouBean {

	private static final long serialVersionUID = 1L;

	private String uid;

	public String getUid() {
		return uid;
	}
}
