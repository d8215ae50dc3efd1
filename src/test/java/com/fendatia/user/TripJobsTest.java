package com.fendatia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatia.user.entity.MapEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** Jobs 12-14: calling a car, cancelling it and paying; the stand-in runs on the looper clock. */
@Config(instrumentedPackages = "backend")
public class TripJobsTest extends AppTestBase {
	private String uid;
	private MainActivity home;

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens home located at Tian'anmen with the destination picked, and waits for the fare estimate. */
	private void openHome(String dest, double lat, double lng) throws Exception {
		uid = loginNewUser(newPhone(), "123456");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.903138);
		fix.setLongitude(116.397601);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> "天安门广场".equals(text(home, R.id.start_text)));
		home.findViewById(R.id.address_select_layout).performClick();
		MapEntity e = new MapEntity();
		e.setName(dest);
		e.setLat(lat);
		e.setLng(lng);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("entity", e));
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> shown(home, R.id.ll_evalute_price));
	}

	private void push(String message) {
		context().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
	}

	private JSONObject current() throws Exception {
		return post("orders/get/current", "user_id", uid);
	}

	private void callCar() throws Exception {
		home.findViewById(R.id.call_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("你确认要叫车吗？", ((TextView) confirm.findViewById(R.id.content_text)).getText().toString());
		confirm.findViewById(R.id.sure_btn).performClick();
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> "等待接单".equals(text(home, R.id.title_text)));
	}

	@Test
	public void callCarFromWaitingToPayStep() throws Exception {
		openHome("国贸大厦", 39.908722, 116.459128);
		callCar();
		JSONObject order = current().getJSONObject("data");
		String id = order.getString("id");
		assertEquals("天安门广场", order.getString("departure"));
		assertEquals("国贸大厦", order.getString("destination"));
		assertEquals("叫车成功，已通知" + order.getInt("notice") + "位司机", ShadowToast.getTextOfLatestToast());
		assertEquals("取消叫车", text(home, R.id.call_btn));
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> text(home, R.id.number_text).equals(order.optString("notice")) && !text(home, R.id.time_text).endsWith("00:00"));

		server.driverAccept(id);
		push("{\"code\":1,\"msg\":\"司机已接单\"}");
		JSONObject driver = current().getJSONObject("data");
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> "行程开始".equals(text(home, R.id.title_text)));
		assertEquals(driver.getString("realname"), text(home, R.id.driver_name_text));
		assertEquals(driver.getString("number"), text(home, R.id.describe_text));
		assertTrue(shown(home, R.id.driver_layout) && !shown(home, R.id.time_layout));
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> ((LinearLayout) home.findViewById(R.id.star_layout_main)).getChildCount() == 5);
		home.findViewById(R.id.phone_img).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(driver.getString("tel")));

		server.driverPickUp(id);
		push("{\"code\":2,\"msg\":\"司机已接到您\"}");
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> "当前里程".equals(text(home, R.id.text_a)) && shown(home, R.id.ll_cur_fee));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		JSONObject track = post("orders/save/order_track", "user_id", uid, "order_id", id).getJSONObject("data");
		System.out.println("DBG track " + track + " / " + text(home, R.id.start_text) + " " + text(home, R.id.tv_cur_fee)+" "+SystemClock.uptimeMillis());
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> text(home, R.id.start_text).equals(track.optString("total_distance"))
				&& text(home, R.id.tv_cur_fee).equals(track.optString("total_amount")));
		assertEquals(track.getString("un_distance"), text(home, R.id.end_text));

		server.driverArrive(id);
		System.out.println("DBGT " + System.nanoTime()/1000000);
		waitFor(() -> "支付车费".equals(text(home, R.id.title_text)));
		JSONObject fee = current().getJSONObject("data").getJSONObject("fee");
		assertEquals(fee.getDouble("total_amount") + "", text(home, R.id.tv_total_fee));
		assertEquals("起步费—" + fee.getDouble("starting_fee") + "元", text(home, R.id.tv_base_fee));
		assertEquals("里程费—" + fee.getDouble("mileage_fee") + "元", text(home, R.id.tv_distance_fee));
		home.findViewById(R.id.call_btn).performClick();
		Intent pay = shadowOf(home).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getBundleExtra("bundle").getString("order_id"));
		assertEquals(fee.getDouble("total_amount"), pay.getBundleExtra("bundle").getDouble("fee"), 0.001);
		shadowOf(home).receiveResult(pay, Activity.RESULT_OK, null);
		assertEquals("随缘出行", text(home, R.id.title_text));
	}
}
