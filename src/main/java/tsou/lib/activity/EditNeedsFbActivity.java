/*
 * Publishes a supply or demand post in a channel, made of a title, a body and a radio choice of
 * kind. onClick checks login, then the title, the content and the network, in that order. It then
 * builds a Needs_Add query and passes it to submit with the success and failure strings.
 */
package tsou.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.common.Async;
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
		// A missing ExtraChid becomes an empty string, so the query never contains the text
		// "null".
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
		// Login is checked first, so a signed-out user is sent to login even when the fields are
		// empty. TASK_FINISH returns to this screen afterwards.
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
			// 与列表一致：1 供应信息，2 求购信息
			String kind = radioGroup.getCheckedRadioButtonId() == R.id.btn_qg ? "2" : "1";
			// The kind is "2" only when btn_qg is checked. Any other state, including nothing
			// checked, sends "1".
			submit(v, "Needs_Add?obj.uid=" + AppShareData.userId + "&obj.chid=" + mChid + "&obj.infotype=" + kind
					+ "&obj.title=" + Async.enc(title) + "&obj.content=" + Async.enc(content),
					getString(R.string.publish_succeed), getString(R.string.publishFailed));
		}
	}
}
