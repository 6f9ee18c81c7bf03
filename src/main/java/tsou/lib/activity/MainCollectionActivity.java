/*
 * Lists the signed-in user's saved items and opens one when it is tapped. The list is fetched
 * again on every onResume, so the data is loaded anew each time the screen comes back. A tap turns
 * the saved entry into a bare TsouBean holding only its id and title, and hands it to Skip with
 * the saved type.
 */
package tsou.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import tsou.lib.R;
import tsou.lib.adapter.MainCollectionAdapter;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouBean;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.CollectBean;
import tsou.lib.common.Async;
import tsou.lib.util.HelpClass;
import tsou.lib.util.Skip;

/********************************* 我的收藏 ************************************/

public class MainCollectionActivity extends TsouProtocolActivity implements AdapterView.OnItemClickListener {
	private MainCollectionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_collection);
		// The default title applies only when the base class gave no title.
		if (HelpClass.isEmpty(mTitle)) {
			mMainTitleView.setText(R.string.collection_title);
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		// The Information_null view is shown whenever the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.Information_null));
		listView.setOnItemClickListener(this);
		mAdapter = new MainCollectionAdapter(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCommonAsyncTask.taskGetBeans("Collect_List?uid=" + AppShareData.userId, CollectBean.class,
				new Async.TaskStatusListener<AsyncResult<CollectBean>>() {
					@Override
					public void onResult(AsyncResult.ResultType status, AsyncResult<CollectBean> result, Async.LoadedFrom from) {
						// The adapter is cleared for every status, so a failed request leaves an
						// empty list rather than old rows. A null list adds nothing.
						mAdapter.clear();
						if (result.list != null) {
							mAdapter.refresh(result.list);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CollectBean collect = mAdapter.getItem(position);
		TsouBean bean = new TsouBean();
		bean.setId(collect.getInfoid());
		bean.setTitle(collect.getInfotitle());
		// The type id is always "0" here.
		new Skip(this).skipToContentActivity(collect.getInfotype(), "0", bean);
	}
}
