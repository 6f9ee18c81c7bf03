/*
 * Sign-in and sign-up screen that switches between two layouts and sends the credentials as a
 * query string on a background AsyncTask. On success it stores the user id in AppShareData and the
 * name, id and maybe the password in MyPreference. The task code from the "Extra" intent value
 * then decides what happens next: close the screen, swap the current tab's activity, or open the
 * personal centre. A saved name and password prefill the login form, and the save-password box
 * decides whether the password is kept after login.
 */
package tsou.lib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.MyPreference;
import tsou.lib.util.Skip;
import tsou.lib.util.TabManager;

/********************************* 登录 / 注册 ************************************/

public class LoadOrRegister extends TsouProtocolActivity implements View.OnClickListener {
	/** 登录后关闭本界面，回到请求登录的界面 */
	public static final int TASK_FINISH = 0;
	/** 登录后把 DATA 中的界面放进当前标签页 */
	public static final int TASK_CHANGE_MAIN_TAB_BY_CLASS = 1;
	/** 登录后打开个人中心 */
	public static final int TASK_SPECIAL_PERSONAL = 2;
	/** 登录后在当前标签页打开 ExtraType 类型的列表 */
	public static final int TASK_CHANGE_MAIN_BY_TYPE = 3;

	private EditText mLoadName, mLoadPw;
	private EditText mRegName, mRegPw, mRegPwAgain, mRegEmail;
	private CheckBox mSavePw;
	private View mLoadLayout, mRegisterLayout;
	private MyPreference mPreference;
	private int mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadorregister);
		// A missing Extra means TASK_FINISH. An unknown value also reaches the default branch of
		// doTask, which just finishes.
		mTask = getIntent().getIntExtra("Extra", TASK_FINISH);
		mPreference = new MyPreference(this);
		mMainTitleView.setText(R.string.login);

		mLoadLayout = findViewById(R.id.ll1);
		mRegisterLayout = findViewById(R.id.ll2);
		mLoadName = (EditText) findViewById(R.id.load_userName_edit);
		mLoadPw = (EditText) findViewById(R.id.load_userPw_edit);
		mSavePw = (CheckBox) findViewById(R.id.auto_save_password);
		mRegName = (EditText) findViewById(R.id.register_userName_edit);
		mRegPw = (EditText) findViewById(R.id.register_pw_edit);
		mRegPwAgain = (EditText) findViewById(R.id.register_pwAgain_edit);
		mRegEmail = (EditText) findViewById(R.id.register_userEmail_edit);
		findViewById(R.id.userload_login).setOnClickListener(this);
		findViewById(R.id.load_add).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);

		if (mPreference.userName != null) {
			mLoadName.setText(mPreference.userName);
		}
		// A stored password also ticks the save box, so it stays saved on the next login unless
		// the user unticks it.
		if (mPreference.passWord != null) {
			mLoadPw.setText(mPreference.passWord);
			mSavePw.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.load_add) {// 切换登录 / 注册
			// The current visibility of the register layout decides which way to switch. The
			// clicked button's text is then flipped to name the other mode.
			boolean toRegister = mRegisterLayout.getVisibility() != View.VISIBLE;
			mRegisterLayout.setVisibility(toRegister ? View.VISIBLE : View.GONE);
			mLoadLayout.setVisibility(toRegister ? View.GONE : View.VISIBLE);
			mMainTitleView.setText(toRegister ? R.string.register : R.string.login);
			((TextView) v).setText(toRegister ? R.string.login : R.string.register);
		} else if (v.getId() == R.id.userload_login) {
			String name = mLoadName.getText().toString().trim();
			String pw = mLoadPw.getText().toString().trim();
			// Trimmed values are checked, so input made only of spaces counts as empty.
			if (name.equals("")) {
				mToastShow.show(getString(R.string.promptUsername));
			} else if (pw.equals("")) {
				mToastShow.show(getString(R.string.promptPassword));
			} else {
				// UserTask keeps the raw name and password for saving, while the URL carries the
				// encoded copies.
				new UserTask(false, name, pw).execute("User_Login?name=" + encode(name) + "&pass=" + encode(pw));
			}
		} else if (v.getId() == R.id.register_btn) {
			String name = mRegName.getText().toString().trim();
			String pw = mRegPw.getText().toString().trim();
			if (name.equals("")) {
				mToastShow.show(getString(R.string.promptUsername));
			} else if (pw.equals("")) {
				mToastShow.show(getString(R.string.promptPassword));
			} else if (!pw.equals(mRegPwAgain.getText().toString().trim())) {
				mToastShow.show(getString(R.string.promptAgainPw));
			} else {
				new UserTask(true, name, pw).execute("User_Reg?name=" + encode(name) + "&pass=" + encode(pw)
						+ "&email=" + encode(mRegEmail.getText().toString().trim()));
			}
		}
	}

	/**
	 * Percent-encodes the text as UTF-8 for the query. If encoding throws, the text is used
	 * unchanged.
	 */
	private String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** 服务器返回用户 id，"0" 或空表示被拒绝 */
	class UserTask extends AsyncTask<String, Void, String> {
		private boolean isRegister;
		private String name, pw;

		UserTask(boolean isRegister, String name, String pw) {
			this.isRegister = isRegister;
			this.name = name;
			this.pw = pw;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String uid = mProtocol.getJsonData(params[0]);
				// Only a trimmed run of digits that does not start with 0 counts as a user id. For
				// example "42" passes, while "0", "", "-1" or any error text give null.
				if (uid != null && uid.trim().matches("[1-9][0-9]*")) {
					return uid.trim();
				}
			} catch (Exception e) {
				// Request or parse errors are printed and end as null, the same as a refusal.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String uid) {
			// null covers both refusal and failure. Only the message differs between register and
			// login.
			if (uid == null) {
				mToastShow.show(getString(isRegister ? R.string.register_failed : R.string.promptLoginState));
				return;
			}
			AppShareData.userId = uid;
			mPreference.editor.putString("userName", name);
			mPreference.editor.putString("userId", uid);
			// A new registration always keeps its password. A login keeps it only when the box is
			// ticked; otherwise any older saved password is removed.
			if (isRegister || mSavePw.isChecked()) {
				mPreference.editor.putString("passWord", pw);
			} else {
				mPreference.editor.remove("passWord");
			}
			// The editor changes are written only here, after the name, id and password keys are
			// all set.
			mPreference.saveToPref();
			mToastShow.show(getString(isRegister ? R.string.register_success : R.string.succeed));
			doTask();
		}
	}

	private void doTask() {
		TabManager tm = TabManager.instance();
		switch (mTask) {
		case TASK_CHANGE_MAIN_TAB_BY_CLASS: {
			// Reads a Class from the DATA extra and opens it without a back button.
			Intent intent = new Intent(this, (Class<?>) getIntent().getSerializableExtra("DATA"));
			intent.putExtra("ExtraHasBack", false);
			int pos = tm.getCurPosition();
			// Replaces the tab spec at the current tab position and starts that tab again. This
			// case does not call finish.
			tm.setTabSpac(pos, tm.new TabSpac("item", intent));
			tm.startTabActivity(pos);
			break;
		}
		case TASK_SPECIAL_PERSONAL:
			startActivity(new Intent(this, PersonalCenterActivity.class).putExtra("ExtraHasBack", true));
			// Opens the personal centre and finishes this screen.
			finish();
			break;
		case TASK_CHANGE_MAIN_BY_TYPE: {
			String type = getIntent().getStringExtra("ExtraType");
			// For the SHARE type the title is the my_share string. Every other type uses the
			// ExtraTitle extra.
			String title = TypeConstant.SHARE.equals(type) ? getString(R.string.my_share) : getIntent().getStringExtra("ExtraTitle");
			// Builds the list intent with TypeConstant.ID_0 and an empty string as its second and
			// third arguments.
			Intent intent = new Skip(this).getListIntent(type, TypeConstant.ID_0, "", title);
			intent.putExtra("ExtraHasBack", false);
			int pos = tm.getCurPosition();
			tm.setTabSpac(pos, tm.new TabSpac("item", intent));
			tm.startTabActivity(pos);
			break;
		}
		default:
			finish();
			break;
		}
	}
}
