/*
 * Supplies base addresses and query prefixes for network requests. Several take their value from a
 * Java system property and fall back to a built-in address when it is unset.
 */
package tsou.lib.config;

public class NetworkConstant {

	private static final String port_serve = "http://app-host.example/MobiSoft/";//生产服务器地址
    private static final String debug_port_serve = "http://192.168.18.27:8080/MobiSoft/";//测试地址
    private static final String NEW_SERVER_URL = "http://app-host.example/MobiSoft/";

    /**
     * Reads the "tsou.server" property on every call, so a value set later still takes effect on
     * the next call.
     */
    public static final String sPortServe() {
        return System.getProperty("tsou.server", port_serve);
    }

    /**
     * Uses the same property as sPortServe, so one setting overrides both, and with it unset both
     * return the same default.
     */
    public static final String sPortNewServe() {
        return System.getProperty("tsou.server", NEW_SERVER_URL);
    }

	// 百度下载链接
    public static final String DownloadBaiduMap_ZH_URL = "http://bcs.baidu.com/lbsapp/map/BaiduMaps_Android_6-8-0_3052.apk";

    public static final String DownloadGoogle_ZH_URL = "http://www.shendu.com/upload/news/editor/file/20120425/20120425170147_56585.apk";

	/**
	 * Built once when the class is initialised; a property set after that is ignored. The trailing
	 * "?id=" lets callers append an id directly.
	 */
	public static final String urlWeather_id = System.getProperty("tsou.weather", "http://app-host.example/Weather/") + "?id=";

	/**
	 * Shares the "tsou.weather" property with urlWeather_id and differs only in its "?str=" query
	 * name.
	 */
	public static final String urlWeather_str = System.getProperty("tsou.weather", "http://app-host.example/Weather/") + "?str=";

    // 图片链接
    public static final String url_image = System.getProperty("tsou.image", "http://app-host.example/MobiSoftManage/upload/");
    public static final String url_image_native = "http://192.168.18.200:100/MobiSoftManage/upload/";
    /**
     * Reads the same "tsou.image" property as url_image, so setting it makes both equal.
     */
    public static final String url_image2 = System.getProperty("tsou.image", "http://app-host.example/MobiSoft/upload/");

	/**
	 * Holds a path with no host that ends in "?", so query parameters can follow it.
	 */
	public static final String NewsDis_Add = "BlogRe_Local?";         //新闻评论

    /**
     * Ends with "imei=", so the device value is appended directly.
     */
    public static final String TELURL = "http://app-host.example/IMEI/saveImei?imei=";
    public static final String weibo = "http://www.company.example";//微博官网路径
	/*** 搜索商品链接 **/
    public static final String shuaima_grabble = "http://shop.example/goods_goodsListUI?searchWord=";
    public static final String PasswordSettings = "User_Pass?";           //找回密码

}
