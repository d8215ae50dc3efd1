/*
 * Drives class a through a Robolectric location manager. Fake satellite reports check request.i
 * against the used-satellite count, then a fix and the GNSS start, first-fix and stop events check
 * request.gpsOn. Each simulated event is followed by idling the main looper so queued callbacks
 * run before the assert.
 */
package com.amap.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;


/** GpsLocator's rules: a fix time needs 3 used satellites; GPS stopping marks it off. */
@RunWith(RobolectricTestRunner.class)
public class GpsLocatorTest {

	/**
	 * Builds a status with ids 1..visible, all GPS, marking only the first used ones as used in
	 * the fix; satellites(5, 2) has ids 1 and 2 used.
	 */
	private static GnssStatus satellites(int visible, int used) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 1; i <= visible; i++) {
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used, false, 0, false, 0);
		}
		return b.build();
	}

	@Test
	public void satelliteCountAndStopEvent() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		a request = new a(app, null);
		request.start(2000, 15);
		lm.simulateGnssStatus(satellites(5, 2));
		shadowOf(Looper.getMainLooper()).idle();
		// Two used satellites must leave the value at 0; three must set it to the current
		// elapsed-realtime clock, which Robolectric does not advance between these calls.
		assertEquals(0, request.i);
		lm.simulateGnssStatus(satellites(5, 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SystemClock.elapsedRealtime(), request.i);

		Location fix = new Location("gps");
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		lm.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(request.gpsOn);
		lm.simulateGnssStatusStarted();
		lm.simulateGnssStatusFirstFix(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Start and first-fix events keep the flag on; only the stop event clears it.
		assertTrue(request.gpsOn);
		lm.simulateGnssStatusStopped();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(request.gpsOn);
	}
}
