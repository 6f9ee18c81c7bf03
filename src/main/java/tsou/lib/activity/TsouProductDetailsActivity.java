/*
 * Shows one catalogue item: the HTML body loads in a WebView from a URL built from the type and id
 * extras, and BeanAsyncTask fetches the full ContentBean, which beanHandler then uses to fill the
 * title, price, logo and buy buttons. Buy, add to cart, comment, collect, share and booking each
 * check login first and open LoginOrRegister when needed; their network calls go through
 * mCommonAsyncTask. The comment count is refetched on every resume and shown through
 * commentCountHandler. Page script calls imageIndex, which goes through imageIndexHandler to
 * ImagePickTask, and that task opens AlbumActivity. The global StaticConstant.isShowPic flag makes
 * back presses close the image preview before finishing.
 */
package tsou.lib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import photoview.AlbumActivity;
import photoview.AlbumData;
import photoview.AlbumPic;

import tsou.lib.R;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.BookChannelBean;
import tsou.lib.bean.ContentBean;
import tsou.lib.common.Async;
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
import tsou.lib.util.Utils;
import tsou.lib.view.PhotoView;
import tsou.share.UMShareUtil;
import tsou.widget.XImageView;

@SuppressLint("DefaultLocale")
public class TsouProductDetailsActivity extends TsouProtocolActivity implements View.OnClickListener {

	/**
	 * Starts as the "ExtraContentBean" intent extra and is replaced by the server copy when
	 * BeanAsyncTask succeeds; onCreate calls getChid on it at once, so the extra must be present.
	 */
	private ContentBean bean;
	private String mID, mChid, mType, mTitle, mPageUrl, mTypeId, mExtra;
	private Button btn_news_back, btn_news_share, btn_save, btn_news_collection,
			btn_express, btn_buy, btn_add_cart;
	private WebView mWebView;
	private TextView text_main_title_news, text_comment_count,
			text_title_product, text_product_price, text_title, book_time;
	private XImageView img_logo_news;
	private FrameLayout frame_show_comments;
	private LinearLayout btn_ll, line_book;
	private UMShareUtil mUMShareUtil;

	private EditText edit_text_comment;
	private String commentStr;
	private MyGallery gallery;
	private RelativeLayout rl_image, rl_book, rl_comments;
	/**
	 * Rebuilt on each ImagePickTask run; setArray appends one AlbumPic per URL and copies index,
	 * set by imageIndexHandler just before the task starts, into albumData.
	 */
	private List<AlbumPic> pics;
	private int index;

	private AlbumData albumData;
	private PhotoView photoView;
	/**
	 * Bridge calls from page script arrive off the main thread; this handler is created on the
	 * main thread, so it moves the clicked image index (carried in msg.what) there before starting
	 * the task.
	 */
	Handler imageIndexHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			index = msg.what;
			new ImagePickTask().execute();
		};
	};
	/**
	 * Receives the count string built in getAllCounts, so the TextView is always written on the
	 * main thread.
	 */
	Handler commentCountHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String count = (String) msg.obj;
			text_comment_count.setText(count);

		};
	};

	/**
	 * Built in initProgress but never shown here; the image saver in onClick receives it and
	 * drives it.
	 */
	private ProgressDialog progressDialog = null;
	private SimpleDateFormat df;
	private Boolean isOpen = false;
	private Calendar cal = Calendar.getInstance();
	/**
	 * Booking dialog from the last rl_book click; the dialog's button handlers and book() cancel
	 * it.
	 */
	private AlertDialog dialog;

	/**
	 * Extras must be read before initData, because the page URL needs mType and mID. PhotoView is
	 * created after initView because it takes the views that initView looks up. BeanAsyncTask
	 * starts last, and its handler writes into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activity);
		mUMShareUtil = new UMShareUtil(this, TsouConfig.HAS_WX_SHARE,
				TsouConfig.HAS_WX_CIRCLE_SHARE, TsouConfig.HAS_QQ_SHARE,
				TsouConfig.HAS_QQ_SPACE_SHARE, TsouConfig.APP_WX_ID,
				TsouConfig.APP_WX_KEY, TsouConfig.APP_QQ_ID,
				TsouConfig.APP_QQ_KEY);
		// 初始值信息
		 Intent intent = getIntent();
		bean = (ContentBean) intent.getSerializableExtra("ExtraContentBean");
		mID = intent.getExtras().getString("ExtraID");
		mType = intent.getStringExtra("ExtraType");
		mTitle = intent.getStringExtra("ExtraTitle");
		mPageUrl = intent.getStringExtra("ExtraPageURL");
		mTypeId = intent.getStringExtra("ExtraTypeID");
		mExtra = intent.getStringExtra("Extra");
		mChid = bean.getChid();
		mHeaderView.setVisibility(View.GONE);
		initView();
		initData();
		initProgress();
		photoView = new PhotoView(this, mType, mID, rl_image, gallery,
				text_title, bean);
		{

			new BeanAsyncTask().execute();

		}
	}

	/**
	 * Runs on every return to this screen, including after DetailCommentActivity, so the count
	 * shows comments added there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getAllCounts();

	}

	/**
	 * Scales a size from a 640-wide design to the screen width, multiplying before dividing to
	 * keep precision: with sWidth 1080, 295 gives 1080*295/640 = 497 after integer division.
	 */
	private int lengthConvert(int length) {
		return StaticConstant.sWidth * length / 640;
	}

	/**
	 * Only positive sizes are scaled; zero and the negative MATCH_PARENT/WRAP_CONTENT constants
	 * pass unchanged. The view must already have layout params from its layout, or getLayoutParams
	 * returns null.
	 */
	private void setParams(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();

		params.width = width > 0 ? lengthConvert(width) : width;

		params.height = height > 0 ? lengthConvert(height) : height;

		view.setLayoutParams(params);
	}

	private void initView() {
		text_title_product = (TextView) findViewById(R.id.text_title_product);
		text_product_price = (TextView) findViewById(R.id.text_product_price);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_add_cart = (Button) findViewById(R.id.btn_add_cart);
		setParams(btn_buy, 295, 70);
		setParams(btn_add_cart, 295, 70);
		frame_show_comments = (FrameLayout) findViewById(R.id.frame_show_comments);
		text_comment_count = (TextView) findViewById(R.id.text_comment_count);
		edit_text_comment = (EditText) findViewById(R.id.edit_text_comment);
		btn_express = (Button) findViewById(R.id.btn_express);
		text_main_title_news = (TextView) findViewById(R.id.text_main_title_news);
		btn_news_back = (Button) findViewById(R.id.btn_news_back);
		btn_news_share = (Button) findViewById(R.id.btn_news_share);
		btn_news_collection = (Button) findViewById(R.id.btn_news_collection);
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
		frame_show_comments.setOnClickListener(this);
		btn_add_cart.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		// The booking row is only looked up and wired when the configured app id matches this
		// value; in other builds rl_book stays null and gets no listener.
		if (TsouConfig.APP_CID.equals("2861")) {
			rl_book = (RelativeLayout) findViewById(R.id.rl_book);
			rl_book.setOnClickListener(this);
		}
		
		// For this app id, the comment row is shown, the bottom bar is hidden, and a second
		// collect button sized 133x102 design pixels takes the place of btn_news_collection.
		if (TsouConfig.APP_CID.equals("2615")) {
			findViewById(R.id.rl_comments).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_bottom).setVisibility(View.GONE);
			findViewById(R.id.share_second).setVisibility(View.VISIBLE);
			findViewById(R.id.share_second).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					collect();
				}
			});
			btn_news_collection.setVisibility(View.GONE);
			setParams(findViewById(R.id.share_second), 133, 102);
		}
		// While the comment box has focus, the send button replaces the comment-count frame;
		// losing focus (for example clearFocus after sending) swaps them back.
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					frame_show_comments.setVisibility(View.GONE);
					btn_express.setVisibility(View.VISIBLE);
				} else {
					frame_show_comments.setVisibility(View.VISIBLE);
					btn_express.setVisibility(View.GONE);
				}
			}
		};
		edit_text_comment.setOnFocusChangeListener(listener);
		rl_comments = (RelativeLayout) findViewById(R.id.rl_comments);
		rl_comments.setOnClickListener(this);
		btn_ll = (LinearLayout) findViewById(R.id.btn_ll);
		btn_ll.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// Colour 0 is fully transparent, so the layout behind the page shows through.
		mWebView.setBackgroundColor(0);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		/**
		 * 这个类是个方法类 ，主要是提供点击图片 显示相册页面 传递值
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Added only on API 17 and later, where only methods annotated with
			// @JavascriptInterface are exposed; on older devices, image taps in the page never
			// reach imageIndex.
			mWebView.addJavascriptInterface(new JavascriptInterface(this), "js2java");
		}
		mWebView.setWebViewClient(new CallClient(this,
				(ViewSwitcher) findViewById(R.id.viewSwitcherWebLayout)));
		 mWebView.requestFocus();
		 // IMAGE pages load the NEWS content page and PRODUCT pages use the "pro" segment; any
		 // other type is used as is. The segment passes through HelpClass.firstLetterToUpper and
		 // is followed by "_Content?id=" and mID, so a product with id 42 ends in that result plus
		 // "_Content?id=42".
		 String url = NetworkConstant.sPortServe()
		 + HelpClass.firstLetterToUpper(mType.equals(TypeConstant.IMAGE) ? TypeConstant.NEWS
		 : (mType.equals(TypeConstant.PRODUCT) ? "pro"
		 : mType)) + "_Content?id=" + mID;
		 mWebView.loadUrl(url);
	}

	/**
	 * Expects a JSON array of quoted strings. For ["a\/1.jpg","b\/2.jpg"], removing the brackets
	 * and backslashes gives "a/1.jpg","b/2.jpg", and splitting on commas and dropping each
	 * surrounding quote yields a/1.jpg and b/2.jpg. pics and albumData must already exist, as
	 * ImagePickTask ensures.
	 */
	private void setArray(String array) {
		array = array.substring(1, array.length() - 1);

		array = array.replace("\\", "");
		String urls[] = array.split(",");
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

	private void showGallery(int index) {
		StaticConstant.isShowPic = true;
		rl_image.setVisibility(View.VISIBLE);
		if (StaticConstant.isShowPic) {

			btn_news_collection.setVisibility(View.INVISIBLE);
			btn_news_share.setVisibility(View.INVISIBLE);
			text_main_title_news.setText("预览");
		}
		photoView.initGalleryView(index);
	}

	/**
	 * 初始化进度条对话框
	 */
	private void initProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(
				R.string.text_dialog_wait));
		progressDialog.setMessage(getResources().getString(
				R.string.text_is_save));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_save) {
			// Saves the image whose URL is held in the global StaticConstant.currentImageUrl, not
			// anything local to this screen.
			TsouConstants.detailImageSaver.saveBitMap(StaticConstant.currentImageUrl,
					1000, progressDialog, mToastShow);

		} else if (view.getId() == R.id.btn_news_back) {
			// In preview mode the back button only closes the preview and restores the buttons and
			// title; the activity finishes only when no preview is open, the same rule onKeyDown
			// follows.
			if (StaticConstant.isShowPic) {
				rl_image.setVisibility(View.GONE);
				StaticConstant.isShowPic = false;
				btn_news_collection.setVisibility(View.VISIBLE);
				btn_news_share.setVisibility(View.VISIBLE);
				text_main_title_news.setText("详情");
			} else {
				finish();
			}

		} else if (view.getId() == R.id.btn_news_share) { // 分享
			share();
		} else if (view.getId() == R.id.btn_news_collection) {
			collect();
		} else if (view.getId() == R.id.btn_express) { // 评论
			comment();
		} else if (view.getId() == R.id.frame_show_comments) {
			// Both comment entry points open the same screen, passing mID under the "ExtraChid"
			// key.
			Intent intent = new Intent(mContext, DetailCommentActivity.class);
			intent.putExtra("ExtraType", mType);
			intent.putExtra("ExtraChid", mID);
			intent.putExtra("isShowKb", 1);
			intent.putExtra("beanTitle", bean.getTitle());
			startActivity(intent);
		}else if (view.getId() == R.id.rl_comments) {
			Intent intent = new Intent(mContext, DetailCommentActivity.class);
			intent.putExtra("ExtraType", mType);
			intent.putExtra("ExtraChid", mID);
			intent.putExtra("isShowKb", 1);
			intent.putExtra("beanTitle", bean.getTitle());
			startActivity(intent);
		} else if (view.getId() == R.id.btn_buy) {
			StaticConstant.isBuying = true;
			buyProduct();
		} else if (view.getId() == R.id.btn_add_cart) {
			StaticConstant.cartAdd = true;
			StaticConstant.isBuying = false;
			addToCart();
		} else if (view.getId() == R.id.rl_book) {
			// 弹出对话框让用户填写预约单
			AlertDialog.Builder b = new AlertDialog.Builder(TsouProductDetailsActivity.this)
					.setTitle("填写预约单");
			// The form is inflated fresh on each click, and the time, address, note and three
			// grouped rows are hidden, so only name and phone are collected.
			View view1 = View.inflate(mContext, R.layout.dialog_book_detail,
					null);
			line_book = (LinearLayout) view1.findViewById(R.id.book_linear);
			final EditText name = (EditText) view1.findViewById(R.id.book_name);
			final EditText tel = (EditText) view1.findViewById(R.id.book_tel);
			book_time = (TextView) view1.findViewById(R.id.book_time);
			final EditText text = (EditText) view1.findViewById(R.id.book_add);
			final EditText text1 = (EditText) view1
					.findViewById(R.id.book_note);
			LinearLayout linear1 = (LinearLayout) view1
					.findViewById(R.id.linear1);
			LinearLayout linear2 = (LinearLayout) view1
					.findViewById(R.id.linear2);
			LinearLayout linear3 = (LinearLayout) view1
					.findViewById(R.id.linear3);
			RelativeLayout linear_time = (RelativeLayout) view1
					.findViewById(R.id.linear_time);
			RelativeLayout linear_add = (RelativeLayout) view1
					.findViewById(R.id.linear_add);
			RelativeLayout linear_note = (RelativeLayout) view1
					.findViewById(R.id.linear_note);
			TextView view2 = (TextView) view1.findViewById(R.id.load_add);
			final List<BookChannelBean> beans = new ArrayList<BookChannelBean>();
			
				linear_time.setVisibility(View.GONE);
				linear_add.setVisibility(View.GONE);
				linear_note.setVisibility(View.GONE);
			
				linear1.setVisibility(View.GONE);
				linear2.setVisibility(View.GONE);
				linear3.setVisibility(View.GONE);
			

			Button book = (Button) view1.findViewById(R.id.bt_book);
			Button bookcancel = (Button) view1.findViewById(R.id.bt_book_cancel);
			
			
			b.setView(view1);

			// Without login, the login screen opens and no dialog is created; the listeners below
			// are still attached to the inflated form, which is never shown.
			if (!isUserLogin()) {
				Intent intent = new Intent();
				intent.setClass(this, LoadOrRegister.class);
				intent.putExtra("ExtraHasBack", true);
				intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
				startActivity(intent);
			} else {
				dialog = b.create();
				dialog.show();
			}

			book.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				public void onClick(View v) {

					String userName = name.getText().toString();
					String usertel = tel.getText().toString();
					// Checks run in order and the first failure marks only that field: the name
					// must be non-empty and at most 20 characters, the phone 6 to 13 characters. A
					// phone of "12345" fails as too short; an 11-digit number passes and the
					// booking is sent.
					if (userName.equals("")) {
						name.requestFocus();
						name.setFocusable(true);
						name.setError("姓名不能为空");
					} else if (userName.length() > 20) {
						name.requestFocus();
						name.setFocusable(true);
						name.setError("姓名长度不得多于20位");
					} else if (usertel.equals("")) {
						tel.requestFocus();
						tel.setFocusable(true);
						tel.setError("电话不能为空");
					} else if (usertel.length() < 6) {
						tel.requestFocus();
						tel.setFocusable(true);
						tel.setError("电话号码长度不得少于6位");
					} else if (usertel.length() > 13) {
						tel.requestFocus();
						tel.setFocusable(true);
						tel.setError("电话号码长度不得多于13位");
					} else {
						dialog.cancel();
						book(userName, usertel, null);
					}

				}

			});
			bookcancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

		}
	}

	/**
	 * Sends the name and phone with mID and mChid and no listener, then cancels the dialog again
	 * when the shared static Async.myResult reads SUCCESS; the caller has already cancelled it.
	 */
	private void book(String name, String tel, List<BookChannelBean> beans) {

		mCommonAsyncTask.taskBook(name, tel, beans,mID,mChid, null);
		if (Async.myResult.type == AsyncResult.ResultType.SUCCESS) {
			dialog.cancel();
		}

	}

	/**
	 * 加入购物车
	 */
	private void buyProduct() {
		if (!isUserLogin()) {
			startActivity(new Intent(this, LoadOrRegister.class).putExtra(
					"Extra", LoadOrRegister.TASK_FINISH).putExtra(
					"ExtraHasBack", true));
		} else {
			int isGroup = 0;
			// Group-buy items are sent with flag "1" and all other types with "0".
			if (TypeConstant.GROUP.equals(mType))
				isGroup = 1;
			mCommonAsyncTask.taskAddToShoppingCart(
					String.valueOf(isGroup),
					mID,
					new Async.TaskStatusListener<AsyncResult<Integer>>() {
						@Override
						public void onResult(AsyncResult.ResultType status,
								AsyncResult<Integer> result,
								Async.LoadedFrom loadedFrom) {
							if (status != AsyncResult.ResultType.SUCCESS) return;
							Intent intent = new Intent(
									mContext, MainShopcartActivity.class);
							intent.putExtra("ExtraHasBack", true);
							startActivity(intent);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored, so any child screen returning code 100 leads to the order page.
		if (resultCode == 100) {
			// 结果码为100时跳转到订单页面
			Intent intent = new Intent(mContext, MainOrderActivity.class);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加入购物车
	 */
	private void addToCart() {
		if (!isUserLogin()) {
			startActivity(new Intent(this, LoadOrRegister.class).putExtra(
					"Extra", LoadOrRegister.TASK_FINISH).putExtra(
					"ExtraHasBack", true));
		} else if (bean.getPrice2() < 0.001) {
			mToastShow.show(getResources().getString(R.string.text_no_price));
		} else {
			int isGroup = 0;
			if (TypeConstant.GROUP.equals(mType))
				isGroup = 1;
			mCommonAsyncTask.taskAddToShoppingCart(String.valueOf(isGroup),
					mID, null);
		}
	}

	/**
	 * Reloads the full item from the detail endpoint for mType and mID. A null or empty reply
	 * gives FAILED, "[]" gives EMPTY, any exception in fetching or parsing gives ERROR, and any
	 * other reply is parsed into ContentBean.
	 */
	class BeanAsyncTask extends AsyncTask<Integer, Void, AsyncResult<ContentBean>> {

		@SuppressLint("NewApi")
		@Override
		protected AsyncResult<ContentBean> doInBackground(Integer... params) {
			AsyncResult<ContentBean> result = new AsyncResult<ContentBean>();
			Gson gson = new Gson();
			// ---------------获得json url---------------------------------------

			String httpUrl = mServersPort.Detail(mType, mID);

			 Type listType = new TypeToken<ContentBean>() {
			 }.getType();
			 try {
				 String JSONString = mProtocol.getJsonData(httpUrl);
				 if (null != JSONString) {
					 if (!JSONString.isEmpty() && !JSONString.equals("[]")) {
						 // The success branch leaves result.type as AsyncResult sets it initially;
						 // onPostExecute acts only when that value is SUCCESS.
						 result.t = gson.fromJson(JSONString, listType);
						 // Stamps the type this screen was opened with onto the parsed bean.
						 result.t.setType(mType);
					 } else {
						 if (JSONString.equals("[]")) {
							 result.type = AsyncResult.ResultType.EMPTY;
						 } else {
							 result.type = AsyncResult.ResultType.FAILED;
						 }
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
		protected void onPostExecute(final AsyncResult<ContentBean> result) {
			super.onPostExecute(result);
			if (result.type == AsyncResult.ResultType.SUCCESS) {
				// Runs on the main thread; on any non-success the intent bean is kept and the
				// price and title views stay as the layout defines them.
				bean = result.t;
				beanHandler.sendEmptyMessage(1);
			}

		}
	}

	Handler beanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// When the price is below 0.001, both buttons get listeners that only show a toast,
			// replacing this activity as their listener, so the btn_buy and btn_add_cart branches
			// of onClick no longer run.
			if (bean.getPrice2() < 0.001) {
				text_product_price.setText("暂无报价");
				btn_ll.setVisibility(View.VISIBLE);
				btn_buy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "该商品暂无报价，无法购买",
								Toast.LENGTH_SHORT).show();
					}
				});
				btn_add_cart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "该商品暂无报价，无法购买",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// Prefixes the price with the yen/yuan sign, so a price of 12.5 shows as "¥12.5".
				text_product_price.setText("\u00a5" + bean.getPrice2());
				btn_ll.setVisibility(View.VISIBLE);
			}
			text_title_product.setText(bean.getTitle());
			text_main_title_news.setText(getResources().getString(
					R.string.text_detail_info));
			// An empty logo or the literal "0.gif" counts as having no logo, and the image is
			// hidden.
			if (TextUtils.isEmpty(bean.getLogo())
					|| bean.getLogo().equals("0.gif")) {
				img_logo_news.setVisibility(View.GONE);
			} else {
				img_logo_news
						.setBackgroundURL(bean.getLogo(), true);
				img_logo_news.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) img_logo_news.getLayoutParams();

				// 按屏幕宽度设定图片的显示尺寸。

				p.width = StaticConstant.sWidth;
				p.height = p.width * 3 / 4;
			}
		}
	};
	/**
	 * 检查评论内容
	 * 
	 */
	@SuppressLint("NewApi")
	private boolean checkInformation() {
		// Returns true only when the text is not blank after trimming and its untrimmed length is
		// at most 200 characters; otherwise it focuses the box and shows a MyDialog fragment
		// tagged "dialog" explaining why.
		boolean flag = false;
		if (edit_text_comment.getText().toString().trim().equals("")) {
			edit_text_comment.requestFocus();
			edit_text_comment.setFocusable(true);
			String tag = "dialog";
			DialogFragment myFragment = MyDialog.newInstance("提示！",
					getString(R.string.text_no_comment_notice));
			myFragment.show(getFragmentManager(), tag);
		} else {
			if (edit_text_comment.getText().toString().length() > 200) {
				edit_text_comment.requestFocus();
				edit_text_comment.setFocusable(true);
				String tag = "dialog";
				DialogFragment myFragment = MyDialog.newInstance("提示！",
						"评论长度不得多于200字");
				myFragment.show(getFragmentManager(), tag);
			} else {
				flag = true;
			}
		}
		return flag;
	}

	private void comment()

	{
		// The order is login check, then connectivity, then validation; commentStr is trimmed
		// before sending even though the length check measures the untrimmed text.
		if (!isUserLogin()) {
			final Intent intent = new Intent();
			intent.setClass(this, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else if (Utils.isConnect(mContext)) {
			commentStr = edit_text_comment.getText().toString().trim();

			if (checkInformation())

			{
				mCommonAsyncTask.taskSendReport(
						mID, mType, bean.getTitle(), commentStr, null,
						new Async.TaskStatusListener<AsyncResult<Integer>>() {
							@Override
							public void onResult(AsyncResult.ResultType status,
									AsyncResult<Integer> t, Async.LoadedFrom loadedFrom) {
								// Clearing focus fires the focus listener, which restores the
								// count frame; the count is then refetched and showCommentCounts
								// sets the same visibility directly.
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
			// Offline: shows the toast helper's message with no text passed in.
			mToastShow.show();
		}
	}

	private void showCommentCounts() {
		frame_show_comments.setVisibility(View.VISIBLE);
		btn_express.setVisibility(View.GONE);
	}

	/**
	 * 获取评论总数
	 */
	private void getAllCounts() {
		// Any non-success status shows "0"; the result goes through commentCountHandler so the
		// TextView is updated on the main thread whichever thread runs this callback.
		mCommonAsyncTask.taskGetAllCommentCount(mType, mID,
				new Async.TaskStatusListener<AsyncResult<Integer>>() {
					@Override
					public void onResult(AsyncResult.ResultType status,
							AsyncResult<Integer> t, Async.LoadedFrom loadedFrom) {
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

	/**
	 * 关于收藏的事件
	 */
	private void collect() {
		if (!isUserLogin()) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else {
			// Sent with no listener, so this method gives no feedback of its own.
			mCommonAsyncTask.taskCollection(mType, mID, null);
		}
	}

	/**
	 * 关于分享的事件
	 */
	private void share() {
		// Hides an open soft keyboard before the share UI appears.
		if (Utils.isKeyboardOpen(mContext)) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (!isUserLogin()) {
			startActivity(new Intent(this, LoadOrRegister.class).putExtra(
					"ExtraHasBack", true).putExtra("Extra",
					LoadOrRegister.TASK_FINISH));
		} else {
			// The share text is a resource prefix, the title, three spaces and the link; the link
			// alone (server, mPageUrl, mID) is passed as the second argument. Sharing happens only
			// when DETAIL_SHARE_TYPE is 1; any other value does nothing.
			String strShare = getResources().getString(R.string.text_share_info)
					+ bean.getTitle() + "   "
					+ NetworkConstant.sPortServe() + mPageUrl + mID;
			if (TsouConfig.DETAIL_SHARE_TYPE == 1) {
				mUMShareUtil
						.share(strShare,
								NetworkConstant.sPortServe() + mPageUrl + mID);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the back key is handled; any other key returns false without calling super. In
		// preview mode, back closes the preview and returns false; otherwise super handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (StaticConstant.isShowPic) {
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

	/**
	 * Registered as "js2java", so page script calls js2java.imageIndex(n) with the index of the
	 * tapped image.
	 */
	class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Required on API 17 and later for the method to be callable from the page.
		 */
		@android.webkit.JavascriptInterface
		public void imageIndex(int index) {
			Message msg = new Message();
			msg.what = index;
			imageIndexHandler.sendMessage(msg);
		}

	}

	/**
	 * Fetches the image list for this item and opens the album screen on it, with a loading dialog
	 * shown from onPreExecute until onPostExecute.
	 */
	public class ImagePickTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			Utils.onCreateDialog(mContext);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// albumData and pics are recreated each run, so repeated taps do not add to an
				// earlier list.
				albumData = new AlbumData();
				Protocol protocol = Protocol.getInstance(mContext);
				String returns = protocol.getJsonData("ImagePick?type="
						+ mType + "&id=" + mID);
				pics = new ArrayList<AlbumPic>();
				// An empty or "[]" reply skips setArray, leaving albumData without pictures;
				// exceptions are printed and swallowed, so onPostExecute opens AlbumActivity even
				// after a failure.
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
			intent.putExtra("EXTRA_ALBUM_DATA", albumData);
			// The album screen gets the same share settings as this one, since it does its own
			// sharing.
			intent.putExtra("APP_WX_ID", TsouConfig.APP_WX_ID);
			intent.putExtra("APP_WX_KEY", TsouConfig.APP_WX_KEY);
			intent.putExtra("HAS_WX_SHARE", TsouConfig.HAS_WX_SHARE);
			intent.putExtra("HAS_WX_CIRCLE_SHARE",
					TsouConfig.HAS_WX_CIRCLE_SHARE);
			intent.putExtra("APP_QQ_ID", TsouConfig.APP_QQ_ID);
			intent.putExtra("APP_QQ_KEY", TsouConfig.APP_QQ_KEY);
			intent.putExtra("HAS_QQ_SHARE", TsouConfig.HAS_QQ_SHARE);
			intent.putExtra("HAS_QQ_SPACE_SHARE",
					TsouConfig.HAS_QQ_SPACE_SHARE);
			startActivity(intent);
		}
	};
}
