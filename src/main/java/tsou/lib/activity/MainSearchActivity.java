/*
 * Keyword search screen with a history list and a paged result list. The search button or a
 * history pick calls search, which validates the input, records new keywords, resets paging and
 * calls startLoadMore on the result list. onLoadMore requests the page in mPage and advances it
 * only when that page brings rows. History comes from DatabaseManager and is reloaded after every
 * insert or clear.
 */
package tsou.lib.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tsou.lib.R;
import tsou.lib.base.TsouBean;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.common.Async;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.db.DatabaseManager;
import tsou.lib.util.HelpClass;
import tsou.lib.util.Skip;
import tsou.lib.util.Utils;
import tsou.widget.XListView;

/********************************* 搜索 ************************************/

public class MainSearchActivity extends TsouProtocolActivity implements View.OnClickListener, XListView.IXListViewListener {
	private EditText			search_EditText;
	private View				search_part;//搜索历史
	private ListView			mHistoryView;
	private XListView			xListView;//搜索结果

	private ArrayAdapter<String>	mHistoryAdapter;
	private SearchAdapter		mAdapter = new SearchAdapter();
	private DatabaseManager		mDatabase;

	private String				mChid;//所搜的频道，搜索全部模块时为空
	private String				mType;
	private String				mKeyWord;
	/**
	 * The next page to request, starting at 1. search resets it, and it goes up by one after each
	 * page that returns rows.
	 */
	private int					mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);
		if (HelpClass.isEmpty(mTitle)) {
			mMainTitleView.setText("搜索");
		}
		// With IS_MENU_SEARCH_ALL, channel and type are both empty strings. Otherwise a missing
		// ExtraChid falls back to StaticConstant.searchChid.
		if (TsouConfig.IS_MENU_SEARCH_ALL) {
			mChid = "";
			mType = "";
		} else {
			mChid = getIntent().getStringExtra("ExtraChid");
			mChid = mChid == null ? StaticConstant.searchChid : mChid;
			mType = StaticConstant.searchType;
		}
		mDatabase = DatabaseManager.getInstance(mContext);

		search_EditText = (EditText) findViewById(R.id.search_EditText);
		findViewById(R.id.search_button).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		search_part = findViewById(R.id.search_part);

		mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mHistoryView = (ListView) findViewById(R.id.listView);
		mHistoryView.setAdapter(mHistoryAdapter);
		mHistoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a history entry fills the box and searches at once.
				search_EditText.setText(mHistoryAdapter.getItem(position));
				search();
			}
		});

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TsouBean bean = (TsouBean) parent.getItemAtPosition(position);
				// The bean's own type and typeid are used when present. Empty values fall back to
				// this screen's mType and to "0".
				String type = HelpClass.isEmpty(bean.getType()) ? mType : bean.getType();
				new Skip(mContext).skipToContentActivity(type, HelpClass.isEmpty(bean.getTypeid()) ? "0" : bean.getTypeid(), bean);
			}
		});
		loadHistory();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			search();
		} else if (v.getId() == R.id.delete) {// 清空搜索历史
			// Calls delete with 0 and then reloads the history, so the list and the clear button
			// update.
			mDatabase.delete(0);
			loadHistory();
		}
	}

	private void search() {
		String word = search_EditText.getText().toString().trim();
		if (word.equals("")) {
			mToastShow.show("请输入搜索内容");
			return;
		}
		if (!Utils.isConnect(mContext)) {
			mToastShow.show();
			return;
		}
		// Only words not already in the history adapter are inserted, so repeating a search keeps
		// a single entry.
		if (mHistoryAdapter.getPosition(word) < 0) {
			mDatabase.insert(mChid, word);
			loadHistory();
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(search_EditText.getWindowToken(), 0);
		mKeyWord = word;
		// Results and paging are reset before loading starts, so a new keyword never mixes with
		// old rows.
		mPage = 1;
		mAdapter.mData.clear();
		mAdapter.notifyDataSetChanged();
		search_part.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
		xListView.setPullLoadEnable(true);
		xListView.startLoadMore();
	}

	private void loadHistory() {
		mHistoryAdapter.clear();
		// The arguments false and 1 are passed as they are. A null cursor leaves the history
		// empty.
		Cursor c = mDatabase.history_select(false, 1);
		if (c != null) {
			while (c.moveToNext()) {
				mHistoryAdapter.add(c.getString(c.getColumnIndex("searchtext")));
			}
			c.close();
		}
		// The clear button is visible only while the history has at least one entry.
		findViewById(R.id.delete).setVisibility(mHistoryAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/** 按关键字搜索，每页 10 条，page 从 1 开始 */
	@Override
	public void onLoadMore() {
		// mKeyWord is encoded with Async.enc, while mType and mChid are appended raw and may be
		// empty strings.
		mCommonAsyncTask.taskGetBeans("Search_List?cid=" + TsouConfig.APP_CID + "&type=" + mType + "&chid=" + mChid
				+ "&key=" + Async.enc(mKeyWord) + "&page=" + mPage, TsouBean.class,
				new Async.TaskStatusListener<AsyncResult<TsouBean>>() {
					@Override
					public void onResult(AsyncResult.ResultType status, AsyncResult<TsouBean> result, Async.LoadedFrom from) {
						List<TsouBean> list = result.list;
						// A null list counts as failure. mPage is unchanged, so the next load asks
						// for the same page.
						if (list == null) {
							mToastShow.show("搜索失败");
							xListView.stopLoadMore();
						} else if (list.isEmpty()) {
							// The no-results toast appears only on page 1. An empty later page
							// just ends loading with stopLoadMoreEnd.
							if (mPage == 1) {
								mToastShow.show("没有搜索到相关内容");
							}
							xListView.stopLoadMoreEnd();
						} else {
							// mPage goes up only when rows arrive. For example, after pages 1 and
							// 2 both return rows, mPage is 3.
							mPage++;
							mAdapter.mData.addAll(list);
							mAdapter.notifyDataSetChanged();
							xListView.stopLoadMore();
						}
					}
				});
	}

	/**
	 * Shows each bean's title only. The activity changes mData directly and calls
	 * notifyDataSetChanged itself.
	 */
	class SearchAdapter extends BaseAdapter {
		List<TsouBean> mData = new ArrayList<TsouBean>();

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public TsouBean getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when it is given, and only the title text is set on each row.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.main_search2_item, null);
			}
			((TextView) convertView.findViewById(R.id.list_item_title)).setText(mData.get(position).getTitle());
			return convertView;
		}
	}
}
