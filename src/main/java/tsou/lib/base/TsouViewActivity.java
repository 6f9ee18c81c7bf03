/*
 * Hosts one BaseView below the title bar. onCreate installs an empty FrameLayout as the content,
 * and each later setContentView(View) swaps that container's child instead of replacing the whole
 * layout. mView, which a subclass assigns, gets first claim on key-down events, receives every
 * activity result and is destroyed before the activity.
 */
package tsou.lib.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import tsou.lib.R;
import tsou.lib.view.BaseView;

/**
 * 显示一个 BaseView 的界面：标题栏在 onCreate 时建好，
 * setContentView(View) 把视图放在标题栏下方，标题栏右侧按钮交给该视图处理。
 */
public class TsouViewActivity extends TsouProtocolActivity {
	protected BaseView mView;
	protected Button btn_search;
	private FrameLayout mViewContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewContainer = new FrameLayout(this);
		// Goes through super so the container itself becomes the content; the override below would
		// try to add the container into itself.
		super.setContentView(mViewContainer);
		// Looked up after the empty container is installed, so the button can only come from
		// outside the container; it stays null if the window has no such id.
		btn_search = (Button) findViewById(R.id.home_search);
	}

	@Override
	public void setContentView(View view) {
		// Only one child view is kept, and the previous one is dropped.
		mViewContainer.removeAllViews();
		mViewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// mView must already be assigned for the title bar's right button to send its clicks to
		// it, since the BaseView serves as that button's OnClickListener.
		if (mView != null && mMainRightView != null) {
			mMainRightView.setOnClickListener(mView);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN events are offered to the view; up events, and downs the view declines,
		// go through normal dispatch.
		if (mView != null && event.getAction() == KeyEvent.ACTION_DOWN && mView.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mView != null) {
			mView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// The view is torn down before super.onDestroy runs.
		if (mView != null) {
			mView.onDestroy();
		}
		super.onDestroy();
	}
}
