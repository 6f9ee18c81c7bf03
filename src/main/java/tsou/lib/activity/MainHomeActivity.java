/*
 * Builds the home screen in code: an optional title bar above an OtherView that fills the
 * remaining space. loadChannel fetches the top-level channels, copies them into
 * AppShareData.channelList, and feeds the same result to OtherView, to a LineView added to ll3 and
 * to a MetroView added to ll4. The static handler turns each message's what value into a broadcast
 * on MainTabhostActivity.action with a "tag" extra.
 */
package tsou.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tsou.activity.yunshangxian.R;
import tsou.lib.base.AppShareData;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ChannelBean;
import tsou.lib.common.Async;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.ServersPort;
import tsou.lib.util.ToastShow;
import tsou.lib.view.MetroView;
import tsou.view.LineView;
import tsou.view.MainHomeTitleView;
import tsou.view.OtherView;

/**
 * 首页：首页标题 + 首页频道（广告、频道图片）；OtherView 留空的 ll3、ll4 放频道图片行 LineView 和 Metro 格子 MetroView。
 * 底部菜单通过 handler 发送切换消息（MainTabhostActivity.TagBean），转为 "Map" 广播交给 MainTabhostActivity。
 */
public class MainHomeActivity extends Activity {
	/**
	 * Static and replaced on each onCreate, so it refers to the handler of the most recently
	 * created instance. It is null until the first onCreate.
	 */
	public static Handler handler;
	private OtherView mOtherView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context appContext = getApplicationContext();
		// The broadcast is sent from the application context captured before the handler is built.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				appContext.sendBroadcast(new Intent(MainTabhostActivity.action).putExtra("tag", msg.what));
			}
		};

		Intent intent = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The title bar is shown unless the intent sets ExtraTitleBarAble to false.
		if (intent.getBooleanExtra("ExtraTitleBarAble", true)) {
			layout.addView(new MainHomeTitleView(this).getView());
		}
		mOtherView = new OtherView(this);
		// A height of 0 with weight 1 makes the OtherView take all the height left under the title
		// bar.
		layout.addView(mOtherView.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		loadChannel();

		// An Extra value of "map" opens the location screen on top, after the page layout is set
		// and loadChannel has been called.
		if ("map".equals(intent.getStringExtra("Extra"))) {
			startActivity(new Intent(this, LocationSourceActivity.class).putExtra("ExtraHasBack", true));
		}
	}

	/** 取首页频道，保存到 AppShareData.channelList 并显示 */
	private void loadChannel() {
		new Async(this).taskInitChannel(ServersPort.getInstance().Channel_List("0"),
				new Async.TaskStatusListener<AsyncResult<ChannelBean>>() {
					@Override
					public void onResult(AsyncResult.ResultType status, AsyncResult<ChannelBean> result,
							Async.LoadedFrom loadedFrom) {
						if (status == AsyncResult.ResultType.SUCCESS) {
							// The shared list is replaced, not merged, so it holds only the
							// channels from this load.
							AppShareData.channelList.clear();
							AppShareData.channelList.addAll(result.list);
							// msg is set to TypeConstant.MENU before the same result is handed to
							// the three views.
							result.msg = TypeConstant.MENU;
							mOtherView.setData(result);
							LineView lineView = new LineView(MainHomeActivity.this);
							lineView.setData(result);
							((ViewGroup) mOtherView.findViewById(R.id.ll3)).addView(lineView.getView());
							// The MetroView is added to ll4 with a height equal to
							// StaticConstant.sWidth.
							MetroView metroView = new MetroView(MainHomeActivity.this);
							metroView.setData(result);
							((ViewGroup) mOtherView.findViewById(R.id.ll4)).addView(metroView.getView(),
									new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StaticConstant.sWidth));
						} else if (status != AsyncResult.ResultType.EMPTY) {
							// Only FAILED and ERROR show the default toast. EMPTY leaves the area
							// without any message.
							ToastShow.getInstance(MainHomeActivity.this).show();
						}
					}
				});
	}
}
