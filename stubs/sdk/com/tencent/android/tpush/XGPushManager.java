/*
 * Stand-in for the Tencent push SDK (a push service), for runs and tests under Robolectric: it
 * registers nothing and no push ever arrives. Not the real SDK.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context) {
	}
}
