package tsou.lib.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import tsou.lib.R;
import tsou.lib.adapter.MyCommentsAdapter;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.MyCommentsBean;
import tsou.lib.util.HelpClass;

/********************************* 我的评论 ************************************/

public class MainCommentActivity extends TsouProtocolActivity {
	private MyCommentsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		new CommentTask().execute();
	}

	class CommentTask extends AsyncTask<Void, Void, List<MyCommentsBean>> {
		@Override
		protected List<MyCommentsBean> doInBackground(Void... params) {
			try {
				String json = mProtocol.getJsonData("Comment_List?uid=" + AppShareData.userId);
				if (json != null && json.startsWith("[")) {
					return new Gson().fromJson(json, new TypeToken<List<MyCommentsBean>>() {
					}.getType());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<MyCommentsBean> list) {
			mAdapter.clear();
			if (list != null) {
				mAdapter.refresh(list);
			}
		}
	}
}
