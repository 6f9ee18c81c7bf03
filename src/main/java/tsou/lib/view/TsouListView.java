/*
 * Shows one channel's items in an XListView, choosing an adapter from the type extra and filling
 * it page by page. initView builds the layout, a hidden ad header and the adapter, then calls
 * startLoadMore, which calls back onLoadMore. Each answer goes to onLoaded, which fills the
 * adapter, sets the footer state and flips the ViewSwitcher from its first child to its second.
 * When the first page fails or comes back empty, showHelp flips back and shows a message, and
 * after a failure tapping that message retries.
 */
package tsou.lib.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

import tsou.lib.R;
import tsou.lib.adapter.ListColumnAdapter;
import tsou.lib.adapter.MainBookAdapter;
import tsou.lib.adapter.NeedsAdapter;
import tsou.lib.adapter.NewsListAdapter;
import tsou.lib.adapter.ProductAdapter;
import tsou.lib.base.TsouAdapter;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ChannelBean;
import tsou.lib.common.Async;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.HelpClass;
import tsou.lib.util.ServersPort;
import tsou.lib.util.Skip;
import tsou.widget.ADLayout;
import tsou.widget.XListView;

/**
 * 频道内容列表：顶部广告条，按栏目类型选择适配器，上拉分页加载
 */
public class TsouListView extends BaseView implements XListView.IXListViewListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	private String mType, mTypeID, mChid, mExtra;
	private ViewSwitcher mViewSwitcher;
	private ProgressBar mProgressBar;
	private TextView mHelpView;
	private XListView mListView;
	private ADLayout mADLayout;
	@SuppressWarnings("rawtypes")
	private TsouAdapter mAdapter;

	public TsouListView(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public void setIntent(Intent intent) {
		super.setIntent(intent);
		// Runs from the BaseView constructor before initView, so these values are ready when the
		// adapter and the first request are made; a missing extra becomes an empty string.
		mType = intent.getStringExtra("ExtraType");
		mTypeID = intent.getStringExtra("ExtraTypeID");
		mChid = intent.getStringExtra("ExtraChid");
		mExtra = intent.getStringExtra("Extra");
		mType = mType == null ? "" : mType;
		mTypeID = mTypeID == null ? "" : mTypeID;
		mChid = mChid == null ? "" : mChid;
		mExtra = mExtra == null ? "" : mExtra;
	}

	@Override
	protected void initView() {
		mContainer = inflate(R.layout.list_activity, null);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mHelpView = (TextView) findViewById(R.id.listHelpText);
		mListView = (XListView) findViewById(R.id.xListView);

		mADLayout = new ADLayout(mContext);
		mADLayout.setVisibility(GONE);
		// The header is added before setAdapter, which older Android versions require.
		mListView.addHeaderView(mADLayout);
		mCommonAsyncTask.taskInitAD(mADLayout, mChid, null);

		mAdapter = createAdapter();
		mAdapter.setType(mType, mTypeID);
		if (mAdapter instanceof ListColumnAdapter && TypeConstant.ID_2.equals(mTypeID)) {
			((ListColumnAdapter) mAdapter).calc2(mListView);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		// 栏目列表只有一页
		mListView.setPullLoadEnable(!TypeConstant.MENU.equals(mType));
		// Starts the first page request right away; with paging disabled for menus the footer
		// stays hidden, but onLoadMore still runs.
		mListView.startLoadMore();
	}

	@SuppressWarnings("rawtypes")
	private TsouAdapter createAdapter() {
		if (TypeConstant.MENU.equals(mType)) {
			return new ListColumnAdapter(mContext);
		} else if (TypeConstant.NEEDS.equals(mType)) {
			return new NeedsAdapter(mContext);
		} else if (HelpClass.isEqual(mType, TypeConstant.PRODUCT, TypeConstant.IMAGE, TypeConstant.GROUP, TypeConstant.COMPANY)) {
			return new ProductAdapter(mContext);
		} else if ("book".equals(mType)) {
			return new MainBookAdapter(mContext);
		}
		// news、txt、blog、show
		return new NewsListAdapter(mContext);
	}

	public ADLayout getADLayout() {
		return mADLayout;
	}

	@Override
	public void onLoadMore() {
		// Captures the adapter in use, so onLoaded can drop answers that arrive after mAdapter has
		// been replaced.
		final TsouAdapter<?> adapter = mAdapter;
		if (TypeConstant.MENU.equals(mType)) {
			// A menu loads the channel list for mChid in one request; other types request the page
			// that the adapter reports from getPageIndex.
			mCommonAsyncTask.taskInitChannel(ServersPort.getInstance().Channel_List(mChid),
					new Async.TaskStatusListener<AsyncResult<ChannelBean>>() {
						@Override
						public void onResult(AsyncResult.ResultType status, AsyncResult<ChannelBean> result, Async.LoadedFrom from) {
							onLoaded(adapter, status, result == null ? null : result.list);
						}
					});
		} else {
			mCommonAsyncTask.taskGetList(mChid, mType, mTypeID, mExtra, adapter.getPageIndex(),
					new Async.TaskStatusListener<AsyncResult<TsouBean>>() {
						@Override
						public void onResult(AsyncResult.ResultType status, AsyncResult<TsouBean> result, Async.LoadedFrom from) {
							onLoaded(adapter, status, result == null ? null : result.list);
						}
					});
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void onLoaded(TsouAdapter adapter, AsyncResult.ResultType status, List list) {
		if (adapter != mAdapter) {
			return;
		}
		// Measured before refresh, so it tells whether nothing had been loaded before this answer.
		boolean first = adapter.getCount() == 0;
		if (status == AsyncResult.ResultType.SUCCESS && list != null && !list.isEmpty()) {
			adapter.refresh(list);
			if (TypeConstant.MENU.equals(mType)) {
				// A menu has a single page, so even an answer with items ends loading.
				mListView.stopLoadMoreEnd();
			} else {
				mListView.stopLoadMore();
			}
			// Switches to the second child the first time data arrives; showHelp switches back to
			// the first.
			if (mViewSwitcher.getDisplayedChild() == 0) {
				mViewSwitcher.showNext();
			}
		} else if (status == AsyncResult.ResultType.SUCCESS || status == AsyncResult.ResultType.EMPTY) {
			// 服务器没有更多数据
			mListView.stopLoadMoreEnd();
			// Later pages only change the footer; the help text appears only when nothing was
			// loaded before.
			if (first) {
				showHelp(R.string.data_load_empty, false);
			}
		} else {
			// A failed request leaves paging open, so a pull or a footer tap can try again.
			mListView.stopLoadMore();
			if (first) {
				showHelp(R.string.data_load_try, true);
			}
		}
	}

	private void showHelp(int textId, boolean retry) {
		if (mViewSwitcher.getDisplayedChild() == 1) {
			mViewSwitcher.showPrevious();
		}
		mProgressBar.setVisibility(GONE);
		mHelpView.setText(textId);
		// Only the retry variant is clickable; the empty message clears any earlier listener.
		mHelpView.setOnClickListener(retry ? this : null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.listHelpText) {
			// Clears the listener so the text is not clickable while loading; showHelp sets it
			// again if this attempt fails too.
			mHelpView.setOnClickListener(null);
			mHelpView.setText(R.string.data_loading);
			mProgressBar.setVisibility(VISIBLE);
			mListView.startLoadMore();
		} else {
			// Other clicks fall back to the channel-tag handling in BaseView.
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's position lookup accounts for the ad header, so header rows yield no TsouBean
		// and are ignored below.
		Object item = parent.getItemAtPosition(position);
		// 一行多项的样式由条目自己处理点击
		// 预订只有拨号，没有详情页
		if (!(item instanceof TsouBean) || isMultiColumn() || "book".equals(mType)) {
			return;
		}
		if (item instanceof ChannelBean && TypeConstant.MENU.equals(mType)) {
			new Skip(mContext).skipToListActivity((ChannelBean) item);
		} else {
			new Skip(mContext).skipToContentActivity(mType, mTypeID, (TsouBean) item);
		}
	}

	private boolean isMultiColumn() {
		if (mAdapter instanceof ProductAdapter) {
			// Product lists are single-column only in the ID_1 and ID_2 styles; every other style
			// counts as multi-column.
			return !HelpClass.isEqual(mTypeID, TypeConstant.ID_1, TypeConstant.ID_2);
		}
		return mAdapter instanceof ListColumnAdapter && TypeConstant.ID_2.equals(mTypeID);
	}

	@Override
	protected void onDataAttached(AsyncResult<? extends TsouBean> result) throws Exception {
	}
}
