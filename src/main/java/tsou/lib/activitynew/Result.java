/*
 * Gson model of one search result: name, address, telephone, uid and a nested detail_info object,
 * exposed only through getters. Gson fills the fields through @SerializedName, so any key that is
 * missing from the JSON leaves its field null.
 */
package tsou.lib.activitynew;

import com.google.gson.annotations.SerializedName;

public class Result {

	private static final String FIELD_NAME = "name";
	private static final String FIELD_ADDRESS = "address";
	private static final String FIELD_TELEPHONE = "telephone";
	private static final String FIELD_UID = "uid";
	private static final String FIELD_DETAIL_INFO = "detail_info";

	@SerializedName(FIELD_NAME)
	private String mName;
	@SerializedName(FIELD_ADDRESS)
	private String mAddress;
	@SerializedName(FIELD_TELEPHONE)
	private String mTelephone;
	@SerializedName(FIELD_UID)
	private String mUid;
	@SerializedName(FIELD_DETAIL_INFO)
	private DetailInfo mDetailInfo;

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getTelephone() {
		return mTelephone;
	}

	public String getUid() {
		return mUid;
	}

	public DetailInfo getDetailInfo() {
		return mDetailInfo;
	}

}
