/*
 * Declares fixed string keys for passing values between components, so code that stores a value
 * and code that reads it must use the same constant to find it.
 */
package tsou.lib.config;

public class IntentExtra {

	public static final String POSITION = "ExtraPosition";
	public static final String TYPE_ID = "ExtraTypeID";
	public static final String COUNT = "ExtraCount";
	public static final String TITLE = "ExtraTitle";
	public static final String WEB_URL = "ExtraWebUrl";
	public static final String HAS_BACK = "ExtraHasBack";
	public static final String HAS_RIGHT = "ExtraHasRight";
	/**
	 * Unlike most keys here, DATA and INDEX carry no "Extra" prefix; each value is simply its own
	 * name.
	 */
	public static final String DATA = "DATA";
	public static final String INDEX = "INDEX";
	public static final String CONTENT_BEAN = "ExtraContentBean";
	/**
	 * The stored key is "ExtraShareTitle", so anything reading this value must use that exact
	 * string, whatever the field is called.
	 */
	public static final String ARTICLE_TITLE = "ExtraShareTitle";
	public static final String LAT = "ExtraLAT";
	public static final String LNG = "ExtraLNG";
	/**
	 * Keys match as whole strings, so "Extra" does not clash with the longer keys that begin with
	 * it.
	 */
	public static final String EXTRA = "Extra";
	public static final String PAGE_URL = "ExtraPageURL";
	public static final String ID = "ExtraID";
	public static final String TYPE = "ExtraType";
	public static final String CHID = "ExtraChid";
	public static final String TITLE_BAR_ABLE = "ExtraTitleBarAble";

	// QQ
	public static final String APP_QQ_ID = "APP_QQ_ID";
	/**
	 * QQ and WeChat app id and key entries follow, then on/off switches for each share target.
	 */
	public static final String APP_QQ_KEY = "APP_QQ_KEY";
	//微信
	public static final String APP_WX_ID = "APP_WX_ID";
	public static final String APP_WX_KEY = "APP_WX_KEY";
	//开关
	public static final String HAS_WX_SHARE = "HAS_WX_SHARE";
	public static final String HAS_QQ_SHARE = "HAS_QQ_SHARE";
	public static final String HAS_QQ_SPACE_SHARE = "HAS_QQ_SPACE_SHARE";
	public static final String HAS_WX_CIRCLE_SHARE = "HAS_WX_CIRCLE_SHARE";
	
	public static final String EXTRA_ALBUM_DATA = "EXTRA_ALBUM_DATA";
}
