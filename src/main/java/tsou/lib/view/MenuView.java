/*
 * Builds a swipeable channel menu whose pages are list or single-item views, and keeps the host
 * screen's search and right-hand buttons in step with the selected page. initView binds the layout
 * and starts loading through initRadioButton, which requests the channel list from httpUrl (set by
 * setIntent) and, unless isChannel(true) was set, also loads ads. On success the channels are
 * appended to mData and initPager builds one page per channel and gives both lists to
 * MenuViewPager. Each page change writes the channel's chid and type to the static StaticConstant
 * search fields and reconfigures the buttons. A publish click opens an editor, and
 * onActivityResult then clears and reloads the current page's list.
 */
package tsou.lib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import tsou.lib.R;
import tsou.lib.activity.EditBBSReport;
import tsou.lib.activity.EditNeedsFbActivity;
import tsou.lib.activity.MainSearchActivity;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouAdapter;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ChannelBean;
import tsou.lib.common.Async;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.HelpClass;
import tsou.lib.util.NetworkCheck;
import tsou.lib.util.ServersPort;
import tsou.lib.util.Skip;
import tsou.widget.MenuViewPager;
import tsou.widget.MyADLayout;
import tsou.widget.XListView;

public class MenuView extends BaseView implements View.OnClickListener {
	/**
	 * Title of the channel last tagged on the right-hand button; passed as ExtraTitle when the
	 * blog editor opens.
	 */
	private String title;
	/**
	 * Holds one entry per channel whose page view was non-null; onActivityResult looks pages up
	 * here by mPosition.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>();
	private MenuViewPager mMenuViewPager;
	private MyADLayout mADLayout;
	/**
	 * Successful loads append with addAll, so a second successful load adds to the channels
	 * already here.
	 */
	public List<ChannelBean> mData = new ArrayList<ChannelBean>();
	private String mChid, httpUrl;
	private TextView mHelpView;
	private ProgressBar mProgressBar;
	private ViewSwitcher mViewSwitcher;
	private boolean isLoadData;

	public MenuView(Context context) {
		super(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPageViews = null;
	}

	@Override
	protected void initView() {
		mContainer = inflate(R.layout.menu_activity, null);
		mMenuViewPager = (MenuViewPager) findViewById(R.id.menuViewPager);
		mADLayout = (MyADLayout) findViewById(R.id.adLayout);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mHelpView = (TextView) findViewById(R.id.listHelpText);
		initRadioButton();
	}

	@Override
	protected void onDataAttached(AsyncResult<? extends TsouBean> result) throws Exception {
	}

	@Override
	public void setIntent(Intent intent) {
		// A missing extra becomes an empty string, and httpUrl is only built for a non-empty chid,
		// so otherwise it keeps its previous value.
		mChid = intent.getStringExtra("ExtraChid");
		mChid = mChid == null ? "" : mChid;
		if (!HelpClass.isEmpty(mChid)) {
			httpUrl = ServersPort.getInstance().Channel_List(mChid);
		}
	}

	private boolean isLoadChannel = false;

	/**
	 * Returns this for chaining; the flag is read each time initRadioButton runs, so it only
	 * affects loads started after this call.
	 */
	public MenuView isChannel(boolean isLoadChannel) {
		this.isLoadChannel = isLoadChannel;
		return this;
	}

	/**
	 * Runs from initView and again from the retry tap in onClick; the callback branches on the
	 * result type.
	 */
	private void initRadioButton() {
		if (!isLoadChannel) {
			mCommonAsyncTask.taskInitAD(mADLayout, mChid, null);
		}
		mCommonAsyncTask.taskInitChannel(httpUrl, new Async.TaskStatusListener<AsyncResult<ChannelBean>>() {
			@Override
			public void onResult(AsyncResult.ResultType status, AsyncResult<ChannelBean> result, Async.LoadedFrom loadedFrom) {
				if (status == AsyncResult.ResultType.SUCCESS) {
					if (result.list != null && result.list.size() > 0) {

						// Leaves the first child only once; later successful loads keep the
						// displayed child unchanged.
						if (mViewSwitcher.getDisplayedChild() == 0) {
							mViewSwitcher.showNext();
						}
						isLoadData = false;

						mData.addAll(result.list);
						initPager();
					}
				} else if (result.type == AsyncResult.ResultType.EMPTY) {
					isLoadData = false;
					mProgressBar.setVisibility(GONE);
					mHelpView.setText(R.string.data_load_empty);
					// The instance is not kept; it is created only for what its constructor does.
					new NetworkCheck(mContext);
					mHelpView.setOnClickListener(null);
				} else if (result.type == AsyncResult.ResultType.FAILED || result.type == AsyncResult.ResultType.ERROR) {
					isLoadData = false;
					mProgressBar.setVisibility(GONE);
					mHelpView.setText(R.string.data_load_try);
					new NetworkCheck(mContext);
					mHelpView.setOnClickListener(MenuView.this);
				}
			}
		});
	}

	private int mPosition;

	/**
	 * Any exception is caught and printed, so a failure partway leaves earlier pages in mPageViews
	 * without the pager ever receiving its data source.
	 */
	private void initPager() {
		try {
			Skip skip = new Skip(mContext);
			for (int i = 0; i < mData.size(); i++) {
				ChannelBean channelBean = mData.get(i);
				View result;
				// Level "2" channels whose chid1 is in this list get a SingleView page built from
				// an intent carrying the channel's chid, title, type and type id.
				if (HelpClass.isEqual("2", channelBean.getChstep()) && HelpClass.isEqual(channelBean.getChid1(), "16090", "22626", "23231", "25011", "60766")) {
					Intent intent = new Intent();
					intent.putExtra("ExtraChid", channelBean.getChid());
					intent.putExtra("ExtraTitle", channelBean.getTitle());
					intent.putExtra("ExtraType", channelBean.getType());
					intent.putExtra("ExtraTypeID", channelBean.getTypeid());
					result = new SingleView(mContext, intent).getView();
				} else if (HelpClass.isEqual("2", channelBean.getChstep()) && HelpClass.isEqual(channelBean.getChid(), "56007", "60766", "69442", "70791")) {
					Intent intent = new Intent();
					intent.putExtra("ExtraChid", channelBean.getChid());
					intent.putExtra("ExtraTitle", channelBean.getTitle());
					intent.putExtra("ExtraType", channelBean.getType());
					intent.putExtra("ExtraTypeID", channelBean.getTypeid());
					result = new SingleView(mContext, intent).getView();
				} else {

					// The shared area value is set before the list view for this channel is
					// constructed.
					if (TsouConfig.APP_CID.equals("228")) {
						if (HelpClass.isEqual(channelBean.getChid(), "6332", "6333", "6334")) {
							AppShareData.area = "";
						} else if (HelpClass.isEqual(channelBean.getChid(), "6335")) {
							AppShareData.area = AppShareData.area2;
						}
					}
					// Default page: a list view from Skip's list intent, with its own title bar
					// disabled.
					TsouListView listView = new TsouListView(getContext(), skip.getListIntent(channelBean).putExtra("ExtraTitleBarAble", false));
					result = listView.getView();
					// In the SPECIAL category the page's ad layout is given the pager's ViewPager.
					if (TsouConfig.APP_CATEGORY == TsouConfig.Category.SPECIAL) {
						listView.getADLayout().setPager(mMenuViewPager.getViewPager());
					}
				}
				// Channels that produced no view get no page.
				if (result != null) {
					mPageViews.add(result);
				}
			}
			mMenuViewPager.setMaxVisibableItem(4);

			mMenuViewPager.setOnPageChangedListener(new MenuViewPager.OnPageChangedListener() {
				@Override
				public void onPageChanged(int position) {
					// Kept so onActivityResult can find the page on screen.
					mPosition = position;
					final ChannelBean data = mData.get(position);
					// Static fields shared with other screens; the search click reads searchChid
					// when tapped, so it uses the page selected most recently.
					StaticConstant.searchChid = data.getChid();
					StaticConstant.searchType = data.getType();

					// With no configured list, only chid "0" enables search.
					String searchChids[] = { "0" };
					if (TsouConfig.HAVE_SEARCH_BUTTON != null) {
						searchChids = TsouConfig.HAVE_SEARCH_BUTTON;
					}

					// Search shows when the chid is configured, or, for app "2065", when the
					// channel is not a MENU type.
					Boolean hasSearchChid = HelpClass.isEqual(data.getChid(), searchChids);
					Boolean isSearchType = TsouConfig.APP_CID.equals("2065") && !data.getType().equals(TypeConstant.MENU);// 特定应用的搜索显示控制
					if (hasSearchChid || isSearchType) {
						// Failures from the static search button's setVisibility are caught and
						// only printed.
						try {
							StaticConstant.btn_search.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						StaticConstant.btn_search.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TsouConfig.IS_MENU_SEARCH_ALL = false;
								Intent intent = new Intent(mContext, MainSearchActivity.class);
								intent.putExtra("ExtraHasBack", true);
								intent.putExtra("ExtraChid", StaticConstant.searchChid);
								startActivity(intent);
							}
						});
					} else {
						try {
							StaticConstant.btn_search.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The right-hand button is configured only when the inherited mMainRightView
					// exists.
					if (mMainRightView != null) {
						// Channels outside this chid list that are not NEEDS type hide the button;
						// the rest get a publish button.
						if (!HelpClass.isEqual(data.getChid(), "98046", "97564", "102842", "102843", "102841", "80269", "80270", "99789", "99790", "123496", "123497", "115032", "115033")
								&& !TypeConstant.NEEDS.equals(data.getType())) {
							mMainRightView.setVisibility(View.GONE);

							// For app "1726", these chids show a search-styled button whose click
							// stores chid, type and type id in the static search state before
							// opening search.
							if (TsouConfig.APP_CID.equals("1726")) {
								if (HelpClass.isEqual(data.getChid(), "64555", "64556", "64557", "64558", "64559", "64561", "64562", "64563", "64564", "64565", "64567", "64568",
										"64569", "64570", "64571", "98046")) {
									mMainRightView.setVisibility(View.VISIBLE);
									mMainRightView.setBackgroundResource(R.drawable.group_search);
									mMainRightView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											TsouConfig.IS_MENU_SEARCH_ALL = false;
											Intent intent = new Intent(mContext, MainSearchActivity.class);
											intent.putExtra("ExtraHasBack", true);
											StaticConstant.searchChid = data.getChid();
											StaticConstant.searchType = data.getType();
											StaticConstant.searchTypeId = data.getTypeid();
											intent.putExtra("ExtraChid", StaticConstant.searchChid);
											startActivity(intent);
										}
									});
								}
								if (TsouConfig.APP_CID.equals("228")) {
									if (HelpClass.isEqual(data.getChid(), "6332", "6333", "6334")) {
										AppShareData.area = "";
									} else if (HelpClass.isEqual(data.getChid(), "6335")) {
										AppShareData.area = AppShareData.area2;
									}
								}
							}
						} else {
							// This chid hides the button but keeps its layout space.
							if (data.getChid().equals("97571")) {
								mMainRightView.setVisibility(View.INVISIBLE);
							} else {
								// Publish button: the bean is stored as tag so onClick can read
								// the channel back.
								mMainRightView.setVisibility(View.VISIBLE);
								mMainRightView.setText("发布");
								mMainRightView.setBackgroundResource(0);
								mMainRightView.setOnClickListener(MenuView.this);
								mMainRightView.setTag(data);
								ChannelBean tagged = (ChannelBean) mMainRightView.getTag();
								title = tagged.getTitle();
								try {
									StaticConstant.btn_search.setVisibility(View.GONE);
								} catch (Exception e) {
								}
							}
						}
					}
				}
			});
			// Called after the listener is registered, with the same list objects the listener
			// indexes.
			mMenuViewPager.setDataSource(mData, mPageViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Retry: shows loading text, restarts the request and removes the listener so repeated
		// taps during loading start no extra loads.
		if (v.getId() == R.id.listHelpText) {
			mHelpView.setText(R.string.data_loading);
			mProgressBar.setVisibility(VISIBLE);
			initRadioButton();
			mHelpView.setOnClickListener(null);
		} else if (v.getId() == R.id.main_right_btn) {
			ChannelBean bean = (ChannelBean) v.getTag();
			if (TypeConstant.BLOG.equals(bean.getType())) {
				Intent intent = new Intent(mContext, EditBBSReport.class);
				intent.putExtra("Extra", EditBBSReport.TASK_BBSREPORT);
				intent.putExtra("ExtraChid", bean.getChid());
				intent.putExtra("ExtraTitle", title);
				startActivityForResult(intent, 100);
			} else if (TypeConstant.NEEDS.equals(bean.getType())) {
				Intent intent = new Intent(mContext, EditNeedsFbActivity.class);
				String result;
				// With NEEDS_SEPARATE the editor title is "发布" plus the channel title, otherwise a
				// generic title.
				if (TsouConfig.NEEDS_SEPARATE) {
					result = "发布" + bean.getTitle();
				} else {
					result = "发布信息";
				}
				intent.putExtra("ExtraTitle", result);
				intent.putExtra("ExtraType", bean.getType());
				intent.putExtra("ExtraTypeID", bean.getTypeid());
				intent.putExtra("ExtraChid", bean.getChid());

				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Ignores request and result codes: any result empties the current page's adapter and starts
	 * loading again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			XListView xListView = (XListView) mPageViews.get(mPosition).findViewById(R.id.xListView);
			Adapter adapter = xListView.getAdapter();
			TsouAdapter ada;
			// A list with headers or footers wraps its adapter, so the TsouAdapter is unwrapped
			// first; a page without this list or a different adapter type ends in the printed
			// exception.
			if (adapter instanceof HeaderViewListAdapter) {
				ada = (TsouAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			} else {
				ada = (TsouAdapter) adapter;
			}
			ada.clear();
			xListView.startLoadMore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back finishes the host Activity and reports the key handled; without an Activity it returns
	 * false, and other keys or a null event go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			result = super.dispatchKeyEvent(event);
		} else {
			Context context = getContext();
			if (context instanceof Activity) {
				((Activity) context).finish();
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
}
