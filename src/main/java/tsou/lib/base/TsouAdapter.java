/*
 * Base list adapter that gathers data page by page: refresh appends a page and advances the next
 * page number, and clear empties the list and resets it to 1.
 */
package tsou.lib.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据按页追加，记录下一次要加载的页码（从 1 开始）
 */
public abstract class TsouAdapter<T> extends BaseAdapter implements View.OnClickListener {
	protected Context mContext;
	protected List<T> mData;
	protected String mType = "";
	protected String mTypeID = "";
	/**
	 * Goes up once per refresh call, even for an empty page; after two refresh calls it is 3.
	 */
	private int mPageIndex = 1;

	public TsouAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public TsouAdapter(Context context, List<T> list) {
		mContext = context;
		mData = list;
	}

	/** 栏目类型与 typeid，决定条目样式 */
	public TsouAdapter<T> setType(String type, String typeID) {
		// Nulls become "" so subclasses can compare type values without null checks.
		mType = type == null ? "" : type;
		mTypeID = typeID == null ? "" : typeID;
		return this;
	}

	/** 追加一页数据 */
	public void refresh(List<? extends T> list) {
		mData.addAll(list);
		mPageIndex++;
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		mPageIndex = 1;
		notifyDataSetChanged();
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does nothing by default; subclasses that use row buttons override it.
	 */
	@Override
	public void onClick(View v) {
	}
}
