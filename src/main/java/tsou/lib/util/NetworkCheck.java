/*
 * Checks connectivity once, in the constructor, and when Utils.isConnect reports no connection it
 * shows a dialog offering the wireless settings screen.
 */
package tsou.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import tsou.lib.R;

/**
 * 检查网络，不可用时提示去设置网络
 */
public class NetworkCheck {
	private Context mContext;

	public NetworkCheck(Context context) {
		mContext = context;
		if (!Utils.isConnect(mContext)) {
			showSettingDialog();
		}
	}

	private void showSettingDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.network_problem)
				.setMessage(R.string.check_network)
				.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						// FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when mContext
						// is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
