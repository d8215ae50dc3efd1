/*
 * Robolectric tests that drive the home screen with JPush broadcasts and with order changes posted
 * to the server, then check the title, the dialog, the toast and the dot views. push builds a
 * broadcast aimed at the app's own package, with the message extra only when one is given, and
 * idles the main looper so the receiver's work has run before the next assertion. callCar places
 * an order over post and returns its id, so an order exists before any home activity is built.
 * Each test logs in a fresh user first, so orders from one test are not read by another.
 */
package com.fendatia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendatia.user.pub.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Push alias, pushed messages and notifications on the home screen. */
public class PushTest extends AppTestBase {

	/**
	 * Category and package are both the app's package name, so the broadcast reaches only this
	 * app's receivers that accept that category. A null message sends the bare intent, without the
	 * message extra.
	 */
	private void push(String action, String message) {
		Intent i = new Intent(action).addCategory(context().getPackageName()).setPackage(context().getPackageName());
		context().sendBroadcast(message == null ? i : i.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// Idling the main looper runs the work the receiver queued, so callers can assert right
		// after push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(MainActivity home) {
		return ((TextView) home.findViewById(R.id.title_text)).getText().toString();
	}

	/**
	 * Departure and destination coordinates are fixed; only the user id varies, and data.order_id
	 * is read from the reply.
	 */
	private String callCar(String uid) throws Exception {
		return post("orders/add", "user_id", uid, "departure", "起点", "dep_latitude", "39.90", "dep_longitude", "116.40",
				"destination", "终点", "des_latitude", "39.95", "des_longitude", "116.45").getJSONObject("data").getString("order_id");
	}

	// The alias is the user id; the stand-in delivers the server's pushes: the driver's accept (95: notice, order refreshed),
	// the pick-up (96: toast, trip view) and a payment's notification, which lights the dots.
	@Test
	public void pushResetsHomeRefreshesOrderAndLightsDots() throws Exception {
		String uid = loginNewUser(newPhone(), "123456");
		post("push/pull", "alias", uid);
		String orderId = callCar(uid);
		// Home is built after the order exists, so its first load lands on the waiting step, which
		// the title wait confirms.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = c.get();
		waitFor(() -> "等待接单".equals(title(home)));
		assertEquals(uid, JPushInterface.lastAlias());
		settle();

		server.driverAccept(orderId);
		// The driver's realname and number are read after the accept, so the expected notice uses
		// the same values the app received.
		JSONObject driver = post("orders/get/current", "user_id", uid).getJSONObject("data");
		waitFor(() -> "行程开始".equals(title(home)));
		// getLatestDialog returns the most recently shown dialog, which must hold the accept
		// notice in content_text.
		String notice = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
		assertEquals("司机" + driver.getString("realname") + "（" + driver.getString("number") + "）已接单，正在赶来", notice);
		assertEquals(driver.getString("realname"), ((TextView) home.findViewById(R.id.driver_name_text)).getText().toString());

		server.driverPickUp(orderId);
		waitFor(() -> "当前里程".equals(((TextView) home.findViewById(R.id.text_a)).getText().toString()));
		assertEquals("司机" + driver.getString("realname") + "已接到您，行程开始", ShadowToast.getTextOfLatestToast());

		server.driverArrive(orderId);
		// The main dot is still hidden after arrival; only the payment submit below makes it
		// appear.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.main_dot).getVisibility());
		post("orders/pay/submit", "user_id", uid, "order_id", orderId, "pay_type", "2");
		waitFor(() -> home.findViewById(R.id.main_dot).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.message_dot).getVisibility());
		// Pausing and resuming the activity checks that the message dot is still visible after
		// onResume and that the application-wide havaNewMassage flag stays set.
		c.pause().resume();
		assertTrue(MyApplication.havaNewMassage);
		assertEquals(View.VISIBLE, home.findViewById(R.id.message_dot).getVisibility());
	}

	// The stored id is the alias too; code 97 acts only during a trip and resets home with no destination left; any message,
	// even one that is not JSON, refreshes the current order.
	@Test
	public void paidByDriverOnlyDuringTripAndEveryMessageRefreshes() throws Exception {
		String uid = loginNewUser(newPhone(), "123456");
		// With the static userId cleared, the name wait only passes if home still loads the
		// logged-in user.
		MyApplication.userId = null;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "测试".equals(((TextView) home.findViewById(R.id.name_text)).getText().toString()));
		assertEquals(uid, JPushInterface.lastAlias());
		// No order exists yet, so this code 97 message must not raise the paid toast.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"code\":97,\"msg\":\"\"}");
		assertNotEquals("司机已代付", ShadowToast.getTextOfLatestToast());
		settle();

		String orderId = callCar(uid);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "hello");
		waitFor(() -> "等待接单".equals(title(home)));
		settle();
		// The order is cancelled on the server while home still shows it as waiting; after the
		// code 97 message the refresh finds no order, so the call button and the destination
		// prompt come back.
		post("orders/save/cancel", "user_id", uid, "order_id", orderId);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"code\":97,\"msg\":\"\"}");
		assertEquals("司机已代付", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "马上叫车".equals(((TextView) home.findViewById(R.id.call_btn)).getText().toString()));
		assertEquals("点击选择目的地", ((TextView) home.findViewById(R.id.end_text)).getText().toString());
	}
}
