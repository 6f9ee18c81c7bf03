/*
 * A serializable pair of a picture address and its caption text, held in the picture list of
 * AlbumData.
 */
package photoview;

import java.io.Serializable;

/**
 * 相册中的一张图片：地址和说明
 */
public class AlbumPic implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
