// Stand-in for the AMap maps SDK's UiSettings (which map controls show).
package com.amap.api.maps;

public class UiSettings {
	boolean zoomControlsEnabled = true;
	boolean myLocationButtonEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
