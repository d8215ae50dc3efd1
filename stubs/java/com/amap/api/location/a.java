// Stand-in for the AMap location SDK's request core (GpsLocator's helper): runs GpsLocator for one
// listener and turns each fix into an AMapLocation at the nearest place of the stand-in's table.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.core.Place;

class a {
	/** elapsedRealtime of the last satellite status with at least 3 satellites used in the fix. */
	long i;
	/** Whether GPS is delivering: false once it reports stopping, true again with the next fix. */
	boolean gpsOn;
	final GpsLocator locator;
	private Location last;

	a(Context context, AMapLocationListener listener) {
		locator = new GpsLocator(context, new SystemLocationManager(context), new a_2(listener), this);
	}

	void b(boolean on) {
		gpsOn = on;
	}

	void start(long minTime, float minDistance) {
		locator.startUpdates(minTime, minDistance);
	}

	void stop() {
		locator.stopUpdates();
		locator.handler.removeCallbacksAndMessages(null);
		locator.handler.listener = null;
	}

	/** From both of GpsLocator's listeners (e, f); a fix that both receive is handed on once. */
	void onFix(Location fix) {
		if (last != null && last.getElapsedRealtimeNanos() == fix.getElapsedRealtimeNanos()
				&& last.getLatitude() == fix.getLatitude() && last.getLongitude() == fix.getLongitude()) {
			return;
		}
		last = fix;
		b(true);
		AMapLocation location = new AMapLocation(fix);
		Place place = Place.nearest(fix.getLatitude(), fix.getLongitude());
		location.setProvince(place.province);
		location.setPoiName(place.name);
		locator.handler.sendMessage(locator.handler.obtainMessage(1, location));
	}

	/** Hands each AMapLocation (a fix, or GpsLocator's error) to the listener on the main looper. */
	static class a_2 extends Handler {
		AMapLocationListener listener;

		a_2(AMapLocationListener listener) {
			super(Looper.getMainLooper());
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			if (listener != null && msg.obj instanceof AMapLocation) {
				listener.onLocationChanged((AMapLocation) msg.obj);
			}
		}
	}
}
