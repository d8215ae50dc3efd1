// Stand-in for the AMap location SDK's fixed-interval GPS listener: hands each fix to GpsLocator's helper.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

class e implements LocationListener {
	private final GpsLocator locator;

	e(GpsLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onLocationChanged(Location location) {
		locator.helper.onFix(location);
	}
}
