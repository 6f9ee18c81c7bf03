/*
 * Holds mutable static state shared across screens: coordinates and location, city, navigation
 * mode, screen size, current-user widgets, search context and display switches. Any writer changes
 * a value for every later reader, and fields start at zero, empty, null or the defaults below
 * until something assigns them.
 */
package tsou.lib.config;

import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tencent.tauth.Tencent;

import tsou.lib.base.TsouBean;
import tsou.widget.XImageView;

public class StaticConstant {
	/**
	 * Stays 0 until a location is written, so 0 cannot be told apart from a real zero coordinate.
	 */
	public static double latitude = 0;  //纬度
	public static double longitude = 0; //经度
	public static double endLatitude = 0;
	public static double endLongitude = 0;
	public static BDLocation location;
	
	public static String city;
	public static String SELF_DRIVING = "SELF_DRIVING";
	public static String WALK = "WALK";
	public static String TRANSIT = "TRANSIT";
	/**
	 * Copies the current SELF_DRIVING string at class initialisation; the mode fields are not
	 * final, so reassigning SELF_DRIVING later does not change NAVIGATION_TYPE.
	 */
	public static String NAVIGATION_TYPE = SELF_DRIVING;
	/**
	 * Remains 0 until screen size is recorded.
	 */
	public static int sWidth = 0;
	public static int sHeight = 0;
	
	public static boolean isShowPic = false;
	// 广告数据
	public static TsouBean adbean;
	
	public static XImageView currentImageLogo;       //显示用户头像
	public static String currentImageUrl = "";       //用户头像地址
	public static TextView currentUser;
	// 导航类型查询绑定控件
	public static Button btn_search;
	public static Tencent mTencent;                  //qq
	public static final String APP_ID = "YOUR_QQ_APP_ID";//腾讯官方ID
	
	public static boolean isBuying = false;                       //判断竞拍流程
	public static String searchType = "";                         //将所在的频道栏目的名称提供给Search页面使用
	/**
	 * Kept as the string "0", not a number, so callers compare or send it as text.
	 */
	public static String searchTypeId = "0";                      //所搜的栏目的typeid
	public static String searchChid = "";                         //所搜的栏目的所在频道的chid
	// 是否显示全局加载框
	public static boolean isShowLoading = true;
	
	public static String currentUserName = "";
	public static boolean cartAdd = true;                      //控制购物车角标的显示或隐藏
	public static String packageName = "";
	public static String qq = "";
	public static int tab_before = 0;
}
