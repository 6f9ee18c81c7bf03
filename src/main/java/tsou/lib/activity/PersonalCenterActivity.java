/*
 * Personal centre: shows the stored user name, fetches the real name from the server in the
 * background, and opens the collection, comment, cart and order screens. Every screen opened from
 * here gets a title and ExtraHasBack true. Logout clears the stored login. If this screen was
 * opened with a back button, logout closes it; otherwise it replaces the current tab's content
 * with the login/register screen.
 */
package tsou.lib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.UserInfoBean;
import tsou.lib.util.MyPreference;
import tsou.lib.util.TabManager;

/********************************* 个人中心 ************************************/

public class PersonalCenterActivity extends TsouProtocolActivity implements View.OnClickListener {
	private TextView mNickName, mRealName;
	private MyPreference mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		mMainTitleView.setText(R.string.personal_center);
		mPreference = new MyPreference(this);
		mNickName = (TextView) findViewById(R.id.nickName);
		mRealName = (TextView) findViewById(R.id.realname);
		// The nickname is read from preferences and is available at once; the real name arrives
		// later from UserTask.
		mNickName.setText(mPreference.userName);
		findViewById(R.id.my_collect).setOnClickListener(this);
		findViewById(R.id.my_message_comment).setOnClickListener(this);
		findViewById(R.id.my_shopping).setOnClickListener(this);
		findViewById(R.id.my_order).setOnClickListener(this);
		findViewById(R.id.my_logout).setOnClickListener(this);
		new UserTask().execute();
	}

	class UserTask extends AsyncTask<Void, Void, UserInfoBean> {
		@Override
		protected UserInfoBean doInBackground(Void... params) {
			try {
				String json = mProtocol.getJsonData(mServersPort.User_Json(AppShareData.userId));
				// Only a reply starting with "{" is parsed. Any other reply or any exception gives
				// null, and onPostExecute then leaves the real name as it is.
				if (json != null && json.startsWith("{")) {
					return new Gson().fromJson(json, UserInfoBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserInfoBean user) {
			if (user != null) {
				mRealName.setText(user.getRealname());
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		if (v.getId() == R.id.my_collect) {
			intent = new Intent(this, MainCollectionActivity.class).putExtra("ExtraTitle", getString(R.string.collection_title));
		} else if (v.getId() == R.id.my_message_comment) {
			intent = new Intent(this, MainCommentActivity.class).putExtra("ExtraTitle", getString(R.string.my_comment));
		} else if (v.getId() == R.id.my_shopping) {
			intent = new Intent(this, MainShopcartActivity.class).putExtra("ExtraTitle", getString(R.string.shopping_cart));
		} else if (v.getId() == R.id.my_order) {
			intent = new Intent(this, MainOrderActivity.class).putExtra("ExtraTitle", getString(R.string.my_order));
		} else if (v.getId() == R.id.my_logout) {
			logout();
			// Logout opens no screen, so it returns before the shared startActivity below.
			return;
		}
		// ExtraHasBack true is added here once for every menu entry.
		startActivity(intent.putExtra("ExtraHasBack", true));
	}

	/** 注销：清空用户，标签页中换回登录界面 */
	private void logout() {
		// Resetting to "" makes isUserLogin report logged out everywhere in the app.
		AppShareData.userId = "";
		mPreference.editor.remove("userId");
		mPreference.editor.remove("passWord");
		mPreference.saveToPref();
		mToastShow.show(getString(R.string.user_logout));
		// When this screen was pushed with a back button it simply closes; when it sits in a tab,
		// the tab content is swapped instead.
		if (getIntent().getBooleanExtra("ExtraHasBack", false)) {
			finish();
		} else {
			TabManager tm = TabManager.instance();
			int pos = tm.getCurPosition();
			// The tab at the current position is replaced by LoadOrRegister. It receives the task
			// code, this class as DATA, and no back button.
			tm.setTabSpac(pos, tm.new TabSpac("item", new Intent(this, LoadOrRegister.class)
					.putExtra("Extra", LoadOrRegister.TASK_CHANGE_MAIN_TAB_BY_CLASS)
					.putExtra("DATA", PersonalCenterActivity.class).putExtra("ExtraHasBack", false)));
			tm.startTabActivity(pos);
		}
	}
}
