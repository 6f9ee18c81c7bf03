/*
 * Plain data holder that Gson fills from JSON keys "distance" and "detail_url", exposing the
 * values through getters and setters.
 */
package tsou.lib.activitynew;

import com.google.gson.annotations.SerializedName;

public class DetailInfo {

	private static final String FIELD_DISTANCE = "distance";
	private static final String FIELD_DETAIL_URL = "detail_url";
	
	/**
	 * The constants tie the fields to the JSON keys, so renaming the fields keeps the mapping. A
	 * key absent from the JSON leaves its field at 0 or null.
	 */
	@SerializedName(FIELD_DISTANCE)
	private int mDistance;
	@SerializedName(FIELD_DETAIL_URL)
	private String mDetailUrl;
	
	public void setDistance(int distance) {
		mDistance = distance;
	}
	
	public int getDistance() {
		return mDistance;
	}
	
	public void setDetailUrl(String detailUrl) {
		mDetailUrl = detailUrl;
	}
	
	public String getDetailUrl() {
		return mDetailUrl;
	}
	
	@Override
	public String toString() {
		return "distance = " + mDistance + ", detailUrl = " + mDetailUrl;
	}
	
}
