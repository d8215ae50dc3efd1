package com.fendatia.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in once, points the app's requests at it, and waits for replies on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;
	private static final AtomicInteger PHONES = new AtomicInteger();

	@Before
	public void startServer() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		serverUp(true);
		MyApplication.userId = null;
		MyApplication.isLogout = false;
		MyApplication.havaNewMassage = false;
	}

	/** Points the app at the stand-in, or at a path of it where every request fails. */
	protected static void serverUp(boolean up) {
		System.setProperty("fendatia.server", server.baseUrl() + (up ? "" : "/down"));
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, at most about ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not reached");
	}

	/** Waits until none of the app's requests is under way and every reply has run on the main looper. */
	protected static void settle() throws Exception {
		Field client = MHttpUtils.class.getDeclaredField("client");
		client.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Posts a form to the stand-in as the app would and returns the parsed reply. */
	protected static JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.hasNext() ? s.next() : "{}");
		}
	}

	/** Makes an order on the stand-in and moves it on by steps: 1 accepted, 2 picked up, 3 arrived, 4 paid in cash. */
	protected static String newOrder(String userId, int steps) throws Exception {
		String id = post("orders/add", "user_id", userId, "departure", "西单", "dep_latitude", "39.91", "dep_longitude", "116.37",
				"destination", "国贸", "des_latitude", "39.91", "des_longitude", "116.46").getJSONObject("data").getString("order_id");
		if (steps > 0)
			server.driverAccept(id);
		if (steps > 1)
			server.driverPickUp(id);
		if (steps > 2)
			server.driverArrive(id);
		if (steps > 3)
			post("orders/pay/submit", "user_id", userId, "order_id", id, "pay_type", "2");
		return id;
	}

	/** A phone number no earlier test used. */
	protected static String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000);
	}

	/** Registers a new user on the stand-in and stores it as the logged-in account; returns its user id. */
	protected String loginNewUser(String phone, String password) throws Exception {
		post("login/get_sms_code", "username", phone, "sms_type", "1");
		JSONObject reg = post("register", "username", phone, "password", password,
				"phone_code", server.lastSmsCode(phone), "realname", "测试");
		String userId = reg.getJSONObject("data").getString("user_id");
		context().getSharedPreferences("accountImf", Context.MODE_PRIVATE).edit()
				.putString("user_id", userId).putString("username", phone).commit();
		MyApplication.userId = userId;
		return userId;
	}
}
