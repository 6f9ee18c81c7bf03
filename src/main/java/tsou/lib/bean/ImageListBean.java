/*
 * One entry in image, product, group or company lists; Async.beanClass picks this class for those
 * four types. The identifier, current price and sold count have getters only. The company fields
 * (location, contact, click count, score and sort) have setters only, so code can fill them as
 * well as a parser.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 图片/商品/企业列表条目
 */
public class ImageListBean extends TsouBean {

	private static final long serialVersionUID = 1L;

	private String iid;
	private String price2;// 现价
	private String numsale;// 已售数量
	private String chid1;
	private String cid;
	private String click;
	private String address;
	private String tel;
	private String maplat;
	private String maplng;
	private String score;
	private String sort;

	public String getIid() {
		return iid;
	}

	public String getPrice2() {
		return price2;
	}

	public String getNumsale() {
		return numsale;
	}

	public void setChid1(String chid1) {
		this.chid1 = chid1;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setMaplat(String maplat) {
		this.maplat = maplat;
	}

	public void setMaplng(String maplng) {
		this.maplng = maplng;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
