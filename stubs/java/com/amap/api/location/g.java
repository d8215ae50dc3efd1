// Stand-in for the AMap location SDK's GPS status listener: passes each event and the current status
// to GpsLocator.dispatchGpsStatus.
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {
	private final GpsLocator locator;

	g(GpsLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		GpsLocator.dispatchGpsStatus(locator, event, locator.locationManager.getGpsStatus(null));
	}
}
