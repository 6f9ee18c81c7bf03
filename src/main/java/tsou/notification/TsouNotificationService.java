/*
 * onStartCommand starts at most one connect thread at a time, guarded by isConnecting and
 * mConnection. connect() runs on that thread: it logs in with the package name as both user and
 * password, adds a message listener and only then publishes mConnection. Each message body becomes
 * a notification with its own id and request code. onDestroy sets isDestroyed, which connect
 * checks after publishing so that a connect finishing late closes the connection again.
 */
package tsou.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.Serializable;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 推送服务：通过 XmppConnManager 连接推送服务器，以应用包名为账号登录（账号不存在时先注册），
 * 每条收到的消息显示为通知，点击打开 TsouNotificationActivity。连不上服务器时服务自行停止，
 * 网络恢复后由 NetworkChangeBroadcastReceiver 重新启动。
 */
public class TsouNotificationService extends Service {

	/**
	 * The same key is used to receive the value here and to forward it to notifications.
	 */
	private static final String EXTRA_DATA = "ExtraHomeActivity";
	private static final String CHANNEL_ID = "push";
	private static final String RESOURCE = "Android";

	/** 通知里“进入应用”打开的页面 */
	private Serializable mHomeActivity;
	private XMPPConnection mConnection;
	/**
	 * volatile because the main thread and the connect thread both read and write these flags.
	 */
	private volatile boolean isConnecting = false;
	private volatile boolean isDestroyed = false;
	private int mNotifyId = 0;

	public static Intent getServiceIntent(Context context, Serializable data) {
		Intent intent = new Intent(context, TsouNotificationService.class);
		intent.putExtra(EXTRA_DATA, data);
		return intent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A sticky restart delivers a null intent, so the previous mHomeActivity is kept; in a
			// new process it stays null.
			mHomeActivity = intent.getSerializableExtra(EXTRA_DATA);
		}
		// Repeated starts while connected or connecting do not open a second thread.
		if (mConnection == null && !isConnecting) {
			isConnecting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					connect();
				}
			}).start();
		}
		return START_STICKY;
	}

	private void connect() {
		XmppConnManager manager = XmppConnManager.getInstance();
		XMPPConnection connection = manager.getConnection();
		try {
			// Turned into an XMPPException so the single catch below closes the connection and
			// stops the service.
			if (connection == null || !connection.isConnected()) {
				throw new XMPPException("push server not reachable: " + XmppConnManager.SERVER_HOST
						+ ":" + XmppConnManager.SERVER_PORT);
			}
			if (!connection.isAuthenticated()) {
				String user = getPackageName();
				try {
					// A failed login is treated as a missing account: the account is created and
					// login is retried, and a second failure goes to the outer catch.
					connection.login(user, user, RESOURCE);
				} catch (XMPPException e) {
					connection.getAccountManager().createAccount(user, user);
					connection.login(user, user, RESOURCE);
				}
			}
			// Only Message packets reach the listener, and messages without a body are ignored.
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					String body = ((Message) packet).getBody();
					if (body != null) {
						NotificationBean bean = new NotificationBean();
						bean.setMessage(body);
						showNotification(bean);
					}
				}
			}, new PacketTypeFilter(Message.class));
			// Published only after login and listener registration succeed.
			mConnection = connection;
			// onDestroy may have run while this thread was connecting, when mConnection was still
			// null and nothing was closed; this closes it now.
			if (isDestroyed) {
				throw new XMPPException("push service destroyed");
			}
			L.i("push connected as " + connection.getUser());
		} catch (XMPPException e) {
			L.i("push: " + e.getMessage());
			manager.closeConnection();
			stopSelf();
		} finally {
			// Cleared in every case so a later start can try again.
			isConnecting = false;
		}
	}

	private void showNotification(NotificationBean bean) {
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		Intent intent = new Intent(this, TsouNotificationActivity.class);
		intent.putExtra(TsouNotificationActivity.EXTRA_NOTIFICATION, bean);
		intent.putExtra("ExtraAppname", appName);
		intent.putExtra("Packagename", getPackageName());
		intent.putExtra("ExtraHomeActivity", mHomeActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The counter serves as both notification id and PendingIntent request code, so each
		// notification keeps its own extras instead of FLAG_UPDATE_CURRENT overwriting an earlier
		// one.
		int id = ++mNotifyId;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists leaves it unchanged, so this runs on every
			// notification.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.notification).setContentTitle(appName)
				.setContentText(bean.getMessage()).setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Read by the connect thread after it publishes the connection.
		isDestroyed = true;
		if (mConnection != null) {
			XmppConnManager.getInstance().closeConnection();
			mConnection = null;
		}
	}
}
