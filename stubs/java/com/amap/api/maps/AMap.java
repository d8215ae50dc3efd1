// Stand-in for the AMap maps SDK's AMap: keeps the camera, the markers and the my-location state; a camera
// move reaches the camera listener on the main looper. In LOCATION_TYPE_LOCATE the first position moves the camera there.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	/** No centre until the first move. */
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
	private OnCameraChangeListener cameraListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;
	private int myLocationType;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocation == null && location != null && myLocationType == LOCATION_TYPE_LOCATE) {
				moveCamera(CameraUpdateFactory.newCameraPosition(
						new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom, 0, 0)));
			}
			myLocation = location;
		}
	};

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = update.apply(camera);
		camera = position;
		main.post(new Runnable() {
			@Override
			public void run() {
				OnCameraChangeListener listener = cameraListener;
				if (listener != null) {
					listener.onCameraChange(position);
					listener.onCameraChangeFinish(position);
				}
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		// The options are ignored, so the marker has no position until setPosition, unlike AMap,
		// which places it at the options' position.
		return new Marker(markers);
	}

	/** The markers added and not yet removed. */
	public List<Marker> getMapScreenMarkers() {
		// Off-screen markers count too; AMap's method returns only those in the visible area.
		return new ArrayList<Marker>(markers);
	}

	public void setLocationSource(LocationSource source) {
		deactivate();
		locationSource = source;
		activate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activate();
		} else {
			deactivate();
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/**
	 * The style is dropped and no my-location dot is drawn, unlike AMap.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	/** The last position the location source gave. */
	public Location getMyLocation() {
		return myLocation;
	}

	private void activate() {
		if (myLocationEnabled && locationSource != null && !sourceActive) {
			sourceActive = true;
			locationSource.activate(myLocationListener);
		}
	}

	void deactivate() {
		if (sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}

	void destroy() {
		deactivate();
		markers.clear();
	}
}
