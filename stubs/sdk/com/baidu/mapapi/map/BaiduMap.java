/*
 * Stand-in for the Baidu map SDK (a map renderer), for runs and tests under Robolectric: it keeps
 * what the app gives the map, and draws no tiles. Not the real SDK.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	private MapStatus mapStatus = new MapStatus(12f, null);
	private MyLocationData locationData;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		float zoom = Float.isNaN(update.zoom) ? mapStatus.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		mapStatus = new MapStatus(zoom, update.target != null ? update.target : mapStatus.target);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** What is drawn on the map, oldest first */
	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void clear() {
		overlays.clear();
	}
}
