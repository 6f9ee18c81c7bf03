/*
 * Loads the user's name, password, id, push flag, weather strings, city name and a timestamp from
 * the private "UserInfo" preferences file into public fields when constructed. Changing a field
 * writes nothing: callers put values on editor, and saveToPref commits them.
 */
package tsou.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class MyPreference {

	/** 文件名称 */
	public static final String USER_NAME_PRE = "UserInfo";

	/** 用户名 */
	public String userName;
	/** 密码 */
	public String passWord;
	/** 用户ID */
	public String userId;

	/**
	 * 是否开启推送
	 */
	public boolean ispushopen;

	public String updateId = "";
	/**
	 * 天气
	 */
	public String weather;

	public String strweather;

	public long dateTime;
	/**
	 * 偏好设置文件
	 */
	public SharedPreferences sPreferences;

	/**
	 * 城市名称
	 */
	public String cityname;

	/**
	 * 创建文件修改器
	 */
	public SharedPreferences.Editor editor;

	/** 构造函数 */
	public MyPreference(Context ctx) {
		sPreferences = ctx.getSharedPreferences(USER_NAME_PRE,
				Context.MODE_PRIVATE);
		// One editor is created here and shared, so puts build up until saveToPref commits them.
		editor = sPreferences.edit();
		loadFromPref();
	}

	/**
	 * 1.方法名称 loadFromPref 2.功能描述 从文件中获取值 3.访问修饰符 public 4.方法类型 void 5.入参 无
	 * 6.返回值 无 7.异常 .
	 */
	public void loadFromPref() {
		userName = sPreferences.getString("userName", null);
		passWord = sPreferences.getString("passWord", null);
		userId = sPreferences.getString("userId", null);
		// Read from key "isupdate"; a missing key gives null, replacing the "" initializer.
		updateId = sPreferences.getString("isupdate", null);
		// 0 when no timestamp has been stored.
		dateTime = sPreferences.getLong("dateTime", 0);
		weather = sPreferences.getString("weather", null);
		strweather = sPreferences.getString("strweather", null);
		cityname = sPreferences.getString("cityname", null);
		ispushopen = sPreferences.getBoolean("ispushopen", false);

	}

	/** 保存到文件 */
	public Boolean saveToPref() {
		Boolean result = true;
		try {
			// commit writes synchronously and returns false if the write fails; a thrown exception
			// is also reported as false.
			result = editor.commit();

		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

}
