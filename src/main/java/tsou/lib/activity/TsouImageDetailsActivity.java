/*
 * Shows one content item as a server-rendered page in a WebView, with its title, time and logo, a
 * preview of the newest comment, an optional vote block, and buttons to share, collect, comment
 * and save an image. onCreate reads the item's ids from the intent, binds the views, loads the
 * page and starts background fetches for the vote options and the item details, while onResume
 * fetches the newest comment. Background AsyncTasks and callbacks pass results to Handlers on the
 * main thread, which update the views; fields such as list, result, index and bean are shared
 * between those tasks and handlers. A script bridge on the page reports a tapped image index,
 * which fetches the picture list and opens AlbumActivity. The static StaticConstant.isShowPic flag
 * records whether the in-page gallery is open, so the back key and back button close it before
 * they finish the activity.
 */
package tsou.lib.activity;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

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
import tsou.lib.bean.ContentBean;
import tsou.lib.bean.MyCommentsBean;
import tsou.lib.bean.SoftVoteOpinion;
import tsou.lib.bean.UserInfoBean;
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
import tsou.lib.util.ToastShow;
import tsou.lib.util.UIResize;
import tsou.lib.util.Utils;
import tsou.lib.view.PhotoView;
import tsou.share.UMShareUtil;
import tsou.widget.XImageView;

/**
 * 主要用于显示图片详细信息内容的Activity
 */
@SuppressLint("DefaultLocale")
public class TsouImageDetailsActivity extends TsouProtocolActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Message codes for firstCommentHandler: COMMENTUPDATE fills the preview from
     * firstCommentBean, and COMMENTNULL shows the no-comment text and hides the author views.
     */
    public static final int COMMENTUPDATE = 0;
    public static final int COMMENTNULL = 1;
    private MyGallery gallery;
    private RelativeLayout rl_image;
    private TextView text_title;
    private Button btn_express, btn_save;
    private Button btn_hot;
    private Button btn_news_collection;
    private Button btn_news_share;
    private Button btn_news_back;
    private WebView mWebView;
    /**
     * Filled by handlervote in the same order as list, so radio[i] and list.get(i) describe the
     * same vote option; the vote click handler relies on that pairing.
     */
    private RadioButton[] radio;
    private RadioGroup rg;
    private ImageView iv_vote;
    private XImageView img_user_logo;
    private UMShareUtil mUMShareUtil;
    private XImageView img_logo_bg;
    private TextView text_user_name;
    private TextView text_comment_time;
    private TextView text_comment_content;
    private EditText edit_text_comment;
    private LinearLayout vote_ll;
    private LinearLayout layout_hot_comment;
    private TextView text_main_title_news;
    /**
     * Handles two vote messages on the main thread: what 0 arrives after GetVoteList has filled
     * list and builds the option buttons, and what 1 carries the server's reply to a cast vote in
     * msg.obj.
     */
    private Handler handlervote = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // With no options, the whole vote row, which is the parent of iv_vote, is
                    // hidden.
                    if (list.size() == 0) {
                        ((View) iv_vote.getParent()).setVisibility(View.GONE);
                    } else {
                        // The array is sized to the current option count before the buttons are
                        // added.
                        radio = new RadioButton[list.size()];
                        ((View) iv_vote.getParent()).setVisibility(View.VISIBLE);
                        for (int i = 0; i < list.size(); i++) {
                            RadioButton rb = new RadioButton(
                                    TsouImageDetailsActivity.this);
                            // Example: an option with answer "A" and 12 clicks shows as "A
                            // 票数：12".
                            rb.setText(list.get(i).getAnswer() + "      " + "票数："
                                    + list.get(i).getClick());
                            rb.setTextColor(Color.BLACK);
                            rb.setTag(list.get(i));
                            rg.addView(rb);
                            radio[i] = rb;
                        }
                        rg.invalidate();// 刷新界面
                    }
                    break;
                case 1:
                    String result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        // Reply codes: "1" is success, "0" is failure and "-1" means the user
                        // already voted. Any other non-empty string shows no toast, and a null or
                        // empty reply counts as failure.
                        if (result.equals("0")) {
                            ToastShow.getInstance(mContext).show("投票失败");
                        } else if (result.equals("1")) {
                            ToastShow.getInstance(mContext).show("投票成功");
                        } else if (result.equals("-1")) {
                            ToastShow.getInstance(mContext).show("不能重复投票");
                        }
                    } else {
                        ToastShow.getInstance(mContext).show("投票失败");
                    }
                    break;
            }
        }
    };
    private String commentStr;
    private MyCommentsBean firstCommentBean;
    /**
     * Shared between UserInfo, which fills result.t in the background, and userNameHandler, which
     * reads it afterwards; each UserInfo run clears it first, so an earlier user never shows.
     */
    private AsyncResult<UserInfoBean> result = new AsyncResult<UserInfoBean>();
    /**
     * Replaces the uid that COMMENTUPDATE shows with the commenter's real name. If the real name
     * is empty, it shows the uid followed by the user_text string; if no user data came back, it
     * clears the name.
     */
    Handler userNameHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (result.t != null) {
                UserInfoBean user = result.t;
                String name = user.getRealname();
                if (TextUtils.isEmpty(name))
                    name = firstCommentBean.getUid() + getResources().getString(R.string.user_text);
                text_user_name.setText(name);
            } else {
                text_user_name.setText("");
            }
        }
    };
    /**
     * Starts as the ContentBean from the intent and is replaced by the server copy when
     * BeanAsyncTask succeeds; getFirstComment, share, comment and the hot-comment link all read
     * it, so the intent must supply it.
     */
    private ContentBean bean;
    private String mType;
    private String mID;
    private String mTitle;
    private String mPageUrl;
    private String mTypeId;
    /**
     * Image position last reported by the page script; setArray copies it into albumData, so
     * AlbumActivity opens at that picture.
     */
    private int index;
    private AlbumData albumData;
    private List<AlbumPic> pics;
    private TextView text_time_news;
    private TextView text_title_news;
    /**
     * Vote options. getVoteList may replace this reference with a newly parsed list, so readers
     * must go through the field and not through a saved copy.
     */
    private List<SoftVoteOpinion> list = new ArrayList<SoftVoteOpinion>();
    private PhotoView photoView;
    /**
     * The script bridge calls in from a WebView thread, so this Handler moves the work to the main
     * thread; msg.what carries the image index, and ImagePickTask then loads the picture list.
     */
    Handler imageIndexHandler = new Handler() {
        public void handleMessage(Message msg) {
            index = msg.what;
            new ImagePickTask().execute();
        }
    };
    private ProgressDialog progressDialog = null;
    Handler firstCommentHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMENTUPDATE:
                    text_user_name.setVisibility(View.VISIBLE);
                    text_comment_time.setVisibility(View.VISIBLE);
                    img_user_logo.setVisibility(View.VISIBLE);
                    img_logo_bg.setVisibility(View.VISIBLE);
                    text_comment_content.setText(firstCommentBean.getContent());
                    // The uid shows first; the UserInfo task started below swaps in the real name
                    // once it loads.
                    text_user_name.setText(firstCommentBean.getUid());
                    text_comment_time.setText(getSpecialTime(firstCommentBean
                            .getRegtime()));
                    // The author's logo is fetched off the main thread, and the default_icon
                    // drawable is used when getUserLogo returns null.
                    new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... uid) {
                            return getUserLogo(uid[0]);
                        }

                        @Override
                        protected void onPostExecute(Bitmap logo) {
                            if (logo != null)
                                img_user_logo.setImageBitmap(logo);
                            else
                                img_user_logo.setImageBitmap(BitmapFactory
                                        .decodeResource(getResources(),
                                                R.drawable.default_icon));
                        }
                    }.execute(firstCommentBean.getUid());
                    new UserInfo(firstCommentBean.getUid()).execute();
                    break;
                case COMMENTNULL:
                    text_comment_content.setText(getResources().getString(
                            R.string.text_no_comment));
                    text_user_name.setVisibility(View.GONE);
                    text_comment_time.setVisibility(View.GONE);
                    img_user_logo.setVisibility(View.GONE);
                    img_logo_bg.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private String mExtra;
    private String mChid;

    // Exposed to the page script; opens the album at the tapped image
    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The annotation makes the method callable from page script on API 17 and above; it only
         * posts the index to imageIndexHandler and touches no views itself.
         */
        @android.webkit.JavascriptInterface
        public void imageIndex(int index) {
            Message msg = new Message();
            msg.what = index;
            imageIndexHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mChid = intent.getStringExtra("ExtraChid");
        // Channel ids "89454" and "89455" select news_detail_activity, and every other channel
        // uses image_detail_activity; both layouts must provide every id that initView looks up.
        if (HelpClass.isEqual(mChid,"89454","89455")) {
            setContentView(R.layout.news_detail_activity);
        } else {
            setContentView(R.layout.image_detail_activity);
        }
        mUMShareUtil=new UMShareUtil(TsouImageDetailsActivity.this, TsouConfig.HAS_WX_SHARE,
                TsouConfig.HAS_WX_CIRCLE_SHARE, TsouConfig.HAS_QQ_SHARE,TsouConfig.HAS_QQ_SPACE_SHARE,
                TsouConfig.APP_WX_ID, TsouConfig.APP_WX_KEY, TsouConfig.APP_QQ_ID,TsouConfig.APP_QQ_KEY);
        bean = (ContentBean) intent
                .getSerializableExtra("ExtraContentBean");
        // ExtraID is read through getExtras(), which needs the intent to carry extras.
        mID = intent.getExtras().getString("ExtraID");
        mType = intent.getStringExtra("ExtraType");
        mTitle = intent.getStringExtra("ExtraTitle");
        mPageUrl = intent.getStringExtra("ExtraPageURL");
        mTypeId = intent.getStringExtra("ExtraTypeID");
        mExtra = intent.getStringExtra("Extra");
        // mHeaderView comes from the superclass and is hidden, because the layouts supply their
        // own title bar.
        mHeaderView.setVisibility(View.GONE);
        // Order matters: the layout is set before initView looks up views, initView runs before
        // initData and initVote use mWebView, rg and vote_ll, and PhotoView is built only after
        // rl_image, gallery and text_title are bound.
        initView();
        initData();
        initProgress();
        initVote();
        photoView = new PhotoView(this, mType, mID, rl_image, gallery,
                text_title, bean);
        // Details load in the background, and beanHandler fills the header once they arrive.
        new BeanAsyncTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the preview refreshes after the user returns from the comment
        // list or the login screen.
        getFirstComment();
    }

    private void initVote() {
        // Only type id "1000" shows the vote block and fetches its options; mTypeId must not be
        // null here.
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
        UIResize.setRelativeResizeUINew3(img_user_logo, 100, 100);
        UIResize.setRelativeResizeUINew3(img_logo_bg, 100, 100);
        text_user_name = (TextView) findViewById(R.id.text_user_name);
        text_comment_time = (TextView) findViewById(R.id.text_comment_time);
        text_comment_content = (TextView) findViewById(R.id.text_comment_content);
        edit_text_comment = (EditText) findViewById(R.id.edit_text_comment);
        btn_express = (Button) findViewById(R.id.btn_express);
        layout_hot_comment = (LinearLayout) findViewById(R.id.layout_hot_comment);
        // Stays hidden until beanHandler runs, because its click handler reads bean.getTitle().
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
        // Colour 0 is fully transparent, so the layout background shows behind the page.
        mWebView.setBackgroundColor(0);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The js2java bridge is added only from API 17, where the annotation limits which methods
        // the page can call; on older devices, image taps in the page reach no Java code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new JavascriptInterface(this), "js2java");
        }
        mWebView.setWebViewClient(new CallClient(this,
                (ViewSwitcher) findViewById(R.id.viewSwitcherWebLayout)));
        mWebView.requestFocus();
        // The endpoint name comes from the type: IMAGE maps to NEWS, PRODUCT to "pro", and any
        // other type is used as it is; the result is passed through HelpClass.firstLetterToUpper
        // and followed by "_Content?id=" and mID.
        String url = NetworkConstant.sPortServe() + HelpClass.firstLetterToUpper(mType.equals(TypeConstant.IMAGE) ? TypeConstant.NEWS : mType.equals(TypeConstant.PRODUCT) ? "pro" : mType) + "_Content?id="
                + mID;
        mWebView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    private Bitmap getUserLogo(String uid) {
        Bitmap bitmap = null;
        String loadImg = null;
        String url_head = NetworkConstant.sPortServe() + "User_Logo?id=";
        loadImg = Protocol.getInstance(this).getHttpGet(url_head + uid);
        if (loadImg == null || loadImg.equals(""))
            return null;
        else {
            try {
                byte[] bs = Base64.decode(loadImg, Base64.DEFAULT);// 将字符串转换成Bitmap类型
                bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
            } catch (Exception e) {
                return null;
            }

        }
        return bitmap;
    }

    /**
     * Parses a JSON array of URL strings by hand: it strips the outer brackets, removes
     * backslashes, splits on commas and strips each item's quotes. Example: ["a\/1.jpg","b.jpg"]
     * becomes "a/1.jpg","b.jpg", giving the items a/1.jpg and b.jpg. ImagePickTask calls it after
     * it creates pics and albumData, and bean must be set to supply the title.
     */
    private void setArray(String array) {
        String[] urls = array.substring(1, array.length() - 1).replace("\\", "").split(",");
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

    /**
     * Runs in GetVoteList's background thread. On a non-empty reply other than "[]", list becomes
     * the parsed options; an empty or "[]" reply clears list, and a null reply reaches the catch
     * block, which also clears it. It returns the field, which handlervote reads afterwards.
     */
    private List<SoftVoteOpinion> getVoteList() {
        String httpUrl = "Vote_Opinion?id=" + mID;
        List<SoftVoteOpinion> volist = new ArrayList<SoftVoteOpinion>();
        Gson gson = new Gson();
        Type listType = new TypeToken<List<SoftVoteOpinion>>() {
        }.getType();
        String JSONString;
        try {
            JSONString = mProtocol.getJsonData(httpUrl);
            if (JSONString != null && !JSONString.isEmpty() && !JSONString.equals("[]")) {
                list.clear();
                volist = gson.fromJson(JSONString, listType);
                list = volist;
            } else if (JSONString.equals("[]")) {
                list.clear();// 清理原有数据
            } else {
                list.clear();// 清理原有数据
            }
        } catch (Exception e) {
            list.clear();// 清理原有数据
        }
        return list;
    }

    /**
     * Posts message 0 and ignores its own result, because handlervote reads the shared list field
     * directly.
     */
    class GetVoteList extends AsyncTask<Integer, Void, List<SoftVoteOpinion>> {
        @Override
        @SuppressLint("NewApi")
        protected List<SoftVoteOpinion> doInBackground(Integer... params) {
            return getVoteList();
        }

        @Override
        protected void onPostExecute(List<SoftVoteOpinion> result) {
            super.onPostExecute(result);
            handlervote.sendEmptyMessage(0);
        }
    }

    /**
     * Takes characters 5 to 9, so a time in the form "yyyy-MM-dd HH:mm:ss" becomes "MM-dd"; a
     * string shorter than 10 characters throws.
     */
    private String getSpecialTime(String str) {
        return str.substring(5, 10);
    }

    private XImageView img_logo_news;

    /**
     * Sets the shared isShowPic flag, so the back key and back button close the gallery and not
     * the activity; while the gallery is open, collection and share are hidden and the title reads
     * "预览".
     */
    private void showGallery(final int index) {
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
     * Fetches the item from mServersPort.Detail(mType, mID). A "[]" reply gives EMPTY, any other
     * empty or null reply gives FAILED and an exception gives ERROR; a parsed bean gets mType set
     * on it. Only a SUCCESS result replaces bean and notifies beanHandler, and every other outcome
     * leaves the intent's bean in place.
     */
    class BeanAsyncTask extends AsyncTask<Integer, Void, AsyncResult<ContentBean>> {
        @Override
        @SuppressLint("NewApi")
        protected AsyncResult<ContentBean> doInBackground(Integer... params) {
            AsyncResult<ContentBean> result = new AsyncResult<ContentBean>();
            Gson gson = new Gson();
            String httpUrl = mServersPort.Detail(mType, mID);
            Type listType = new TypeToken<ContentBean>() {
            }.getType();
            String JSONString;
            try {
                JSONString = mProtocol.getJsonData(httpUrl);
                if (JSONString != null) {
                    if (!JSONString.isEmpty() && !JSONString.equals("[]")) {
                        result.t = gson.fromJson(JSONString, listType);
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
        protected void onPostExecute(AsyncResult<ContentBean> result) {
            super.onPostExecute(result);
            if (result.type == AsyncResult.ResultType.SUCCESS) {
                bean = result.t;
                beanHandler.sendEmptyMessage(1);
            } else if (result.type == AsyncResult.ResultType.EMPTY
                    || result.type == AsyncResult.ResultType.FAILED) {

            } else if (result.type == AsyncResult.ResultType.ERROR) {
            }
        }
    }

    Handler beanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            text_title_news.setText(bean.getTitle());
            // The first 16 characters keep the "yyyy-MM-dd HH:mm" part of the registration time; a
            // shorter value throws.
            String newDate = bean.getRegtime().substring(0, 16);
            text_time_news.setText(newDate);
            text_main_title_news.setText(getResources().getString(R.string.text_detail_info));
            // An empty logo or the name "0.gif" hides the image.
            if (TextUtils.isEmpty(bean.getLogo()) || bean.getLogo().equals("0.gif")) {
                img_logo_news.setVisibility(View.GONE);
            } else {
                img_logo_news.setBackgroundURL(bean.getLogo(), true);
                img_logo_news.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) img_logo_news.getLayoutParams();
                // The width comes from StaticConstant.sWidth, and the height keeps a 4:3 ratio: a
                // width of 720 gives a height of 540.
                p.width = StaticConstant.sWidth;
                p.height = p.width * 3 / 4;
            }
            // The comment link appears only now, once bean holds the loaded details.
            layout_hot_comment.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The dialog is built once and handed to the image saver on every save click.
     */
    private void initProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.text_dialog_wait));
        progressDialog.setMessage(getResources().getString(R.string.text_is_save));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            // Saves the image whose URL is in StaticConstant.currentImageUrl, passing
            // progressDialog and mToastShow to the saver for feedback.
            TsouConstants.detailImageSaver.saveBitMap(StaticConstant.currentImageUrl, 1000,progressDialog, mToastShow);
        } else if (v.getId() == R.id.btn_news_back) {
            // Mirrors the back key: if the gallery is open, it closes it and restores the buttons
            // and title; otherwise it finishes the activity.
            if (StaticConstant.isShowPic) {
                rl_image.setVisibility(View.GONE);
                StaticConstant.isShowPic = false;
                btn_news_collection.setVisibility(VISIBLE);
                btn_news_share.setVisibility(VISIBLE);
                text_main_title_news.setText("详情");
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
            // ExtraChid carries the item id mID here, not the channel id read in onCreate.
            Intent intent = new Intent(mContext, DetailCommentActivity.class);
            intent.putExtra("ExtraType", mType);
            intent.putExtra("ExtraChid", mID);
            intent.putExtra("isShowKb", 1);
            intent.putExtra("beanTitle", bean.getTitle());
            startActivity(intent);
        } else if (v.getId() == R.id.content_vote) {
            // -1 means no option is checked.
            if (rg.getCheckedRadioButtonId() != -1) {
                int index = 0;
                // Finds the position of the checked button; because radio and list share their
                // order, the same position selects the option. If no id matches, index stays 0.
                for (int i = 0; i < radio.length; i++) {
                    if (rg.getCheckedRadioButtonId() == radio[i].getId()) {
                        index = i;
                        break;
                    }
                }
                SoftVoteOpinion vote = list.get(index);
                // Options with isopen 0 are refused before any request is sent.
                if (vote.getIsopen() == 0) {
                    ToastShow.getInstance(mContext).show("该选项未开启");
                    return;
                }
                vote(list.get(index));
            } else {
                ToastShow.getInstance(mContext).show("请选择投票选项");
            }
        }
    }

    /**
     * Opens the login screen when no user is signed in. Otherwise it calls Vote_Answer off the
     * main thread with the user id and the option's iid and id, and hands the reply to handlervote
     * as message 1; the reply is null for an empty or "[]" answer or an exception.
     */
    private void vote(final SoftVoteOpinion svo) {
        if (!isUserLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, LoadOrRegister.class);
            intent.putExtra("Extra", LoadOrRegister.TASK_FINISH);
            startActivity(intent);
        } else {
            new AsyncTask<Void, Void, String>() {
                @SuppressLint("NewApi")
                @Override
                protected String doInBackground(Void... params) {
                    String httpUrl = "Vote_Answer?obj.uid=" + AppShareData.userId + "&obj.iid=" + svo.getIid()
                            + "&obj.answerid=" + svo.getId();
                    String voteResult;
                    try {
                        voteResult = mProtocol.getJsonData(httpUrl);
                        if (voteResult != null && !voteResult.isEmpty()
                                && !voteResult.equals("[]")) {
                            return voteResult;
                        }
                    } catch (Exception e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // obtainMessage puts the reply in msg.obj, where case 1 of handlervote reads
                    // it.
                    Message msg = handlervote.obtainMessage(1, result);
                    handlervote.sendMessage(msg);
                }
            }.execute();
        }
    }

    @SuppressLint("NewApi")
    private boolean checkInformation() {
        boolean flag = true;
        if (edit_text_comment.getText().toString().trim().equals("")) {
            edit_text_comment.requestFocus();
            edit_text_comment.setFocusable(true);
            String tag = "dialog";
            DialogFragment myFragment = MyDialog.newInstance("提示！",getString(R.string.text_no_comment_notice));
            myFragment.show(getFragmentManager(), tag);
            flag = false;
        } else if (edit_text_comment.getText().toString().length() > 200) {
            edit_text_comment.requestFocus();
            edit_text_comment.setFocusable(true);
            String tag = "dialog";
            DialogFragment myFragment = MyDialog.newInstance("提示！", "评论长度不得多于200字");
            myFragment.show(getFragmentManager(), tag);
            flag = false;
        }
        return flag;
    }

    /**
     * Opens the login screen if no user is signed in and shows a toast if offline. Otherwise the
     * trimmed text is kept in commentStr and sent with the item's id, type and title; on SUCCESS
     * the field is cleared and the preview reloads so the new comment can appear.
     */
    private void comment() {
        if (!isUserLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, LoadOrRegister.class);
            intent.putExtra("Extra",LoadOrRegister.TASK_FINISH);
            intent.putExtra("ExtraHasBack", true);
            startActivity(intent);
        } else if (Utils.isConnect(mContext)) {
            commentStr = edit_text_comment.getText().toString().trim();
            if (checkInformation()) {
                mCommonAsyncTask.taskSendReport(mID, mType, bean.getTitle(), commentStr, null, new Async.TaskStatusListener<AsyncResult<Integer>>() {
                    @Override
                    public void onResult(AsyncResult.ResultType status,AsyncResult<Integer> result, Async.LoadedFrom loadedFrom) {
                        if (status == AsyncResult.ResultType.SUCCESS) {
                            edit_text_comment.setText("");
                            edit_text_comment.clearFocus();
                            getFirstComment();
                        }
                    }
                });
            }
        } else {
            mToastShow.show();
        }
    }


    /**
     * Requests page "1" of comments for this item and previews the first entry. A missing or empty
     * list, whatever the status, gives the no-comment view; bean must not be null.
     */
    private void getFirstComment() {
        mCommonAsyncTask.taskGetList(mID, "comment", "1",bean.getType(), 0, new Async.TaskStatusListener<AsyncResult<TsouBean>>() {
            @Override
            public void onResult(AsyncResult.ResultType status, AsyncResult<TsouBean> result, Async.LoadedFrom loadedFrom) {
                if (result.list != null && result.list.size() > 0) {
                    firstCommentBean = (MyCommentsBean) result.list.get(0);
                    firstCommentHandler.sendEmptyMessage(COMMENTUPDATE);
                } else {
                    firstCommentHandler.sendEmptyMessage(COMMENTNULL);
                }
            }
        });
    }

    /**
     * Requires a signed-in user; otherwise it hands the type and id to mCommonAsyncTask with no
     * listener, so no result reaches this screen.
     */
    private void collect() {
        if (!isUserLogin()) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoadOrRegister.class);
            intent.putExtra("Extra",LoadOrRegister.TASK_FINISH);
            intent.putExtra("ExtraHasBack", true);
            startActivity(intent);
        } else {
            mCommonAsyncTask.taskCollection(mType,mID,null);
        }
    }

    /**
     * Hides the soft keyboard first and requires a signed-in user. The share text is the
     * share_info string, the title and the page link sPortServe() + mPageUrl + mID; it is sent
     * only when DETAIL_SHARE_TYPE is 1.
     */
    private void share() {
        if (Utils.isKeyboardOpen(mContext)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (!isUserLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, LoadOrRegister.class);
            intent.putExtra("ExtraHasBack", true);
            intent.putExtra("Extra",LoadOrRegister.TASK_FINISH);
            startActivity(intent);
        } else {
            String strShare = getResources().getString(R.string.text_share_info) + bean.getTitle()+"   "+NetworkConstant.sPortServe() + mPageUrl + mID;
            if (TsouConfig.DETAIL_SHARE_TYPE == 1) {
                mUMShareUtil.share(strShare,NetworkConstant.sPortServe() + mPageUrl + mID);
            }
        }
    }

    /**
     * Back with the gallery open closes the gallery and returns false; back otherwise goes to the
     * superclass. Any other key returns false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean isEnd = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (StaticConstant.isShowPic) {
                rl_image.setVisibility(View.GONE);
                StaticConstant.isShowPic = false;
                btn_news_collection.setVisibility(VISIBLE);
                btn_news_share.setVisibility(VISIBLE);
                text_main_title_news.setText("详情");
            } else {
                isEnd = super.onKeyDown(keyCode, event);
            }
        }
        return isEnd;
    }

    /**
     * Shows a wait dialog, fetches the ImagePick list for this item in the background, fills
     * albumData starting at index, then opens AlbumActivity with the album and the share settings.
     * After an empty or "[]" reply or an exception, albumData holds no pictures, but AlbumActivity
     * is still started.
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
                albumData = new AlbumData();
                String returns = Protocol.getInstance(mContext).getJsonData("ImagePick?type=" + mType + "&id=" + mID);
                pics = new ArrayList<AlbumPic>();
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
            // The wait dialog opened in onPreExecute closes before AlbumActivity starts.
            Utils.onfinishDialog();
            Intent intent = new Intent(mContext, AlbumActivity.class);
            intent.putExtra("EXTRA_ALBUM_DATA", albumData);
            intent.putExtra("APP_WX_ID",TsouConfig.APP_WX_ID);
            intent.putExtra("APP_WX_KEY",TsouConfig.APP_WX_KEY);
            intent.putExtra("HAS_WX_SHARE", TsouConfig.HAS_WX_SHARE);
            intent.putExtra("HAS_WX_CIRCLE_SHARE", TsouConfig.HAS_WX_CIRCLE_SHARE);
            intent.putExtra("APP_QQ_ID",TsouConfig.APP_QQ_ID);
            intent.putExtra("APP_QQ_KEY",TsouConfig.APP_QQ_KEY);
            intent.putExtra("HAS_QQ_SHARE", TsouConfig.HAS_QQ_SHARE);
            intent.putExtra("HAS_QQ_SPACE_SHARE", TsouConfig.HAS_QQ_SPACE_SHARE);
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Loads the commenter's profile by uid into the shared result, then signals userNameHandler to
     * show the name. A null reply throws on isEmpty and is caught, which leaves result.t null, and
     * the handler then clears the name.
     */
    public class UserInfo extends AsyncTask<Void, Void, Void> {
        private String uid;

        public UserInfo(String uid) {
            this.uid = uid;
        }

        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {
            result.t = null;
            try {
                String userData = Protocol.getInstance(TsouImageDetailsActivity.this).getJsonData(mServersPort.User_Json(uid));
                if (!userData.isEmpty() && !userData.equals("[]")) {
                    Type listType = new TypeToken<UserInfoBean>() {
                    }.getType();
                    Gson gson = new Gson();
                    result.t = gson.fromJson(userData, listType);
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
}
