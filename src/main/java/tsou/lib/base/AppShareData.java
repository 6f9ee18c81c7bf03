/*
 * Static values shared between screens. They live only as long as the process, so they return to
 * these initial values after a restart.
 */
package tsou.lib.base;

import java.util.ArrayList;
import java.util.List;

import tsou.lib.bean.ChannelBean;
import tsou.lib.bean.WeatherJsonBean;

/**
 * 应用内共享的数据
 */
public class AppShareData {
	/** 登录用户 id，未登录为 "" */
	public static String userId = "";
	/** 首页频道列表（首页加载后保存） */
	public static List<ChannelBean> channelList = new ArrayList<ChannelBean>();
	/** 首页在底部菜单中的位置 */
	public static int mHomePosition = 0;
	public static WeatherJsonBean weatherBean;
	/** 当前内容标记（类型） */
	public static String contentSign = "";
	// 地区筛选
	public static String area = "";
	public static String area2 = "";
	// 地图周边查询：范围（公里）与关键字
	public static String km = "5";
	public static String str = "";
}
