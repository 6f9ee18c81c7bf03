/*
 * Builds the app's main screen as an ActivityGroup: a top area with an optional logo and weather
 * header, a FrameLayout for content, and a bottom RadioGroup with one button per entry in
 * TsouConfig.TAB_BOTTOM_TYPE. Each tab gets a TabManager TabSpac, and TabManager starts the chosen
 * tab's activity inside the content frame. When a button is checked, onCheckedChanged stores its
 * index in the static position and sends a TagBean code to MainHomeActivity.handler; the first
 * HOME check is the exception and starts the tab directly. The "Map" receiver, live only between
 * onResume and onPause, reads a TagBean code from the "tag" extra, replaces the spec at position
 * and starts it. The back key returns to the home tab, or asks before finishing when the home tab
 * is already showing.
 */
package tsou.lib.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import tsou.lib.R;
import tsou.lib.activitynew.Nearby;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouApplication;
import tsou.lib.bean.ChannelBean;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.HelpClass;
import tsou.lib.util.Skip;
import tsou.lib.util.TabManager;
import tsou.lib.util.WeatherUtil;

/**
 * 主界面，底部BottomBar，菜单，内容。
 */
public class MainTabhostActivity extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Broadcast action the receiver is registered for in onResume; broadcasts with it carry an int
	 * "tag" extra holding a TagBean code.
	 */
	public static final String action = "Map";
	public static String cityName;
	private RadioGroup mRadioGroup;
	private RelativeLayout layout_maintab;
	private FrameLayout mContent;
	private LinearLayout layout_bar;
	private ImageView bottom_bar1;
	private ImageView bottom_bar2;
	/**
	 * True while the tab buttons after the extra toggle button are visible; the toggle button
	 * flips it on each click.
	 */
	private boolean isShow = true;
	private Context mContext;
	/**
	 * Index of the most recently checked tab within TAB_BOTTOM_TYPE, not counting the extra toggle
	 * button; the receiver replaces and starts the TabSpac at this index. Because it is static,
	 * every instance shares it.
	 */
	private static int position;
	/**
	 * Tab index the back key returns to; initView sets it to the HOME tab, or for CID 158 to
	 * SPECIAL0 unless a HOME tab comes later in the array.
	 */
	private int mHomePosition;// 主界面位置;
	private MyBroadcastreceiver receiver;
	private AnimationSet inAnimation;
	private AnimationSet outAnimation;
	private ImageView mLineView;// 用户定义的空分割线

	// 特色版1界面布局
	private LinearLayout homeTitleLayout;
	private RelativeLayout mHomeWeatherLayout;
	private TextView mWeatherTextView;
	private ImageView mWeatherImageView;

	private ImageView mLogoView;
	private Drawable mWeatherDrawable;
	private String mWeatherTemp1;
	/**
	 * Set by the receiver to record whether the last PERSEONAL load opened the personal center
	 * (true) or the login screen (false).
	 */
	private boolean isPersonalInit = false;
	/**
	 * Stays true until the first HOME check; that check starts the home tab directly, and later
	 * HOME checks go through MainHomeActivity.handler.
	 */
	private boolean isInit = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise the platform throws,
		// so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.main_tabhost);
		// Only the SPECIAL category shows the home title header; its views exist only after
		// setContentView has inflated the layout.
		if (TsouConfig.APP_CATEGORY == TsouConfig.Category.SPECIAL) {
			homeTitleLayout = (LinearLayout) findViewById(R.id.in_home_title_layout);
			homeTitleLayout.setVisibility(View.VISIBLE);
			initSpecial1View();
		}
		initView();
	}

	/**
	 * Shows the logo and, when HOME_HAS_WEATHER is set, the weather header, and starts the first
	 * weather load; otherwise it hides the weather area.
	 */
	private void initSpecial1View() {
		mLogoView = (ImageView) findViewById(R.id.home_logo);
		mLogoView.setImageResource(R.drawable.logo);
		mHomeWeatherLayout = (RelativeLayout) findViewById(R.id.homeWeatherLayout);
		mWeatherImageView = (ImageView) findViewById(R.id.main_weather_img);
		mWeatherTextView = (TextView) findViewById(R.id.main_weather_text);

		if (TsouConfig.HOME_HAS_WEATHER) {
			mHomeWeatherLayout.setVisibility(View.VISIBLE);
			loadWeatherInfo();
			// 定位完成后，回调，重新加载天气信息
			if (TsouConfig.HOME_IS_WEATHER_FIXED) {
				((TsouApplication) getApplication())
						.setNotifyLocation(new TsouApplication.NotifyLocation() {

							@Override
							public void knowLocation() {
								loadWeatherInfo();
							}
						});
			}
		} else {
			mHomeWeatherLayout.setVisibility(View.GONE);
		}
	}

	// 加载天气信息
	private void loadWeatherInfo() {

		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so handleMessage can touch views; the worker thread sets mWeatherDrawable and
		// mWeatherTemp1 before it sends message 0.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mWeatherImageView.setBackgroundDrawable(mWeatherDrawable);
				mWeatherTextView
						.setText(mWeatherTemp1 + "\n"
								+ AppShareData.weatherBean.getCityName());
				super.handleMessage(msg);
			};
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Fetches only when the shared AppShareData.weatherBean has no non-empty
				// temperature, so the result is cached for later loads and other screens.
				if (AppShareData.weatherBean == null
						|| AppShareData.weatherBean.getTemp1() == null
						|| "".equals(AppShareData.weatherBean.getTemp1())) {
					String city;
					// A fixed weather setting uses StaticConstant.city, otherwise the bundled city
					// string; an empty city also falls back to the bundled string.
					if (TsouConfig.HOME_IS_WEATHER_FIXED) {
						city = StaticConstant.city;
					} else {
						city = getString(R.string.tsou_city_tianqi);
					}
					AppShareData.weatherBean = WeatherUtil.getWeatherJosn(
							HelpClass.isEmpty(city) ? getString(R.string.tsou_city_tianqi) : city,
							MainTabhostActivity.this);
				}
				try {
					// The check repeats because the fetch can yield null or an empty temperature;
					// in that case, or if building the drawable throws, nothing is posted and the
					// header keeps its previous content.
					if (AppShareData.weatherBean != null
							&& !"".equals(AppShareData.weatherBean.getTemp1())
							&& AppShareData.weatherBean.getTemp1() != null) {
						mWeatherDrawable = WeatherUtil.getWeatherImg(
								AppShareData.weatherBean.getWeather(),
								MainTabhostActivity.this);
						mWeatherTemp1 = AppShareData.weatherBean.getTemp1();
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					return;
				}
			}
		}).start();
	}

	/**
	 * 初始化入场 和 退场动画
	 */
	private void initAnim() {

		// Both sets use fillAfter so the bar stays where the animation leaves it; the listeners
		// swap the bottom_bar1/bottom_bar2 handles to match the bar's state.
		outAnimation = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
		outAnimation.setFillAfter(true);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}

			
			public void onAnimationRepeat(Animation animation) {
			}

	
			public void onAnimationEnd(Animation animation) {
				// When the slide-out ends, the collapsed state is shown: handle 1 is visible, and
				// the bar and handle 2 are hidden.
				bottom_bar1.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				bottom_bar2.setVisibility(View.GONE);
			}
		});

		inAnimation = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
		inAnimation.setFillAfter(true);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				// The slide-in shows the bar and handle 2 at its start, so the bar is visible
				// while it animates in.
				bottom_bar1.setVisibility(View.GONE);
				bottom_bar2.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.VISIBLE);
			}

			
			public void onAnimationRepeat(Animation animation) {
			}

			
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Lays out the content frame for each CID, sizes and adds the bottom buttons, and registers
	 * one TabSpac per tab. The order matters: TabManager must get its host, content and spec array
	 * before any button is checked, because checking starts a tab.
	 */
	@SuppressLint("NewApi")
	private void initView() {

		layout_maintab = (RelativeLayout) findViewById(R.id.layout_maintab);
		mContent = (FrameLayout) findViewById(R.id.layout_content);
		layout_bar = (LinearLayout) findViewById(R.id.layout_bar);

		// For CID 1061 two image handles fold the bottom bar: handle 1 visible means the bar is
		// collapsed, handle 2 visible means it is open.
		if (TsouConfig.APP_CID.equals("1061")) {
			bottom_bar1 = (ImageView) findViewById(R.id.bottom_bar1);
			bottom_bar2 = (ImageView) findViewById(R.id.bottom_bar2);

			bottom_bar1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					bottom_bar1.setVisibility(View.GONE);
					bottom_bar2.setVisibility(View.VISIBLE);
					layout_bar.setVisibility(View.VISIBLE);
				}
			});

			bottom_bar2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					bottom_bar1.setVisibility(View.VISIBLE);
					bottom_bar2.setVisibility(View.GONE);
					layout_bar.setVisibility(View.GONE);
				}
			});
		}
		// Every variant anchors the content below layout_maintab; the branches differ only in how
		// the bottom edge is set.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// For CID 1061 the content has no bottom anchor and the bar starts hidden, so content can
		// reach the bottom of the screen.
		if (TsouConfig.APP_CID.equals("1061")) {
			bottom_bar1.setVisibility(View.VISIBLE);
			bottom_bar2.setVisibility(View.GONE);
			layout_bar.setVisibility(View.GONE);
			initAnim();
			params1.addRule(RelativeLayout.BELOW, layout_maintab.getId());
			mContent.setLayoutParams(params1);
		} else if (TsouConfig.APP_CID.equals("1114")) {
			params1.addRule(RelativeLayout.BELOW, layout_maintab.getId());
			params1.addRule(RelativeLayout.ABOVE, layout_bar.getId());
			mContent.setLayoutParams(params1);
		} else if (HelpClass.isEqual(TsouConfig.APP_CID, "1763", "1823",
				"1941", "1970", "785", "2278", "2784")
				|| TsouConfig.HOME_BOTTOM_COVER) {
			// 只是相对上方布局，底部留出 HOME_BOTTOM_HEIGHT 的空白
			params1.addRule(RelativeLayout.BELOW, layout_maintab.getId());
			// Scales a height given for a 640-wide design to this screen, multiplying before
			// dividing so the ratio is not truncated: HOME_BOTTOM_HEIGHT 100 on a width of 720
			// gives 100*720/640 = 112 px.
			mContent.setPadding(0, 0, 0, TsouConfig.HOME_BOTTOM_HEIGHT
					* StaticConstant.sWidth / 640);
			mContent.setLayoutParams(params1);
		} else {
			// Default layout: the content sits between the top area and the bottom bar.
			params1.addRule(RelativeLayout.BELOW, layout_maintab.getId());
			params1.addRule(RelativeLayout.ABOVE, layout_bar.getId());
			mContent.setLayoutParams(params1);
		}

		mLineView = (ImageView) findViewById(R.id.user_defined_line);
		if (TsouConfig.TAB_HAS_TOP) {
			// Ten design pixels on a 640-wide base; a width of 1080 gives 1080/640*10 = 16.875,
			// cast to 16.
			mLineView.getLayoutParams().height = (int) (StaticConstant.sWidth / 640f * 10);
			mLineView.setVisibility(View.VISIBLE);
		}
		DisplayMetrics metric = new DisplayMetrics();
		if (TsouConfig.IS_BACKGROUND_DIFFENT) {
			layout_maintab.setBackgroundResource(R.drawable.bg_inbody);

		} else {
			layout_maintab.setBackgroundResource(R.drawable.bg_body);

		}
		// The actual display width in pixels; it sets the width of the tab buttons and the 2278
		// margin.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int sWidth = metric.widthPixels;

		// 底部菜单的处理
		ViewGroup.LayoutParams p = mContent.getLayoutParams();
		// Applies the bottom margin only when the content's params support margins; p is the
		// object the content frame holds, so the change reaches the frame.
		if (p instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) p).setMargins(
					0,
					0,
					0,
					getResources().getDimensionPixelSize(
							R.dimen.tsou_bottomMargin));
			// Integer steps run left to right: a width of 720 gives 144, then 144*111/128 = 124,
			// then 124*5/6 = 103 px. With five tabs this is five-sixths of a 2278 tab height.
			if (HelpClass.isEqual(TsouConfig.APP_CID, "2278")) {
				((ViewGroup.MarginLayoutParams) p).setMargins(0, 0, 0, sWidth
						/ 5 * 111 / 128 * 5 / 6);
			}

		}

		// TabManager is a singleton, so this host, content frame and spec array (sized to the tab
		// types, without the extra button) are shared with every other user of instance().
		TabManager tm = TabManager.instance();
		tm.setTabHost(this);
		tm.setContent(mContent);
		tm.initTabSpac(TsouConfig.TAB_BOTTOM_TYPE.length);

		mRadioGroup = (RadioGroup) findViewById(R.id.buttom_radioGroup);

		// The extra toggle button takes a share of the width, so all buttons are the same width: 4
		// tabs plus the toggle on 720 px gives 144 px each.
		final int size = (TsouConfig.TAB_HAS_SHOW_EXTRA_ITEM ? TsouConfig.TAB_BOTTOM_TYPE.length + 1
				: TsouConfig.TAB_BOTTOM_TYPE.length);

		// The toggle button is added first, at child index 0, so every tab's RadioGroup child
		// index is its tab index plus one; dispatchKeyEvent relies on this.
		if (TsouConfig.TAB_HAS_SHOW_EXTRA_ITEM) {
			final Button btn = new Button(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			btn.setBackgroundResource(R.drawable.bt_show);
			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					int count = mRadioGroup.getChildCount();

					if (isShow) {
						btn.setBackgroundResource(R.drawable.bt_show2);
						isShow = false;
						// The loops stop at index 1, so the toggle itself stays visible; INVISIBLE
						// keeps each hidden button's space, so the toggle does not move.
						for (int i = count - 1; i > 0; i--) {
							mRadioGroup.getChildAt(i).setVisibility(View.INVISIBLE);
						}
					} else {
						btn.setBackgroundResource(R.drawable.bt_show);
						isShow = true;
						for (int i = 1; i < count; i++) {
							mRadioGroup.getChildAt(i).setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// Height follows the TAB_HEIGHT/TAB_WIDTH ratio: width 144 with a ratio of 100/120
			// gives 144*100/120 = 120 px.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sWidth / size, 0);
			params.height = params.width * TsouConfig.TAB_HEIGHT
					/ TsouConfig.TAB_WIDTH;
			mRadioGroup.addView(btn, params);
		}

		// The labels are indexed by BottomType ordinal, so this array must follow the enum's
		// declaration order, not the tab order.
		String[] bottomNames = getResources().getStringArray(tsou.activity.yunshangxian.R.array.bottom_names);
		for (int i = 0; i < TsouConfig.TAB_BOTTOM_TYPE.length; i++) {
			RadioButton rb = (RadioButton) View.inflate(this,
					R.layout.main_tabhost_radio, null);

			rb.setBackgroundResource(getBottomImgId(TsouConfig.TAB_BOTTOM_TYPE[i]));
			rb.setText(bottomNames[TsouConfig.TAB_BOTTOM_TYPE[i].ordinal()]);
			rb.setOnCheckedChangeListener(this);
			// Two tags: the default tag holds the BottomType that onCheckedChanged switches on,
			// and the keyed tag holds the tab index it parses into position.
			rb.setTag(TsouConfig.TAB_BOTTOM_TYPE[i]);
			rb.setTag(R.id.buttom_radioGroup, i);
			ViewGroup.LayoutParams params;
			params = new ViewGroup.LayoutParams(sWidth
					/ size, 0);
			params.height = params.width * TsouConfig.TAB_HEIGHT
					/ TsouConfig.TAB_WIDTH;
			// CID 2278 replaces the configured ratio with 111/128: width 144 gives 124 px.
			if (HelpClass.isEqual(TsouConfig.APP_CID, "2278")) {
				params.height = params.width * 111 / 128;
			}
			mRadioGroup.addView(rb, params);

			// Starts from the class getClassByType gives; HOME drops its title bar, SHARE switches
			// to a share list intent, and the other branches keep the default.
			Intent intent = new Intent(this,
					getClassByType(TsouConfig.TAB_BOTTOM_TYPE[i]));

			if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.HOME) {
				intent.putExtra("ExtraTitleBarAble", false);
			} else if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.COMMENT) {
			} else if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.SHARE) {
				intent = new Skip(this).getListIntent(TypeConstant.SHARE,
						TypeConstant.ID_0, "", getString(R.string.my_share));
			} else if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.SHOPPING) {
			} else if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.SPECIAL0) {
			} else if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.SPECIAL1) {
			} else if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.SPECIAL2) {

			}
			// Every tab intent, the replaced SHARE intent included, is told not to show a back
			// control.
			intent.putExtra("ExtraHasBack", false);
			// 在每个界面添加一个ContentView，初始为空
			tm.setTabSpac(i, tm.new TabSpac("item", intent));
			// 158 的主界面是 SPECIAL0，其余按默认选中项处理
			if (HelpClass.isEqual(TsouConfig.APP_CID, "158")) {
				// For CID 158 no button is checked here, so no tab starts during initView; the
				// home position is the SPECIAL0 tab.
				if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.SPECIAL0) {
					mHomePosition = i;
					AppShareData.mHomePosition = i;
				}
			} else {
				// setChecked runs onCheckedChanged right away because the listener is already set,
				// so the default tab starts, or its message is sent, while the bar is still being
				// built.
				if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.TAB_DEFAULT_CHECKED)
					rb.setChecked(true);
			}

			// The HOME index is recorded for every CID; for 158 it overrides the SPECIAL0 index
			// when HOME comes later.
			if (TsouConfig.TAB_BOTTOM_TYPE[i] == TsouConfig.BottomType.HOME) {
				mHomePosition = i;
				AppShareData.mHomePosition = i;
			}
		}
	}

	/**
	 * 如果产品选择，则返回分类列表，否则返回指定栏目的列表
	 * 
	 * @param i 栏目位置，-1 表示最后一个
	 * @return Intent
	 */
	private Intent getSpcialIntent(int i) {
		Intent intent;
		// In product-by-select mode the category menu list is returned and i is ignored.
		if (TsouConfig.IS_PRODUCT_BY_SELECT) {
			intent = new Skip(mContext).getListIntent(TypeConstant.MENU, "1",
					"", "分类");

		} else {
			// -1 selects the last channel: a list of 5 gives index 4.
			if (i == -1) {
				i = AppShareData.channelList.size() - 1;
			}
			ChannelBean bean = AppShareData.channelList.get(i);
			intent = new Skip(mContext).getListIntent(bean.getType(),
					bean.getTypeid(), bean.getChid(), bean.getTitle());
			if (TsouConfig.SPECIAL_INSIDE) {
				intent.putExtra("ExtraTitleBarAble", false);
			} else {
				intent.putExtra("ExtraTitleBarAble", true);
			}
		}
		return intent;
	}

	/**
	 * Maps each tab type to its button drawable; any type not listed returns 0, and
	 * setBackgroundResource(0) leaves the button with no background.
	 */
	private int getBottomImgId(TsouConfig.BottomType bottomType2) {
		switch (bottomType2) {
		case HOME:
			return R.drawable.bottom_home;
		case PERSEONAL:
			return R.drawable.bottom_personal;
		case COLLECTION:
			return R.drawable.bottom_collection;
		case MAP:
			return R.drawable.bottom_map;
		case SET:
			return R.drawable.bottom_set;
		case MORE:
			return R.drawable.bottom_more;
		case SEARCH:
			// CIDs 2427 and 2451 give SEARCH the special0 image, because onCheckedChanged turns
			// their SEARCH button into a custom action.
			if (TsouConfig.APP_CID == "2427" || TsouConfig.APP_CID.equals("2451")) {
				return R.drawable.bottom_special0;// 2427、2451 定制的按钮
			}
			return R.drawable.bottom_search;
		case COMMENT:
			return R.drawable.bottom_comment;
		case SHARE:
			return R.drawable.bottom_share;
		case SHOPPING:
			return R.drawable.bottom_shopping;
		case OTHER:
			return R.drawable.bottom_other;
		case SPECIAL0:
			return R.drawable.bottom_special0;
		case SPECIAL1:
			return R.drawable.bottom_special1;
		case SPECIAL2:
			return R.drawable.bottom_special2;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Gives the default activity for each tab's initial spec; MAP shares MainHomeActivity, and
	 * SPECIAL0 to SPECIAL2 fall through to PersonalCenterActivity.
	 */
	private Class<?> getClassByType(TsouConfig.BottomType bottomType2) {
		switch (bottomType2) {
		case HOME:
			return MainHomeActivity.class;
		case PERSEONAL:
			return PersonalCenterActivity.class;
		case COLLECTION:
			return MainCollectionActivity.class;
		case MAP:
			return MainHomeActivity.class;
		case SET:
			return MainSettingActivity.class;
		case MORE:
			return TsouConfig.APP_CATEGORY == TsouConfig.Category.SPECIAL ? SpecialMoreActivity.class
					: MainSettingActivity.class;
		case SEARCH:
			return MainSearchActivity.class;
		case COMMENT:
			return MainCommentActivity.class;
		case SHARE:
			return TypeOtherActivity.class;
		case SHOPPING:
			return MainShopcartActivity.class;
		case OTHER:
			return TsouConfig.TAB_OTHER_CLASS;
		}
		return PersonalCenterActivity.class;
	}

	/**
	 * 是否已登陆
	 */
	public boolean isUserLogin() {
		// A user counts as logged in when userId is not empty; userId must not be null, because
		// equals is called on it.
		return !AppShareData.userId.equals("");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered in onResume and unregistered in onPause, so tab-change broadcasts are handled
		// only while this screen is in the foreground; a new receiver is made each time, so the
		// pair stays balanced.
		IntentFilter filter = new IntentFilter(action);
		receiver = new MyBroadcastreceiver();
		mContext.registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mContext.unregisterReceiver(receiver);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the uncheck event for the previous button is
		// ignored.
		TabManager tm = TabManager.instance();

		if (isChecked) {
			TsouConfig.BottomType type = (TsouConfig.BottomType) buttonView.getTag();
			// position is set before any message goes out, so a later broadcast replaces the tab
			// the user just picked.
			position = Integer.parseInt(buttonView.getTag(R.id.buttom_radioGroup).toString());
			switch (type) {
			case HOME:

				// The first HOME selection installs and starts the home spec itself, because no
				// broadcast from the home screen can arrive before it runs.
				if (isInit) {
					Intent intenthome = new Intent(this, MainHomeActivity.class);
					intenthome.putExtra("Extra", "home");
					tm.setTabSpac(position, tm.new TabSpac("item", intenthome));
					tm.startTabActivity(position);
					isInit = false;
				} else {
					// Later HOME selections send HOMEVIEW, and the receiver then reinstalls the
					// home spec at position.
					MainHomeActivity.handler
							.sendEmptyMessage(TagBean.HOMEVIEW);
				}

				break;
			case PERSEONAL:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.PERSEONAL);
				break;
			case COLLECTION:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.COLLECTION);
				break;
			case MAP:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.MAP);
				break;
			case SET:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.SET);
				break;
			case MORE:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.MORE);
				break;
			case SEARCH:// 2427、2451 在此处改为定制按钮
				// For CID 2451 the early return has the same effect as the break, since nothing
				// follows the switch.
				if (TsouConfig.APP_CID.equals("2451")) {
					MainHomeActivity.handler
							.sendEmptyMessage(TagBean.YUDING);
					return;
				}

				if (TsouConfig.APP_CID.equals("2427")) {
					MainHomeActivity.handler.sendEmptyMessage(TagBean.YUDING);
				} else {
					// A plain search covers all modules, with no channel or type filter.
					TsouConfig.IS_MENU_SEARCH_ALL = true;// 设置为搜索所有模块
					StaticConstant.searchChid = "";
					StaticConstant.searchType = "";// 查询类型
					MainHomeActivity.handler.sendEmptyMessage(TagBean.SEARCH);
				}
				break;
			case COMMENT:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.COMMENT);
				break;
			case SHARE:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.SHARE);
				break;
			case SHOPPING:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.SHOPPING);
				break;
			case OTHER:

				MainHomeActivity.handler.sendEmptyMessage(TagBean.OTHER);
				break;
			case SPECIAL0:
				MainHomeActivity.handler.sendEmptyMessage(TagBean.SPECIAL0);

				break;
			case SPECIAL1:
				// For CID 2615 this button starts a phone call instead of changing tabs;
				// ACTION_CALL needs the CALL_PHONE permission.
				if (TsouConfig.APP_CID.equals("2615")) {// 2615 直接拨打电话
					Intent intent_tel = new Intent("android.intent.action.CALL",
							Uri.parse("tel:01000000000"));
					startActivity(intent_tel);
				}

				break;
			case SPECIAL2:
				// For CID 2615, if StaticConstant.qq is not empty, the contact id is copied to the
				// clipboard and then an explicit external app component is launched. Each step has
				// its own try, so a failed copy still tries the launch, and each failure shows its
				// own toast.
				if (TsouConfig.APP_CID.equals("2615")) {// 2615 复制QQ号并跳转到QQ
					if (!StaticConstant.qq.equals("")) {

						try {
							ClipboardManager cmb = (ClipboardManager) mContext
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(StaticConstant.qq);
							Toast toast = Toast.makeText(mContext, "成功复制联系QQ号",
									Toast.LENGTH_SHORT);
							toast.show();
						} catch (Exception e) {
							Toast toast = Toast.makeText(mContext, "复制QQ号失败",
									Toast.LENGTH_SHORT);
							toast.show();
							e.printStackTrace();
						}
						try {
							Intent intent_qq = new Intent();
							ComponentName componentName = new ComponentName(
									"com.tencent.mobileqq",
									"com.tencent.mobileqq.activity.SplashActivity");
							intent_qq.setComponent(componentName);
							startActivity(intent_qq);
						} catch (Exception e) {
							Toast toast = Toast.makeText(mContext,
									"启动QQ失败 请检查是否安装手机QQ", Toast.LENGTH_SHORT);
							toast.show();
							e.printStackTrace();
						}
					}

				}

				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of the back key is handled and consumed; the up event and all other
		// keys go on to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			TabManager tm = TabManager.instance();
			// Away from home, back starts the home tab and checks its button, adding one to the
			// index when the toggle button sits at child 0; the check also runs onCheckedChanged
			// for that tab.
			if (tm.getCurPosition() != mHomePosition) {
				tm.startTabActivity(mHomePosition);
				if (TsouConfig.TAB_HAS_SHOW_EXTRA_ITEM) {
					((RadioButton) mRadioGroup.getChildAt(mHomePosition + 1))
							.setChecked(true);
				} else {
					((RadioButton) mRadioGroup.getChildAt(mHomePosition))
							.setChecked(true);
				}
			} else {
				// On the home tab, back asks for confirmation; yes finishes the activity, and no
				// closes the dialog.
				AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
						getString(R.string.quit)).setMessage(
						getString(R.string.isQuit));

				b.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								if (HelpClass.isEqual(TsouConfig.APP_CID,
										"1537", "1723", "1678", "1777", "1839",
										"1843", "1868", "1891", "1897", "1972",
										"2213")) {
									// For these CIDs quitting also clears userId, so isUserLogin
									// reports logged out afterwards.
									AppShareData.userId = "";// 清空用户信息
								}
							}
						});
				b.setNeutralButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				b.show();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 根据广播中的 tag 替换当前位置的标签页内容，并启动该标签页
	 */
	public class MyBroadcastreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TabManager tm = TabManager.instance();
			// A broadcast without "tag" is handled as HOMEVIEW; every case, even an unknown code,
			// ends by starting the spec at position.
			int type = intent.getIntExtra("tag", TagBean.HOMEVIEW);
			switch (type) {
			case TagBean.HOMEVIEW:

				Intent intenthome = new Intent(MainTabhostActivity.this,
						MainHomeActivity.class);
				intenthome.putExtra("Extra", "home");
				tm.setTabSpac(position, tm.new TabSpac("item", intenthome));
				break;
			case TagBean.PERSEONAL:
				// Login-gated tabs: when logged out, the spec opens LoadOrRegister with
				// TASK_CHANGE_MAIN_TAB_BY_CLASS and passes the target activity class in "DATA".
				if (isUserLogin()) {
					tm.setTabSpac(
							position,
							tm.new TabSpac("item", new Intent(
									MainTabhostActivity.this,
									PersonalCenterActivity.class)));
					isPersonalInit = true;
				} else {
					Intent intentPERSEONAL = new Intent(MainTabhostActivity.this,
							LoadOrRegister.class)
							.putExtra("Extra",
									LoadOrRegister.TASK_CHANGE_MAIN_TAB_BY_CLASS)
							.putExtra("DATA", PersonalCenterActivity.class);
					tm.setTabSpac(position,
							tm.new TabSpac("item", intentPERSEONAL));
					isPersonalInit = false;
				}

				break;
			case TagBean.MAP: {
				Intent intentMAP;
				// CID 1941 shows MainNearActivity for the map tab; every other CID shows
				// MainHomeActivity in map mode.
				if (TsouConfig.APP_CID.equals("1941")) {// 1941 的地图模块
					intentMAP = new Intent(MainTabhostActivity.this,
							MainNearActivity.class);
				} else {
					intentMAP = new Intent(MainTabhostActivity.this,
							MainHomeActivity.class);
				}

				intentMAP.putExtra("Extra", "map");
				tm.setTabSpac(position, tm.new TabSpac("item", intentMAP));

				break;
			}
			case TagBean.YUDING:
				// Only CIDs 2427 and 2451 replace the spec here; any other CID restarts the
				// current spec unchanged.
				if (TsouConfig.APP_CID.equals("2427")) {
					Intent intentyuding = new Skip(mContext).getListIntent(
							TypeConstant.COMPANY, TypeConstant.ID_2501,
							"98043", "婚庆定制");
					intentyuding.putExtra("Extra", "home");
					tm.setTabSpac(position,
							tm.new TabSpac("yuding", intentyuding));

				} else if (TsouConfig.APP_CID.equals("2451")) {
					Intent intentyuding = new Skip(mContext).getListIntent(
							TypeConstant.MENU, "0", "99791", "便民服务");
					intentyuding.putExtra("Extra", "home");
					tm.setTabSpac(position, tm.new TabSpac("bm", intentyuding));
				}

				break;
			case TagBean.SPECIAL0:

				// CID 2861 opens a custom menu list; every other CID shows Nearby.
				if (TsouConfig.APP_CID.equals("2861")) {// 2861订制版
					Intent intentyuding = new Skip(mContext).getListIntent(
							TypeConstant.MENU, "0", "121256", "订制");
					intentyuding.putExtra("Extra", "home");
					tm.setTabSpac(position, tm.new TabSpac("dingzhi", intentyuding));

				} else {
					Intent intentyuding = new Intent(mContext, Nearby.class);
					tm.setTabSpac(position, tm.new TabSpac("special0", intentyuding));
				}
				break;
			case TagBean.COLLECTION:
				if (isUserLogin()) {
					Intent intentCOLLECTION = new Intent(MainTabhostActivity.this,
							MainCollectionActivity.class);
					intentCOLLECTION.putExtra("ExtraTitle",
							getString(R.string.collection_title));
					tm.setTabSpac(position,
							tm.new TabSpac("item", intentCOLLECTION));
				} else {
					Intent intentCOLLECTION = new Intent(MainTabhostActivity.this,
							LoadOrRegister.class)
							.putExtra("Extra",
									LoadOrRegister.TASK_CHANGE_MAIN_TAB_BY_CLASS)
							.putExtra("DATA", MainCollectionActivity.class);
					tm.setTabSpac(position,
							tm.new TabSpac("item", intentCOLLECTION));
				}
				break;
			case TagBean.COMMENT:
				if (isUserLogin()) {
					Intent intentCOMMENT = new Intent(MainTabhostActivity.this,
							MainCommentActivity.class);
					intentCOMMENT.putExtra("ExtraTitle", "我的评论");
					tm.setTabSpac(position,
							tm.new TabSpac("item", intentCOMMENT));
				} else {
					Intent intentCOMMENT = new Intent(MainTabhostActivity.this,
							LoadOrRegister.class).putExtra("Extra",
							LoadOrRegister.TASK_CHANGE_MAIN_TAB_BY_CLASS);
					intentCOMMENT.putExtra("DATA", MainCommentActivity.class);
					tm.setTabSpac(position,
							tm.new TabSpac("item", intentCOMMENT));
				}
				break;
			case TagBean.SHOPPING:
				if (isUserLogin()) {
					Intent intentSHOPPING = new Intent(MainTabhostActivity.this,
							MainShopcartActivity.class);
					intentSHOPPING.putExtra("ExtraTitle", "购物车");
					tm.setTabSpac(position,
							tm.new TabSpac("item", intentSHOPPING));
				} else {

					Intent intentSHOPPING = new Intent(MainTabhostActivity.this,
							LoadOrRegister.class).putExtra("Extra",
							LoadOrRegister.TASK_CHANGE_MAIN_TAB_BY_CLASS);
					intentSHOPPING.putExtra("DATA", MainShopcartActivity.class);
					tm.setTabSpac(position,
							tm.new TabSpac("item", intentSHOPPING));

				}
				break;
			case TagBean.SHARE:
				if (isUserLogin()) {
					Intent intentSHARE;
					intentSHARE = new Skip(MainTabhostActivity.this)
							.getListIntent(TypeConstant.SHARE,
									TypeConstant.ID_0, "",
									getString(R.string.my_share));
					tm.setTabSpac(position, tm.new TabSpac("item", intentSHARE));
				} else {
					// Logged-out share uses TASK_CHANGE_MAIN_BY_TYPE and passes a type in
					// "ExtraType" rather than a class.
					TsouConfig.IS_MENU_SEARCH_ALL = true;// 设置为搜索所有模块
					Intent intentSHARE = new Intent(MainTabhostActivity.this,
							LoadOrRegister.class).putExtra("Extra",
							LoadOrRegister.TASK_CHANGE_MAIN_BY_TYPE);
					intentSHARE.putExtra("ExtraType", TypeConstant.SHARE);
					tm.setTabSpac(position, tm.new TabSpac("item", intentSHARE));
				}
				break;
			case TagBean.SET:
				Intent intentset = new Intent(MainTabhostActivity.this,
						MainSettingActivity.class);
				intentset.putExtra("Extra", "setting");
				intentset.putExtra("ExtraTitle", "设置");
				tm.setTabSpac(position, tm.new TabSpac("item", intentset));
				break;
			case TagBean.OTHER:

				// OTHER starts the configured TAB_OTHER_CLASS with no back control.
				tm.setTabSpac(
						position,
						tm.new TabSpac("item",
								new Intent(MainTabhostActivity.this,
										TsouConfig.TAB_OTHER_CLASS)
										.putExtra("ExtraHasBack", false)));
				break;

			default:
				break;
			}
			// The spec at position, whether replaced above or not, is started in the content
			// frame.
			tm.startTabActivity(position);
		}
	}

	// 底部条目对应的消息标识，用于切换到不同模块
	public static final class TagBean {
		/**
		 * The same code set is sent to MainHomeActivity.handler and read back from the "tag"
		 * extra, so each value must be distinct; they run from 0 to 12, with SPECIAL0 at 11 and
		 * YUDING at 12.
		 */
		public static final int OTHER = 5;
		public static final int SET = 7;
		public static final int COMMENT = 2;
		public static final int SHARE = 4;
		public static final int COLLECTION = 1;
		public static final int MORE = 9;
		public static final int PERSEONAL = 0;
		public static final int MAP = 6;
		public static final int HOMEVIEW = 8;
		public static final int SHOPPING = 3;
		public static final int SEARCH = 10;
		public static final int YUDING = 12;
		public static final int SPECIAL0 = 11;

	}
}
