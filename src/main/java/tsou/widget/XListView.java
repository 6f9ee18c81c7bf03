/*
 * Extends ListView with a footer that drives page loading. A pull-up past the threshold, a tap on
 * the footer or a scroll that stops at the bottom calls startLoadMore, which sets mPullLoading and
 * calls the listener's onLoadMore. The caller ends each load with stopLoadMore or stopLoadMoreEnd,
 * and a data change during a load also ends it through mDataObserver. mLoadEnd blocks automatic
 * loads until paging is re-enabled, startLoadMore is called directly, or the adapter becomes
 * empty.
 */
package tsou.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tsou.lib.R;

/**
 * 带"加载更多"底栏的ListView：上拉、点击底栏或滚动到底部时加载下一页
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** 上拉超过该距离松开即加载 **/
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;

	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/** 服务器已没有更多数据 **/
	private boolean mLoadEnd;
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
		// The list keeps itself as the real scroll listener; the override below stores an outside
		// listener, and both callbacks forward to it.
		super.setOnScrollListener(this);
	}

	private void initFooter(Context context) {
		mFooterView = new LinearLayout(context);
		LinearLayout content = new LinearLayout(context);
		content.setId(R.id.xlistview_footer_content);
		content.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);
		mFooterProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgressBar.setId(R.id.xlistview_footer_progressbar);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHintView = new TextView(context);
		mFooterHintView.setId(R.id.xlistview_footer_hint_textview);
		mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		content.addView(mFooterProgressBar);
		content.addView(mFooterHintView);
		mFooterView.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooterContent = content;
		// Only the inner content is hidden, so the footer row stays in the list while paging is
		// off.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoadEnd) {
					startLoadMore();
				}
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling resets both flags, so a list that had reached its end can page again.
			mPullLoading = false;
			mLoadEnd = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(R.string.xlistview_footer_hint_normal, false);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** 新的一页数据到达时结束加载状态 **/
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 数据清空后重新加载时，可再分页
			if (mPullLoading || mLoadEnd && getAdapter().isEmpty()) {
				mLoadEnd = false;
				stopLoadMore();
			}
		}
	};

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves with the adapter, so changes in an old adapter no longer affect this
		// list.
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mDataObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			getAdapter().registerDataSetObserver(mDataObserver);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 开始加载下一页（清空数据后重新加载也用它） */
	public void startLoadMore() {
		// Overlapping triggers during a running load produce only one onLoadMore call.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		// Clearing mLoadEnd lets a direct call reload even after the end was reached.
		mLoadEnd = false;
		if (mEnablePullLoad) {
			mFooterContent.setVisibility(View.VISIBLE);
		}
		setFooterState(R.string.data_loading, true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** 本页加载结束，还可继续加载 */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterState(R.string.xlistview_footer_hint_normal, false);
	}

	/** 已加载全部数据 */
	public void stopLoadMoreEnd() {
		mPullLoading = false;
		mLoadEnd = true;
		setFooterState(R.string.xlistview_footer_hint_done, false);
	}

	private void setFooterState(int textId, boolean loading) {
		mFooterHintView.setText(textId);
		mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private boolean canLoad() {
		return mEnablePullLoad && !mPullLoading && !mLoadEnd;
	}

	private void setFooterBottomMargin(int margin) {
		// Bottom padding above the top padding is the pull distance, and a margin of 0 restores
		// even padding.
		mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
				mFooterContent.getPaddingRight(), mFooterContent.getPaddingTop() + margin);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			if (canLoad() && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 到底部后继续上拉：拉长底栏
				int margin = mFooterContent.getPaddingBottom() - mFooterContent.getPaddingTop() - (int) (deltaY / 2);
				setFooterBottomMargin(margin);
				setFooterState(margin > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal, false);
				// Updated only while the footer stretches, so travel made before reaching the
				// bottom counts in the first stretch step.
				mLastY = ev.getRawY();
			}
			break;
		default:
			mLastY = -1;
			// Any other action, such as up or cancel, releases the pull: the stretch collapses,
			// and a load starts if it had passed the threshold.
			boolean ready = mFooterContent.getPaddingBottom() - mFooterContent.getPaddingTop() > PULL_LOAD_MORE_DELTA;
			setFooterBottomMargin(0);
			if (ready && canLoad()) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时已到底部，自动加载下一页
		if (scrollState == SCROLL_STATE_IDLE && canLoad() && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * The implementer must end each load with stopLoadMore, stopLoadMoreEnd or a data change;
		 * until then further triggers are ignored.
		 */
		void onLoadMore();
	}
}
