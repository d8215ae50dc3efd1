/*
 * Receives broadcasts and forwards those whose action matches the one given at construction to a
 * single listener, with or without a map payload. The constructor registers the receiver itself
 * through SBUtil, so broadcasts that arrive before setOnReceiverListener is called are dropped.
 */
package com.fendatia.user.pub.requestFee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendatia.user.pub.SBUtil;

import java.util.Map;

public class CommReceiver extends BroadcastReceiver {

	public interface receiverListener {
		public void onReceiverListener();
		public void onReceiverListener(Map<String, Object> data);
	}
	
	private receiverListener listener;
	public void setOnReceiverListener(receiverListener listener) {
		this.listener = listener;
	}

	private String action;
	public CommReceiver(Context context, String action) {
		super();
		this.action = action;
		SBUtil.register(context, this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(listener != null && action.equals(intent.getAction())) {
			// A Bundle extra named "data" must hold a Serializable under the same key "data",
			// which is cast unchecked to a map; with no such Bundle the no-argument callback runs
			// instead.
			if(intent.getBundleExtra("data") != null) {
				Map<String, Object> data = (Map<String, Object>) intent.getBundleExtra("data").getSerializable("data");
				listener.onReceiverListener(data);
			}else {
				listener.onReceiverListener();
			}
		}
	}

	public String getAction() {
		return action;
	}
	
}
