/*
 * Stand-in for the Baidu location SDK, for runs and tests under Robolectric: the options that
 * LocationClient honours (scan span, GPS). Not the real SDK.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;
	private boolean openGps;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000, one fix per requestLocation only */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean notify) {
	}

	int getScanSpan() {
		return scanSpan;
	}

	boolean isOpenGps() {
		return openGps;
	}
}
