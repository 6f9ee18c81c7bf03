/*
 * Serializable version record with getters only. code is an int and reads as 0 when never set,
 * while the string fields stay null.
 */
package tsou.lib.bean;

import java.io.Serializable;

/**
 * 服务器上的安卓版本：code 版本号，title 版本名，content 更新说明，url 安装包地址
 */
public class Ver_AndroidBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String title;
	private String content;
	private String url;

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
