/*
 * Shows one content item in detail. A WebView loads server-rendered content for the intent's type
 * and id, while a background task fetches the item as JSON and fills the header: title, address,
 * times, status and logo. Page images call back through a JavaScript bridge with an index that
 * opens a gallery overlay; the static StaticConstant.isShowPic flag tracks that overlay, so the
 * back button and back key close it before leaving. Commenting, collecting and sharing require
 * login and otherwise open the login screen, and handlers move callback results onto the main
 * thread.
 */
package tsou.lib.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import tsou.lib.R;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ContentBean;
import tsou.lib.common.Async;
import tsou.lib.common.CallClient;
import tsou.lib.config.NetworkConstant;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.tools.MyGallery;
import tsou.lib.tools.TsouConstants;
import tsou.lib.util.HelpClass;
import tsou.lib.util.MyDialog;
import tsou.lib.util.Utils;
import tsou.lib.view.PhotoView;
import tsou.share.UMShareUtil;
import tsou.widget.XImageView;

@SuppressLint("DefaultLocale")
public class TsouShowDetailsActivity extends TsouProtocolActivity implements View.OnClickListener {

	private UMShareUtil mUMShareUtil;
	private WebView mWebView;
	private PhotoView photoView;
	private Button btn_news_back, btn_news_share, btn_news_collection, btn_save, btn_express;
	private TextView text_title, text_title_show, text_main_title_news, text_time_show, text_comment_count, text_show_address,text_show_status,
													text_show_company;
	private RelativeLayout rl_show_address, rl_image;
	private XImageView img_logo_news;
	private MyGallery gallery;
	
	private FrameLayout frame_show_comments;
	/**
	 * Intent extras read in onCreate; mType and mID feed the content URL, the detail request,
	 * comments and collection.
	 */
	private String mExtra, mType, mID, commentStr, mTitle, mTypeId, mPageUrl;
	/**
	 * Starts as the bean passed in the intent and is replaced by the fetched bean when the detail
	 * request succeeds; titles for comments and sharing are read from it.
	 */
	private ContentBean bean;
	private EditText edit_text_comment;


	/**
	 * Receives image indexes posted by the JavaScript bridge and opens the gallery on the main
	 * thread, since bridge calls do not arrive on the UI thread.
	 */
	Handler imageIndexHandler = new Handler(){
		public void handleMessage(Message msg) {
			int index = msg.what;
			photoView.setIndex(index);
			showGallery(index);
		}
	};
	/**
	 * Carries the comment count text from getAllCounts' callback to the TextView.
	 */
	Handler commentCountHandler = new Handler(){
		public void handleMessage(Message msg) {
			String count = (String) msg.obj;
			text_comment_count.setText(count);
		}
	};

/******************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_detail_activity);
		mUMShareUtil = new UMShareUtil(this, TsouConfig.HAS_WX_SHARE, TsouConfig.HAS_WX_CIRCLE_SHARE,
				TsouConfig.HAS_QQ_SHARE, TsouConfig.HAS_QQ_SPACE_SHARE, TsouConfig.APP_WX_ID, 
				TsouConfig.APP_WX_KEY, TsouConfig.APP_QQ_ID, TsouConfig.APP_QQ_KEY);
		Intent intent =	getIntent();
		bean = (ContentBean) intent.getSerializableExtra("ExtraContentBean");
		// This extra is read through getExtras(), unlike the others, which use the getStringExtra
		// calls.
		mID = intent.getExtras().getString("ExtraID");
		mType = intent.getStringExtra("ExtraType");
		mTitle = intent.getStringExtra("ExtraTitle");
		mPageUrl = intent.getStringExtra("ExtraPageURL");
		mTypeId = intent.getStringExtra("ExtraTypeID");
		mExtra = intent.getStringExtra("Extra");
		mHeaderView.setVisibility(View.GONE);
		// initView must run first: initData uses mWebView, and PhotoView is given rl_image,
		// gallery and text_title.
		initView();
		initData();
		initProgress();
		photoView = new PhotoView(this, mType, mID, rl_image, gallery, text_title, bean);
		// Fetches the current item; until it succeeds, bean is whatever the intent carried.
		new BeanAsyncTask().execute();
	}
/******************************************************************************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count each time the screen returns, for example after the comment list
		// screen closes.
		getAllCounts();
	}
/******************************************************************************************************************/
	@Override
	protected void onDestroy() {
		// Clears the logo's background and bitmap before teardown so the image can be released.
		img_logo_news.setBackground(null);
		img_logo_news.setImageBitmap(null);
		super.onDestroy();
	}
/******************************************************************************************************************/
	private void initView() {
		rl_show_address = (RelativeLayout) findViewById(R.id.rl_show_address);
		frame_show_comments = (FrameLayout) findViewById(R.id.frame_show_comments);
		text_comment_count = (TextView) findViewById(R.id.text_comment_count);
		text_show_address = (TextView) findViewById(R.id.text_show_address);
		text_show_company = (TextView) findViewById(R.id.text_show_company);
		edit_text_comment = (EditText) findViewById(R.id.edit_text_comment);
		btn_express = (Button) findViewById(R.id.btn_express);
		
		text_main_title_news = (TextView)findViewById(R.id.text_main_title_news);
		btn_news_back = (Button)findViewById(R.id.btn_news_back);
		btn_news_share = (Button)findViewById(R.id.btn_news_share);
		btn_news_collection = (Button)findViewById(R.id.btn_news_collection);
		text_title_show = (TextView)findViewById(R.id.text_title_show);
		text_time_show = (TextView)findViewById(R.id.text_time_show);
		text_show_status = (TextView)findViewById(R.id.text_show_status);
		img_logo_news = (XImageView)findViewById(R.id.img_logo_news);
		mWebView = (WebView)findViewById(R.id.news_webview);

		rl_image = (RelativeLayout)findViewById(R.id.rl_image);
		gallery = (MyGallery)findViewById(R.id.gallery_view);
		text_title = (TextView)findViewById(R.id.text_title);
		btn_save = (Button)findViewById(R.id.btn_save);
		
		
		btn_news_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_news_share.setOnClickListener(this);
		btn_news_collection.setOnClickListener(this);
		btn_express.setOnClickListener(this);
		frame_show_comments.setOnClickListener(this);
		rl_show_address.setOnClickListener(this);
		
		// Focusing the comment box swaps the comment counter for the send button, and losing focus
		// swaps them back.
		edit_text_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					frame_show_comments.setVisibility(View.GONE);
					btn_express.setVisibility(View.VISIBLE);
				} else {
					frame_show_comments.setVisibility(View.VISIBLE);
					btn_express.setVisibility(View.GONE);
				}
			}
		});
	}
/******************************************************************************************************************/
	private void initData() {
		// Transparent background, with saved passwords and file access turned off for the loaded
		// page.
		mWebView.setBackgroundColor(0);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The bridge is exposed to page scripts as js2java only on API 17 and up, where only
			// methods annotated @JavascriptInterface are reachable.
			mWebView.addJavascriptInterface(new JavascriptInterface(this), "js2java");
		}
		mWebView.setWebViewClient(new CallClient(this, (ViewSwitcher) findViewById(R.id.viewSwitcherWebLayout)));
		mWebView.requestFocus();
		String url;
		// Example: type product with id 12 loads sPortServe() + "Pro_Content?id=12"; the image
		// type loads the news page, and other types use their own name.
		url = NetworkConstant.sPortServe() +  HelpClass.firstLetterToUpper(mType.equals(TypeConstant.IMAGE) ? TypeConstant.NEWS : mType.equals(TypeConstant.PRODUCT) ? "pro" : mType) 
				+ "_Content?id=" + mID;
		mWebView.loadUrl(url);
	}
/******************************************************************************************************************/
	private void showGallery(int index) {
		// Opens the overlay, hides collection and share, sets the preview title, then has
		// PhotoView show the gallery starting at index.
		StaticConstant.isShowPic = true;
		rl_image.setVisibility(View.VISIBLE);
		if(StaticConstant.isShowPic){
			btn_news_collection.setVisibility(View.INVISIBLE);
			btn_news_share.setVisibility(View.INVISIBLE);
			text_main_title_news.setText("预览");
		}
		photoView.initGalleryView(index);
	}
/******************************************************************************************************************/
	class JavascriptInterface {
		private Context context;
		public JavascriptInterface(Context context) {
			this.context = context;
		}
		@android.webkit.JavascriptInterface
		public void imageIndex(int index) {
			Message message = new Message();
			message.what = index;
			imageIndexHandler.sendMessage(message);
		}
	}
/******************************************************************************************************************/
	private ProgressDialog progressDialog = null;
	/**
	 * The dialog is created once and passed to the image saver on each save.
	 */
	private void initProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(R.string.text_dialog_wait));
		progressDialog.setMessage(getResources().getString(R.string.text_is_save));
	}
/******************************************************************************************************************/
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_save) {
			// Saves the image at StaticConstant.currentImageUrl, which is shared static state set
			// outside this class.
			TsouConstants.detailImageSaver.saveBitMap(StaticConstant.currentImageUrl, 1000, progressDialog, mToastShow);
		} else if (view.getId() == R.id.btn_news_back) {
			// With the overlay open, back restores the detail header instead of finishing;
			// onKeyDown does the same for the hardware key.
			if(StaticConstant.isShowPic){
				rl_image.setVisibility(View.GONE);
				StaticConstant.isShowPic = false;
				btn_news_collection.setVisibility(View.VISIBLE);
				btn_news_share.setVisibility(View.VISIBLE);
				text_main_title_news.setText("详情");
			} else {
				finish();
			}
		} else if (view.getId() == R.id.btn_news_share) {
			share();
		} else if (view.getId() == R.id.btn_news_collection) {
			collect();
		} else if (view.getId() == R.id.btn_express) {
			comment();
		} else if (view.getId() == R.id.frame_show_comments) {
			Intent intent = new Intent(mContext, DetailCommentActivity.class);
			intent.putExtra("ExtraType", mType);
			intent.putExtra("ExtraChid", mID);
			intent.putExtra("isShowKb", 1);
			// Uses the current bean's title, which is the intent's bean if the fetch has not
			// succeeded.
			intent.putExtra("beanTitle", bean.getTitle());
			startActivity(intent);
		}
	}
/******************************************************************************************************************/
	private void guide() {
	}
/******************************************************************************************************************/
	@SuppressLint("NewApi")
	private boolean checkInformation() {
		// Rejects text that is empty after trimming, then text longer than 200 characters before
		// trimming; each case shows a dialog and returns focus to the box.
		if (edit_text_comment.getText().toString().trim().equals("")) {
			edit_text_comment.requestFocus();
			edit_text_comment.setFocusable(true);
			String tag = "dialog";
			DialogFragment myFragment = MyDialog.newInstance("提示！", getString(R.string.text_no_comment_notice));
			myFragment.show(getFragmentManager(), tag);
			return false;
		} else if (edit_text_comment.getText().toString().length() > 200) {
			edit_text_comment.requestFocus();
			edit_text_comment.setFocusable(true);
			String tag = "dialog";
			DialogFragment myFragment = MyDialog.newInstance("提示！", "评论长度不得多于200字");
			myFragment.show(getFragmentManager(), tag);
			return false;
		}
		return true;
	}
/******************************************************************************************************************/
	private void comment() {
		// Logged-out users are sent to the login screen and nothing is posted.
		if(!isUserLogin()){
			Intent intent = new Intent();
			intent.setClass(this, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else {
			if (Utils.isConnect(mContext)) {
				commentStr = edit_text_comment.getText().toString().trim();
				 // Sends the trimmed text; on success the box is cleared and unfocused, the count
				 // reloads and the counter returns.
				 if(checkInformation()) {
					 mCommonAsyncTask.taskSendReport(mID, mType, bean.getTitle(), commentStr, null, new Async.TaskStatusListener<AsyncResult<Integer>>() {
						
						@Override
						public void onResult(AsyncResult.ResultType status, AsyncResult<Integer> t, Async.LoadedFrom loadedFrom) {
							if (status == AsyncResult.ResultType.SUCCESS) {
								edit_text_comment.setText("");
								edit_text_comment.clearFocus();
								getAllCounts();
								showCommentCounts();
							}
						}
					});
				}
			} else {
				// Without a connection only the shared toast is shown.
				mToastShow.show();
			}
		}
	}
/******************************************************************************************************************/
	private void showCommentCounts() {
		// Restores the counter and hides the send button, matching the unfocused state.
		frame_show_comments.setVisibility(View.VISIBLE);
		btn_express.setVisibility(View.GONE);
	}
/******************************************************************************************************************/
	private void getAllCounts() {
		mCommonAsyncTask.taskGetAllCommentCount(mType, mID, new Async.TaskStatusListener<AsyncResult<Integer>>() {
			
			@Override
			public void onResult(AsyncResult.ResultType status, AsyncResult<Integer> t, Async.LoadedFrom loadedFrom) {
				// Any status other than SUCCESS shows "0".
				String count = "0";
				if (status == AsyncResult.ResultType.SUCCESS) {
					count = String.valueOf(t.getT());
				}
				Message msg = new Message();
				msg.obj = count;
				commentCountHandler.sendMessage(msg);
			}
		});
	}
/******************************************************************************************************************/
	private void collect() {
		if(!isUserLogin()){
			Intent intent = new Intent();
			intent.setClass(mContext, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else {
			// No listener is passed, so the collect result is not handled here.
			mCommonAsyncTask.taskCollection(mType, mID, null);
		}
	}
/******************************************************************************************************************/
	private void share() {
		// Hides the soft keyboard first if it is open.
		if (Utils.isKeyboardOpen(mContext)) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(!isUserLogin()){
			startActivity(new Intent(this, LoadOrRegister.class)
					.putExtra("ExtraHasBack", true)
					.putExtra("Extra", LoadOrRegister.TASK_FINISH));
		} else {
			// Share text is the share label, the title, three spaces and the link; the link is the
			// server root plus mPageUrl plus mID.
			String strShare = getResources().getString(R.string.text_share_info) + bean.getTitle() + "   "
						+ NetworkConstant.sPortServe() + mPageUrl + mID;
			// Sharing happens only when DETAIL_SHARE_TYPE is 1; other values do nothing here.
			if (TsouConfig.DETAIL_SHARE_TYPE == 1) {
				mUMShareUtil.share(strShare, NetworkConstant.sPortServe() + mPageUrl + mID);
			}
		}
	}
	
/******************************************************************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the overlay open the back key only closes it and reports false; otherwise normal
		// back handling applies.
		Boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(StaticConstant.isShowPic){
				rl_image.setVisibility(View.GONE);
				StaticConstant.isShowPic = false;
				btn_news_collection.setVisibility(View.VISIBLE);
				btn_news_share.setVisibility(View.VISIBLE);
				text_main_title_news.setText("详情");
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}	
	
/******************************************************************************************************************/

	// 根据id获取实体类的异步任务
	class BeanAsyncTask extends AsyncTask<Integer, Void, AsyncResult<ContentBean>> {

		@SuppressLint("NewApi")
		@Override
		protected AsyncResult<ContentBean> doInBackground(Integer... params) {
			// The success path sets only t; type stays as constructed, and onPostExecute shows the
			// bean only when it reads SUCCESS.
			AsyncResult<ContentBean> result = new AsyncResult<>();
			Gson gson = new Gson();
			String httpUrl = mServersPort.Detail(mType, mID);
			Type listType = new TypeToken<ContentBean>(){}.getType();
			try {
				String JSONString = mProtocol.getJsonData(httpUrl);
				if (JSONString != null) {
					// An "[]" body counts as EMPTY, an empty or null body as FAILED, and any
					// exception while fetching or parsing as ERROR.
					if (!JSONString.isEmpty() && !JSONString.equals("[]")) {
						result.t = gson.fromJson(JSONString, listType);
						// The parsed bean is stamped with the requested type.
						result.t.setType(mType);
					} else {
						if (JSONString.equals("[]"))
							result.type = AsyncResult.ResultType.EMPTY;
						else 
							result.type = AsyncResult.ResultType.FAILED;
					}
				} else {
					result.type = AsyncResult.ResultType.FAILED;
				}
			} catch (Exception e) {
				result.type = AsyncResult.ResultType.ERROR;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(AsyncResult<ContentBean> result) {
			super.onPostExecute(result);
			if (result.type == AsyncResult.ResultType.SUCCESS) {
				// Replaces the intent's bean, then beanHandler fills the header fields from it.
				bean = result.t;
				beanHandler.sendEmptyMessage(1);
			}
		}
	}
/******************************************************************************************************************/
	Handler beanHandler = new Handler(){
		public void handleMessage(Message msg) {  
			text_show_address.setText(bean.getAddress());
			text_show_company.setText(bean.getMaster());
			text_title_show.setText(bean.getTitle());
			// Time is shown as start, the "to" label, then end.
			text_time_show.setText(bean.getStarttime() + getResources().getString((R.string.text_to)) + bean.getEndtime());
			String status = bean.getStatus();
			// Green when the status equals the in-progress string resource, red for anything else.
			if (status.equals(getResources().getString(R.string.text_is_doing))) {
				text_show_status.setTextColor(Color.GREEN);
			} else {
				text_show_status.setTextColor(Color.RED);
			}
			text_show_status.setText(status);
			// The logo is hidden when empty or "0.gif".
			if (TextUtils.isEmpty(bean.getLogo()) || bean.getLogo().equals("0.gif")) {
				img_logo_news.setVisibility(View.GONE);
			} else {
				img_logo_news.setBackgroundURL(bean.getLogo(),true);
				img_logo_news.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) img_logo_news.getLayoutParams();
				p.width = StaticConstant.sWidth;
				// Sizes the logo 4:3 at screen width, for example width 720 gives height 540;
				// width times 3 is computed before dividing, so integer division loses less.
				p.height = p.width * 3/4;
			}
		};
	};
/******************************************************************************************************************/
}
