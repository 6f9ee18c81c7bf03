/*
 * Carries the detail-page fields that differ between content kinds. It has no setters, so the
 * fields can only be filled reflectively, for example by a JSON parser.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 详情页内容：新闻、图片、商品、团购、展会共用
 */
public class ContentBean extends TsouBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the string price2 of list entries, both prices here are doubles and read as 0.0 when
	 * never set.
	 */
	private double price1;// 原价
	private double price2;// 现价
	private String starttime;
	private String endtime;
	private String address;
	private String master;// 主办方
	private String status;

	public double getPrice1() {
		return price1;
	}

	public double getPrice2() {
		return price2;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getAddress() {
		return address;
	}

	public String getMaster() {
		return master;
	}

	public String getStatus() {
		return status;
	}
}
