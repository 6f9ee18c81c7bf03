/*
 * Base activity that adds a shared title bar. setContentView puts the main_title header above the
 * content unless the layout already has main_title_tv, then initHeader applies ExtraTitle,
 * ExtraTitleBarAble and ExtraHasBack. onCreate must run before setContentView, because it reads
 * the title and creates the protocol, toast and async helpers. SendTask and submit send a request
 * and treat a reply of exactly "1" as success.
 */
package tsou.lib.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.common.Async;
import tsou.lib.protocol.Protocol;
import tsou.lib.util.ServersPort;
import tsou.lib.util.ToastShow;

/**
 * 带标题栏的界面基类：setContentView 时在内容上方加上标题栏（main_title），
 * 标题取 ExtraTitle；ExtraHasBack 为 false 时不显示返回，ExtraTitleBarAble 为 false 时不显示标题栏。
 * 布局自带标题（含 main_title_tv）时直接使用布局中的标题。
 */
public class TsouProtocolActivity extends Activity {
	protected static final int VISIBLE = View.VISIBLE;
	protected static final int GONE = View.GONE;

	protected Context mContext;
	protected Protocol mProtocol;
	protected ServersPort mServersPort;
	protected ToastShow mToastShow;
	protected Async mCommonAsyncTask;

	protected View mHeaderView;
	protected View mMainLeftView;
	protected TextView mMainTitleView;
	protected TextView mMainRightView;
	protected String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mProtocol = Protocol.getInstance(this);
		mServersPort = ServersPort.getInstance();
		mToastShow = ToastShow.getInstance(this);
		mCommonAsyncTask = new Async(this);
		// The title is read here so that initHeader, which runs during setContentView, can apply
		// it.
		mTitle = getIntent().getStringExtra("ExtraTitle");
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating without a parent and going through the View overload means layout IDs get the
		// same title-bar check.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		// A wrapper is added only when the layout has no title of its own. The content gets height
		// 0 and weight 1 so it fills the space under the header.
		if (view.findViewById(R.id.main_title_tv) == null) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(getLayoutInflater().inflate(R.layout.main_title, layout, false));
			layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			view = layout;
		}
		super.setContentView(view);
		initHeader();
	}

	private void initHeader() {
		mMainLeftView = findViewById(R.id.main_left_img);
		mMainTitleView = (TextView) findViewById(R.id.main_title_tv);
		mMainRightView = (TextView) findViewById(R.id.main_right_btn);
		// The header is the parent of the title text, so hiding it hides the whole bar.
		mHeaderView = (View) mMainTitleView.getParent();

		if (mTitle != null) {
			mMainTitleView.setText(mTitle);
		}
		if (!getIntent().getBooleanExtra("ExtraTitleBarAble", true)) {
			mHeaderView.setVisibility(View.GONE);
		}
		// Layouts with their own title may have no left button, so it is set up only when it
		// exists.
		if (mMainLeftView != null) {
			mMainLeftView.setVisibility(getIntent().getBooleanExtra("ExtraHasBack", true) ? View.VISIBLE : View.GONE);
			mMainLeftView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/** 是否已登录 */
	protected boolean isUserLogin() {
		// userId is "" when logged out, so any other value counts as logged in.
		return !AppShareData.userId.equals("");
	}

	/** 提交 path：提交中 button 不可点，成功后提示 ok 并关闭本页，否则提示 fail */
	protected void submit(final View button, String path, final String ok, final String fail) {
		// The button stays disabled until the reply arrives, which blocks a second submission.
		button.setEnabled(false);
		new SendTask() {
			@Override
			protected void onPostExecute(Boolean result) {
				button.setEnabled(true);
				if (result) {
					mToastShow.show(ok);
					// RESULT_OK tells a caller that started this screen for a result that the
					// submission succeeded.
					setResult(RESULT_OK);
					finish();
				} else {
					mToastShow.show(fail);
				}
			}
		}.execute(path);
	}

	/** 写操作，execute 的参数为路径：服务器返回 1 为成功 */
	protected class SendTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Success only when the body is exactly "1". A null body, any other text, or an
				// exception counts as failure.
				return "1".equals(mProtocol.getJsonData(params[0]));
			} catch (Exception e) {
				return false;
			}
		}
	}
}
