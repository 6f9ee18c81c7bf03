/*
 * Lists items of one type for the logged-in user and opens an item's content screen when it is
 * tapped. The type, type id and channel come from intent extras; missing values default to SHARE,
 * ID_0 and an empty string. Only the first page is loaded, once, in onCreate.
 */
package tsou.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouAdapter;
import tsou.lib.base.TsouBean;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.common.Async;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.HelpClass;
import tsou.lib.util.Skip;

/********************************* 分享等其它类型的列表（登录用户） ************************************/

public class TypeOtherActivity extends TsouProtocolActivity implements AdapterView.OnItemClickListener {
	private TitleAdapter mAdapter;
	private String mType, mTypeID, mChid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_other);
		Intent intent = getIntent();
		mType = intent.getStringExtra("ExtraType");
		mTypeID = intent.getStringExtra("ExtraTypeID");
		mChid = intent.getStringExtra("ExtraChid");
		// The defaults are applied after reading, so a missing extra never reaches the request as
		// null.
		mType = mType == null ? TypeConstant.SHARE : mType;
		mTypeID = mTypeID == null ? TypeConstant.ID_0 : mTypeID;
		mChid = mChid == null ? "" : mChid;
		if (HelpClass.isEmpty(mTitle)) {
			mMainTitleView.setText(R.string.my_share);
		}

		ListView listView = (ListView) findViewById(R.id.lvOther);
		listView.setEmptyView(findViewById(R.id.Information_null));
		listView.setOnItemClickListener(this);
		mAdapter = new TitleAdapter(this);
		listView.setAdapter(mAdapter);
		// A new adapter's page index is 1, so this requests the first page. The current user id is
		// sent, which is "" when nobody is logged in.
		mCommonAsyncTask.taskGetList(mChid, mType, mTypeID, AppShareData.userId, mAdapter.getPageIndex(), new Async.TaskStatusListener<AsyncResult<TsouBean>>() {
			@Override
			public void onResult(AsyncResult.ResultType status, AsyncResult<TsouBean> result, Async.LoadedFrom loadedFrom) {
				// A result that is not a success leaves the list empty, so the empty view stays
				// visible.
				if (status == AsyncResult.ResultType.SUCCESS) {
					mAdapter.refresh(result.list);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TsouBean bean = mAdapter.getItem(position);
		// The item's own type is passed along with this screen's type id.
		new Skip(this).skipToContentActivity(bean.getType(), mTypeID, bean);
	}

	class TitleAdapter extends TsouAdapter<TsouBean> {
		TitleAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The root of simple_list_item_1 is a TextView, which makes the cast below valid.
				convertView = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
			}
			((TextView) convertView).setText(getItem(position).getTitle());
			return convertView;
		}
	}
}
