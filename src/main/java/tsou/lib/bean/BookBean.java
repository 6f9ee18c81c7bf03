/*
 * A booking record with a contact name, phone, status and the filled-in items as
 * BookChannelItemBean entries. The class offers only getters.
 */
package tsou.lib.bean;

import java.util.List;

import tsou.lib.base.TsouBean;

/**
 * 我的预订：联系人、电话、预订状态及填写的各项
 */
public class BookBean extends TsouBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String tel;
	private String status;
	private List<BookChannelItemBean> items;

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getStatus() {
		return status;
	}

	public List<BookChannelItemBean> getItems() {
		return items;
	}
}
