/*
 * Shows the signed-in user's own comments. It reloads them on every onResume through a
 * Comment_List query keyed by AppShareData.userId. The rows only display; no click listener is
 * set.
 */
package tsou.lib.activity;

import android.os.Bundle;
import android.widget.ListView;

import tsou.lib.R;
import tsou.lib.adapter.MyCommentsAdapter;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.MyCommentsBean;
import tsou.lib.common.Async;
import tsou.lib.util.HelpClass;

/********************************* 我的评论 ************************************/

public class MainCommentActivity extends TsouProtocolActivity {
	private MyCommentsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the main_collection layout, which supplies the listView and the Information_null
		// empty view.
		setContentView(R.layout.main_collection);
		if (HelpClass.isEmpty(mTitle)) {
			mMainTitleView.setText(R.string.my_comment);
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.Information_null));
		mAdapter = new MyCommentsAdapter(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCommonAsyncTask.taskGetBeans("Comment_List?uid=" + AppShareData.userId, MyCommentsBean.class,
				new Async.TaskStatusListener<AsyncResult<MyCommentsBean>>() {
					@Override
					public void onResult(AsyncResult.ResultType status, AsyncResult<MyCommentsBean> result, Async.LoadedFrom from) {
						// The adapter is cleared for every status, so a failed load shows the
						// empty view. A null list adds nothing.
						mAdapter.clear();
						if (result.list != null) {
							mAdapter.refresh(result.list);
						}
					}
				});
	}
}
