/*
 * Holds the text of one push message; being Serializable, it can travel as an Intent or Bundle
 * extra.
 */
package tsou.notification;

import java.io.Serializable;

/**
 * 一条推送消息
 */
public class NotificationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
