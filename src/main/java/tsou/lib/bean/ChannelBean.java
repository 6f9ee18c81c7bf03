/*
 * A channel entry that adds the chid1 and chstep strings to the TsouBean fields and offers getters
 * only.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 栏目：chid 栏目号，chid1 上级栏目，chstep 栏目层级
 */
public class ChannelBean extends TsouBean {

	private static final long serialVersionUID = 1L;

	private String chid1;
	private String chstep;

	public String getChid1() {
		return chid1;
	}

	public String getChstep() {
		return chstep;
	}
}
