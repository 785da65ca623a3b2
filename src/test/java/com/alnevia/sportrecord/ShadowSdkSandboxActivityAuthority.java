package com.alnevia.sportrecord;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host quirk, not the app's: under Robolectric at SDK 35, LocalActivityManager's child activities
 * fail in ActivityThread.performLaunchActivity, where this asks the package manager something that
 * Robolectric doesn't answer. No intent here is an SDK sandbox's.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
