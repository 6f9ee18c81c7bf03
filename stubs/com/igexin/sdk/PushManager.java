package com.igexin.sdk;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Getui push SDK's PushManager. Push itself goes through TsouNotificationService
 * (XMPP); this keeps the SDK's tag rules and answers setTag with its result codes.
 */
public class PushManager {

	private static PushManager mPushManager = null;

	private boolean isInitialized = false;
	private long mLastTagTime = -1;

	public static synchronized PushManager getInstance() {
		if (mPushManager == null) {
			mPushManager = new PushManager();
		}
		return mPushManager;
	}

	public void initialize(Context context) {
		// Only sets a flag; Getui's initialize starts its push service.
		isInitialized = true;
	}

	/**
	 * @return 0 成功；20001 超过 200 个；20002 两次间隔不足 1s；20003 标签重复；20004 未初始化；20006 标签为空
	 */
	public int setTag(Context context, Tag[] tags) {
		if (!isInitialized) {
			return 20004;
		}
		long now = SystemClock.elapsedRealtime();
		boolean tooFast = mLastTagTime >= 0 && now - mLastTagTime < 1000;
		mLastTagTime = now;
		if (tooFast) {
			return 20002;
		}
		if (tags == null || tags.length == 0) {
			return 20006;
		}
		if (tags.length > 200) {
			return 20001;
		}
		Set<String> names = new HashSet<String>();
		for (Tag tag : tags) {
			if (tag == null || tag.getName() == null || tag.getName().length() == 0) {
				return 20006;
			}
			if (!names.add(tag.getName())) {
				return 20003;
			}
		}
		return 0;
	}
}
