/*
 * A saved-item entry holding the saved content's id, title, logo and type as strings.
 * MainCollectionActivity reads the id, title and type to open that content.
 */
package tsou.lib.bean;

import tsou.lib.base.TsouBean;

/**
 * 我的收藏条目：info* 为被收藏内容的信息，regtime 为收藏时间
 */
public class CollectBean extends TsouBean {

	private static final long serialVersionUID = 1L;

	private String infoid;
	private String infotitle;
	private String infologo;
	private String infotype;

	public String getInfoid() {
		return infoid;
	}

	public String getInfotitle() {
		return infotitle;
	}

	public String getInfologo() {
		return infologo;
	}

	public String getInfotype() {
		return infotype;
	}
}
