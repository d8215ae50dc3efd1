/*
 * Each display call shows an optional placeholder at once, downloads on a new daemon thread and
 * posts the decoded bitmap back to the main thread. Nothing is cached, so the same address is
 * fetched again on every call.
 */
package com.fendatia.user.pub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads an image address (through MHttpUtils.url) into an ImageView off the main thread. */
public class ImageLoader {

	private final Handler main = new Handler(Looper.getMainLooper());

	public void display(View view, String url) {
		display(view, url, null, null);
	}

	public void display(View view, final String url, Bitmap loading, final Bitmap failed) {
		// The view must be an ImageView, or this cast throws.
		final ImageView imageView = (ImageView) view;
		if (loading != null) {
			imageView.setImageBitmap(loading);
		}
		// An empty address shows the failure image without starting a thread.
		if (TextUtils.isEmpty(url)) {
			if (failed != null) {
				imageView.setImageBitmap(failed);
			}
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				// Views may only be touched on the main thread, hence the post.
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failed != null) {
							imageView.setImageBitmap(failed);
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(MHttpUtils.url(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode, which display treats like a
				// failed download. Any exception, including a timeout after 10 seconds, also
				// returns null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
