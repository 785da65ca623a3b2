/*
 * Stand-in for the Baidu location SDK, for runs and tests under Robolectric. Not the real SDK.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
