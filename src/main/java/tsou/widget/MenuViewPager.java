/*
 * Stacks a horizontally scrolling RadioGroup of tabs above a ViewPager that takes the remaining
 * height. Checking a tab moves the pager through onCheckedChanged, and a page change calls
 * selectTab, which checks the tab, recolors the tabs, centers the checked one and notifies the
 * OnPageChangedListener. Both directions rely on each tab's id being its page index. The pager
 * adapter reads mPageViews, so setDataSource must supply the pages.
 */
package tsou.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import tsou.lib.R;
import tsou.lib.bean.ChannelBean;

/**
 * 栏目菜单：上方可横向滚动的栏目标签，下方左右滑动的栏目页
 */
public class MenuViewPager extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
	private HorizontalScrollView mScrollView;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private List<View> mPageViews;
	/** 一屏最多显示的标签数 **/
	private int mMaxVisibableItem = 4;
	private OnPageChangedListener mOnPageChangedListener;

	public MenuViewPager(Context context) {
		this(context, null);
	}

	public MenuViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScrollView = new HorizontalScrollView(context);
		mScrollView.setId(R.id.horizontalScrollView);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mRadioGroup = new RadioGroup(context);
		mRadioGroup.setId(R.id.radioGroup);
		mRadioGroup.setOrientation(HORIZONTAL);
		mRadioGroup.setOnCheckedChangeListener(this);
		mScrollView.addView(mRadioGroup);
		addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new ViewPager(context);
		mViewPager.setId(R.id.viewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// A height of 0 with weight 1 lets the pager fill whatever height the tab strip leaves.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setMaxVisibableItem(int max) {
		mMaxVisibableItem = max;
	}

	public void setOnPageChangedListener(OnPageChangedListener l) {
		mOnPageChangedListener = l;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setDataSource(List<ChannelBean> data, List<View> pageViews) {
		mPageViews = pageViews;
		// The listener is detached while the tabs are rebuilt, so removing and adding buttons does
		// not move the pager.
		mRadioGroup.setOnCheckedChangeListener(null);
		mRadioGroup.removeAllViews();
		// The tabs share the screen width: 1080 px with 6 pages and a maximum of 4 gives 270 px
		// each, 2 pages give 540, and an empty list divides by 1.
		int width = getResources().getDisplayMetrics().widthPixels / Math.max(1, Math.min(mMaxVisibableItem, pageViews.size()));
		for (int i = 0; i < pageViews.size(); i++) {
			RadioButton tab = (RadioButton) inflate(getContext(), R.layout.menu_viewpager_item, null);
			// The id is the page index, which onCheckedChanged passes straight to setCurrentItem;
			// data needs an entry for every page.
			tab.setId(i);
			tab.setText(data.get(i).getTitle());
			mRadioGroup.addView(tab, new RadioGroup.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		}
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setAdapter(new MenuPagerAdapter());
		// With the listener attached again, checking tab 0 keeps the tab and pager in step and
		// fires the page callback for position 0.
		selectTab(0);
	}

	private void selectTab(int position) {
		RadioButton tab = (RadioButton) mRadioGroup.getChildAt(position);
		if (tab == null) {
			return;
		}
		if (!tab.isChecked()) {
			tab.setChecked(true);
		}
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			((RadioButton) mRadioGroup.getChildAt(i)).setTextColor(i == position
					? getResources().getColor(R.color.menuview_menu_color) : Color.BLACK);
		}
		// Scrolls so that the tab sits in the middle: left 810 and width 270 in a 1080-wide strip
		// give 810 - 405 = 405.
		mScrollView.smoothScrollTo(tab.getLeft() - (mScrollView.getWidth() - tab.getWidth()) / 2, 0);
		if (mOnPageChangedListener != null) {
			mOnPageChangedListener.onPageChanged(position);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The guard skips setting the pager again when the change came from a page swipe.
		if (mViewPager.getCurrentItem() != checkedId) {
			mViewPager.setCurrentItem(checkedId);
		}
	}

	private class MenuPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the caller's prebuilt views, attached when the pager needs them and
			// detached in destroyItem; isViewFromObject matches them by identity.
			View view = mPageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface OnPageChangedListener {
		void onPageChanged(int position);
	}
}
