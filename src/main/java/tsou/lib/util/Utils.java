/*
 * Static helpers for the version code, connectivity and keyboard focus, plus one global loading
 * dialog held in a static field. onCreateDialog closes any previous dialog first, so at most one
 * is open. onfinishDialog may be called any number of times, both from here and from UpdateSoft's
 * tasks.
 */
package tsou.lib.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import tsou.lib.R;

public class Utils {
	/**
	 * Holds the showing dialog, and through it its context, until onfinishDialog clears it.
	 */
	private static ProgressDialog mDialog;

	/** 版本号（versionCode），取不到时为 0 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 网络是否可用 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo answers null when there is no network.
		return info != null && info.isConnected();
	}

	/** 软键盘是否打开（有获得焦点的输入控件） */
	public static boolean isKeyboardOpen(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A non-Activity context always answers false.
		return context instanceof Activity && ((Activity) context).getCurrentFocus() != null && imm.isActive();
	}

	/** 显示全局加载框 */
	public static void onCreateDialog(Context context) {
		onfinishDialog();
		// 标签页中的界面用所在 ActivityGroup 显示对话框
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(context.getString(R.string.data_loading));
		// Back can cancel it; mDialog still refers to it until the next onfinishDialog.
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/** 关闭加载框 */
	public static void onfinishDialog() {
		if (mDialog != null) {
			try {
				// dismiss can throw once the owning window is gone; the error is ignored so the
				// field is still cleared.
				mDialog.dismiss();
			} catch (Exception e) {
			}
			mDialog = null;
		}
	}
}
