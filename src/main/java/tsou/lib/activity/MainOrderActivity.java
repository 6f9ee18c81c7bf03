/*
 * Lists the signed-in user's orders and reloads them on every onResume and whenever the adapter
 * calls back through OrderReflushListener. reflush is the only loading path: it queries Order_List
 * with AppShareData.userId, clears the adapter and refills it.
 */
package tsou.lib.activity;

import android.os.Bundle;
import android.widget.ListView;

import tsou.lib.R;
import tsou.lib.adapter.OrderAdapter;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.OrderBean;
import tsou.lib.common.Async;
import tsou.lib.util.HelpClass;

/********************************* 我的订单 ************************************/

public class MainOrderActivity extends TsouProtocolActivity implements OrderAdapter.OrderReflushListener {
	private OrderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_collection);
		if (HelpClass.isEmpty(mTitle)) {
			mMainTitleView.setText(R.string.my_order);
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.Information_null));
		mAdapter = new OrderAdapter(this);
		// Registers this activity with the adapter, which lets the adapter call reflush and reload
		// the whole list.
		mAdapter.setReflushListener(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reflush();
	}

	@Override
	public void reflush() {
		mCommonAsyncTask.taskGetBeans("Order_List?uid=" + AppShareData.userId, OrderBean.class,
				new Async.TaskStatusListener<AsyncResult<OrderBean>>() {
					@Override
					public void onResult(AsyncResult.ResultType status, AsyncResult<OrderBean> result, Async.LoadedFrom from) {
						// The adapter is cleared for any status, so a null list leaves the empty
						// view showing.
						mAdapter.clear();
						if (result.list != null) {
							mAdapter.refresh(result.list);
						}
					}
				});
	}
}
