/*
 * Shows the detail page of a group-buy or product item: a price header with discount, remaining
 * days and a buy button, an HTML body in a WebView, and controls to comment, collect, share and
 * buy. onCreate takes the item from the intent, then BeanAsyncTask fetches a fresh copy and hands
 * it to beanHandler, which fills the header. The page's script calls the js2java bridge with an
 * image index, which goes through imageIndexHandler to ImagePickTask and opens the album screen.
 * isCanBuy is written by getRemainTime and read right after by beanHandler. The
 * StaticConstant.isShowPic flag is checked by the back button and back key to close the image
 * preview before leaving.
 */
package tsou.lib.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import photoview.AlbumActivity;
import photoview.AlbumData;
import photoview.AlbumPic;

import tsou.lib.R;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.AsyncResult.ResultType;
import tsou.lib.bean.ContentBean;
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
import tsou.lib.util.UIResize;
import tsou.lib.util.Utils;
import tsou.lib.view.PhotoView;
import tsou.share.UMShareUtil;
import tsou.widget.XImageView;

@SuppressLint("DefaultLocale")
public class TsouGroupDetailsActivity extends TsouProtocolActivity implements OnClickListener{
	
	private TextView text_current_price;
	private TextView text_original_price;
	private TextView text_discount;
	private TextView text_buy_count;
	private TextView text_remain_time;
	private TextView text_title_product;
	private Button btn_buy;
	
	private EditText edit_text_comment;
	private FrameLayout frame_show_comments;
	private Button btn_express;
	
	private TextView text_main_title_news;
	private Button btn_news_back;
	private Button btn_news_share;
	private Button btn_news_collection;
	
	private WebView mWebView;
	private TextView text_comment_count;
	private XImageView img_logo_news;	
	
	private String mID;
	private String commentStr;
	private String mType;
	private int index;
	private Button btn_save;
	
	private TextView text_title;
	private MyGallery gallery;
	private RelativeLayout rl_image;
	private ContentBean bean;
	
	private String mTypeId;
	private String mTitle;
	private String mPageUrl;
	private String mExtra;
	private UMShareUtil mUMShareUtil;
	
	private AlbumData albumData;
	private List<AlbumPic> pics;
	
	private PhotoView photoView;
	
	/**
	 * Written by getRemainTime and read by beanHandler just after that call, to enable or disable
	 * the buy button.
	 */
	private boolean isCanBuy = true;
	
	/** 点击图像处理handle */
	Handler imageIndexHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The index comes from the page script through the bridge; setArray later stores it in
			// the album data as the picture to open first.
			index = msg.what;
			new ImagePickTask().execute();
		}
	};
	
	/**
     *  评论总数处理handler 
     */
	Handler commentCountHandler = new Handler(){
    	// Runs on the looper that built the handler, so getAllCounts can deliver its result from a
    	// task callback and the TextView is still updated there.
    	public void handleMessage(android.os.Message msg) {
    		String count = (String)msg.obj;
    		text_comment_count.setText(count);
    	};
    };
    
    private ProgressDialog progressDialog = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.group_detail_activity);
	    mUMShareUtil = new UMShareUtil(this,TsouConfig.HAS_WX_SHARE, TsouConfig.HAS_WX_CIRCLE_SHARE,TsouConfig.HAS_QQ_SHARE, TsouConfig.HAS_QQ_SPACE_SHARE,
				TsouConfig.APP_WX_ID, TsouConfig.APP_WX_KEY, TsouConfig.APP_QQ_ID, TsouConfig.APP_QQ_KEY);
	    Intent intent = getIntent();
	    // This bean fills the comment screen title and PhotoView until BeanAsyncTask replaces it
	    // with the server copy.
	    bean = (ContentBean)intent.getSerializableExtra("ExtraContentBean");
	    mID = intent.getExtras().getString("ExtraID");
	    mType = intent.getStringExtra("ExtraType");
	    mTitle = intent.getStringExtra("ExtraTitle");
	    mPageUrl = intent.getStringExtra("ExtraPageURL");
	    mTypeId = intent.getStringExtra("ExtraTypeID");
	    mExtra = intent.getStringExtra("Extra");
	    mHeaderView.setVisibility(View.GONE);
	    // initView must run first: initData and the PhotoView constructor use the views it looks
	    // up.
	    initView();
	    initData();
	    initProgress();
	    photoView = new PhotoView(this, mType, mID, rl_image, gallery, text_title, bean);
	    
	    new BeanAsyncTask().execute();
    }
	
	@Override
    protected void onResume(){
	    super.onResume();
	    // Runs on every resume, so the count is fetched again after returning from the comment
	    // screen.
	    getAllCounts();
    }
	
	private void initView(){
		text_current_price = (TextView)findViewById(R.id.text_current_price);
		text_original_price = (TextView)findViewById(R.id.text_original_price);
		TextPaint paint = text_original_price.getPaint();
		paint.setAntiAlias(true);
		// Setting the flags replaces the paint's existing flags, so anti-aliasing is set again
		// along with strike-through.
		paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//加中间横线
		text_discount = (TextView)findViewById(R.id.text_discount);
		text_buy_count = (TextView)findViewById(R.id.text_buy_count);
		text_remain_time = (TextView)findViewById(R.id.text_remain_time);
		text_title_product = (TextView)findViewById(R.id.text_title_product);
		btn_buy = (Button)findViewById(R.id.btn_buy);
		// Gives the buy button a 304 by 80 size through UIResize.
		UIResize.setLinearResizeUINew2(btn_buy, 304 , 80);
		
		frame_show_comments = (FrameLayout)findViewById(R.id.frame_show_comments);
		text_comment_count = (TextView)findViewById(R.id.text_comment_count);
		edit_text_comment = (EditText)findViewById(R.id.edit_text_comment);
		btn_express = (Button)findViewById(R.id.btn_express);
		
		text_main_title_news = (TextView)findViewById(R.id.text_main_title_news);
		btn_news_back = (Button)findViewById(R.id.btn_news_back);
		btn_news_share = (Button)findViewById(R.id.btn_news_share);
		btn_news_collection = (Button)findViewById(R.id.btn_news_collection);
		img_logo_news = (XImageView)findViewById(R.id.img_logo_news);
		mWebView = (WebView)findViewById(R.id.news_webview);
		rl_image = (RelativeLayout) findViewById(R.id.rl_image);
		gallery = (MyGallery)this.findViewById(R.id.gallery_view);
		text_title = (TextView)findViewById(R.id.text_title);
		btn_save = (Button)findViewById(R.id.btn_save);
		
		btn_news_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_news_share.setOnClickListener(this);
		btn_news_collection.setOnClickListener(this);
		btn_express.setOnClickListener(this);
		frame_show_comments.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		// While the comment box has focus, the send button takes the place of the comment-count
		// frame; losing focus swaps them back.
		edit_text_comment.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					frame_show_comments.setVisibility(View.GONE);
					btn_express.setVisibility(View.VISIBLE);
				}else{
					frame_show_comments.setVisibility(View.VISIBLE);
					btn_express.setVisibility(View.GONE);
				}
			}
		});
		
		//该应用（2285）隐藏购买按钮
		if(HelpClass.isEqual(TsouConfig.APP_CID, "2285")){
			btn_buy.setVisibility(View.GONE);
		}
	}
	
	private String getDiscount(float price1, float price2){
		// Gives the price ratio in tenths, with 0.001 added to price1 so a zero original price
		// does not divide by zero. For price1 100 and price2 80: 80 / 100.001 * 100 / 10 =
		// 7.99992, cut to the first three characters "7.9" before the suffix is added.
		float discount = (price2/(0.001f+price1))*100/10f;
		String sdiscount = String.valueOf(discount);
		String sdiscount2 = new StringBuilder(sdiscount).toString().substring(0, 3);
		sdiscount = String.valueOf(sdiscount2);
		sdiscount += getResources().getString(R.string.text_zhe);
		return sdiscount;
	}
	
	/**
	 * Both times use the "yyyy-MM-dd HH:mm:ss" format parsed by getDate; as a side effect this
	 * sets the remaining-time text color and isCanBuy.
	 */
	private String getRemainTime(String startTime, String endTime){
		final Date startDate = getDate(startTime);
		final Date endDate = getDate(endTime);
		final Date currentDate = getCurrentTime();
		
		String remain_time = "";
			
		// A start time at or after now means the sale has not begun, so buying is turned off.
		long diff = startDate.getTime() - currentDate.getTime();
		if(diff >= 0){
			remain_time = getResources().getString(R.string.text_not_start);
			text_remain_time.setTextColor(Color.RED);
			isCanBuy = false;
			return remain_time;
		}
		
		diff = endDate.getTime() - currentDate.getTime();
		if(diff <= 0){
			remain_time = getResources().getString(R.string.text_not_end);
			text_remain_time.setTextColor(Color.RED);
			isCanBuy = false;
			return remain_time;
		}
		
		// Only whole days are counted, by integer division: 2.5 days left shows as 2.
		final long day_time = 1000*60*60*24;
		long day = diff / day_time;
		remain_time = getResources().getString(R.string.text_remain_time);
		remain_time += day;
		remain_time += getResources().getString(R.string.text_day);
		isCanBuy = true;
		return remain_time;
	}
	
	private Date getCurrentTime(){
		// Now is formatted and parsed back, which drops the milliseconds so it matches the
		// whole-second precision of the parsed start and end times.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间    
		String date = formatter.format(curDate);    
		return getDate(date);
	}
	
	/**
	 * Returns null when the text does not match the pattern; the ParseException is only printed.
	 */
	private Date getDate(String time){
		Date date = null;
		try {
			@SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = df.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	private void initData(){
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The script bridge is added only on API 17 and later, where methods must carry the
		// JavascriptInterface annotation to be reachable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new JavascriptInterface(this),"js2java");
		}
		//构建协议webview
		mWebView.setWebViewClient(new CallClient(this,(ViewSwitcher)findViewById(R.id.viewSwitcherWebLayout)));
		mWebView.requestFocus();
		String url = NetworkConstant.sPortServe();
		// Picks the server page by type: IMAGE uses the NEWS page, PRODUCT uses "pro", any other
		// type is used as it is, and the first letter is uppercased. For PRODUCT and id 5 this
		// gives the server base plus "Pro_Content?id=5".
		String tmp_type = HelpClass.firstLetterToUpper(mType.equals(TypeConstant.IMAGE)?TypeConstant.NEWS:(mType.equals(TypeConstant.PRODUCT)?"pro":mType));
		url += tmp_type+"_Content?id="+mID ;
		mWebView.loadUrl(url);
	}
	/** 解析返回的数组 */
	private void setArray(String array) {
		// Drops the first and last characters (the array brackets), removes every backslash,
		// splits on every comma, then drops the quote at each end of each item. For
		// ["a.jpg","b.jpg"] this gives a.jpg and b.jpg.
		String str = array.substring(1, array.length() - 1);
		String[] urls = str.replace("\\", "").split(",");
		for (int i = 0; i < urls.length; i++) {
			AlbumPic pic = new AlbumPic();
			pic.setContent("");
			pic.setUrl(urls[i].substring(1, urls[i].length() - 1));
			pics.add(pic);
		}
		// Title and start index are set here as well, so the album screen gets the clicked
		// position and the item title together.
		albumData.setAlbumPics(pics);
		albumData.setIndex(index);
		albumData.setTitle(bean.getTitle());
	}
	
	/** 显示相册 */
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
	
	@SuppressLint("NewApi")
	private void initProgress()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(R.string.text_dialog_wait));
		progressDialog.setMessage(getResources().getString(R.string.text_is_save));
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_save){
			// Saves the image held in StaticConstant.currentImageUrl, showing the dialog built in
			// initProgress while it runs.
			TsouConstants.detailImageSaver.saveBitMap(StaticConstant.currentImageUrl, 1000, progressDialog, mToastShow);
		}else if(view.getId() == R.id.btn_news_back){
			// With the image preview open, back closes the preview and brings back the collect and
			// share buttons instead of leaving the screen.
			if (StaticConstant.isShowPic) {
				rl_image.setVisibility(View.GONE);
				StaticConstant.isShowPic = false;
				btn_news_collection.setVisibility(View.VISIBLE);
				btn_news_share.setVisibility(View.VISIBLE);
				text_main_title_news.setText("详情");
			}else{
				finish();
			}
		}else if(view.getId() == R.id.btn_news_share){
			share();
		}else if(view.getId() == R.id.btn_news_collection){
			collect();
		}else if(view.getId() == R.id.btn_express){
		    comment();
		}else if(view.getId() == R.id.frame_show_comments){
			Intent intent = new Intent(mContext,DetailCommentActivity.class);
			intent.putExtra("ExtraType", mType);
			intent.putExtra("ExtraChid", mID);
			// Passes the current id, type and title so the comment screen loads comments for this
			// same item.
			intent.putExtra("isShowKb", 1);
			intent.putExtra("beanTitle", bean.getTitle());
			startActivity(intent);
		}else if(view.getId() == R.id.btn_buy){
			StaticConstant.isBuying = true;
			buyProduct();
		}else if(view.getId() == R.id.btn_add_cart){
			StaticConstant.cartAdd = true;
			StaticConstant.isBuying = false;
			addToCart();
		}
	}
	
	/** 直接购买 */
	private void buyProduct(){		
		// Without a login the user goes to the login screen and nothing is added.
		if(!isUserLogin()){
			startActivity(new Intent(this, LoadOrRegister.class).putExtra("Extra", LoadOrRegister.TASK_FINISH));
		}else{
			// The server gets "1" for a group item and "0" for anything else.
			int isGroup = 0;
			if(TypeConstant.GROUP.equals(mType)){
				isGroup = 1;
			}	
			mCommonAsyncTask.taskAddToShoppingCart(isGroup+"", mID, new TaskStatusListener<AsyncResult<Integer>>() {
				
				@Override
				public void onResult(ResultType status, AsyncResult<Integer> result,LoadedFrom loadedFrom) {
					// The cart screen opens only when adding succeeds; other outcomes do nothing
					// here.
					if (status != ResultType.SUCCESS) return;
					Intent intent = new Intent(mContext, MainShopcartActivity.class);
					intent.putExtra("ExtraHasBack", true);
					startActivity(intent);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 sends the user on to the order list, whatever request started the
		// returned screen.
		if(resultCode==100){
			Intent intent = new Intent(mContext, MainOrderActivity.class);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 加入购物车 */
	private void addToCart(){
		if(!isUserLogin()){
			startActivity(new Intent(this, LoadOrRegister.class).putExtra("Extra", LoadOrRegister.TASK_FINISH));
		}else{
			// Items whose current price reads as "0" are refused with a no-price message.
			if(String.valueOf(bean.getPrice2()).equals("0")){
				mToastShow.show(getResources().getString(R.string.text_no_price));
			}else{
				int isGroup = 0;
				if(TypeConstant.GROUP.equals(mType)){
					isGroup = 1;
				}
				// No listener is passed, so nothing here reacts to the result.
				mCommonAsyncTask.taskAddToShoppingCart(isGroup+"", mID, null);
			}
		}
	}
	
	@SuppressLint("NewApi")
    private boolean checkInformation() {
        boolean valid = true;
        // Blank text, after trimming, is refused with a dialog and focus goes back to the box.
        if (this.edit_text_comment.getText().toString().trim()
                .equals("")) {
            valid = false;
            this.edit_text_comment.requestFocus();
            this.edit_text_comment.setFocusable(true);
            String tag = "dialog";
            DialogFragment myFragment = MyDialog.newInstance("提示！",
                    getString(R.string.text_no_comment_notice));
            myFragment.show(this.getFragmentManager(), tag);
        }

        else if (this.edit_text_comment.getText().toString()
                .length() > 200) {
            valid = false;
            this.edit_text_comment.requestFocus();
            this.edit_text_comment.setFocusable(true);
            String tag = "dialog";
            DialogFragment myFragment = MyDialog.newInstance("提示！", "评论长度不得多于200字");
            myFragment.show(this.getFragmentManager(), tag);
        }
        return valid;

    }
	
	private void comment(){
		if (!isUserLogin()) {
			Intent intent = new Intent();
            intent.setClass(this, LoadOrRegister.class);
            intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
            intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		} else if (Utils.isConnect(mContext)) {
            commentStr = this.edit_text_comment.getText()
                    .toString().trim();
            if (checkInformation()) {
            	mCommonAsyncTask.taskSendReport(mID,mType,bean.getTitle(),commentStr,null ,new TaskStatusListener<AsyncResult<Integer>>() {
                    
                    @Override
                    public void onResult(ResultType status,AsyncResult<Integer> result, LoadedFrom loadedFrom) {
	                   // On success the box is cleared and loses focus, the count is fetched again
	                   // and the count frame is shown in place of the send button.
	                   if (status == ResultType.SUCCESS){
	                       edit_text_comment
		                       .setText("");
	                       edit_text_comment.clearFocus();
	                       getAllCounts();
	                       showCommentCounts();
		               }
                   }
               });
            }
        } else {
            mToastShow.show();
        }
	}
	
	private void showCommentCounts(){
		frame_show_comments.setVisibility(View.VISIBLE);
		btn_express.setVisibility(View.GONE);
	}
	
	private void getAllCounts(){
		mCommonAsyncTask.taskGetAllCommentCount(mType, mID, new TaskStatusListener<AsyncResult<Integer>>() {
			@Override
			public void onResult(ResultType status, AsyncResult<Integer> result,
					LoadedFrom loadedFrom) {
		    	// A failed request shows "0" rather than leaving the old count.
		    	String count = "0";
			    if(status == ResultType.SUCCESS){
			    	count = String.valueOf(result.getT());
			    }
			    Message msg = new Message();
			    msg.obj = count;
			    commentCountHandler.sendMessage(msg);
			}
		});
	}
	
	private void collect(){
		if(!isUserLogin()){
			Intent intent = new Intent();
			intent.setClass(mContext, LoadOrRegister.class);
			intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
			intent.putExtra("ExtraHasBack", true);
			startActivity(intent);
		}else{
			// Collection sends only type and id, with no listener, so the screen does not change
			// afterwards.
			mCommonAsyncTask.taskCollection(mType, mID, null);
		}
	}
		
	private void share(){
		// The soft keyboard is closed first so it does not cover the share panel.
		if (Utils.isKeyboardOpen(mContext)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (!isUserLogin()) {
			startActivity(new Intent(this, LoadOrRegister.class)
					.putExtra("ExtraHasBack", true)
					.putExtra("Extra", LoadOrRegister.TASK_FINISH));
		}else{
			String strShare = getResources().getString(R.string.text_share_info);
			// The share link is the server base, then mPageUrl, then the id; the same link is
			// appended to the title in the share text.
			strShare += bean.getTitle()+"   "+NetworkConstant.sPortServe()+mPageUrl+mID;
			// Nothing is shared unless DETAIL_SHARE_TYPE is 1.
			if (TsouConfig.DETAIL_SHARE_TYPE == 1) {
				mUMShareUtil.share(strShare, NetworkConstant.sPortServe()+mPageUrl+mID);
			}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
	   Boolean handled = false;
       if (keyCode == KeyEvent.KEYCODE_BACK) {
              // Same preview-closing rule as the on-screen back button; only when no preview is
              // open does the default back handling run.
              if (StaticConstant.isShowPic) {
				rl_image.setVisibility(View.GONE);
				StaticConstant.isShowPic = false;
				btn_news_collection.setVisibility(View.VISIBLE);
				btn_news_share.setVisibility(View.VISIBLE);
				text_main_title_news.setText("详情");
			}else{
				handled = super.onKeyDown(keyCode, event);
			}
        }
        return handled;
	}
	
	/**
	 * Fetches the item detail as JSON from the Detail URL for this type and id, off the main
	 * thread.
	 */
	class BeanAsyncTask extends AsyncTask<Integer, Void, AsyncResult<ContentBean>> {

		@SuppressLint("NewApi")
        @Override
		protected AsyncResult<ContentBean> doInBackground(Integer... obj) {
			AsyncResult<ContentBean> result = new AsyncResult<ContentBean>();
			Gson gson = new Gson();
			String httpUrl = mServersPort.Detail(mType, mID);
			Type listType = new TypeToken<ContentBean>() {
			}.getType();
			try {
				String JSONString = mProtocol.getJsonData(httpUrl);
				if (JSONString != null) {
					// A non-empty body other than "[]" is parsed into a ContentBean and given the
					// current type; result.type keeps the value AsyncResult starts with. "[]" is
					// marked EMPTY, an empty string or null is marked FAILED, and any thrown
					// exception is marked ERROR.
					if (!JSONString.isEmpty() && !JSONString.equals("[]")) {
						result.t = gson.fromJson(JSONString, listType);
					    result.t.setType(mType);
					} else if (JSONString.equals("[]")) {
						result.type = ResultType.EMPTY;
					} else {
						result.type = ResultType.FAILED;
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
			// Only success replaces bean and starts beanHandler; on the other outcomes the header
			// keeps its layout defaults.
			if (result.type == ResultType.SUCCESS) {
				bean = result.t;
				beanHandler.sendEmptyMessage(1);
			} else if (result.type == ResultType.EMPTY 
					|| result.type == ResultType.FAILED) {
			} else if (result.type == ResultType.ERROR) {
			}
		}

	}
	
	/** 图集加载 */
	public class ImagePickTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			Utils.onCreateDialog(mContext);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// albumData and pics are made new on each run, so pictures from an earlier click
				// do not stay in the list.
				albumData = new AlbumData();
				String returns = Protocol.getInstance(mContext).getJsonData("ImagePick?type=" + mType + "&id=" + mID);
				pics = new ArrayList<AlbumPic>();
				// An empty reply or "[]" leaves the list empty; setArray is called only when there
				// is something to parse.
				if (!TextUtils.isEmpty(returns) && !returns.equals("[]")) {
					setArray(returns);
				}
			} catch (Exception e) {
				// An error is only printed; onPostExecute still opens the album with whatever was
				// collected.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utils.onfinishDialog();
			Intent intent = new Intent(mContext, AlbumActivity.class);
			// The share settings go along with the pictures so the album screen can share them.
			intent.putExtra("EXTRA_ALBUM_DATA", albumData);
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
	}
	
	/**
	 * Fills the header from bean once BeanAsyncTask has stored it; it reads the prices as strings,
	 * so a current price of 0 shows as "0.0".
	 */
	Handler beanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String old_price = String.valueOf(bean.getPrice1());//原价
			String cur_price = String.valueOf(bean.getPrice2());//现价
			
			text_buy_count.setText(0+"人已购买");
			text_buy_count.setVisibility(View.GONE);
			
			// A current price of "0.0" shows a no-quote message and hides the original price and
			// discount.
			if(cur_price.equals("0.0")){
				text_current_price.setText("暂无报价");
				text_original_price.setVisibility(View.GONE);
				text_discount.setVisibility(View.GONE);
			}else{
			    // For prices 100.0 and 80.0 this shows "80.0元", a struck-through "100.0元" and a
			    // discount that starts with "7.9".
			    text_current_price.setText(cur_price+"元");
			    text_original_price.setText(old_price+"元");
			    String discount = getDiscount(Float.parseFloat(old_price), Float.parseFloat(cur_price));
			    text_discount.setText(discount);
			}
		    // getRemainTime must run before the isCanBuy check below, because it sets that flag.
		    String remain_time = getRemainTime(bean.getRegtime(), bean.getEndtime());
			text_remain_time.setText(remain_time);
			if(isCanBuy){
			    btn_buy.setEnabled(true);
			}else{
				btn_buy.setEnabled(false);
				// A disabled button also gets a different background.
				btn_buy.setBackgroundResource(R.drawable.product_buy_bg_sel);
			}
			text_title_product.setText(bean.getTitle());
			text_main_title_news.setText(getResources().getString(R.string.text_detail_info));
			
			// An empty logo or "0.gif" means no picture, and the image is hidden.
			if(TextUtils.isEmpty(bean.getLogo()) || bean.getLogo().equals("0.gif")){
				img_logo_news.setVisibility(View.GONE);
			}else{
			    img_logo_news.setBackgroundURL(bean.getLogo(), true);
			    img_logo_news.setVisibility(View.VISIBLE);
			    LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) img_logo_news.getLayoutParams();
			    params.width = StaticConstant.sWidth;
			    // The logo is made as wide as the screen with a 4:3 shape: a width of 720 gives a
			    // height of 540.
			    params.height = params.width * 3/4;
			}
		}
	};
	
	@SuppressLint("JavascriptInterface")
	class JavascriptInterface {
		private Context context;
		
		public JavascriptInterface(Context context) {
			this.context = context;
		}
		
		@android.webkit.JavascriptInterface
		public void imageIndex(int index) {
			// The index goes in the message's what field, which imageIndexHandler reads before it
			// starts ImagePickTask.
			Message msg = new Message();
			msg.what = index;
			imageIndexHandler.sendMessage(msg);
		}
	}
}
