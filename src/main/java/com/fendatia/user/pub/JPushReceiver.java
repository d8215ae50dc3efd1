package com.fendatia.user.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Turns the push SDK's custom message into the "jpush.message" broadcast (extra "message") and
 * its notification into "JPush.notify", which MainActivity listens for.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			context.sendBroadcast(new Intent("jpush.message").putExtra("message", message));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			context.sendBroadcast(new Intent("JPush.notify"));
		}
	}
}
