/*
 * Loads the URL from ExtraWebUrl in a WebView with JavaScript enabled and keeps followed links
 * inside this screen. The back key first steps back through the page history.
 */
package tsou.lib.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tsou.lib.R;
import tsou.lib.base.TsouProtocolActivity;

/********************************* 网页显示 ************************************/

public class WebViewShow extends TsouProtocolActivity {
	private WebView		mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhweb);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());// 页面中的链接在本界面打开
		mWebView.loadUrl(getIntent().getStringExtra("ExtraWebUrl"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while the page has history; otherwise the default handling
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
