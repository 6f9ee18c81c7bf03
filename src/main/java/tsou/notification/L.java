/*
 * Writes info-level log lines under one fixed tag for the push module.
 */
package tsou.notification;

import android.util.Log;

/**
 * 推送模块日志
 */
public class L {

	private static final String TAG = "TsouNotification";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
