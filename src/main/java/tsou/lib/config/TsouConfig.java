/*
 * Gathers the app's build-time switches, sizes and identifiers as static fields grouped by screen
 * area. Most are final, so changing one means rebuilding. IS_MENU_SEARCH_ALL and BIAN_MIN_POS are
 * plain statics, so code may reassign them at runtime, and every reader then sees the new value.
 */
package tsou.lib.config;

import android.view.Gravity;

import tsou.lib.activity.MainSettingActivity;

/**
 * 本应用（云上县）的配置
 */
public class TsouConfig {

	/** 底部菜单项 */
	public enum BottomType {
		HOME, PERSEONAL, COLLECTION, MAP, SET, MORE, SEARCH, COMMENT, SHARE, SHOPPING, OTHER, SPECIAL0, SPECIAL1, SPECIAL2
	}

	/** 应用类型：普通版 / 特色版 */
	public enum Category {
		/**
		 * APP_CATEGORY below picks NORMAL.
		 */
		NORMAL, SPECIAL
	}

	// 应用
	public static final String APP_CID = "3000";
	public static final Category APP_CATEGORY = Category.NORMAL;
	public static final String APP_SHARE_URL_INDENT = "yunshangxian";

	// 启动
	public static final boolean BOOT_NEED_SPLASH = true;
	public static final boolean BOOT_NEED_GUIDE = false;
	public static final boolean BOOT_HAS_MULTI_SPLASH = false;
	public static final int BOOT_SPLASH_TIME = 2000;
	public static final int BOOT_SPLASH_MULTI_NUM = 3;
	public static final boolean HAS_NOTIFICATION = true;

	// 底部菜单
	public static final BottomType[] TAB_BOTTOM_TYPE = { BottomType.HOME, BottomType.SPECIAL0, BottomType.MAP,
			BottomType.SEARCH, BottomType.PERSEONAL, BottomType.SET };
	/**
	 * HOME is the first of the six entries in TAB_BOTTOM_TYPE.
	 */
	public static final BottomType TAB_DEFAULT_CHECKED = BottomType.HOME;
	public static final boolean TAB_HAS_SHOW_EXTRA_ITEM = false;
	public static final boolean TAB_HAS_TOP = false;
	public static final int TAB_WIDTH = 128;
	public static final int TAB_HEIGHT = 100;
	/**
	 * Referring to the settings activity class ties this config class to the activity package at
	 * compile time.
	 */
	public static final Class<?> TAB_OTHER_CLASS = MainSettingActivity.class;

	// 首页
	public static final boolean HOME_HAS_BOTTOM_TAB = true;
	public static final boolean HOME_BOTTOM_COVER = false;
	/**
	 * Same value as TAB_HEIGHT.
	 */
	public static final int HOME_BOTTOM_HEIGHT = 100;
	public static final boolean HOME_HAS_WEATHER = false;
	public static final boolean HOME_IS_WEATHER_FIXED = false;
	public static final boolean IS_BACKGROUND_DIFFENT = false;
	public static final boolean SPECIAL_INSIDE = false;
	public static final boolean IS_PRODUCT_BY_SELECT = false;

	// 广告（以 640 宽为基准）
	public static final boolean AD_COMPATIBLE = false;
	public static final boolean AD_HAS_TITLE = true;
	public static final boolean AD_HAS_POINTS = true;
	public static final boolean AD_NAV_ABLE = false;
	public static final boolean AD_AUTO_SCROLL = true;
	/**
	 * Gravity flags combine by bitwise OR, placing the page dots in the bottom-right corner.
	 */
	public static final int AD_POINTS_POSITION = Gravity.BOTTOM | Gravity.RIGHT;
	public static final int AD_WIDTH = 640;
	/**
	 * With getImageHeight's rule (design height times screen width over 640), a 1080-pixel-wide
	 * screen gives a banner height of 300 × 1080 / 640 = 506.25 pixels.
	 */
	public static final int AD_HEIGHT = 300;
	public static final int AD_START = 0;
	public static final int AD_END = -1;

	// 列表
	public static final boolean LIST_HAS_COLUMN_TITLE = true;
	public static final String[] LISTVIEW_HAS_ICON_TYPE_ARRAY = {};
	public static final boolean LISTVIEW_HAS_DIFFERENT_BG = false;
	public static final boolean LISTVIEW_HAS_BG_INCLUDE_ICON = false;
	public static final boolean METRO_HAS_TEXT_SHOW = true;
	public static final boolean NEEDS_SEPARATE = false;
	/** 显示搜索按钮的栏目 chid */
	public static final String[] HAVE_SEARCH_BUTTON = { "101" };
	/** 是否搜索所有模块 */
	public static boolean IS_MENU_SEARCH_ALL = true;

	// 设置
	public static final boolean SETTING_IS_BIAN_MIN_IN_SETTING = false;
	public static final boolean SETTING_IS_PERSONAL_IN_SETTING = false;
	public static final boolean SETTING_SHARE_IN_SYSTEM = true;
	/** 便民服务栏目位置，-1 为最后一个 */
	public static int BIAN_MIN_POS = -1;
	public static final double BIAN_MIN_SCALE = 0.5;

	// 分享
	public static final int DETAIL_SHARE_TYPE = 1;
	public static final boolean HAS_WX_SHARE = false;
	public static final boolean HAS_WX_CIRCLE_SHARE = false;
	public static final boolean HAS_QQ_SHARE = false;
	public static final boolean HAS_QQ_SPACE_SHARE = false;
	public static final String APP_WX_ID = "";
	public static final String APP_WX_KEY = "";
	public static final String APP_QQ_ID = "";
	public static final String APP_QQ_KEY = "";

	// 支付（支付宝快捷支付 PayUtils），本应用不带密钥
	public static final boolean NEED_SPECIAL_PAYMENT = true;
	public static final String PARTNER = "";
	public static final String SELLER = "";
	public static final String RSA_PRIVATE = "";
}
