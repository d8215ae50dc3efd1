package com.fendatia.user.pub;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * Moving a car marker along its track.
 */
public class MapTrackUtil {

	private static final int STEPS = 20;
	private static final long STEP_MILLIS = 50;

	/** The marker's rotation for the heading from point i to the next: degrees counter-clockwise from north. */
	public static double getAngle(int i, List<LatLng> track) {
		LatLng from = track.get(i);
		LatLng to = track.get(i + 1);
		double east = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
		double north = to.latitude - from.latitude;
		double heading = Math.toDegrees(Math.atan2(east, north));
		return (360 - heading) % 360;
	}

	/**
	 * Moves the marker from point to point of the track on its own thread, turning it to each heading;
	 * stops when the marker is removed.
	 */
	public static void moveLooper(final Marker marker, final List<LatLng> track) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < track.size() - 1 && !marker.isRemoved(); i++) {
						LatLng from = track.get(i);
						LatLng to = track.get(i + 1);
						marker.setRotateAngle((float) getAngle(i, track));
						for (int step = 1; step <= STEPS && !marker.isRemoved(); step++) {
							double fraction = (double) step / STEPS;
							marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * fraction,
									from.longitude + (to.longitude - from.longitude) * fraction));
							Thread.sleep(STEP_MILLIS);
						}
					}
				} catch (InterruptedException e) {
					// stops moving
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
