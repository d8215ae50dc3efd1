/*
 * Registers the GPS provider's location updates and GPS status callbacks with a LocationManager,
 * and removes them again. startUpdates adds the status listener and two update listeners, all
 * delivered on the main looper: one uses the caller's interval and distance, the other is fixed at
 * 5000 ms and 0 m. stopUpdates removes all three. Status events come back through
 * dispatchGpsStatus into handleGpsStatus, which writes to helper. A refused registration is
 * reported as a message through handler instead of an exception.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

/**
 * GPS定位
 * 
 */
public class GpsLocator {
	public LocationManager locationManager = null;
	Context context;
	private final GpsStatus.Listener gpsStatusListener = new g(this);
	LocationListener fixedLocationListener = new e(this);
	LocationListener userLocationListener = new f(this);
	a helper;
	a.a_2 handler;

	// 供GPS状态监听回调转发
	static void dispatchGpsStatus(GpsLocator locator, int event, GpsStatus status) {
		locator.handleGpsStatus(event, status);
	}

	/**
	 * handler may be null, since the failure path checks it, but helper must be set before status
	 * events arrive because handleGpsStatus uses it unchecked.
	 */
	GpsLocator(Context context, LocationManager locationManager, a.a_2 handler, a helper) {
		this.context = context;
		this.locationManager = locationManager;
		this.helper = helper;
		this.handler = handler;
	}

	void clearUpdates() {
	}

	/**
	 * 开始请求定位
	 * 
	 * @param minTime
	 *            请求的最小时间
	 * @param minDistance
	 *            请求的最小位移
	 */
	void startUpdates(final long minTime, final float minDistance) {
		try {
			Looper mainLooper = this.context.getMainLooper();
			// A calling thread without a Looper would leave the status listener on a looper that
			// never runs, so the registration moves to the main looper, where everything is delivered.
			if (Looper.myLooper() == null) {
				new Handler(mainLooper).post(new Runnable() {
					@Override
					public void run() {
						// The posted call runs on the main thread, which has a looper, so it goes
						// straight to registration and does not post again.
						startUpdates(minTime, minDistance);
					}
				});
				return;
			}

			this.locationManager.addGpsStatusListener(this.gpsStatusListener);
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
					this.userLocationListener, mainLooper);
			// This request ignores minTime and minDistance and always asks for 5000 ms and 0 m.
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0.0F,
					this.fixedLocationListener, mainLooper);
		} catch (SecurityException | IllegalArgumentException exception) {
			// A missing location permission or gps provider is reported as message what=100 with
			// provider "gps"; it is dropped when handler is null.
			Message message = Message.obtain();
			AMapLocation location = new AMapLocation("");
			location
					.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
			location.setProvider(LocationManager.GPS_PROVIDER);
			message.obj = location;
			message.what = 100;
			if (this.handler != null) {
				this.handler.sendMessage(message);
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * 停止请求定位
	 * 
	 */
	void stopUpdates() {
		// Unlike startUpdates, nothing here is caught, so an exception from LocationManager
		// reaches the caller.
		if (this.userLocationListener != null) {
			this.locationManager.removeUpdates(this.userLocationListener);
		}

		if (this.gpsStatusListener != null) {
			this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
		}

		if (this.fixedLocationListener != null) {
			this.locationManager.removeUpdates(this.fixedLocationListener);
		}

	}

	/**
	 * gps状态回调
	 * 
	 * @param event
	 *            gps事件类型
	 * @param status
	 */
	private void handleGpsStatus(int event, GpsStatus status) {
		// GPS_EVENT_FIRST_FIX is ignored.
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int maxSatellites = status.getMaxSatellites();
			int usedCount = 0;

			// Counts the satellites used in the fix, and the loop ends early once the count passes
			// getMaxSatellites. Example: 9 satellites listed with 4 in the fix gives 4, so
			// helper.i gets the current elapsed realtime; with 2 in the fix it is left unchanged.
			for (Iterator<GpsSatellite> iterator = status.getSatellites().iterator(); iterator
					.hasNext() && usedCount <= maxSatellites;) {
				GpsSatellite satellite = iterator.next();
				if (satellite.usedInFix()) {
					++usedCount;
				}
			}

			if (usedCount >= 3) {
				this.helper.i = SystemClock.elapsedRealtime();
			}
		} else if (event != GpsStatus.GPS_EVENT_STARTED) {
			if (event == GpsStatus.GPS_EVENT_STOPPED) {
				this.helper.b(false);
			}
		}

	}
}
