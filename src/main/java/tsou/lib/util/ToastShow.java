/*
 * Shows short toasts through one shared instance and one reused Toast, so a new message replaces
 * the text of the toast on screen instead of queuing another.
 */
package tsou.lib.util;

import android.content.Context;
import android.widget.Toast;

import tsou.lib.R;

/**
 * 提示：同一时间只显示一个 Toast
 */
public class ToastShow {
	private static ToastShow mInstance;
	private Context mContext;
	private Toast mToast;

	private ToastShow(Context context) {
		// Keeps the application context, so the process-wide instance holds no activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized ToastShow getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ToastShow(context);
		}
		return mInstance;
	}

	/** 网络不可用 */
	public void show() {
		show(mContext.getString(R.string.check_network));
	}

	public void show(int resId) {
		show(mContext.getString(resId));
	}

	public void show(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
}
