/*
 * Stand-in for the Baidu location SDK (a device's location service), for runs and tests under
 * Robolectric. Not the real SDK: it takes its fixes from Android's LocationManager (the GPS
 * provider when the option opens GPS, and the network provider), so that a run feeds it positions
 * through Robolectric's ShadowLocationManager, and hands each on as a BDLocation whose time is the
 * fix's time as yyyy-MM-dd HH:mm:ss.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		if (option.getScanSpan() >= 1000) {
			for (String provider : providers()) {
				locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0, systemListener,
						Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(systemListener);
	}

	/** Hands on the newest known fix, if any */
	public void requestLocation() {
		if (!started) {
			return;
		}
		Location newest = null;
		for (String provider : providers()) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		if (newest != null) {
			final Location fix = newest;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.isOpenGps()) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		Date time = location.getTime() != 0 ? new Date(location.getTime()) : new Date();
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
		BDLocation bdLocation = new BDLocation(type, location.getLatitude(), location.getLongitude(),
				location.getBearing(), date);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
