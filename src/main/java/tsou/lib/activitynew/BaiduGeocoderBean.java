/*
 * Gson model for a reverse-geocoding JSON reply: the top-level status code, plus a nested result
 * object whose formatted address Nearby shows as the current position.
 */
package tsou.lib.activitynew;

import com.google.gson.annotations.SerializedName;

public class BaiduGeocoderBean {

	private static final String FIELD_STATUS = "status";
	private static final String FIELD_RESULT = "result";
	
	@SerializedName(FIELD_STATUS)
	private int mStatus;
	@SerializedName(FIELD_RESULT)
	private Result mResult;
	
	public void setStatus(int status) {
		mStatus = status;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public void setResult(Result result) {
		mResult = result;
	}
	
	public Result getResult() {
		return mResult;
	}
	
	/**
	 * Only the formatted_address key of the result object is mapped. Gson ignores any other keys
	 * in the reply.
	 */
	public class Result {
		
		private static final String FIELD_FORMATTED_ADDRESS = "formatted_address";
		
		@SerializedName(FIELD_FORMATTED_ADDRESS)
		private String mFormattedAddress;
		
		public void setFormattedAddress(String formattedAddress) {
			mFormattedAddress = formattedAddress;
		}
		
		public String getFormattedAddress() {
			return mFormattedAddress;
		}
		
	}
	
}
