/*
 * A serializable album made of a title, a list of AlbumPic entries and the index of the picture to
 * show first, read and written through plain accessors.
 */
package photoview;

import java.io.Serializable;
import java.util.List;

/**
 * 相册：标题、图片列表和打开时显示的图片序号
 */
public class AlbumData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * Nothing in this class keeps the index within the bounds of albumPics.
	 */
	private int index;
	private List<AlbumPic> albumPics;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<AlbumPic> getAlbumPics() {
		return albumPics;
	}

	public void setAlbumPics(List<AlbumPic> albumPics) {
		this.albumPics = albumPics;
	}
}
