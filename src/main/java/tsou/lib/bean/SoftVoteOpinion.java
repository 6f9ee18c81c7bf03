/*
 * Plain serializable vote option with getters only. click and isopen are ints, so they read as 0
 * when never set, the same value as not open.
 */
package tsou.lib.bean;

import java.io.Serializable;

/**
 * 投票选项：iid 所属内容，answer 选项文字，click 票数，isopen 0 未开启
 */
public class SoftVoteOpinion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String iid;
	private String answer;
	private int click;
	private int isopen;

	public String getId() {
		return id;
	}

	public String getIid() {
		return iid;
	}

	public String getAnswer() {
		return answer;
	}

	public int getClick() {
		return click;
	}

	public int getIsopen() {
		return isopen;
	}
}
