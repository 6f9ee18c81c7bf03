/*
 * Runs the app's launch screen: it records screen size and scale factors, optionally registers
 * with the push SDK under a tag, and asks the server in the background whether push should be
 * enabled. Config flags then pick the path: an animated or fading splash, then the swipeable
 * first-run guide, then the home activity, or any later step directly. Once the server answer is
 * back on the main thread, the stored flag is reloaded and, if it is set, the notification service
 * is started.
 */
package tsou.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import luki.base.AppException;

import org.json.JSONException;
import org.json.JSONObject;

import tsou.lib.R;
import tsou.lib.base.NetworkChangeBroadcastReceiver;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TsouRescourse;
import tsou.lib.protocol.Protocol;
import tsou.lib.util.MyPreference;
import tsou.lib.util.Utils;
import tsou.notification.TsouNotificationService;

public class AppStart extends Activity{
	
	
	private int index = 0;// 向导偏移量
	private GestureDetector gd;// 手势
	PackageInfo info;
	private int count;// 数量
	public static int screenWidth, screenHeight;
	/**
	 * Set by getScreenMatrix against a 640x960 base and read as public statics.
	 */
	public static double scaleRate_W, scaleRate;
	private ImageView logoImage;
	// 向导界面
	private static int guid_count;// 向导的数量
	private MyPreference firstSP;

	private int originalW=640;
	
	private int orignalBtnH=790;
	
	// 多图启动画面播完后进入向导或主界面
	Handler splashEndHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (TsouConfig.BOOT_NEED_GUIDE) {
				guide();
			} else {
				skip();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// These metrics go to StaticConstant; getScreenMatrix fills this class's own statics.
		StaticConstant.sWidth = metric.widthPixels;
		StaticConstant.sHeight = metric.heightPixels;
		getScreenMatrix();
		/**
		 * 个推推送
		 */
		Context mContext = getApplicationContext();
		if (TsouConfig.HAS_NOTIFICATION) {
			try {
				PushManager.getInstance().initialize(mContext);
				// 设置标签
				String[] tags = { mContext.getString(R.string.app_name) };
				Tag[] tagParam = new Tag[tags.length];
				for (int i = 0; i < tags.length; i++) {
					Tag t = new Tag();
					t.setName(tags[i]);
					tagParam[i] = t;
				}
				// setTag returns a status code; the switch maps known codes to log text, and any
				// other code keeps the default failure message.
				int i = PushManager.getInstance().setTag(mContext, tagParam);
				String text = "设置标签失败,未知异常";
				switch (i) {
				case 0:
					text = "设置标签成功";
					break;
				case 20001:
					text = "设置标签失败, tag数量过大, 最大不能超过200个";
					break;
				case 20002:
					text = "设置标签失败, 频率过快, 两次间隔应大于1s";
					break;
				case 20003:
					text = "设置标签失败, 标签重复";
					break;
				case 20004:
					text = "设置标签失败, 服务未初始化成功";
					break;
				case 20005:
					text = "设置标签失败, 未知异常";
					break;
				case 20006:
					text = "设置标签失败, tag 为空";
					break;
				default:
					break;
				}
				Log.d("pushTag", text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		firstSP = new MyPreference(this);
		// Runs on the main thread after the background request, whether or not it succeeded, so it
		// reloads the preference rather than trusting the in-memory copy.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				firstSP.loadFromPref();
				if (firstSP.ispushopen) {
					saveObject(NetworkChangeBroadcastReceiver.sIntentData,
							"NotifyData");
					startService(TsouNotificationService.getServiceIntent(
							AppStart.this,
							NetworkChangeBroadcastReceiver.sIntentData));
				}
			};
		};
		// With no connection nothing is fetched, and the previously stored ispushopen value stays
		// as it is.
		if (Utils.isConnect(this)) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					String jsonStr;
					try {
						jsonStr = Protocol.getInstance(AppStart.this)
								.getJsonData(
										"Function_Json?cid="
												+ TsouConfig.APP_CID);
						// A missing or literal "null" response turns push off; a JSONException or
						// AppException leaves the stored value untouched.
						if (jsonStr == null || jsonStr.equals("null")) {
							firstSP.editor.putBoolean("ispushopen", false)
									.commit();
						} else {
							JSONObject jsonObject = new JSONObject(jsonStr);
							int openpush = jsonObject.getInt("openpush");
							if (openpush == 1) {
								firstSP.editor.putBoolean("ispushopen", true)
										.commit();
							} else {
								firstSP.editor.putBoolean("ispushopen", false)
										.commit();
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					Message msg = new Message();
					handler.sendMessage(msg);
				};
			}.execute();
		}

		// init must run before flash or guide because both use logoImage; skip needs no layout.
		if (TsouConfig.BOOT_NEED_SPLASH) {
			init();
			flash();
		} else if (TsouConfig.BOOT_NEED_GUIDE) {
			init();
			guide();
		} else {
			skip();
		}
	}

	// 保存对像
	public boolean saveObject(Serializable ser, String file) {
		// Writes the object to an app-private file, replacing earlier contents; returns true only
		// if writeObject and flush both complete.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean isSucess = false;
		try {
			fos = this.openFileOutput(file, this.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSucess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSucess = false;
		} finally {
			// Each close is tried separately and its exception swallowed, so a failure on one does
			// not stop the other.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSucess;
	}

	/* 获取屏幕分辨率并计算缩放比例 */
	private void getScreenMatrix() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// For a 1080x1920 screen, scaleRate_W = 1080/640 = 1.6875 and scaleRate = 1920/960 = 2.0.
		double scaleW = screenWidth * 1.0 / 640;
		double scaleH = screenHeight * 1.0 / 960;
		scaleRate_W = screenWidth * 1.0 / 640;
		scaleRate = screenHeight * 1.0 / 960;
		System.out.println("screenW=" + screenWidth + " screenH="
				+ screenHeight + " scaleRate_W=" + scaleRate_W + " scaleRate_H="
				+ scaleRate);
	}

	// 初始化
	private void init() {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);
		logoImage = (ImageView) findViewById(R.id.logo);
	}

	@Override
	protected void onDestroy() {
		if(logoImage!=null){
			logoImage.setImageBitmap(null);
		}
		super.onDestroy();
	}

	// 引导页
	private void guide() {
		final SharedPreferences pre = this.getSharedPreferences("myfile", 0);
		// The flag defaults to true, so the guide shows until the start button stores false.
		boolean isFirst = pre.getBoolean("isFirst", true);
		if (isFirst) {
			float scale=StaticConstant.sWidth*1.0f/originalW;
			
			int i=(int)(orignalBtnH*scale);
            ImageView ivStart=(ImageView)findViewById(R.id.ivStart);
			// The start button stays hidden until the last guide page is reached.
			ivStart.setVisibility(View.GONE);
			ivStart.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					pre.edit().putBoolean("isFirst", false).commit();
					skip();
				}});
			
			count = TsouRescourse.drawable.GUARD_ARRAY.length;
			index = 0;
			
			logoImage.setImageResource(TsouRescourse.drawable.GUARD_ARRAY[index]);

			GestureDetector.OnGestureListener gdListener = new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true from onDown is what lets the detector go on to report the
					// fling.
					return true;
				}

				public void onShowPress(MotionEvent e) {
				}

				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				public void onLongPress(MotionEvent e) {
				}

				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// A swipe to the left gives a positive distance and advances a page; movement
					// of 10 px or less is ignored.
					float distance = e1.getX() - e2.getX();
					if (Math.abs(distance) > 10.0f) {
						if (distance > 0) {
							index += 1;
							// The index is clamped, so with 4 pages a further left swipe on page 3
							// stays on page 3, and a right swipe on page 0 stays on 0.
							index = index < count ? index : count - 1;
						} else {
							index -= 1;
							index = index >= 0 ? index : 0;
						}
						logoImage
								.setImageResource(TsouRescourse.drawable.GUARD_ARRAY[index]);
						if (index == count - 1) {
							// 最后一页显示进入按钮
							ivStart.setVisibility(View.VISIBLE);
							
						} else {
							
							ivStart.setVisibility(View.GONE);
						}
					}
					return true;
				}
			};
			gd = new GestureDetector(this, gdListener);
			logoImage.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gd.onTouchEvent(event);
				}
			});

		} else {
			skip();
		}
	}

	// 显示启动画面
	private void flash() {
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (TsouConfig.BOOT_NEED_GUIDE) {
					guide();
				} else {
					skip();
				}
			}
		};

		// The multi-frame splash runs for a fixed time, while the single image fades in from 0.1
		// to full opacity and moves on when the animation ends.
		if (TsouConfig.BOOT_HAS_MULTI_SPLASH) {
			logoImage.setImageResource(R.drawable.loding_multi);
			// The 500 ms delay gives the view time to attach before the AnimationDrawable is
			// started.
			logoImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					AnimationDrawable aDrawable = (AnimationDrawable) logoImage
							.getDrawable();
					aDrawable.start();
					final Timer timer = new Timer();
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							// The timer's one task hands off to the main-thread handler, then
							// cancels the timer so its thread ends.
							splashEndHandler.sendEmptyMessage(1);
							timer.cancel();
						}
					};
					// Total time is frame time times frame count, for example 1000 ms * 3 = 3000
					// ms.
					timer.schedule(tt, TsouConfig.BOOT_SPLASH_TIME
							* TsouConfig.BOOT_SPLASH_MULTI_NUM);
				}
			}, 500);
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
			alphaAnimation.setDuration(TsouConfig.BOOT_SPLASH_TIME);
			logoImage.startAnimation(alphaAnimation);
			// The listener is attached after start, which still works because the end callback
			// only fires later.
			alphaAnimation.setAnimationListener(listener);
		}
	}

	// 跳转（统一处理）
	protected void skip() {
		// Both targets get ExtraTitleBarAble=false; the flag only picks a tabbed or plain home.
		if (TsouConfig.HOME_HAS_BOTTOM_TAB) {
			startActivity(new Intent(this, MainTabhostActivity.class)
					.putExtra("ExtraTitleBarAble", false));
		} else {
			startActivity(new Intent(this, MainHomeActivity.class).putExtra(
					"ExtraTitleBarAble", false));
		}
		end();
	}
	
	// 结束启动画面
	private void end() {
		// Finishing is put off by 2000 ms, so this screen stays behind while the next activity
		// opens.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				AppStart.this.finish();
			}
		}, 2000);
	}
}
