package tsou.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import baiduweb.BaiduWebServer;
import contentserver.ContentServer;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part under Robolectric: starts the stand-ins of stubs/ on 127.0.0.1 (once a JVM,
 * before the app's classes read their addresses), starts the activities that the app asks for
 * as a device would, lets time pass, and reads a screen back as text.
 */
public class Host {
	public static ContentServer server;
	public static BaiduWebServer baidu;

	public static synchronized void startStubs() throws Exception {
		// Started once a JVM under the class lock, so every later caller sees the same servers and
		// ports.
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = ContentServer.start(0);
			server.setSystemProperties();
			baidu = new BaiduWebServer().start(0);
			// The address keeps its trailing slash, so paths are appended directly after it.
			System.setProperty("tsou.baidu.api", "http://127.0.0.1:" + baidu.port() + "/");
			try {
				// The factory can be set only once a JVM, and a second call throws an Error.
				URLConnection.setContentHandlerFactory(new ImageAsStream());
			} catch (Error alreadySet) {
				// once a JVM
			}
		}
	}

	/** As on a device, URLConnection.getContent() of an image answers its stream (the JVM's handlers make AWT images). */
	static class ImageAsStream implements ContentHandlerFactory {
		public ContentHandler createContentHandler(String mimetype) {
			// Answering null for non-image types leaves them to the JVM's own handlers.
			return !mimetype.startsWith("image/") ? null : new ContentHandler() {
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			};
		}
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		}
		// setup() takes the activity through create, start and resume and makes it visible, as a
		// launch on a device would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that {@code from} asked for last, as the device would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			// Intents started through the application context, such as those with NEW_TASK, are
			// looked up there when the activity has none.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		// Only explicit intents can be followed, since getComponent() is null otherwise.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/**
	 * Lets ms of the device's clock pass: runs the main looper's due messages while the clock
	 * moves on a frame at a time (a message that posts itself again, as a scroller does, sees
	 * time pass as on a device), and gives the background threads time to work.
	 */
	public static void idle(long ms) throws Exception {
		// This counts device time, not wall time. For example, idle(1000) takes 63 steps of 16 ms
		// and sleeps about 0.63 s for real.
		long end = SystemClock.uptimeMillis() + ms;
		while (SystemClock.uptimeMillis() < end) {
			step();
		}
	}

	/** Runs the main looper until done answers true, or 20 s pass. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		// The limit is wall-clock time, so it stays 20 s however far the device clock moves; each
		// step also moves the device clock by 16 ms.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			step();
			if (done.call()) {
				return true;
			}
		}
		return false;
	}

	private static void step() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 200 tasks run per step, so a message that posts itself again cannot spin without
		// the clock moving.
		for (int i = 0; i < 200 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
		// Gives background threads, such as AsyncTasks and network reads, real time to finish.
		Thread.sleep(10);
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
	}

	/** The shown texts of a view tree, one a line, indented by depth. */
	public static String dump(View v) {
		StringBuilder sb = new StringBuilder();
		dump(v, 0, sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = null;
		if (v instanceof CompoundButton) {
			// Check boxes are always listed as "[x] tag text" or "[ ] tag text", even when their
			// text is empty.
			text = "[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + v.getTag() + " "
					+ ((TextView) v).getText();
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text = ((TextView) v).getText().toString();
		}
		if (text != null) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			sb.append(text.trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Each level indents its children by two more spaces, even when the group itself
				// shows no text.
				dump(g.getChildAt(i), depth + 1, sb);
			}
		}
	}
}
