/*
 * A pair of an item title and its filled-in text, readable through getTitle and getConent only.
 */
package tsou.lib.bean;

import java.io.Serializable;

/**
 * 预订单中的一项：项目名与填写内容
 */
public class BookChannelItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String conent;

	public String getTitle() {
		return title;
	}

	public String getConent() {
		return conent;
	}
}
