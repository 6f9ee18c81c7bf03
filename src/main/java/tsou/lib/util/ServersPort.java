/*
 * Builds relative request paths with query strings for the content server, from a singleton that
 * holds no state. Every argument is concatenated as given, so callers must URL-encode free text
 * first, as Async does for names, titles and comments. A null argument becomes the text null,
 * except where Adv_List substitutes an empty string.
 */
package tsou.lib.util;

import tsou.lib.config.TsouConfig;

/**
 * 内容服务器接口地址（相对 NetworkConstant.sPortServe()）
 */
public class ServersPort {
	private static ServersPort mInstance;

	public static synchronized ServersPort getInstance() {
		if (mInstance == null) {
			mInstance = new ServersPort();
		}
		return mInstance;
	}

	/** 类型对应的接口前缀：image 用 News，product 用 Pro */
	public static String prefix(String type) {
		// news gives News and company gives Company through capitalization, while image also maps
		// to News. A null or blank type gives an empty prefix, so the path starts with _List.
		if ("image".equals(type)) {
			return "News";
		}
		if ("product".equals(type)) {
			return "Pro";
		}
		return HelpClass.firstLetterToUpper(type);
	}

	/** 子频道列表，chid 为 0 时为首页频道 */
	public String Channel_List(String chid) {
		return "Channel_List?cid=" + TsouConfig.APP_CID + "&id=" + chid;
	}

	/** 广告列表，chid 为空时为首页广告 */
	public String Adv_List(String chid) {
		return "Adv_List?cid=" + TsouConfig.APP_CID + "&chid=" + (chid == null ? "" : chid);
	}

	/** 频道内容列表，每页 10 条，page 从 1 开始 */
	public String Type_List(String type, String chid, String typeid, String extra, int page) {
		// For example, Type_List("news", "12", "1", "", 2) gives
		// News_List?chid=12&typeid=1&extra=&page=2.
		return prefix(type) + "_List?chid=" + chid + "&typeid=" + typeid + "&extra=" + extra + "&page=" + page;
	}

	/** 频道的前 num 家企业 */
	public String Company_List(String chid, int num) {
		// Reuses the company list path for page 1 with empty typeid and extra, then adds num; chid
		// 5 with num 3 gives Company_List?chid=5&typeid=&extra=&page=1&num=3.
		return Type_List("company", chid, "", "", 1) + "&num=" + num;
	}

	/** 内容详情 */
	public String Detail(String type, String id) {
		// Uses the same prefix as the list paths, so an image's detail comes from News_Json.
		return prefix(type) + "_Json?id=" + id;
	}

	/** 某条内容的评论，每页 10 条，最新的在前 */
	public String BlogRe_List(String iid, String type, int page) {
		return "BlogRe_List?iid=" + iid + "&type=" + type + "&page=" + page;
	}

	public String BlogRe_Count(String iid, String type) {
		return "BlogRe_Count?iid=" + iid + "&type=" + type;
	}

	public String User_Json(String uid) {
		return "User_Json?id=" + uid;
	}

	public String Help_List() {
		return "Help_List?cid=" + TsouConfig.APP_CID;
	}

	public String Ver_Android() {
		return "Ver_Android?cid=" + TsouConfig.APP_CID;
	}

	public String OrderDetail_List(String ordernum) {
		return "OrderDetail_List?ordernum=" + ordernum;
	}

	/** 确认收货 */
	public String Order_Status(String id) {
		return "Order_Status?id=" + id;
	}

	/** 收藏：1 成功，-1 已收藏过 */
	public String Collect_Add(String uid, String type, String id) {
		return "Collect_Add?obj.uid=" + uid + "&obj.infotype=" + type + "&obj.infoid=" + id;
	}

	public String Cart_Add(String uid, String id, String isGroup) {
		return "Cart_Add?obj.uid=" + uid + "&obj.iid=" + id + "&obj.isgroup=" + isGroup;
	}

	/** 预约，name、tel 已编码 */
	public String Book_Add(String uid, String id, String chid, String name, String tel) {
		return "Book_Add?obj.uid=" + uid + "&obj.iid=" + id + "&obj.chid=" + chid + "&obj.name=" + name + "&obj.tel=" + tel;
	}
}
