/*
 * Shows the comment list for one item, loads further pages when the list asks for more, and lets a
 * signed-in user post a comment. onCreate reads the channel id, type and item title from Intent
 * extras, and both the list request and the post request reuse them. getList asks the shared async
 * helper for the page that mAdapter.getPageIndex() reports. After a successful post, the adapter
 * is cleared and getList runs again, so the list is rebuilt from the server.
 */
package tsou.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import tsou.lib.R;
import tsou.lib.adapter.MyCommentsAdapter;
import tsou.lib.base.TsouBean;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.MyCommentsBean;
import tsou.lib.common.Async;
import tsou.widget.XListView;

/********************************* 详情的评论列表 ************************************/

public class DetailCommentActivity extends TsouProtocolActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView mListView;
	private MyCommentsAdapter mAdapter;
	private EditText mEditComment;
	private String mType, mChid, mBeanTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_comment);
		Intent intent = getIntent();
		mType = intent.getStringExtra("ExtraType");
		mChid = intent.getStringExtra("ExtraChid");
		mBeanTitle = intent.getStringExtra("beanTitle");
		mMainTitleView.setText(R.string.text_comment_list);

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new MyCommentsAdapter(this);
		mListView.setAdapter(mAdapter);
		mEditComment = (EditText) findViewById(R.id.edit_text_comment);
		findViewById(R.id.btn_send).setOnClickListener(this);
		// An isShowKb extra of 1 focuses the comment box at start. Any other value, or a missing
		// one (default 0), leaves focus alone.
		if (intent.getIntExtra("isShowKb", 0) == 1) {
			mEditComment.requestFocus();
		}
		getList();
	}

	private void getList() {
		// Requests the "comment" list for mChid, passing mType and the adapter's current page
		// index. The "1" argument is passed as it is.
		mCommonAsyncTask.taskGetList(mChid, "comment", "1", mType, mAdapter.getPageIndex(), new Async.TaskStatusListener<AsyncResult<TsouBean>>() {
			@Override
			public void onResult(AsyncResult.ResultType status, AsyncResult<TsouBean> result, Async.LoadedFrom loadedFrom) {
				if (status == AsyncResult.ResultType.SUCCESS) {
					List<MyCommentsBean> list = new ArrayList<MyCommentsBean>();
					// Every element is cast to MyCommentsBean, so an element of any other TsouBean
					// subtype would throw ClassCastException here.
					for (TsouBean bean : result.list) {
						list.add((MyCommentsBean) bean);
					}
					mAdapter.refresh(list);
					mListView.stopLoadMore();
				} else if (status == AsyncResult.ResultType.EMPTY) {
					// EMPTY ends loading with stopLoadMoreEnd rather than stopLoadMore. FAILED and
					// ERROR take the plain stopLoadMore below.
					mListView.stopLoadMoreEnd();
				} else {
					mListView.stopLoadMore();
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		getList();
	}

	@Override
	public void onClick(View v) {
		// Posting needs a signed-in user. Otherwise the login screen opens with TASK_FINISH, so it
		// closes after login and returns here, and it shows a back button.
		if (!isUserLogin()) {
			startActivity(new Intent(this, LoadOrRegister.class).putExtra("Extra", LoadOrRegister.TASK_FINISH)
					.putExtra("ExtraHasBack", true));
			return;
		}
		String content = mEditComment.getText().toString().trim();
		// The text is trimmed first, so a comment made only of spaces counts as empty and is not
		// sent.
		if (content.equals("")) {
			mToastShow.show(getString(R.string.text_no_comment_notice));
			return;
		}
		// Only SUCCESS is handled. On any other status, the typed text stays in the box and the
		// list is left as it was.
		mCommonAsyncTask.taskSendReport(mChid, mType, mBeanTitle, content, null, new Async.TaskStatusListener<AsyncResult<Integer>>() {
			@Override
			public void onResult(AsyncResult.ResultType status, AsyncResult<Integer> result, Async.LoadedFrom loadedFrom) {
				if (status == AsyncResult.ResultType.SUCCESS) {
					mEditComment.setText("");
					// The adapter is cleared before getList, so the reload starts from an empty
					// list instead of adding to the old rows.
					mAdapter.clear();
					getList();
				}
			}
		});
	}
}
