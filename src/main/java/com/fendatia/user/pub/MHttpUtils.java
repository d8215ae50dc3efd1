/*
 * Sends every request as a POST through one shared AsyncHttpClient, tags it with the user and
 * device ids, and delivers the body text to the caller's callback on the main thread. The
 * requestCode passed in comes back unchanged, so one callback can tell several requests apart.
 */
package com.fendatia.user.pub;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tools.SystemTools;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

public class MHttpUtils {

	public interface HttpCallback {
		void success(int requestCode, String result);

		void fail(int requestCode, int statusCode, Throwable error, String result);
	}

	/**
	 * Created on the first connect and reused afterwards.
	 */
	private static AsyncHttpClient client;

	/** With the system property fendatia.server set, its value replaces the address's scheme and host. */
	public static String url(String address) {
		String server = System.getProperty("fendatia.server");
		if (server == null || server.isEmpty() || address == null) {
			return address;
		}
		// Without a scheme separator the address is left as is.
		int schemeEnd = address.indexOf("://");
		if (schemeEnd < 0) {
			return address;
		}
		int pathStart = schemeEnd + 3;
		while (pathStart < address.length() && "/?#".indexOf(address.charAt(pathStart)) < 0) {
			pathStart++;
		}
		// Only one trailing slash is trimmed, so the path's own leading slash is not doubled.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + address.substring(pathStart);
	}

	public static void setHeader(Context context, AsyncHttpClient client) {
		client.addHeader("user_id", Utils.getUserId(context));
		client.addHeader("device_id", SystemTools.getPhoneId());
	}

	public static void connect(Context context, String url, RequestParams params, final int requestCode,
			final HttpCallback callback) {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		// Headers are set again before every request so they follow the current user id.
		setHeader(context, client);
		// The handler is bound to the main looper, so success and fail run on the UI thread.
		client.post(context, url(url), params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				callback.success(requestCode, text(body));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				callback.fail(requestCode, statusCode, error, text(body));
			}
		});
	}

	private static String text(byte[] body) {
		// A missing body reaches the callback as null rather than as text.
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}
}
