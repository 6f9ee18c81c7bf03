/*
 * Builds a settings screen whose rows open other screens, share the app, start a version check or
 * scan a code. initView looks up every row, sets this activity as its click listener and shows or
 * hides rows from TsouConfig flags. onCreate then calls setDataList, which opens a progress dialog
 * and submits HelpListTask with httpUrl as the shared request address. The task fills mData on a
 * worker thread and posts HELP_DATA_END to mHandler, whose setView labels the about and help rows
 * and closes the dialog. onClick opens the about and help pages from entries 0 and 1 of mData.
 */
package tsou.lib.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouBean;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.Ver_AndroidBean;
import tsou.lib.config.NetworkConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.task.Task;
import tsou.lib.task.TaskManager;
import tsou.lib.util.HelpClass;
import tsou.lib.util.MyPreference;
import tsou.lib.util.Skip;
import tsou.lib.util.UpdateSoft;
import tsou.lib.util.Utils;
import tsou.share.UMShareUtil;
import tsou.zxing.MipcaActivityCapture;

/********************************* 设置 ************************************/

public class MainSettingActivity extends TsouProtocolActivity implements View.OnClickListener {
	private RelativeLayout			personal_about_layout;//关于我们layout
	private RelativeLayout			personal_bianmin_layout;//便民服务layout
	private RelativeLayout			personal_personal_layout;//个人资料
	private RelativeLayout			personal_update_layout;//版本更新
	private RelativeLayout			personal_help_layout;//新手帮助
	private RelativeLayout			personal_feedback_layout;//意见反馈
	private RelativeLayout			personal_search_layout;//设置查询
	private RelativeLayout			personal_code_layout;//扫码
	private RelativeLayout			personal_wallet_layout;//钱包
	
	private TextView				top_title_tv;
	private TextView				tvVersion;
	/**
	 * Set by setDataList and updateSoftware right before work starts; HelpListTask reads it later
	 * on its worker thread, so it must be assigned before the task is submitted.
	 */
	private String					httpUrl;
	private UMShareUtil				mUmShareUtil;
	private TextView				About_Us,newHandHelp;
	private MyPreference			mPreference;
	private View					title_back_img;

	/**
	 * Only positions 0 (about row) and 1 (help row) are read, by onClick and setView.
	 */
	private List<TsouBean>		mData = new ArrayList<TsouBean>();
	/**
	 * What values for msg.what in mHandler.
	 */
	private final int				NEWSLISTBEAN_DATA_END = 1001;
	private final int				HELP_DATA_END = 1003;
	
	private List<Ver_AndroidBean> 	verLise1 = new ArrayList<Ver_AndroidBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting);
		// Read again in every onResume to decide whether the update row is shown.
		mPreference = new MyPreference(this);
		mUmShareUtil = new UMShareUtil(this,TsouConfig.HAS_WX_SHARE,
				TsouConfig.HAS_WX_CIRCLE_SHARE,TsouConfig.HAS_QQ_SHARE,
				TsouConfig.HAS_QQ_SPACE_SHARE,
				TsouConfig.APP_WX_ID, TsouConfig.APP_WX_KEY,
				TsouConfig.APP_QQ_ID, TsouConfig.APP_QQ_KEY);
		// Must run before the app-id check below, because personal_wallet_layout is assigned
		// inside initView.
		initView();
		
		// Only for this one configured app id: show a scan button in the title bar and reveal the
		// wallet row.
		if(TsouConfig.APP_CID.equals("1248")){
			Button main_right_img = (Button) findViewById(R.id.btn_group_search);
			main_right_img.setVisibility(View.VISIBLE);
			main_right_img.setBackgroundResource(R.drawable.home_scan);
			personal_wallet_layout.setVisibility(View.VISIBLE);
			main_right_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 扫描二维码
					Intent intent = new Intent(mContext,MipcaActivityCapture.class);
					// With CLEAR_TOP, if the scanner is already in the task, the activities above
					// it are closed instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}
		// Runs last, so the rows that setView labels already exist when the data comes back.
		setDataList();
	}

	/**
	 * Offline, only a toast is shown and no dialog opens. Online, the dialog opened here is closed
	 * by setView once the task reports back.
	 */
	private void setDataList() {
		if (Utils.isConnect(mContext)) {
			Utils.onCreateDialog(this);
			httpUrl = mServersPort.Help_List();
			TaskManager.getInstance().submit(new HelpListTask(Task.TASK_PRIORITY_HIGH));
		}else {
			mToastShow.show();
		}
	}

	private void initView() {
		title_back_img = findViewById(R.id.main_left_img);
		title_back_img.setOnClickListener(this);

		top_title_tv = (TextView) findViewById(R.id.main_title_tv);
		// Falls back to the default settings title when no title was passed in.
		if (HelpClass.isEmpty(mTitle)) {
			top_title_tv.setText(R.string.install);
		} else {
			top_title_tv.setText(mTitle);
		}

		personal_about_layout = (RelativeLayout) findViewById(R.id.personal_about_layout);
		personal_about_layout.setOnClickListener(this);
		personal_bianmin_layout = (RelativeLayout) findViewById(R.id.personal_bianmin_layout);
		personal_bianmin_layout.setOnClickListener(this);
		personal_search_layout = (RelativeLayout) findViewById(R.id.personal_search_layout);
		personal_search_layout.setOnClickListener(this);
		personal_code_layout = (RelativeLayout) findViewById(R.id.personal_code_layout);
		personal_code_layout.setOnClickListener(this);
		personal_wallet_layout = (RelativeLayout) findViewById(R.id.personal_wallet_layout);
		personal_wallet_layout.setOnClickListener(this);
		if (TsouConfig.SETTING_IS_BIAN_MIN_IN_SETTING) {
			personal_bianmin_layout.setVisibility(VISIBLE);
		} else {
			personal_bianmin_layout.setVisibility(GONE);
		}
		personal_personal_layout = (RelativeLayout) findViewById(R.id.personal_personal_layout);
		personal_personal_layout.setOnClickListener(this);
		if (TsouConfig.SETTING_IS_PERSONAL_IN_SETTING) {
			personal_personal_layout.setVisibility(VISIBLE);
		} else {
			personal_personal_layout.setVisibility(GONE);
		}
		personal_update_layout = (RelativeLayout) findViewById(R.id.personal_update_layout);
		personal_update_layout.setOnClickListener(this);

		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// Stays null if the package lookup fails, and then nothing is appended. For versionName
		// "1.2", "(V1.2)" is appended to the text the layout already holds.
		String verName = null;
		try {
			verName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (verName != null) {
			tvVersion.append("(V" + verName +")");
		}
		
		personal_help_layout = (RelativeLayout) findViewById(R.id.personal_help_layout);
		personal_help_layout.setOnClickListener(this);
		personal_feedback_layout = (RelativeLayout) findViewById(R.id.personal_feedback_layout);
		personal_feedback_layout.setOnClickListener(this);

		findViewById(R.id.temp_layout).setOnClickListener(this);
		findViewById(R.id.personal_share_layout).setOnClickListener(this);
		About_Us = (TextView)findViewById(R.id.About_Us);
		newHandHelp = (TextView)findViewById(R.id.newHandHelp);
	}

	/**
	 * Dispatches on view id, but only after a connection check. Offline, every row, the back
	 * button included, just shows the toast. Any exception inside a branch is caught and dropped.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (Utils.isConnect(mContext)) {
				if (v.getId() == R.id.personal_about_layout) {
					// 关于我们
					if(mData.size()>0){
						toOtherActivity(mData.get(0).getId(), mData.get(0).getTitle());
					}
				} else if (v.getId() == R.id.personal_bianmin_layout) {// 便民服务
					// -1 marks an unset position. It then defaults to the last channel and is
					// written back to the static config, so later clicks reuse it. For example, 5
					// channels give position 4.
					if(TsouConfig.BIAN_MIN_POS==-1){
						TsouConfig.BIAN_MIN_POS = AppShareData.channelList.size() - 1;
					}
					new Skip(mContext).skipToListActivity(AppShareData.channelList.get(TsouConfig.BIAN_MIN_POS));
				} else if (v.getId() == R.id.personal_personal_layout) {// 个人中心
					// An empty userId means no one is logged in. The login screen then gets the
					// special-personal task code and the PersonalCenterActivity class in the DATA
					// extra.
					if(!AppShareData.userId.equals("")){
						startActivity(new Intent(this, PersonalCenterActivity.class).putExtra("ExtraHasBack", true));
					}else{
						Intent intent = new Intent(this, LoadOrRegister.class)
						.putExtra("Extra", LoadOrRegister.TASK_SPECIAL_PERSONAL)
						.putExtra("DATA", PersonalCenterActivity.class).putExtra("ExtraHasBack", true);
						startActivity(intent);
					}
				} else if (v.getId() == R.id.personal_update_layout) {// 版本更新
					updateSoftware();
				} else if (v.getId() == R.id.personal_help_layout) {// 新手帮助
					// 新手帮助
					if(mData.size()>1){
						toOtherActivity(mData.get(1).getId(),mData.get(1).getTitle());
					}
				} else if (v.getId() == R.id.personal_feedback_layout) {// 意见反馈
					Intent intent = new Intent(this, EditBBSReport.class);
					intent.putExtra("Extra", EditBBSReport.TASK_FEEDBACK);
					startActivity(intent);
				} else if (v.getId() == R.id.main_left_img) {
					finish();
				} else if (v.getId() == R.id.personal_share_layout) {
					String indent = TsouConfig.APP_SHARE_URL_INDENT;
					String shareUrl;
					// A value that already starts with http is used as the full address; otherwise
					// it is appended to the fixed share host. For "abc" the shared text ends in
					// that host plus "/abc".
					if (indent.startsWith("http")) {
						shareUrl = "<a href='" + indent + "'>" + indent + "</a>";
					}else {
						shareUrl = "<a href='http://app.share-host.example/" + indent + "'>http://app.share-host.example/" + indent + "</a>";
					}
					// Parsing the anchor and calling toString keeps only the visible link text,
					// which is the address itself.
					Spanned shareText = Html.fromHtml(shareUrl);
					// Both branches make the same call, so sharing happens when either flag allows
					// it and is skipped otherwise.
					if (TsouConfig.SETTING_SHARE_IN_SYSTEM) {
						mUmShareUtil.share("我正在使用“" + getString(R.string.app_name) + "”,这是一款非常好的软件，推荐给你哦！下载地址 " + shareText.toString(),
								shareText.toString());
					} else if (TsouConfig.DETAIL_SHARE_TYPE == 1) {
						mUmShareUtil.share("我正在使用“" + getString(R.string.app_name) + "”,这是一款非常好的软件，推荐给你哦！下载地址 " + shareText.toString(),
								shareText.toString());
					}
				} else if (v.getId() == R.id.temp_layout) {
					Intent intent = new Intent(this, TempActivity.class);
					intent.putExtra("ExtraTitle", "招商电话");
					intent.putExtra("ExtraHasBack", true);
					intent.putExtra("ExtraHasRight", false);
					startActivity(intent);
				}else if(v.getId() == R.id.personal_search_layout){
					Intent intent = new Intent(this, SettingSearchActivity.class);
					startActivity(intent);
				}else if(v.getId() == R.id.personal_code_layout){
					Intent intent = new Intent(this,MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(v.getId() == R.id.personal_wallet_layout){
					String url = "https://auth.alipay.com/login/index.htm";
					Intent intent = new Intent(mContext, WebViewShow.class);
					intent.putExtra("ExtraWebUrl", url);
					intent.putExtra("ExtraTitle", "我的钱包");
					mContext.startActivity(intent);
				}
			} else {
				mToastShow.show();
			}
		} catch (Exception e) {

		}
	
	}
	

	/**
	 * Opens a help page by id. For id "7" the address is sPortServe() followed by
	 * "Help_Page?id=7", and the entry title becomes the screen title.
	 */
	private void toOtherActivity(String id,String title){
		startActivity(new Intent(this, WebViewShow.class).
				putExtra("ExtraWebUrl", NetworkConstant.sPortServe()+"Help_Page?id="+id).
				putExtra("ExtraTitle", title));
	}

	/**
	 * Opens the progress dialog and points httpUrl at the version endpoint before starting the
	 * UpdateSoft task; this method does not close the dialog itself.
	 */
	private void updateSoftware() {
		Utils.onCreateDialog(this);
		httpUrl = mServersPort.Ver_Android();
		new UpdateSoft.UpdateSoftware(this).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPreference.ispushopen) {
			personal_update_layout.setVisibility(View.VISIBLE);
		} else {
			personal_update_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Created with the no-arg constructor during activity construction, so it runs messages on the
	 * main thread and can touch views.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Closes the dialog only when verLise1 is null, or when the local version code is
			// nonzero and below 2. For example, code 1 closes it and code 3 leaves it open.
			case NEWSLISTBEAN_DATA_END:
				if (verLise1 != null) {
					final int versionLactionCode = Utils.getAppVersionCode(mContext);
					final int versionNewCode = 2;
					if (versionLactionCode != 0) {
						if (versionLactionCode < versionNewCode) {
							Utils.onfinishDialog();
						}
					}
				} else {
					Utils.onfinishDialog();
				}
				break;
			case HELP_DATA_END:
				setView();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * With an empty list both rows keep their layout text. The dialog is closed in every case, so
	 * a failed load does not leave it open.
	 */
	private void setView() {
		if(mData!=null){
			for (int i=0;i<mData.size();i++) {
				if(i==0){
					About_Us.setText(mData.get(0).getTitle());
				}else if(i==1){
					newHandHelp.setText(mData.get(1).getTitle());
				}
			}
		}
		Utils.onfinishDialog();
	}
	
	
	/**
	 * Runs on a TaskManager worker and hands its result to the main thread through mHandler.
	 */
	class HelpListTask extends Task {

		public HelpListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String newsListString = mProtocol.getJsonData(httpUrl);
				// An empty reply or an empty JSON array leaves any earlier mData untouched.
				if (!HelpClass.isEmpty(newsListString)&&!newsListString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<TsouBean>>() {}.getType();
					Gson gson = new Gson();
					// mData is cleared and refilled in place rather than reassigned, so the
					// activity keeps the same list it already holds.
					mData.clear();
					mData.addAll((Collection<? extends TsouBean>) gson.fromJson(newsListString, listType));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent outside the try block, so setView runs and closes the dialog even when the
			// request or parsing fails.
			mHandler.sendEmptyMessage(HELP_DATA_END);
		}

	}
}
