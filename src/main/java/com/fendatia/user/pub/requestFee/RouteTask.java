package com.fendatia.user.pub.requestFee;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip being planned (one per app): start and end points, and the distance and duration between them.
 */
public class RouteTask {

	/** Roads are longer than the straight line. */
	private static final float ROAD_FACTOR = 1.3f;
	private static final float SPEED_KM_PER_HOUR = 30f;

	public interface OnRouteCalculateListener {
		/** distance in km, duration in minutes; cost and otherFee are 0 (the server estimates the fare). */
		void onRouteCalculate(float cost, float distance, int duration, float otherFee);
	}

	private static RouteTask instance;
	private final Context context;
	private final List<OnRouteCalculateListener> listeners = new ArrayList<OnRouteCalculateListener>();
	private PositionEntity startPoint;
	private PositionEntity endPoint;

	private RouteTask(Context context) {
		this.context = context;
	}

	public static synchronized RouteTask getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new RouteTask(app);
		}
		return instance;
	}

	public PositionEntity getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(PositionEntity startPoint) {
		this.startPoint = startPoint;
	}

	public PositionEntity getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(PositionEntity endPoint) {
		this.endPoint = endPoint;
	}

	public void addRouteCalculateListener(OnRouteCalculateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Hands the listeners the road distance and duration once both points are set. */
	public void search() {
		if (startPoint == null || endPoint == null) {
			return;
		}
		float[] result = new float[1];
		Location.distanceBetween(startPoint.latitue, startPoint.longitude, endPoint.latitue, endPoint.longitude, result);
		float distance = result[0] * ROAD_FACTOR / 1000f;
		int duration = Math.round(distance / SPEED_KM_PER_HOUR * 60);
		for (OnRouteCalculateListener listener : new ArrayList<OnRouteCalculateListener>(listeners)) {
			listener.onRouteCalculate(0, distance, duration, 0);
		}
	}
}
