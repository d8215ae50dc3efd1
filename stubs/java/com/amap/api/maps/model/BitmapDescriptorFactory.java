// Stand-in for the AMap maps SDK's BitmapDescriptorFactory: decodes the app's drawable.
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(ActivityThread.currentApplication().getResources(), resId));
	}
}
