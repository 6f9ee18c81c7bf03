package tsou.lib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.net.URLEncoder;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.util.Utils;

/********************************* 发布供求信息 ************************************/

public class EditNeedsFbActivity extends TsouProtocolActivity implements View.OnClickListener {
	private EditText	mTitleView;
	private EditText	mContentView;
	private RadioGroup	radioGroup;//供应 / 求购
	private String		mChid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.needsfb);
		mChid = getIntent().getStringExtra("ExtraChid");
		mChid = mChid == null ? "" : mChid;

		mTitleView = (EditText) findViewById(R.id.bbs_report_titleET);
		mContentView = (EditText) findViewById(R.id.bbs_report_cotentET);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String title = mTitleView.getText().toString().trim();
		String content = mContentView.getText().toString().trim();
		if (!isUserLogin()) {// 发布前先登录
			Intent intent = new Intent(mContext, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else if (title.equals("")) {
			mToastShow.show("请输入标题");
		} else if (content.equals("")) {
			mToastShow.show("请输入内容");
		} else if (!Utils.isConnect(mContext)) {
			mToastShow.show();
		} else {
			v.setEnabled(false);
			// 与列表一致：1 供应信息，2 求购信息
			String kind = radioGroup.getCheckedRadioButtonId() == R.id.btn_qg ? "2" : "1";
			new PublishTask(v).execute(title, content, kind);
		}
	}

	/** 服务器返回 1 为成功 */
	class PublishTask extends AsyncTask<String, Void, Boolean> {
		private View mButton;

		PublishTask(View button) {
			mButton = button;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String path = "Needs_Add?obj.uid=" + AppShareData.userId + "&obj.chid=" + mChid
						+ "&obj.infotype=" + params[2] + "&obj.title=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&obj.content=" + URLEncoder.encode(params[1], "UTF-8");
				return "1".equals(mProtocol.getJsonData(path));
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			mButton.setEnabled(true);
			if (ok) {
				mToastShow.show(R.string.publish_succeed);
				setResult(RESULT_OK);
				finish();
			} else {
				mToastShow.show(R.string.publishFailed);
			}
		}
	}
}
