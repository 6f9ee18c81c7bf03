/*
 * Singleton that swaps the content area of a host ActivityGroup between tab activities. Callers
 * set the host and the content frame, call initTabSpac with the tab count, fill each slot with
 * setTabSpac, then call startTabActivity. Out of that order, a null host, frame or slot throws
 * NullPointerException, and a position outside the count throws ArrayIndexOutOfBoundsException.
 */
package tsou.lib.util;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 底部菜单的标签页：每个位置对应一个 Intent，切换时在 ActivityGroup 中启动该界面，
 * 并把它的窗口放进内容区
 */
public class TabManager {
	private static TabManager mInstance;
	private ActivityGroup mTabHost;
	private FrameLayout mContent;
	private TabSpac[] mTabSpacs;
	private int mCurPosition = -1;

	public static synchronized TabManager instance() {
		if (mInstance == null) {
			mInstance = new TabManager();
		}
		return mInstance;
	}

	public void setTabHost(ActivityGroup tabHost) {
		mTabHost = tabHost;
	}

	public void setContent(FrameLayout content) {
		mContent = content;
	}

	public void initTabSpac(int count) {
		mTabSpacs = new TabSpac[count];
		// Resetting to -1 makes the next start count as a switch, even for the index shown before.
		mCurPosition = -1;
	}

	public void setTabSpac(int position, TabSpac spac) {
		mTabSpacs[position] = spac;
	}

	public void startTabActivity(int position) {
		TabSpac spac = mTabSpacs[position];
		// 换到另一标签页时重新启动界面：同一界面类只差 extras 的（如首页与地图）不会沿用原界面
		Intent intent = position == mCurPosition ? spac.intent
				: new Intent(spac.intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// spac.id keys the activity inside LocalActivityManager, which returns the window whose
		// decor view is shown below.
		Window window = mTabHost.getLocalActivityManager().startActivity(spac.id, intent);
		View view = window.getDecorView();
		mContent.removeAllViews();
		// A view can have only one parent and the decor view may still be attached from an earlier
		// display, so it is detached first; otherwise addView throws IllegalStateException.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Recorded last, so the comparison above always sees the tab shown before this call.
		mCurPosition = position;
	}

	public int getCurPosition() {
		return mCurPosition;
	}

	/** 标签页：LocalActivityManager 中的 id 和要启动的 Intent */
	public class TabSpac {
		String id;
		Intent intent;

		public TabSpac(String id, Intent intent) {
			this.id = id;
			this.intent = intent;
		}
	}
}
