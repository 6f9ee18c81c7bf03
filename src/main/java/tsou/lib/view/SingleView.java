/*
 * Shows one content item: setIntent reads the request extras and starts a fetch, and initView
 * builds a logo, a title header and a WebView. The fetch asks for page 1 of the "news" list and
 * uses only the first bean. That bean fills the logo and title, and its id is added to a content
 * URL that the WebView loads. The callback writes to views made in initView.
 */
package tsou.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.activity.AppStart;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ImageListBean;
import tsou.lib.bean.NewsListBean;
import tsou.lib.common.Async;
import tsou.lib.config.NetworkConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.util.AdapterUtils;
import tsou.lib.util.HelpClass;
import tsou.widget.XImageView;

public class SingleView extends BaseView {
	private XImageView logo;
	private TextView title, des;
	private String mType;
	private String mTypeID;
	private String mChid;
	private String mExtra;
	private boolean mHasRight;
	private WebView mWebView;

	public SingleView(Context context) {
		super(context);
	}

	public SingleView(Context mContext, Intent intent) {
		super(mContext, intent);
	}

	@Override
	public void setIntent(Intent intent) {
		super.setIntent(intent);
		mType = intent.getStringExtra("ExtraType");
		mTypeID = intent.getStringExtra("ExtraTypeID");
		mChid = intent.getStringExtra("ExtraChid");
		mExtra = intent.getStringExtra("Extra");
		mHasRight = intent.getBooleanExtra("ExtraHasRight", false);
		// Missing extras become empty strings, so the list request never receives null.
		mType = mType == null ? "" : mType;
		mTypeID = mTypeID == null ? "" : mTypeID;
		mChid = mChid == null ? "" : mChid;

		// These overrides run after the null check, so for these two app ids the fixed channel
		// replaces any channel given in the intent.
		if (TsouConfig.APP_CID.equals("1839")) {// 特定应用使用固定栏目
			mChid = "69442";
		}

		if (TsouConfig.APP_CID.equals("1868")) {
			mChid = "70791";
		}
		mExtra = mExtra == null ? "" : mExtra;
		// Each call to setIntent starts a new fetch.
		getData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		mContainer = inflate(R.layout.singleview_layout, null);

		logo = (XImageView) mContainer.findViewById(R.id.logo);
		des = (TextView) mContainer.findViewById(R.id.des);
		View view = inflate(R.layout.single_title, null);
		title = (TextView) view.findViewById(R.id.singleTitle);
		// The title header is hidden for the same two app ids that force a fixed channel.
		if (HelpClass.isEqual(TsouConfig.APP_CID, "1839", "1868")) {// 特定应用隐藏标题
			view.setVisibility(View.GONE);
		}

		mWebView = new WebView(mContext);
		// Color 0 is fully transparent, so the layout behind the page shows through.
		mWebView.setBackgroundColor(0);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.requestFocus();
		((ViewGroup) des.getParent()).addView(view);
		((ViewGroup) des.getParent()).addView(mWebView);
		des.setVisibility(View.GONE);
	}

	@Override
	protected void onDataAttached(AsyncResult<? extends TsouBean> result) throws Exception {
	}

	private void getData() {
		try {
			mCommonAsyncTask.taskGetList(mChid, "news", mTypeID, mExtra, 1, new Async.TaskStatusListener<AsyncResult<TsouBean>>() {

				@Override
				public void onResult(AsyncResult.ResultType status, AsyncResult<TsouBean> result, Async.LoadedFrom loadedFrom) {
					// On failure or an empty list, the views stay as they are.
					if (result.type == AsyncResult.ResultType.SUCCESS && result.list != null && result.list.size() > 0) {
						TsouBean bean = result.list.get(0);
						// An empty logo or "0.gif" hides the image.
						if (HelpClass.isEmpty(bean.getLogo()) || HelpClass.isEqual(bean.getLogo(), "0.gif")) {
							logo.setVisibility(View.GONE);
						} else {
							logo.setVisibility(View.VISIBLE);
							logo.setImageURL(bean.getLogo());
							// The height is the base value 350 scaled by the screen-width rate.
							logo.getLayoutParams().height = (int) AdapterUtils.getImageHeight(AppStart.scaleRate_W, 350);
						}
						title.setText(bean.getTitle());

						String url = NetworkConstant.sPortServe() + "News_Content?id=";
						// Other bean types load the URL ending in "id=" with no id.
						if (bean instanceof NewsListBean) {// 新闻列表
							url += ((NewsListBean) bean).getIid();

						} else if (bean instanceof ImageListBean) {// 图片列表
							url += ((ImageListBean) bean).getId();

						}
						mWebView.loadUrl(url);
					}
				}
			});
		} catch (Exception e) {
		}

	}

}
