// Stand-in for the AMap maps SDK's CameraUpdate: turns the current camera into the new one.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current);
}
