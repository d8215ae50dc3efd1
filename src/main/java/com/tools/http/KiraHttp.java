package com.tools.http;

import com.fendatia.user.pub.MHttpUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Plain GET downloads (e.g. the share image), addressed through MHttpUtils.url.
 */
public class KiraHttp {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void downLoadFile(String url, AsyncHttpResponseHandler handler) {
		client.get(MHttpUtils.url(url), handler);
	}
}
