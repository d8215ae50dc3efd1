/*
 * Disables a button and shows a per-second countdown on it, then restores the text and background
 * it had when the Countdown was built. Every tick runs on the main looper through one Handler.
 */
package com.fendatia.user.pub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.Button;

/** Counts down on the button's text each second; at 0 the button comes back enabled as it was. */
public class Countdown {

	private final int seconds;
	private final Button button;
	private final Handler handler;
	private final CharSequence text;
	private final Drawable background;
	private int left;

	public Countdown(int seconds, Button button, Context context) {
		this.seconds = seconds;
		this.button = button;
		this.handler = new Handler(context.getMainLooper());
		this.text = button.getText();
		this.background = button.getBackground();
	}

	public void setCountDown() {
		// Dropping a pending tick first keeps a restart from running two countdowns at once.
		handler.removeCallbacks(tick);
		left = seconds;
		button.setEnabled(false);
		// Runs the first tick now: with seconds 3 the button shows 3, 2 and 1 a second apart and
		// is restored after 3 seconds.
		tick.run();
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (left > 0) {
				button.setText(left + "秒后重新获取");
				left--;
				handler.postDelayed(this, 1000);
			} else {
				button.setText(text);
				button.setBackground(background);
				button.setClickable(true);
				button.setEnabled(true);
			}
		}
	};
}
