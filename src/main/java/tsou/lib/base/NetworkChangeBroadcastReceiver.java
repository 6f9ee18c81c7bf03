/*
 * When a connectivity broadcast arrives and the device is connected, restarts the notification
 * service with start data read from a private file. If the file cannot be read, nothing is
 * started.
 */
package tsou.lib.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

import tsou.lib.activity.AppStart;
import tsou.lib.util.Utils;
import tsou.notification.TsouNotificationService;

/**
 * 网络恢复时重新启动推送服务（推送开启时 AppStart 把启动数据存在 "NotifyData" 文件里）
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

	/** 推送服务的启动数据：通知里“进入应用”打开的页面 */
	public static Serializable sIntentData = AppStart.class;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Utils.isConnect(context)) {
			return;
		}
		Serializable data = readObject(context, "NotifyData");
		if (data != null) {
			context.startService(TsouNotificationService.getServiceIntent(context, data));
		}
	}

	// 读取对象，文件不存在（推送未开启）时返回 null
	private Serializable readObject(Context context, String file) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			// Any failure, including a missing file or an object that cannot be read back, gives
			// null.
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			// Errors while closing are swallowed, including when a stream was never opened.
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}
}
