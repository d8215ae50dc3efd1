/*
 * Posts a fare estimate request for the signed-in user and logs the reply. A volatile flag is set
 * before posting and cleared in both the success and failure callbacks, so requestFee ignores
 * calls while a request is in flight; those calls are not queued. requestFeeDelay makes the same
 * call later on a one-shot timer thread.
 */
package com.fendatia.user.pub.requestFee;

import android.app.Activity;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.Utils;
import com.tools.UsualTools;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class RequestFeeUtil {
	
	private Activity activity;
	public RequestFeeUtil(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * True from just before the post until a callback runs; volatile because the callbacks run on
	 * the main thread while requestFee may run on a timer thread.
	 */
	private volatile boolean isRequaring;
	private AsyncHttpClient client;
	public synchronized void requestFee(int car_type_id, float estimate_distance, String estimate_time, float other_fee) {
		if(!isRequaring) {
			if(client == null) {
				client = new AsyncHttpClient();
			}
			// The id is sent one higher than passed in, so a caller's 0 goes out as 1.
			car_type_id++;
			RequestParams params = new RequestParams();
			params.put("user_id", Utils.getUserId(activity));
			params.put("car_type_id", car_type_id);
			params.put("estimate_distance", estimate_distance);
			params.put("estimate_time", estimate_time);
			params.put("other_fee", other_fee);
			
			UsualTools.showPrintMsg("user_id=" + Utils.getUserId(activity));
			UsualTools.showPrintMsg("car_type_id=" + car_type_id);
			UsualTools.showPrintMsg("estimate_distance=" + estimate_distance);
			UsualTools.showPrintMsg("estimate_time=" + estimate_time);
			UsualTools.showPrintMsg("other_fee=" + other_fee);
			
			PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
			client.setCookieStore(myCookieStore);
			MHttpUtils.setHeader(activity, client);
			isRequaring = true;
			// The handler is bound to the main looper, so its callbacks run on the UI thread
			// whatever thread requestFee was called from.
			client.post(activity, MHttpUtils.url("https://api.carhailing.example/orders/add/cos_estimate"), params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					isRequaring = false;
					String result = new String(responseBody);
					UsualTools.showPrintMsg(result);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					isRequaring = false;
				}
			});
		}
	}
	
	public void requestFeeDelay(final int car_type_id, final float estimate_distance, final String estimate_time, final float other_fee, long delay) {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				requestFee(car_type_id, estimate_distance, estimate_time, other_fee);
				// Cancelling after the single run ends the timer's background thread; each call
				// creates its own Timer.
				timer.cancel();
			}
		};
		timer.schedule(task, delay);
	}
}
