/*
 * Shows the detail screen for one content item. It loads the item's page into a WebView and
 * fetches the item's JSON into a ContentBean for the title, time and logo header. It also shows
 * the newest comment with its author's avatar and name, and when the type id is "1000" it builds a
 * vote poll from radio buttons. Network work runs in AsyncTasks, and their onPostExecute hands
 * results to Handlers that update the views. Page script calls imageIndex through the "js2java"
 * bridge, which loads the item's image list and opens AlbumActivity. The global
 * StaticConstant.isShowPic flag decides whether back closes the picture overlay or leaves the
 * screen.
 */
package tsou.lib.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import photoview.AlbumActivity;
import photoview.AlbumData;
import photoview.AlbumPic;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouBean;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.AsyncResult.ResultType;
import tsou.lib.bean.ContentBean;
import tsou.lib.bean.MyCommentsBean;
import tsou.lib.bean.SoftVoteOpinion;
import tsou.lib.bean.UserInfoBean;
import tsou.lib.common.Async.LoadedFrom;
import tsou.lib.common.Async.TaskStatusListener;
import tsou.lib.common.CallClient;
import tsou.lib.config.NetworkConstant;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.protocol.Protocol;
import tsou.lib.tools.MyGallery;
import tsou.lib.tools.TsouConstants;
import tsou.lib.util.HelpClass;
import tsou.lib.util.MyDialog;
import tsou.lib.util.ToastShow;
import tsou.lib.util.UIResize;
import tsou.lib.util.Utils;
import tsou.lib.view.PhotoView;
import tsou.share.UMShareUtil;
import tsou.widget.XImageView;

/**
 * 类描述：详情展示（带图文排版功能）
 */
@SuppressLint("DefaultLocale")
public class TsouNewsDetailsActivity extends TsouProtocolActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * webview JS调用
	 */
	private WebView mWebView;
	/**
	 * 返回
	 */
	private Button btn_news_back;
	/**
	 * 分享
	 */
	private Button btn_news_share;
	/**
	 * 收藏
	 */
	private Button btn_news_collection;
	/**
	 * 保存图片
	 */
	private Button btn_save;

	/**
	 * WebLayout标题
	 */
	private TextView text_main_title_news;
	/**
	 * 文章标题
	 */
	private TextView text_title_news;
	/**
	 * 文章时间
	 */
	private TextView text_time_news;
	/**
	 * 点赞
	 */
	private Button btn_hot;
	/**
	 * Logo
	 */
	private XImageView img_logo_news;
	/**
	 * 热门精彩评论
	 */
	private LinearLayout layout_hot_comment;
	/**
	 * 发表评论按钮
	 */
	private Button btn_express;
	/**
	 * 评论内容
	 */
	private EditText edit_text_comment;
	/**
	 * 用户名
	 */
	private TextView text_user_name;
	/**
	 * 评论时间
	 */
	private TextView text_comment_time;
	/**
	 * 评论内容
	 */
	private TextView text_comment_content;
	/**
	 * 用户头像
	 */
	private XImageView img_user_logo;

	/**
	 * Frame drawn behind the commenter avatar; firstCommentHandler shows and hides it together
	 * with img_user_logo.
	 */
	private XImageView img_logo_bg;

	/**
	 * 当前页面的数据对象
	 */
	private ContentBean bean;
	/**
	 * 当前页最新的一条评论
	 */
	private MyCommentsBean firstCommentBean;
	/**
	 * 频道ID
	 */
	private String mChid;
	/**
	 * 频道类型
	 */
	private String mType;
	/**
	 * id
	 */
	private String mID;

	/**
	 * 标题
	 */
	private String mTitle;
	/**
	 * 索引值，选择图片跳转
	 */
	private int index;
	/**
	 * 图片数据
	 */
	private List<AlbumPic> pics;
	/**
	 * 图片浏览
	 */
	private AlbumData albumData;

	/**
	 * 存储图片的RelativeLayout
	 */
	private RelativeLayout rl_image;
	/**
	 * 包含查看多图的gallery
	 */
	private MyGallery gallery;
	/**
	 * 查看多图自定义view
	 */
	private PhotoView photoView;
	/**
	 * 显示标题
	 */
	private TextView text_title;
	/**
	 * QQ微信分享
	 */
	private UMShareUtil mUMShareUtil;
	/**
	 * 投票列表
	 */
	private List<SoftVoteOpinion> list = new ArrayList<SoftVoteOpinion>();
	/**
	 * 投票view
	 */
	private RadioGroup rg;
	/**
	 * Tapping this image submits the checked vote option; when there are no options its parent
	 * view is hidden.
	 */
	private ImageView iv_vote;
	/**
	 * Filled by handlervote in the same order as list, so radio[i] belongs to list.get(i) when
	 * onClick looks up the checked option.
	 */
	private RadioButton[] radio;
	/**
	 * Shown only when initVote finds type id "1000".
	 */
	private LinearLayout vote_ll;
	/**
	 * 评论消息类型
	 */
	public static final int COMMENTUPDATE = 0;
	/**
	 * firstCommentHandler takes this when the comment list comes back empty and COMMENTUPDATE (0)
	 * when there is a newest comment.
	 */
	public static final int COMMENTNULL = 1;
	/**
	 * 评论内容
	 */
	private String commentStr;

	/**
	 * Read from "ExtraTypeID" and compared with "1000" in initVote, so the starting intent must
	 * supply it.
	 */
	private String mTypeId;
	/**
	 * Path piece that share() places between the server base and mID, with no separator before
	 * mID.
	 */
	private String mPageUrl;
	/**
	 * 附加参数
	 */
	private String mExtra;

	/***
	 * 投票列表与投票结果
	 * */
	private Handler handlervote = new Handler(){
		// Message 0 arrives after GetVoteList has replaced or cleared list; message 1 arrives
		// after vote() and carries the server reply string in obj.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// With no options the whole row that holds iv_vote is hidden rather than showing
				// an empty group.
				if(list.size() == 0){
					((View)iv_vote.getParent()).setVisibility(View.GONE);
				}else{
					RadioButton r;
					radio = new RadioButton[list.size()];
					((View)iv_vote.getParent()).setVisibility(View.VISIBLE);
					for (int i = 0; i < list.size(); i++) {
						r = new RadioButton(TsouNewsDetailsActivity.this);
						// Label is the answer text, a run of spaces, a fixed label and the
						// getClick() count.
						r.setText(list.get(i).getAnswer()+"      "+"\u7968\u6570\uff1a"+list.get(i).getClick());
						r.setTextColor(Color.BLACK);
						// The option object rides on the button as its tag, but onClick finds the
						// option by position in radio instead.
						r.setTag(list.get(i));
						rg.addView(r);
						radio[i] = r;
					}
					rg.invalidate();
				}
				break;
			case 1:
				// Replies "0", "1" and "-1" each get their own toast; a null or empty reply gets
				// the same toast as "0"; any other reply shows nothing.
				final String result = (String) msg.obj;
				if(!TextUtils.isEmpty(result)){
					if(result.equals("0")){
						ToastShow.getInstance(mContext).show("\u6295\u7968\u5931\u8d25");
					}else if(result.equals("1")){
						ToastShow.getInstance(mContext).show("\u6295\u7968\u6210\u529f");
					}else if(result.equals("-1")){
						ToastShow.getInstance(mContext).show("\u4e0d\u80fd\u91cd\u590d\u6295\u7968");
					}				
				}else{
					ToastShow.getInstance(mContext).show("\u6295\u7968\u5931\u8d25");
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Selection is only read when iv_vote is tapped, so this listener does nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	/**
	 * Shared between threads: UserInfo.doInBackground writes t, and userNameHandler reads it after
	 * UserInfo posts its message.
	 */
	private AsyncResult<UserInfoBean> result = new AsyncResult<UserInfoBean>();
	
	Handler userNameHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// If the lookup failed the name stays empty, which blanks the uid that
			// firstCommentHandler put there; a user with an empty real name shows as uid plus the
			// user_text string.
			String name = "";
			if (result.t != null) {
				name = result.t.getRealname();
				if (TextUtils.isEmpty(name)) {
					name = firstCommentBean.getUid()
							+ getResources().getString(R.string.user_text);
				}
			}
			text_user_name.setText(name);
		}
	};

	/**
	 * webview JS引入
	 */
	class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void imageIndex(int index) {
			Message msg = new Message();
			msg.what = index;
			imageIndexHandler.sendMessage(msg);
		}
	}

	Handler imageIndexHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Stored for setArray, which uses it as the album's start position.
			index = msg.what;
			new ImagePickTask().execute();
		}
	};

	@Override
	protected void onDestroy() {
		/**
		 * 清除bitmap数据
		 */
		img_logo_news.setBackground(null);
		img_logo_news.setImageBitmap(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化第三方分享
		setContentView(R.layout.news_detail_activity);
		// Sharing helper, built with the share switches and keys from TsouConfig and used only by
		// share().
		mUMShareUtil = new UMShareUtil(TsouNewsDetailsActivity.this,
				TsouConfig.HAS_WX_SHARE, TsouConfig.HAS_WX_CIRCLE_SHARE,
				TsouConfig.HAS_QQ_SHARE, TsouConfig.HAS_QQ_SPACE_SHARE, TsouConfig.APP_WX_ID, TsouConfig.APP_WX_KEY, 
				TsouConfig.APP_QQ_ID, TsouConfig.APP_QQ_KEY);

		Intent intent = getIntent();
		// This bean from the intent is the one onResume's first getFirstComment sees, because
		// BeanAsyncTask replaces it only later. It must be non-null, and the intent must carry an
		// extras bundle because "ExtraID" is read through getExtras().
		bean = (ContentBean) intent
				.getSerializableExtra("ExtraContentBean");
		mID = intent.getExtras().getString("ExtraID");
		mType = intent.getStringExtra("ExtraType");
		mTitle = intent.getStringExtra("ExtraTitle");
		mPageUrl = intent.getStringExtra("ExtraPageURL");
		mTypeId = intent.getStringExtra("ExtraTypeID");
		mExtra = intent.getStringExtra("Extra");
		mChid=intent.getStringExtra("ExtraChid");
		// The base activity's header is hidden; this layout has its own title bar.
		mHeaderView.setVisibility(View.GONE);
		// Views must be bound first: initData, initVote and the PhotoView constructor all use the
		// fields set here.
		initView();
		initData();
		initProgress();
		initVote();

		// PhotoView receives the overlay container, gallery and title view that showGallery later
		// makes visible.
		photoView = new PhotoView(this, mType, mID, rl_image, gallery,
				text_title, bean);

		new BeanAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a comment posted elsewhere, for example after
		// login or in the comment detail screen, shows up here.
		getFirstComment();
	}

	private void initVote() {
		if (mTypeId.equals("1000")) {
			vote_ll.setVisibility(View.VISIBLE);
			new GetVoteList().execute();
		} else {
			vote_ll.setVisibility(View.GONE);
		}
	}

	private void initView() {
		rg = (RadioGroup) findViewById(R.id.rg_vote);
		iv_vote = (ImageView) findViewById(R.id.content_vote);
		rg.setOnCheckedChangeListener(this);
		iv_vote.setOnClickListener(this);
		vote_ll = (LinearLayout) findViewById(R.id.vote_ll);
		
		img_user_logo = (XImageView) findViewById(R.id.img_user_logo);
		img_logo_bg = (XImageView) findViewById(R.id.img_logo_bg);
		// Avatar and its frame get the same 100 by 100 size from UIResize so they line up.
		UIResize.setRelativeResizeUINew3(img_user_logo, 100, 100);
		UIResize.setRelativeResizeUINew3(img_logo_bg, 100, 100);
		text_user_name = (TextView) findViewById(R.id.text_user_name);
		text_comment_time = (TextView) findViewById(R.id.text_comment_time);
		text_comment_content = (TextView) findViewById(R.id.text_comment_content);
		edit_text_comment = (EditText) findViewById(R.id.edit_text_comment);
		btn_express = (Button) findViewById(R.id.btn_express);
		layout_hot_comment = (LinearLayout) findViewById(R.id.layout_hot_comment);
		// Stays hidden until beanHandler runs, that is, until the detail JSON has loaded
		// successfully.
		layout_hot_comment.setVisibility(View.GONE);

		text_main_title_news = (TextView) findViewById(R.id.text_main_title_news);
		btn_news_back = (Button) findViewById(R.id.btn_news_back);
		btn_news_share = (Button) findViewById(R.id.btn_news_share);
		btn_news_collection = (Button) findViewById(R.id.btn_news_collection);
		text_title_news = (TextView) findViewById(R.id.text_title_news);
		text_time_news = (TextView) findViewById(R.id.text_time_news);
		btn_hot = (Button) findViewById(R.id.btn_hot);
		img_logo_news = (XImageView) findViewById(R.id.img_logo_news);
		mWebView = (WebView) findViewById(R.id.news_webview);
		rl_image = (RelativeLayout) findViewById(R.id.rl_image);
		gallery = (MyGallery) findViewById(R.id.gallery_view);
		text_title = (TextView) findViewById(R.id.text_title);
		btn_save = (Button) findViewById(R.id.btn_save);

		btn_news_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_news_share.setOnClickListener(this);
		btn_news_collection.setOnClickListener(this);
		btn_express.setOnClickListener(this);
		layout_hot_comment.setOnClickListener(this);
	}

	private void initData() {
		// Colour 0 is fully transparent, so the layout behind shows through the page.
		mWebView.setBackgroundColor(0);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		// The bridge is added only on API 17 and up, where only @JavascriptInterface methods are
		// exposed; on older versions image taps in the page never reach imageIndex.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new JavascriptInterface(this), "js2java");
		}
		mWebView.setWebViewClient(new CallClient(this,
				(ViewSwitcher) findViewById(R.id.viewSwitcherWebLayout)));
		mWebView.requestFocus();
		
		// IMAGE maps to the news type, PRODUCT to "pro", and any other type is used as is; the
		// first letter is then upper-cased. Example: a product with id 42 loads sPortServe() +
		// "Pro_Content?id=42".
		String url = NetworkConstant.sPortServe()+HelpClass.firstLetterToUpper(mType.equals(TypeConstant.IMAGE) ? TypeConstant.NEWS
				: mType.equals(TypeConstant.PRODUCT) ? "pro" : mType)
				+ "_Content?id=" + mID;
		mWebView.loadUrl(url);	
	}

	@SuppressLint("NewApi")
	private Bitmap getUserLogo(String uid) {
		// Blocking HTTP GET whose body is a Base64 image. It returns null on a null or empty body
		// or on any decoding exception, so it must run off the main thread, as firstCommentHandler
		// does.
		Bitmap bitmap = null;
		String url_head = NetworkConstant.sPortServe()+"User_Logo?id=";
		String loadImg = Protocol.getInstance(this).getHttpGet(
				url_head + uid);
		if (loadImg != null) {
			try {
				if (!loadImg.equals("")) {
					byte[] bs = Base64.decode(loadImg, Base64.DEFAULT);
					bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
				}
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	class BeanAsyncTask extends AsyncTask<Integer, Void, AsyncResult<ContentBean>> {

		@Override
		protected AsyncResult<ContentBean> doInBackground(Integer... params) {
			AsyncResult<ContentBean> result = new AsyncResult<ContentBean>();
			Gson gson = new Gson();
			String httpUrl = mServersPort.Detail(mType, mID);
			Type listType = new TypeToken<ContentBean>() {
			}.getType();
			try {
				String JSONString = mProtocol.getJsonData(httpUrl);
				if (JSONString != null) {
					if (!JSONString.isEmpty() && !JSONString.equals("[]")) {
						result.t = gson.fromJson(JSONString, listType);
						// Stamps the screen's type on the parsed bean so that getFirstComment's
						// bean.getType() matches it.
						result.t.setType(mType);
					} else {
						if (JSONString.equals("[]")) {
							result.type = ResultType.EMPTY;
						} else {
							result.type = ResultType.FAILED;
						}
					}
				} else {
					result.type = ResultType.FAILED;
				}
			} catch (Exception e) {
				result.type = ResultType.ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<ContentBean> result) {
			super.onPostExecute(result);
			// Only SUCCESS replaces bean and fills the header; every other outcome keeps the
			// intent's bean and leaves the header and comment row hidden.
			if (result.type == ResultType.SUCCESS) {
				bean = result.t;
				beanHandler.sendEmptyMessage(1);
			} else if (result.type == ResultType.EMPTY
					|| result.type == ResultType.FAILED) {
			} else if (result.type == ResultType.ERROR) {
			}

		}

	}

	Handler beanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			text_title_news.setText(bean.getTitle());
			// Keeps the first 16 characters, for example "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd
			// HH:mm". A regtime shorter than 16 characters makes substring throw.
			String newDate = bean.getRegtime().substring(0, 16);
			text_time_news.setText(newDate);
			text_main_title_news.setText(getResources().getString(
					R.string.text_detail_info));
			// No logo is shown when the field is empty or is the name "0.gif".
			if (TextUtils.isEmpty(bean.getLogo()) || bean.getLogo().equals("0.gif")) {
				img_logo_news.setVisibility(View.GONE);
			} else {
				img_logo_news.setBackgroundURL(bean.getLogo(), true);
				img_logo_news.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) img_logo_news.getLayoutParams();
				// The logo spans the stored screen width at 4:3, using integer math: 720 wide
				// gives 720*3/4 = 540 high.
				p.width = StaticConstant.sWidth;
				p.height = p.width*3/4;
			}
			layout_hot_comment.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Expects a JSON array of quoted strings. It strips the outer brackets, removes backslashes,
	 * splits on commas and strips each entry's quotes. Example: ["a\/1.jpg","b.jpg"] becomes the
	 * URLs a/1.jpg and b.jpg, appended to pics.
	 */
	private void setArray(String array) {
		String[] urls = array.substring(1, array.length() - 1).replace("\\", "")
				.split(",");
		for (int i = 0; i < urls.length; i++) {
			AlbumPic pic = new AlbumPic();
			pic.setContent("");
			pic.setUrl(urls[i].substring(1, urls[i].length() - 1));
			pics.add(pic);
		}
		albumData.setAlbumPics(pics);
		albumData.setIndex(index);
		albumData.setTitle(bean.getTitle());

	}

	private String getSpecialTime(String time) {
		// Takes characters 5 to 9, so "yyyy-MM-dd ..." yields "MM-dd"; the input needs at least 10
		// characters.
		return time.substring(5, 10);
	}

	// 获取图片列表并进入相册
	public class ImagePickTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The wait dialog opened here is closed in onPostExecute whatever doInBackground did.
			Utils.onCreateDialog(mContext);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A fresh AlbumData and pics list on each tap keeps images from piling up across
				// taps.
				albumData = new AlbumData();
				String returns = Protocol.getInstance(mContext).getJsonData(
						"ImagePick?type=" + mType + "&id=" + mID);
				pics = new ArrayList<AlbumPic>();
				// An empty or "[]" reply, or an exception, leaves the album with no pictures, but
				// onPostExecute still opens AlbumActivity.
				if (!TextUtils.isEmpty(returns) && !returns.equals("[]")) {
					setArray(returns);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utils.onfinishDialog();
			Intent intent = new Intent(mContext, AlbumActivity.class);
			// Along with the album, the TsouConfig share settings are forwarded to AlbumActivity.
			intent.putExtra("EXTRA_ALBUM_DATA", albumData);
			intent.putExtra("APP_WX_ID", TsouConfig.APP_WX_ID);
			intent.putExtra("APP_WX_KEY", TsouConfig.APP_WX_KEY);
			intent.putExtra("HAS_WX_SHARE", TsouConfig.HAS_WX_SHARE);
			intent.putExtra("HAS_WX_CIRCLE_SHARE", TsouConfig.HAS_WX_CIRCLE_SHARE);
			intent.putExtra("APP_QQ_ID", TsouConfig.APP_QQ_ID);
			intent.putExtra("APP_QQ_KEY", TsouConfig.APP_QQ_KEY);
			intent.putExtra("HAS_QQ_SHARE", TsouConfig.HAS_QQ_SHARE);
			intent.putExtra("HAS_QQ_SPACE_SHARE", TsouConfig.HAS_QQ_SPACE_SHARE);
			startActivity(intent);

		}
	}

	private void showGallery(int index) {
		// Setting the global flag makes the back button and the back key close this overlay
		// instead of finishing. Collect and share are hidden and the title changes while PhotoView
		// opens at index.
		StaticConstant.isShowPic = true;
		rl_image.setVisibility(View.VISIBLE);
		if (StaticConstant.isShowPic) {
			btn_news_collection.setVisibility(View.INVISIBLE);
			btn_news_share.setVisibility(View.INVISIBLE);
			text_main_title_news.setText("\u9884\u89c8");
		}
		photoView.initGalleryView(index);
	}

	private ProgressDialog progressDialog = null;

	private void initProgress() {
		// Built once here and handed to the image saver on every save tap.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(
				R.string.text_dialog_wait));
		progressDialog.setMessage(getResources().getString(R.string.text_is_save));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			// Saves whatever image URL is stored in StaticConstant.currentImageUrl.
			TsouConstants.detailImageSaver.saveBitMap(StaticConstant.currentImageUrl,
					1000, progressDialog, mToastShow);
		} else if (v.getId() == R.id.btn_news_back) {
			// Same branch as the back key in onKeyDown: close the overlay and restore the title
			// bar, or finish when no overlay is up.
			if (StaticConstant.isShowPic) {
				rl_image.setVisibility(View.GONE);
				StaticConstant.isShowPic = false;
				btn_news_collection.setVisibility(View.VISIBLE);
				btn_news_share.setVisibility(View.VISIBLE);
				text_main_title_news.setText("\u8be6\u60c5");
			} else {
				finish();
			}
		} else if (v.getId() == R.id.btn_news_share) {
			share();
		} else if (v.getId() == R.id.btn_news_collection) {
			collect();
		} else if (v.getId() == R.id.btn_express) {
			comment();
		} else if (v.getId() == R.id.layout_hot_comment) {
			// 进入评论详情
			Intent intent = new Intent(mContext, DetailCommentActivity.class);
			// The comment screen receives mID under the "ExtraChid" key, plus the bean's title.
			intent.putExtra("ExtraType", mType);
			intent.putExtra("ExtraChid", mID);
			intent.putExtra("isShowKb", 1);
			intent.putExtra("beanTitle", bean.getTitle());
			startActivity(intent);
		} else if(v.getId() == R.id.content_vote){//投票
			// -1 means nothing is checked. The loop finds the checked button's position in radio,
			// and checked stays 0 if no id matches.
			if(rg.getCheckedRadioButtonId() != -1){
				int checked = 0;
				for (int i = 0; i < radio.length; i++) {
					if(rg.getCheckedRadioButtonId() == radio[i].getId()){
						checked = i;
						break;
					}
				}
				SoftVoteOpinion vote = list.get(checked);
				// Options with isopen 0 get a toast and no request is sent.
				if(vote.getIsopen()==0){
					ToastShow.getInstance(mContext).show("\u8be5\u9009\u9879\u672a\u5f00\u542f");
					return;
				}
				vote(vote);
			}else{
				ToastShow.getInstance(mContext).show("\u8bf7\u9009\u62e9\u6295\u7968\u9009\u9879");
			}
		}

	}

	private void vote(final SoftVoteOpinion svo) {
		// Without login the login screen opens and no vote is sent, so the user must tap vote
		// again afterwards.
		if (!isUserLogin()) {
			Intent intent = new Intent();
			intent.setClass(TsouNewsDetailsActivity.this, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			startActivity(intent);
		}else{
			new AsyncTask<Void, Void, String>(){
				@SuppressLint("NewApi") @Override
				protected String doInBackground(Void... params) {
					String voteResult = null;
					// GET Vote_Answer with the user id, the option's iid and the option id.
					String httpUrl = "Vote_Answer?obj.uid="+AppShareData.userId+"&obj.iid="+svo.getIid()+"&obj.answerid="+svo.getId(); 
					try {
						voteResult = mProtocol.getJsonData(httpUrl);
						// Only a non-empty reply other than "[]" is passed on; everything else,
						// including exceptions, becomes null for handlervote's message 1.
						if (voteResult != null && !voteResult.isEmpty() && !voteResult.equals("[]")) {
							return voteResult;
						}
					} catch (Exception e) {
					} 
					return null;
				}
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Message msg = handlervote.obtainMessage(1, result);
					handlervote.sendMessage(msg);
				};
			}.execute();
		}
		
	}
	

	@SuppressLint("NewApi")
	private boolean checkInformation() {
		// Text that is blank after trim is rejected with a dialog and focus goes back to the box.
		if (edit_text_comment.getText().toString().trim().equals("")) {
			edit_text_comment.requestFocus();
			edit_text_comment.setFocusable(true);
			String tag = "dialog";
			DialogFragment myFragment = MyDialog.newInstance("\u63d0\u793a\uff01",
					getString(R.string.text_no_comment_notice));
			myFragment.show(getFragmentManager(), tag);
			return false;
		} else if (edit_text_comment.getText().toString().length() > 200) {
			edit_text_comment.requestFocus();
			edit_text_comment.setFocusable(true);
			String tag = "dialog";
			DialogFragment myFragment = MyDialog.newInstance("\u63d0\u793a\uff01", "\u8bc4\u8bba\u957f\u5ea6\u4e0d\u5f97\u591a\u4e8e200\u5b57");
			myFragment.show(getFragmentManager(), tag);
			return false;
		}
		return true;
	}

	private void comment() {
		if (!isUserLogin()) {
			Intent intent = new Intent();
			intent.setClass(TsouNewsDetailsActivity.this, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else {
			if (Utils.isConnect(mContext)) {
				// Trimmed text is what gets sent, together with mID, mType and the bean title.
				commentStr = edit_text_comment.getText().toString().trim();

				if (checkInformation()) {
					mCommonAsyncTask.taskSendReport(mID, mType, bean.getTitle(),
							commentStr, null,  new TaskStatusListener<AsyncResult<Integer>>() {
								
								@Override
								public void onResult(ResultType status,
										AsyncResult<Integer> t, LoadedFrom loadedFrom) {
									// After a successful post the box is cleared and the newest
									// comment is fetched again so the new one appears.
									if (status == ResultType.SUCCESS) {
										edit_text_comment.setText("");
										edit_text_comment.clearFocus();
										getFirstComment();
									}
								}
							});
				}
			} else {
				// With no connection, the base activity's default toast is shown.
				mToastShow.show();
			}
		}
	}

	Handler firstCommentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COMMENTUPDATE:
				// 显示评论
				text_user_name.setVisibility(View.VISIBLE);
				text_comment_time.setVisibility(View.VISIBLE);
				img_user_logo.setVisibility(View.VISIBLE);
				img_logo_bg.setVisibility(View.VISIBLE);
				text_comment_content.setText(firstCommentBean.getContent());
				// The uid appears first as a placeholder; UserInfo later replaces it with the real
				// name.
				text_user_name.setText(firstCommentBean.getUid());
				text_comment_time.setText(getSpecialTime(firstCommentBean
						.getRegtime()));
				// The avatar is fetched off the main thread, and the default icon is used when
				// getUserLogo returns null.
				new AsyncTask<String, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(String... uid) {
						return getUserLogo(uid[0]);
					}

					@Override
					protected void onPostExecute(Bitmap logo) {
						if (logo != null) {
							img_user_logo.setImageBitmap(logo);
						} else {
							img_user_logo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon));
						}
					}
				}.execute(firstCommentBean.getUid());
				new UserInfo(firstCommentBean.getUid()).execute();
				break;
			case COMMENTNULL:
				// 清空评论
				text_comment_content.setText(getResources().getString(R.string.text_no_comment));
				text_user_name.setVisibility(View.GONE);
				text_comment_time.setVisibility(View.GONE);
				img_user_logo.setVisibility(View.GONE);
				img_logo_bg.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}
	};

	private void getFirstComment() {
		// Requests page "1" of the item's "comment" list and takes element 0 as the newest. It
		// needs bean to be non-null, and items are cast to MyCommentsBean.
		mCommonAsyncTask.taskGetList(mID, "comment", "1", bean.getType(), 0,  new TaskStatusListener<AsyncResult<TsouBean>>() {
			
			@Override
			public void onResult(ResultType status,
					AsyncResult<TsouBean> result, LoadedFrom loadedFrom) {
				if (result.list != null && result.list.size() > 0) {
					firstCommentBean = (MyCommentsBean) result.list.get(0);
					firstCommentHandler.sendEmptyMessage(COMMENTUPDATE);
				} else {
					firstCommentHandler.sendEmptyMessage(COMMENTNULL);
				}
			}
		});
	}

	private void collect() {
		// Same login gate as comment(); when logged in, the collection request is fired with no
		// listener, so no result is handled here.
		if (!isUserLogin()) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else {
			mCommonAsyncTask.taskCollection(mType, mID, null);
		}
	}

	private void share() {
		// Hides the keyboard first; this needs a focused view whenever the keyboard is open.
		if (Utils.isKeyboardOpen(mContext)) {
			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							TsouNewsDetailsActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (!isUserLogin()) {
			startActivity(new Intent(TsouNewsDetailsActivity.this,
					LoadOrRegister.class).putExtra(
					"ExtraHasBack", true).putExtra(
					"Extra", LoadOrRegister.TASK_FINISH));
		} else {
			// Text is the share_info string, the title, three spaces, then server base + mPageUrl
			// + mID. Only when DETAIL_SHARE_TYPE is 1 is it passed to UMShareUtil; otherwise
			// nothing is shared.
			String strShare = getResources().getString(
					R.string.text_share_info)
					+ bean.getTitle()
					+ "   "
					+  NetworkConstant.sPortServe()
					+ mPageUrl
					+ mID;
			if (TsouConfig.DETAIL_SHARE_TYPE==1) {
				mUMShareUtil.share(strShare,  NetworkConstant.sPortServe()
						+ mPageUrl + mID);
			}
		}
	}

	/**
	 * 功能描述：监听系统事件，返回键等
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled. Other keys return false without reaching super, and back
		// closes the overlay when isShowPic is set or otherwise goes to super.
		Boolean bool = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (StaticConstant.isShowPic) {
				rl_image.setVisibility(View.GONE);
				StaticConstant.isShowPic = false;
				btn_news_collection.setVisibility(View.VISIBLE);
				btn_news_share.setVisibility(View.VISIBLE);
				text_main_title_news.setText("\u8be6\u60c5");
			} else {
				bool = super.onKeyDown(keyCode, event);
			}
			break;
		}
		return bool;
	}
	
	public class UserInfo extends AsyncTask<Void, Void, Void> {

		private String uid;

		public UserInfo(String uid) {
			this.uid = uid;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Clears the shared result first so a failed lookup does not show the previous user's
			// name.
			result.t = null;
			try {
				String userData = Protocol.getInstance(
						TsouNewsDetailsActivity.this)
						.getJsonData(
								mServersPort.User_Json(uid));
				// A null reply throws here and is caught, leaving t null, so userNameHandler shows
				// an empty name.
				if (!userData.isEmpty()
						&& !userData.equals("[]")) {
					Type listType = new TypeToken<UserInfoBean>() {
					}.getType();
					Gson gson = new Gson();
					result.t = gson
							.fromJson(userData, listType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			userNameHandler.sendEmptyMessage(1);
		}
	}

	class GetVoteList extends AsyncTask<Integer, Void, List<SoftVoteOpinion>>{

		@SuppressLint("NewApi")
		@Override
		protected List<SoftVoteOpinion> doInBackground(Integer... params) {
			// Every outcome other than a usable reply clears list: "[]", empty, null or an
			// exception.
			String httpUrl = "Vote_Opinion?id="+mID; 
			Gson gson = new Gson();
			Type listType = new TypeToken<List<SoftVoteOpinion>>() {
			}.getType();
			try {
				String JSONString = mProtocol.getJsonData(httpUrl);
				if (JSONString != null) {
					if (!JSONString.isEmpty() && !JSONString.equals("[]")) {
						list.clear();
						// On a usable reply the field is replaced by the new Gson list, which
						// handlervote then reads on the main thread.
						list = gson.fromJson(JSONString, listType);
					} else {
						if (JSONString.equals("[]")) {
							list.clear();
						} else {
							list.clear();
						}
					}
				} else {
					list.clear();
				}
			} catch (Exception e) {
				list.clear();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<SoftVoteOpinion> result) {
			super.onPostExecute(result);
			// handlervote reads the list field directly; the result parameter is not passed on.
			handlervote.sendEmptyMessage(0);
		}
	}
}
