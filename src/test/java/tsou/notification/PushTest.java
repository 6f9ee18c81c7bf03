/*
 * Runs the push path end to end: the start screen launching TsouNotificationService, a message
 * from a second account becoming a notification, the notification screen's buttons, restart when
 * the network returns, and behaviour with no server. prosodyPort finds or starts the server once
 * per JVM and caches its port; setUp points XmppConnManager's static host and port at it and
 * closes any connection left by an earlier test, and tearDown closes it again. connect logs in a
 * sending account, registering it first when needed.
 */
package tsou.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import tsou.host.Host;
import tsou.lib.activity.AppStart;

/**
 * Push through a real XMPP server: prosody on 127.0.0.1 with .ci/prosody.cfg.lua, the one that
 * .ci/run starts on XmppConnManager's port 5225, or, when none listens there, one started here.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Port of the server in use; 0 until prosodyPort first runs, then fixed for the JVM.
	 */
	private static int sPort;
	/**
	 * Server process started by prosodyPort, if any; a shutdown hook destroys it.
	 */
	private static Process sProsody;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		Host.startStubs();
		mApp = RuntimeEnvironment.getApplication();
		XmppConnManager.SERVER_HOST = "127.0.0.1";
		XmppConnManager.SERVER_PORT = prosodyPort();
		// The connection is shared through getInstance, so it is closed here to make the next call
		// connect with the host and port just set.
		XmppConnManager.getInstance().closeConnection();
	}

	@After
	public void tearDown() {
		XmppConnManager.getInstance().closeConnection();
	}

	/** The start finds push open and starts the service; a message sent to the app shows as a notification. */
	@Test
	public void startConnectsAndMessageBecomesNotification() throws Exception {
		AppStart start = Host.launch(AppStart.class, null);
		Intent intent = shadowOf(mApp).getNextStartedService();
		assertEquals(TsouNotificationService.class.getName(), intent.getComponent().getClassName());
		assertEquals(AppStart.class, intent.getSerializableExtra("ExtraHomeActivity"));
		// The start writes the NotifyData file in the app's files directory, the saved data used
		// when the service is restarted.
		assertTrue(new File(start.getFilesDir(), "NotifyData").exists());

		// Robolectric does not run started services, so the service is built from the captured
		// intent and started by hand.
		ServiceController<TsouNotificationService> service = Robolectric
				.buildService(TsouNotificationService.class, intent).create().startCommand(0, 1);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The service logs this line under the TsouNotification tag once connected; the
				// user name is the package name.
				return logged("push connected as " + mApp.getPackageName() + "@127.0.0.1/Android");
			}
		}));

		XMPPConnection sender = connect("sender");
		// Addressed to the account named after the package, the message reaches the service's
		// connection.
		Message message = new Message(mApp.getPackageName() + "@127.0.0.1", Message.Type.normal);
		message.setBody("今晚八点停电检修");
		sender.sendPacket(message);
		final NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getAllNotifications().size() == 1;
			}
		}));
		sender.disconnect();
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("今晚八点停电检修", shadowOf(notification).getContentText().toString());

		// The notification's content intent opens the message screen, which shows the body and the
		// notification's title.
		TsouNotificationActivity screen = Host.launch(TsouNotificationActivity.class,
				shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("今晚八点停电检修", ((TextView) screen.findViewById(R.id.message)).getText().toString());
		assertEquals(shadowOf(notification).getContentTitle().toString(),
				((TextView) screen.findViewById(R.id.AppText)).getText().toString());
		service.destroy();
	}

	/** Exit closes the message screen; enter app finishes it while the app runs, else starts the home screen. */
	@Test
	public void messageScreenExitsOrEntersApp() throws Exception {
		NotificationBean bean = new NotificationBean();
		bean.setMessage("hello");
		// Extras the message screen reads: the notification bean, app name, package name and the
		// home class.
		Intent intent = new Intent(mApp, TsouNotificationActivity.class)
				.putExtra(TsouNotificationActivity.EXTRA_NOTIFICATION, bean).putExtra("ExtraAppname", "云上仙")
				.putExtra("Packagename", mApp.getPackageName()).putExtra("ExtraHomeActivity", AppStart.class);
		TsouNotificationActivity screen = Host.launch(TsouNotificationActivity.class, intent);
		screen.findViewById(R.id.btnExit).performClick();
		assertTrue(screen.isFinishing());

		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
		running.processName = mApp.getPackageName();
		ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
		// A running process named exactly like the package counts as the app running, so entering
		// the app only finishes the screen.
		shadowOf(am).setProcesses(Collections.singletonList(running));
		screen = Host.launch(TsouNotificationActivity.class, intent);
		screen.findViewById(R.id.btnEnterApp).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// A process name with a suffix does not count, so entering starts the home class with
		// CLEAR_TOP.
		running.processName = mApp.getPackageName() + ":other";
		screen = Host.launch(TsouNotificationActivity.class, intent);
		screen.findViewById(R.id.btnEnterApp).performClick();
		assertTrue(screen.isFinishing());
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(AppStart.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** The network coming back restarts the service with the saved data, once push was opened. */
	@Test
	public void networkBackRestartsService() throws Exception {
		// Before the start screen has run, a connectivity broadcast starts nothing.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(100);
		assertNull(shadowOf(mApp).getNextStartedService());

		Host.launch(AppStart.class, null);
		// The start's own service launch is cleared so only the broadcast's restart is seen.
		shadowOf(mApp).clearStartedServices();
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(100);
		Intent intent = shadowOf(mApp).getNextStartedService();
		assertEquals(TsouNotificationService.class.getName(), intent.getComponent().getClassName());
		assertEquals(AppStart.class, intent.getSerializableExtra("ExtraHomeActivity"));

		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the broadcast starts no service.
		shadowOf(cm).setActiveNetworkInfo(null);
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(100);
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	/** With no push server the connection is null, the service stops itself and the start goes on; later calls try again. */
	@Test
	public void noServerServiceStopsAndAppGoesOn() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// A port closed right after binding has no listener, so getConnection returns null rather
		// than throwing.
		XmppConnManager.SERVER_PORT = closed.getLocalPort();
		assertNull(XmppConnManager.getInstance().getConnection());

		AppStart start = Host.launch(AppStart.class, null);
		ServiceController<TsouNotificationService> service = Robolectric.buildService(
				TsouNotificationService.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
		final TsouNotificationService s = service.get();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(s).isStoppedBySelf();
			}
		}));
		// The start screen still moves on after its wait even though push failed.
		Host.idle(3000);
		assertNotNull(Host.next(start));

		// the server up again: the next call connects
		assertNull(XmppConnManager.getInstance().getConnection());
		XmppConnManager.SERVER_PORT = prosodyPort();
		assertTrue(XmppConnManager.getInstance().getConnection().isConnected());
	}

	private static boolean logged(String text) {
		// Scans the log lines Robolectric kept for the tag for an exact match.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TsouNotification")) {
			if (item.msg.equals(text)) {
				return true;
			}
		}
		return false;
	}

	private static XMPPConnection connect(String user) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", sPort);
		// With SASL off, Smack logs in with non-SASL authentication.
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		try {
			// Creating an account that exists already throws; the error is ignored so repeated
			// runs reuse the account.
			connection.getAccountManager().createAccount(user, user);
		} catch (XMPPException e) {
			// 已注册
		}
		// The password equals the user name and the resource is test.
		connection.login(user, user, "test");
		return connection;
	}

	/** The port of prosody on 127.0.0.1: the one .ci/run started on 5225, else one started here. */
	private static synchronized int prosodyPort() throws Exception {
		// Runs under the class lock, so the server is looked for or started at most once per JVM.
		if (sPort == 0) {
			if (listening(5225)) {
				sPort = 5225;
			} else {
				// A free port is found by binding 0 and closing; the server gets it through
				// PROSODY_PORT, with its data in a fresh temporary directory and its output in
				// out.txt there.
				ServerSocket free = new ServerSocket(0);
				free.close();
				File dir = Files.createTempDirectory("prosody").toFile();
				ProcessBuilder pb = new ProcessBuilder("prosody", "-F", "--config",
						new File(".ci/prosody.cfg.lua").getAbsolutePath());
				pb.environment().put("PROSODY_DIR", dir.getPath());
				pb.environment().put("PROSODY_PORT", String.valueOf(free.getLocalPort()));
				pb.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"));
				sProsody = pb.start();
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						sProsody.destroy();
					}
				});
				// Waits up to about ten seconds, 100 tries of 100 ms each, for the port to accept
				// connections.
				for (int i = 0; i < 100 && !listening(free.getLocalPort()); i++) {
					Thread.sleep(100);
				}
				sPort = free.getLocalPort();
			}
		}
		return sPort;
	}

	/**
	 * True when a TCP connection to the local port succeeds within 500 ms; any failure counts as
	 * not listening.
	 */
	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
