/*
 * Shares text through the system share chooser, using the app name as the subject.
 */
package tsou.share;

import android.app.Activity;
import android.content.Intent;

import tsou.lib.R;

/**
 * 分享：交给系统的分享选择框（微信、QQ 等已装应用自己出现在列表里）
 */
public class UMShareUtil {
	private Activity mActivity;

	public UMShareUtil(Activity activity, boolean hasWx, boolean hasWxCircle, boolean hasQQ, boolean hasQQSpace,
			String wxId, String wxKey, String qqId, String qqKey) {
		mActivity = activity;
	}

	/** content 为分享的文字（一般已含地址），url 为分享的地址 */
	public void share(String content, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name));
		// The address is appended after a space only when the text lacks it: content "A" with url
		// "B" sends "A B", while content "A B" is sent as is.
		intent.putExtra(Intent.EXTRA_TEXT, content.contains(url) ? content : content + " " + url);
		mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.share_to)));
	}
}
