// Stand-in for the AMap maps SDK's MarkerOptions (the look is not kept).
package com.amap.api.maps.model;

public class MarkerOptions {
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		return this;
	}
}
