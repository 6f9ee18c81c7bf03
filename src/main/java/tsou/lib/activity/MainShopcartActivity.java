/*
 * Shows the logged-in user's cart from the server with a running total, and lets the user delete
 * lines or turn the whole cart into an order. The cart is reloaded in onResume and after every
 * command. Each reload clears the adapter before appending, so the list and the total match the
 * last server reply instead of piling up. Delete and order both run through CommandTask: its
 * result chooses the toast, and a successful order opens the order list.
 */
package tsou.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouAdapter;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.OrderBean;
import tsou.lib.common.Async;
import tsou.lib.util.HelpClass;

/********************************* 购物车 ************************************/

public class MainShopcartActivity extends TsouProtocolActivity implements View.OnClickListener {
	private CartAdapter mAdapter;
	private TextView mTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_shopcart);
		// The base class has already applied any ExtraTitle; this only sets the default title when
		// none was passed.
		if (HelpClass.isEmpty(mTitle)) {
			mMainTitleView.setText(R.string.shopping_cart);
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.Information_null));
		mAdapter = new CartAdapter(this);
		listView.setAdapter(mAdapter);
		mTotal = (TextView) findViewById(R.id.tvTotal);
		findViewById(R.id.btnOrder).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the cart after returning from the order screen.
		loadCart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOrder) {// 结算：购物车生成订单
			// The count comes from the last loaded list, so an empty cart never sends an order
			// request.
			if (mAdapter.getCount() == 0) {
				mToastShow.show(getString(R.string.buy_empty));
			} else {
				new CommandTask(true).execute("Order_Add?uid=" + AppShareData.userId);
			}
		} else if (v.getId() == R.id.delete) {
			// The delete button's tag is set in getView to its row's bean, which ties the click to
			// that cart line.
			OrderBean bean = (OrderBean) v.getTag();
			new CommandTask(false).execute("Cart_Del?uid=" + AppShareData.userId + "&id=" + bean.getId());
		}
	}

	private void loadCart() {
		mCommonAsyncTask.taskGetBeans("Cart_List?uid=" + AppShareData.userId, OrderBean.class,
				new Async.TaskStatusListener<AsyncResult<OrderBean>>() {
					@Override
					public void onResult(AsyncResult.ResultType status, AsyncResult<OrderBean> result, Async.LoadedFrom from) {
						// refresh appends, so without this clear every reload would add the rows
						// again.
						mAdapter.clear();
						double total = 0;
						if (result.list != null) {
							mAdapter.refresh(result.list);
							for (OrderBean bean : result.list) {
								total += Double.parseDouble(bean.getPrice()) * Integer.parseInt(bean.getNum());
							}
						}
						mTotal.setText(getString(R.string.total) + "：￥" + String.format("%.2f", total));
					}
				});
	}

	/** 结算或删除 */
	class CommandTask extends SendTask {
		/**
		 * true means settle the cart into an order, and false means delete one line.
		 */
		private boolean isOrder;

		CommandTask(boolean isOrder) {
			this.isOrder = isOrder;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (isOrder) {
				mToastShow.show(getString(ok ? R.string.order_success : R.string.order_failed));
				if (ok) {
					startActivity(new Intent(mContext, MainOrderActivity.class).putExtra("ExtraHasBack", true));
				}
			} else {
				mToastShow.show(getString(ok ? R.string.deleteSuccess : R.string.delete_error));
			}
			// The cart is reloaded whether or not the command succeeded, so the list follows the
			// server.
			loadCart();
		}
	}

	class CartAdapter extends TsouAdapter<OrderBean> {
		CartAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_item_shop_cart, null);
				// The listener is attached once per inflated row. Recycled rows keep it, and only
				// their tag is rebound below.
				convertView.findViewById(R.id.delete).setOnClickListener(MainShopcartActivity.this);
			}
			OrderBean bean = getItem(position);
			((TextView) convertView.findViewById(R.id.title)).setText(bean.getTitle());
			((TextView) convertView.findViewById(R.id.price)).setText("￥" + bean.getPrice());
			((TextView) convertView.findViewById(R.id.num)).setText(bean.getNum());
			convertView.findViewById(R.id.delete).setTag(bean);
			return convertView;
		}
	}
}
