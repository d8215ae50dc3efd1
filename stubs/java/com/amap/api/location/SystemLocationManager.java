// Stand-in for the AMap location SDK's LocationManager access: calls go to the system LocationManager after its
// permission check; GpsStatus listeners (which throw from Android 11 on) are served from GnssStatus callbacks.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.ILocationManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

class SystemLocationManager extends LocationManager {
	private final Context context;
	private final LocationManager system;
	private final Map<GpsStatus.Listener, GnssStatus.Callback> callbacks = new HashMap<GpsStatus.Listener, GnssStatus.Callback>();
	private GnssStatus status = new GnssStatus.Builder().build();
	private int ttff;

	SystemLocationManager(Context context) {
		super(context, new ILocationManager.Default());
		this.context = context;
		system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Required here for every provider, even where Android's LocationManager accepts
	 * ACCESS_COARSE_LOCATION, as for the network provider.
	 */
	private void checkPermission() {
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("\"gps\" location provider requires ACCESS_FINE_LOCATION permission.");
		}
	}

	@Override
	public boolean addGpsStatusListener(final GpsStatus.Listener listener) {
		checkPermission();
		GnssStatus.Callback callback = new GnssStatus.Callback() {
			@Override
			public void onStarted() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
			}

			@Override
			public void onStopped() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				ttff = ttffMillis;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
			}

			@Override
			public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
				status = gnssStatus;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
			}
		};
		callbacks.put(listener, callback);
		return system.registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
	}

	@Override
	public void removeGpsStatusListener(GpsStatus.Listener listener) {
		GnssStatus.Callback callback = callbacks.remove(listener);
		if (callback != null) {
			system.unregisterGnssStatusCallback(callback);
		}
	}

	/**
	 * The argument is ignored and a new GpsStatus is built on each call, whereas LocationManager
	 * fills in a non-null one it is given.
	 */
	@Override
	public GpsStatus getGpsStatus(GpsStatus old) {
		return GpsStatus.create(status, ttff);
	}

	@Override
	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
		checkPermission();
		system.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		system.removeUpdates(listener);
	}
}
