/*
 * Stand-in for the Baidu location SDK (a device's location service), for runs and tests under
 * Robolectric: a fix as LocationClient hands it on. Not the real SDK.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float direction;
	private final String time;

	public BDLocation(int locType, double latitude, double longitude, float direction, String time) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.time = time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getDirection() {
		return direction;
	}

	/** yyyy-MM-dd HH:mm:ss */
	public String getTime() {
		return time;
	}
}
