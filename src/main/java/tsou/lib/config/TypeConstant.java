/*
 * String constants for content types and type ids. Async.beanClass and ServersPort.prefix compare
 * against their own copies of these literals rather than these constants, so a value changed here
 * would no longer match them.
 */
package tsou.lib.config;

/**
 * 栏目类型（服务器返回的 type）与 typeid
 */
public class TypeConstant {
	public static final String NEWS = "news";
	public static final String TXT = "txt";
	public static final String BLOG = "blog";
	public static final String IMAGE = "image";
	public static final String PRODUCT = "product";
	public static final String GROUP = "group";
	public static final String COMPANY = "company";
	public static final String SHOW = "show";
	public static final String NEEDS = "needs";
	public static final String COMMENT = "comment";
	public static final String MENU = "menu";
	public static final String SHARE = "share";

	public static final String ID_0 = "0";
	public static final String ID_1 = "1";
	public static final String ID_2 = "2";
	public static final String ID_2501 = "2501";
}
