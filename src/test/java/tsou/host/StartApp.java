package tsou.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tsou.lib.activity.AppStart;

/**
 * The README's start command: starts the stand-ins of stubs/, launches AppStart under Robolectric,
 * lets the splash run out and prints the screen that shows. Not a test (its name is not one).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.startStubs();
		System.out.println("content server: " + Host.server.base());
		AppStart start = Host.launch(AppStart.class, null);
		// Lets the splash run out before the next screen is taken; AppStartTest waits the same
		// 3000 ms.
		Host.idle(3000);
		Activity main = Host.next(start);
		// Gives the tab screen time to fill its first tab, and AppStart time to finish.
		Host.idle(2500);
		System.out.println("AppStart finishing: " + start.isFinishing());
		System.out.println("== " + main.getClass().getName());
		if (main instanceof ActivityGroup) {
			Activity tab = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
			System.out.println("== tab: " + (tab == null ? null : tab.getClass().getName()));
		}
		System.out.println(Host.dump(main.getWindow().getDecorView()));
	}
}
