/*
 * Serializable plain data for one list entry: string fields with getters and setters, where typeid
 * has only a getter. Because it is Serializable, it can be put into intent extras or written with
 * object streams.
 */
package tsou.lib.base;

import java.io.Serializable;

/**
 * 列表条目的通用数据：各栏目列表返回的每一项
 */
public class TsouBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved or passed instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String logo;
	private String type;
	private String typeid;
	private String chid;
	private String content;
	private String des;
	private String regtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getChid() {
		return chid;
	}

	public void setChid(String chid) {
		this.chid = chid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}
}
