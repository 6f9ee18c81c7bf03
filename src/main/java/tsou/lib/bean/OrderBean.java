/*
 * Maps an order's raw status codes, all held as strings, to display text and to the pay button's
 * visibility and label.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 订单：payStatus 0 未付款 1 已付款；sendStatus 0 未发货 1 处理中 2 已发货 11 已收货
 */
public class OrderBean extends TsouBean {

	private static final long serialVersionUID = 1L;

	private String ordernum;
	private String price;
	private String num;
	private String payStatus;
	private String sendStatus;

	public String getOrdernum() {
		return ordernum;
	}

	public String getPrice() {
		return price;
	}

	public String getNum() {
		return num;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public String getPayStatusString() {
		// Only the exact string 1 counts as paid; null and every other code read as unpaid.
		return "1".equals(payStatus) ? "已付款" : "未付款";
	}

	public String getSendStatusString() {
		if ("1".equals(sendStatus)) {
			return "处理中";
		} else if ("2".equals(sendStatus)) {
			return "已发货";
		} else if ("11".equals(sendStatus)) {
			return "已收货";
		}
		// Null, 0 and any unknown code all fall through to not shipped.
		return "未发货";
	}

	/** 未付款时可付款，已发货时可确认收货 */
	public boolean isPayBtnVisible() {
		// For a paid order the button shows only at send code 2. A paid order with send code 0, 1,
		// 11 or null hides it, while an unpaid order always shows it.
		return !"1".equals(payStatus) || "2".equals(sendStatus);
	}

	public String getPayBtnString() {
		return "1".equals(payStatus) ? "确认收货" : "付款";
	}
}
