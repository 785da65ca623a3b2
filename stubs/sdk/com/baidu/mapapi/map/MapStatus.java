/*
 * Stand-in for the Baidu map SDK (a map renderer), for runs and tests under Robolectric: it keeps
 * what the app gives the map, and draws no tiles. Not the real SDK.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final float zoom;
	public final LatLng target;

	MapStatus(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}

	public static class Builder {
		private LatLng target;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		/** A status that moves the centre only; its zoom is left unset */
		public MapStatus build() {
			return new MapStatus(Float.NaN, target);
		}
	}
}
