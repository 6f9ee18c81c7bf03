/*
 * Checks the app's start and its tab host under Robolectric. AppStart must set the screen width,
 * show its logo, save the push preference from the server, start the notification service and hand
 * over to MainTabhostActivity. The start must still reach the tab host with no network, and must
 * show its logo promptly when the server never answers. Another test walks the six-button bottom
 * bar, checking TabManager's position and the hosted screen at each step, then the two steps of
 * the back key. Before each test the server side is started and the user id is cleared.
 */
package tsou.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tsou.host.Host;
import tsou.lib.R;
import tsou.lib.activitynew.Nearby;
import tsou.lib.base.AppShareData;
import tsou.lib.config.StaticConstant;
import tsou.lib.util.TabManager;
import tsou.notification.TsouNotificationService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		Host.startStubs();
		AppShareData.userId = "";
	}

	/** The start: screen size, push preference from Function_Json, splash, then the tab screen. */
	@Test
	public void startShowsSplashThenMainTabs() throws Exception {
		// onCreate must already have set the screen width and shown the logo, before any wait.
		AppStart start = Host.launch(AppStart.class, null);
		assertTrue(StaticConstant.sWidth > 0);
		assertNotNull(start.findViewById(R.id.logo));
		// ispushopen in the UserInfo preferences turns true only once the server's answer is
		// stored, so it is awaited.
		assertTrue(Host.waitFor(() -> RuntimeEnvironment.getApplication()
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getBoolean("ispushopen", false)));
		// Three seconds cover the splash; by then both the notification service and the tab host
		// have been started.
		Host.idle(3000);
		assertEquals(TsouNotificationService.class.getName(),
				shadowOf(start).getNextStartedService().getComponent().getClassName());
		MainTabhostActivity main = Host.next(start);
		assertNotNull(main);
		// More time for AppStart to finish itself; the tab host opens on the home screen.
		Host.idle(2100);
		assertTrue(start.isFinishing());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainHomeActivity);
	}

	/** No network: the start asks no server and still reaches the tab screen. */
	@Test
	public void startWithoutNetworkStillReachesMainTabs() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppStart start = Host.launch(AppStart.class, null);
		Host.idle(3000);
		assertTrue(Host.next(start) instanceof MainTabhostActivity);
	}

	/** A server that takes its time: the push preference is asked in the background, the splash shows at once. */
	@Test
	public void slowServerDoesNotHoldUpTheSplash() throws Exception {
		// The server address is read from the tsou.server property and restored in finally, so
		// later tests reach Host's server again.
		String server = System.getProperty("tsou.server");
		// This socket accepts connections but never answers. The launch must still return within
		// ten seconds with its logo shown, so the push request must not hold up onCreate.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("tsou.server", "http://127.0.0.1:" + silent.getLocalPort() + "/MobiSoft/");
			long t = System.currentTimeMillis();
			AppStart start = Host.launch(AppStart.class, null);
			assertTrue(System.currentTimeMillis() - t < 10000);
			assertNotNull(start.findViewById(R.id.logo));
		} finally {
			System.setProperty("tsou.server", server);
		}
	}

	/** Each tab puts its screen in place; back goes home, then asks to quit. */
	@Test
	public void tabsSwitchScreensAndBackAsksToQuit() throws Exception {
		MainTabhostActivity main = Host.launch(MainTabhostActivity.class, null);
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.buttom_radioGroup);
		assertEquals(6, bar.getChildCount());
		assertTrue(((RadioButton) bar.getChildAt(0)).isChecked());
		StringBuilder names = new StringBuilder(); // each tab shows its word over its stand-in art
		for (int i = 0; i < 6; i++) {
			names.append(((RadioButton) bar.getChildAt(i)).getText()).append(' ');
		}
		assertEquals("首页 周边 地图 搜索 我的 设置 ", names.toString());

		// Index 2 also shows MainHomeActivity, and for a guest index 4 shows LoadOrRegister.
		Class<?>[] screens = { MainHomeActivity.class, Nearby.class, MainHomeActivity.class, MainSearchActivity.class,
				LoadOrRegister.class, MainSettingActivity.class };
		for (int i = 1; i < 6; i++) {
			((RadioButton) bar.getChildAt(i)).performClick();
			Host.idle(200);
			assertEquals(i, TabManager.instance().getCurPosition());
			assertEquals(screens[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}

		// The first back returns to tab 0. The second opens the quit dialog, whose neutral button
		// only closes it and whose positive button finishes the host.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle(200);
		assertEquals(0, TabManager.instance().getCurPosition());
		assertTrue(((RadioButton) bar.getChildAt(0)).isChecked());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle(100);
		assertFalse(quit.isShowing());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertTrue(main.isFinishing());
	}
}
