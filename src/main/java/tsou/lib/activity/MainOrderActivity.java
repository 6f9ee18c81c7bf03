package tsou.lib.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import tsou.lib.R;
import tsou.lib.adapter.OrderAdapter;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.OrderBean;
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
		new OrderTask().execute();
	}

	class OrderTask extends AsyncTask<Void, Void, List<OrderBean>> {
		@Override
		protected List<OrderBean> doInBackground(Void... params) {
			try {
				String json = mProtocol.getJsonData("Order_List?uid=" + AppShareData.userId);
				if (json != null && json.startsWith("[")) {
					return new Gson().fromJson(json, new TypeToken<List<OrderBean>>() {
					}.getType());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<OrderBean> list) {
			mAdapter.clear();
			if (list != null) {
				mAdapter.refresh(list);
			}
		}
	}
}
