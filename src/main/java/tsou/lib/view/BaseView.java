/*
 * Gives screen-independent view modules a shared lifecycle, an Async helper and launch helpers
 * that go through the hosting context. The subclass hooks run from this constructor, so a
 * subclass's own field initializers and constructor body run only after setIntent, onInitData and
 * initView have finished.
 */
package tsou.lib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ChannelBean;
import tsou.lib.common.Async;
import tsou.lib.util.Skip;

/**
 * 可放进任意界面的视图模块。
 * 构造时依次：setIntent（界面的 Intent）→ onInitData → onCreateView（默认调用 initView，
 * 由子类给 mContainer 赋值）。数据通过 setData 交给 onDataAttached。
 * 点击带 ChannelBean 标签的控件时进入该频道。
 */
public abstract class BaseView implements View.OnClickListener {
	public static final int VISIBLE = View.VISIBLE;
	public static final int INVISIBLE = View.INVISIBLE;
	public static final int GONE = View.GONE;

	protected Context mContext;
	protected View mContainer;
	protected Async mCommonAsyncTask;
	/** 所在界面标题栏的右侧按钮，没有时为 null */
	protected TextView mMainRightView;
	protected Intent mIntent;

	public BaseView(Context context) {
		// Without an explicit intent, an Activity host supplies its own, and any other context
		// yields null.
		this(context, context instanceof Activity ? ((Activity) context).getIntent() : null);
	}

	public BaseView(Context context, Intent intent) {
		mContext = context;
		mCommonAsyncTask = new Async(context);
		if (context instanceof Activity) {
			// Looked up in the activity's current content view, so it is null when the host has no
			// such button or has not set its layout yet.
			mMainRightView = (TextView) ((Activity) context).findViewById(R.id.main_right_btn);
		}
		if (intent != null) {
			setIntent(intent);
		}
		// onInitData still runs, with a null bundle, when there is no intent or the intent has no
		// extras.
		onInitData(intent == null ? null : intent.getExtras());
		mContainer = onCreateView();
	}

	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	protected void onInitData(Bundle bundle) {
	}

	protected View onCreateView() {
		initView();
		// Returns mContainer, so an initView override must assign it, or getView and findViewById
		// see null.
		return mContainer;
	}

	protected void initView() {
	}

	protected abstract void onDataAttached(AsyncResult<? extends TsouBean> result) throws Exception;

	/** 交给视图显示的数据 */
	public void setData(AsyncResult<? extends TsouBean> result) {
		// An Exception from the subclass is logged here and does not propagate to the caller.
		try {
			onDataAttached(result);
		} catch (Exception e) {
			Log.e("BaseView", "onDataAttached", e);
		}
	}

	public View getView() {
		return mContainer;
	}

	public Context getContext() {
		return mContext;
	}

	protected View inflate(int resource, ViewGroup root) {
		return LayoutInflater.from(mContext).inflate(resource, root);
	}

	public View findViewById(int id) {
		return mContainer.findViewById(id);
	}

	public void startActivity(Intent intent) {
		mContext.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		// Only an Activity can deliver a result; other contexts just start the intent, and no
		// result comes back through this path.
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(intent, requestCode);
		} else {
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof ChannelBean) {
			new Skip(mContext).skipToListActivity((ChannelBean) v.getTag());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public void onDestroy() {
	}
}
