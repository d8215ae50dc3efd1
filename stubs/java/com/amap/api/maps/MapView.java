// Stand-in for the AMap maps SDK's MapView: a plain view holding an AMap (no map is drawn).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
	private static final String KEY_CAMERA = "amap.camera";
	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/** Restores the camera saved by onSaveInstanceState. */
	public void onCreate(Bundle savedInstanceState) {
		double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
		if (c != null) {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], 0, 0)));
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Stops the location source and drops the markers. */
	public void onDestroy() {
		map.destroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition p = map.getCameraPosition();
		outState.putDoubleArray(KEY_CAMERA, new double[] {p.target.latitude, p.target.longitude, p.zoom});
	}
}
