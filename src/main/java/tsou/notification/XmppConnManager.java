/*
 * Keeps one shared XMPP connection to a fixed host and port, opened lazily by getConnection and
 * dropped by closeConnection. Both the manager and the connection sit in static fields, so every
 * caller of getInstance works with the same connection.
 */
package tsou.notification;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

public class XmppConnManager {

	public static int SERVER_PORT = 5225;
	public static String SERVER_HOST = "appserver.example";
	
	private static XMPPConnection mConnection = null;
	private static XmppConnManager mConnManager = null;

	public static XmppConnManager getInstance() {
		if (null == mConnManager)
			mConnManager = new XmppConnManager();
		return mConnManager;
	}

	private boolean openConnection() {
		boolean ret = true;
		try {
			// The host name is resolved before the configuration is built, and only the numeric
			// address is passed on, so a failed lookup also lands in the catch below.
			InetAddress ServerAddr = InetAddress.getByName(SERVER_HOST);
			ConnectionConfiguration config = new ConnectionConfiguration(
					ServerAddr.getHostAddress(), SERVER_PORT);
			/** 自动连接？ */
			config.setReconnectionAllowed(true);
			config.setSASLAuthenticationEnabled(false);
			mConnection = new XMPPConnection(config);
			mConnection.connect();
		} catch (Exception e) {
			e.printStackTrace();
			mConnection = null;
			ret = false;
		}

		return ret;
	}

	public XMPPConnection getConnection() {
		// Null here means the connection was never opened, was closed, or failed to open last
		// time, so each call after a failure tries to connect again and returns null if that fails
		// too.
		if (null == mConnection) {
			if (!openConnection())
				return null;
		}
		return mConnection;
	}

	public void closeConnection() {
		if (null != mConnection) {
			mConnection.disconnect();
			mConnection = null;
		}
	}
}
