/*
 * Keeps a ViewSwitcher in step with a WebView's loading state and keeps link navigation inside the
 * same WebView.
 */
package tsou.lib.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewSwitcher;

/**
 * 详情页 WebView：页面加载时显示加载视图（第 0 个），加载完成后显示页面（第 1 个）
 */
public class CallClient extends WebViewClient {
	private ViewSwitcher mViewSwitcher;

	public CallClient(Context context, ViewSwitcher viewSwitcher) {
		mViewSwitcher = viewSwitcher;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps every clicked link in this WebView instead
		// of handing it to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Both callbacks skip the switch when the wanted child is already showing, as happens when
		// several loads start or finish in a row.
		if (mViewSwitcher.getDisplayedChild() != 0) {
			mViewSwitcher.setDisplayedChild(0);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mViewSwitcher.getDisplayedChild() != 1) {
			mViewSwitcher.setDisplayedChild(1);
		}
	}
}
