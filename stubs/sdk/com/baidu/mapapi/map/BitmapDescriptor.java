/*
 * Stand-in for the Baidu map SDK (a map renderer), for runs and tests under Robolectric: it keeps
 * what the app gives the map, and draws no tiles. Not the real SDK.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
