/*
 * Gson model of a search reply: the "total" count and the "results" list of Result entries, read
 * only through getters.
 */
package tsou.lib.activitynew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaiduResultBean {

	private static final String FIELD_TOTAL = "total";
	private static final String FIELD_RESULTS = "results";

	@SerializedName(FIELD_TOTAL)
	private int mTotal;
	@SerializedName(FIELD_RESULTS)
	private List<Result> mResults;

	public int getTotal() {
		return mTotal;
	}

	public List<Result> getResults() {
		return mResults;
	}

}
