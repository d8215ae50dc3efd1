// Stand-in for the AMap location SDK's LocationManagerProxy: one per app; each request runs GpsLocator
// on Android's LocationManager (see a).
package com.amap.api.location;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private final Context context;
	private final Map<AMapLocationListener, a> requests = new HashMap<AMapLocationListener, a>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new LocationManagerProxy(app);
		}
		return instance;
	}

	/** Fixes come from the "gps" provider whatever the provider asked for. */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		a request = new a(context, listener);
		requests.put(listener, request);
		request.start(minTime, minDistance);
	}

	/** GpsLocator always uses GPS, so this changes nothing. */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		a request = requests.remove(listener);
		if (request != null) {
			request.stop();
		}
	}

	public void destroy() {
		for (a request : requests.values()) {
			request.stop();
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
