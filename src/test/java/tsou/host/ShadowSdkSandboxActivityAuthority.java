package tsou.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's ActivityThread has no system context, so the SDK-sandbox check
 * that ActivityGroup's LocalActivityManager goes through fails there. On a device no tab activity
 * is an SDK-sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * Always false, so LocalActivityManager treats every tab intent as an ordinary activity and
	 * starts it as on a device.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
