/*
 * Handles two jobs on one form, chosen by the "Extra" intent value: sending app feedback or
 * posting a thread into a channel. In feedback mode, onCreate hides the title field and sets the
 * feedback title. onClick checks login (posting only), the required fields and the network in that
 * order. It then builds a query string and hands it to submit together with the success and
 * failure messages.
 */
package tsou.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.common.Async;
import tsou.lib.config.TsouConfig;
import tsou.lib.util.HelpClass;
import tsou.lib.util.Utils;

/********************************* 意见反馈 / 发帖 ************************************/

public class EditBBSReport extends TsouProtocolActivity implements View.OnClickListener {
	/** 意见反馈 */
	public static final int TASK_FEEDBACK = 0;
	/** 在频道（论坛）中发帖 */
	public static final int TASK_BBSREPORT = 1;

	private EditText	bbs_report_titleET;
	private EditText	bbs_report_cotentET;
	private int			mTask;
	private String		mChid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_report);
		// A missing Extra defaults to feedback mode. Any value other than TASK_FEEDBACK takes the
		// Blog_Add branch in onClick.
		mTask = getIntent().getIntExtra("Extra", TASK_FEEDBACK);
		mChid = getIntent().getStringExtra("ExtraChid");

		bbs_report_titleET = (EditText) findViewById(R.id.bbs_report_titleET);
		bbs_report_cotentET = (EditText) findViewById(R.id.bbs_report_cotentET);
		findViewById(R.id.btn_send).setOnClickListener(this);
		if (mTask == TASK_FEEDBACK) {
			findViewById(R.id.bbs_report_title).setVisibility(View.GONE);
			mMainTitleView.setText(R.string.feedback);
		} else if (HelpClass.isEmpty(mTitle)) {
			mMainTitleView.setText("发帖");
		}
	}

	@Override
	public void onClick(View v) {
		String title = bbs_report_titleET.getText().toString().trim();
		String content = bbs_report_cotentET.getText().toString().trim();
		// The login check applies only to TASK_BBSREPORT. Feedback can be sent while signed out,
		// with whatever AppShareData.userId holds.
		if (mTask == TASK_BBSREPORT && !isUserLogin()) {// 发帖前先登录
			Intent intent = new Intent(mContext, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else if (mTask == TASK_BBSREPORT && title.equals("")) {
			mToastShow.show("请输入标题");
		} else if (content.equals("")) {
			mToastShow.show("请输入内容");
		} else if (!Utils.isConnect(mContext)) {
			mToastShow.show();
		} else if (mTask == TASK_FEEDBACK) {
			// The content goes through Async.enc before it joins the query. The cid and user id
			// are appended as they are.
			submit(v, "Feedback_Add?obj.cid=" + TsouConfig.APP_CID + "&obj.uid=" + AppShareData.userId
					+ "&obj.content=" + Async.enc(content), "提交成功，感谢您的反馈", "提交失败");
		} else {
			// Both the title and the content are encoded. mChid comes straight from the ExtraChid
			// extra and is not replaced when it is missing.
			submit(v, "Blog_Add?obj.uid=" + AppShareData.userId + "&obj.chid=" + mChid
					+ "&obj.title=" + Async.enc(title) + "&obj.content=" + Async.enc(content), "发表成功", "发表失败");
		}
	}
}
