/*
 * Robolectric tests of a whole ride: calling from a located home screen, the driver's accept,
 * pick-up and arrival, cancelling, the ten-minute timeout, restoring each step from the order
 * status, paying, and the coupon picker. locatedHomeTo logs in, grants location permission, feeds
 * a GPS fix and sets a destination through a returned activity result; order and arrived instead
 * create orders over post, so home loads them when opened. The fields uid, ctrl and home are set
 * by these helpers and read by every later step of a test. openHome destroys any previous home
 * before building a new one, so each reopen loads the step from the order the server reports.
 */
package com.fendatia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatia.user.entity.MapEntity;
import com.fendatia.user.evaluate.ComplainActivity;
import com.fendatia.user.person.MyWalletActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;


/** Call a car, the driver's steps pushed by the stand-in, cancel it, pay; the stand-in runs on the looper clock. */
@Config(instrumentedPackages = "backend")
public class TripTest extends AppTestBase {
	/**
	 * Id of the user logged in by locatedHomeTo or order; current, status and the wallet posts
	 * send it.
	 */
	private String uid;
	/**
	 * Controller of the current home activity; it stays null until openHome first runs.
	 */
	private ActivityController<MainActivity> ctrl;
	private MainActivity home;

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void openHome() {
		if (ctrl != null) {
			// The old activity goes through pause, stop and destroy in lifecycle order before it
			// is replaced.
			ctrl.pause().stop().destroy();
		}
		ctrl = Robolectric.buildActivity(MainActivity.class).setup();
		home = ctrl.get();
	}

	private void locatedHomeTo(String dest, double lat, double lng) throws Exception {
		uid = loginNewUser(newPhone(), "123456");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		openHome();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// These coordinates match the departure order() sends, and home must name them in
		// start_text before the destination is chosen.
		fix.setLatitude(39.903138);
		fix.setLongitude(116.397601);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> "天安门广场".equals(text(home, R.id.start_text)));
		home.findViewById(R.id.address_select_layout).performClick();
		MapEntity e = new MapEntity();
		e.setName(dest);
		e.setLat(lat);
		e.setLng(lng);
		// The address click queues the picker; handing back RESULT_OK with a MapEntity under
		// "entity" sets the destination, and the price estimate layout then appears.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("entity", e));
		waitFor(() -> shown(home, R.id.ll_evalute_price));
	}

	private void callCar() {
		home.findViewById(R.id.call_btn).performClick();
		// The confirm dialog must appear first; only its sure button places the order.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("你确认要叫车吗？", text(confirm, R.id.content_text));
		confirm.findViewById(R.id.sure_btn).performClick();
		waitFor(() -> "等待接单".equals(text(home, R.id.title_text)));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Runs the main looper's tasks one by one until a push has reset home, then lets the order's reply queue before the rest. */
	private void untilResetThenReply() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// This runs at most 400 rounds. An idle looper sleeps 25 ms so the background reply can
		// post, otherwise exactly one task runs, so the loop stops at the task that reset the
		// title before later queued tasks run.
		for (int i = 0; i < 400 && !"随缘出行".equals(text(home, R.id.title_text)); i++) {
			if (main.isIdle()) {
				Thread.sleep(25);
			} else {
				main.runOneTask();
			}
		}
		Thread.sleep(500);
	}

	private int clockSeconds() {
		// time_text is "mm:ss" after trimming; for example "  09:59" gives 9 * 60 + 59 = 599.
		String[] t = text(home, R.id.time_text).trim().split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	private JSONObject current() throws Exception {
		return post("orders/get/current", "user_id", uid);
	}

	private int status(String id) throws Exception {
		return post("orders/get/detail", "user_id", uid, "order_id", id).getJSONObject("data").getInt("status");
	}

	private String order(double lat, double lng) throws Exception {
		uid = loginNewUser(newPhone(), "123456");
		// Coordinates are turned into strings by concatenation, so 39.908722 is sent as
		// "39.908722".
		return post("orders/add", "user_id", uid, "departure", "天安门广场", "dep_latitude", "39.903138", "dep_longitude", "116.397601",
				"destination", "终点", "des_latitude", "" + lat, "des_longitude", "" + lng).getJSONObject("data").getString("order_id");
	}

	private String arrived(double lat, double lng) throws Exception {
		// Accept, pick-up and arrive run in this order, which leaves the order in the state the
		// pay tests read as status 5.
		String id = order(lat, lng);
		server.driverAccept(id);
		server.driverPickUp(id);
		server.driverArrive(id);
		return id;
	}

	private int fullStars(LinearLayout row) {
		// A star counts as full only if its bitmap matches the decoded star_full pixel for pixel.
		Bitmap full = BitmapFactory.decodeResource(home.getResources(), R.drawable.star_full);
		int n = 0;
		for (int i = 0; i < row.getChildCount(); i++) {
			n += ((BitmapDrawable) ((ImageView) row.getChildAt(i)).getDrawable()).getBitmap().sameAs(full) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void callCarFromWaitingToPayStep() throws Exception {
		locatedHomeTo("国贸大厦", 39.908722, 116.459128);
		callCar();
		JSONObject order = current().getJSONObject("data");
		String id = order.getString("id");
		assertEquals("天安门广场", order.getString("departure"));
		assertEquals("国贸大厦", order.getString("destination"));
		// The toast's driver count must equal the notice field of the order the server stored.
		assertEquals("叫车成功，已通知" + order.getInt("notice") + "位司机", ShadowToast.getTextOfLatestToast());
		assertEquals("取消叫车", text(home, R.id.call_btn));
		waitFor(() -> text(home, R.id.number_text).equals(order.optString("notice")) && !text(home, R.id.time_text).endsWith("00:00"));
		// Returning RESULT_OK from the screen opened by record_text makes home read the order
		// again.
		home.findViewById(R.id.record_text).performClick();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
		settle();
		int shown = clockSeconds();
		long start = System.nanoTime();
		waitFor(() -> System.nanoTime() - start > 3_000_000_000L);
		// Across more than 3 s of wall time, the clock may advance by at most the whole seconds
		// elapsed plus one; for example, 3.4 s allows 4. Ticking twice a second would go past
		// that.
		assertTrue("one tick a second after the order is read again", clockSeconds() - shown <= (System.nanoTime() - start) / 1_000_000_000L + 1);

		server.driverAccept(id);
		JSONObject driver = current().getJSONObject("data");
		waitFor(() -> "行程开始".equals(text(home, R.id.title_text)));
		assertEquals(driver.getString("realname"), text(home, R.id.driver_name_text));
		assertEquals(driver.getString("number"), text(home, R.id.describe_text));
		// Once the driver is shown, the driver layout replaces the waiting timer.
		assertTrue(shown(home, R.id.driver_layout) && !shown(home, R.id.time_layout));
		LinearLayout stars = home.findViewById(R.id.star_layout_main);
		waitFor(() -> stars.getChildCount() == 5);
		// Math.round gives the expected count; for example, level_star 4.4 must show 4 full stars
		// out of 5.
		assertEquals(Math.round(driver.getDouble("level_star")), fullStars(stars));
		home.findViewById(R.id.phone_img).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(driver.getString("tel")));

		server.driverPickUp(id);
		untilResetThenReply();
		waitFor(() -> "当前里程".equals(text(home, R.id.text_a)) && shown(home, R.id.ll_cur_fee));
		// Right after pick-up the mileage reads 0.00.
		assertEquals("0.00", text(home, R.id.start_text));
		// idleFor moves the looper clock four minutes ahead and runs what falls due; the track
		// read afterwards must match the screen and have a total distance of 2.0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		JSONObject track = post("orders/save/order_track", "user_id", uid, "order_id", id).getJSONObject("data");
		waitFor(() -> text(home, R.id.start_text).equals(track.optString("total_distance"))
				&& text(home, R.id.tv_cur_fee).equals(track.optString("total_amount")));
		assertEquals(track.getString("un_distance"), text(home, R.id.end_text));
		assertEquals(2.0, track.getDouble("total_distance"), 0.001);

		server.driverArrive(id);
		waitFor(() -> "支付车费".equals(text(home, R.id.title_text)));
		JSONObject fee = current().getJSONObject("data").getJSONObject("fee");
		// The expected total is built by double-to-string concatenation, so 23.5 becomes "23.5"
		// and 20 becomes "20.0".
		assertEquals(fee.getDouble("total_amount") + "", text(home, R.id.tv_total_fee));
		assertEquals("起步费—" + fee.getDouble("starting_fee") + "元", text(home, R.id.tv_base_fee));
		assertEquals("里程费—" + fee.getDouble("mileage_fee") + "元", text(home, R.id.tv_distance_fee));
		// At the pay step the call button opens PayActivity with the order id and fee in "bundle";
		// a RESULT_OK back sets the idle title again with no wait.
		home.findViewById(R.id.call_btn).performClick();
		Intent pay = shadowOf(home).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getBundleExtra("bundle").getString("order_id"));
		assertEquals(fee.getDouble("total_amount"), pay.getBundleExtra("bundle").getDouble("fee"), 0.001);
		shadowOf(home).receiveResult(pay, Activity.RESULT_OK, null);
		assertEquals("随缘出行", text(home, R.id.title_text));
	}

	@Test
	public void cancelCallInDialog() throws Exception {
		locatedHomeTo("国贸大厦", 39.908722, 116.459128);
		callCar();
		// The first click only opens the cancel confirmation; its sure button does the cancelling.
		clickCallShowsCancel();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
		waitFor(() -> "随缘出行".equals(text(home, R.id.title_text)));
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(home.getString(R.string.call_car), text(home, R.id.call_btn));
		assertFalse(shown(home, R.id.time_layout));
		// After the cancel the server reports no current order.
		assertEquals("没有进行中的订单", current().getString("msg"));
	}

	@Test
	public void waitingCancelsItselfAtTenMinutes() throws Exception {
		String id = order(39.908722, 116.459128);
		// The looper clock moves 598 s before home exists, so the order is almost ten minutes old
		// when it is loaded. The asserts expect the cancel toast, a last timer value of 09:59 (599
		// s) and status 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(598));
		openHome();
		waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("  09:59", text(home, R.id.time_text));
		assertEquals("随缘出行", text(home, R.id.title_text));
		assertEquals(0, status(id));
	}

	private void clickCallShowsCancel() {
		// Resetting the record of shown dialogs means getLatestDialog can only return the dialog
		// this click opens.
		ShadowDialog.reset();
		home.findViewById(R.id.call_btn).performClick();
		assertEquals(home.getString(R.string.cancel_word1), text(ShadowDialog.getLatestDialog(), R.id.content_text));
	}

	@Test
	public void eachOrderStatusLeadsToItsStep() throws Exception {
		String id = order(39.908722, 116.459128);
		openHome();
		waitFor(() -> "等待接单".equals(text(home, R.id.title_text)));
		clickCallShowsCancel();

		server.driverAccept(id);
		// Each step reopens home, so the screen is rebuilt from the order status alone, not from a
		// push.
		openHome();
		waitFor(() -> "行程开始".equals(text(home, R.id.title_text)));
		assertEquals(home.getString(R.string.cancel_call_car), text(home, R.id.call_btn));
		clickCallShowsCancel();

		server.driverPickUp(id);
		openHome();
		waitFor(() -> shown(home, R.id.ll_cur_fee) && shown(home, R.id.title_right_btn));
		// During the trip the call button only shows a toast, and the right title button opens a
		// complaint with the order's driver_id.
		home.findViewById(R.id.call_btn).performClick();
		assertEquals("请等待行程完成", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.title_right_btn).performClick();
		Intent complain = shadowOf(home).getNextStartedActivity();
		assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
		assertEquals(current().getJSONObject("data").getString("driver_id"), complain.getBundleExtra("bundle").getString("driver_id"));

		server.driverArrive(id);
		openHome();
		waitFor(() -> "支付车费".equals(text(home, R.id.title_text)) && shown(home, R.id.ll_fee_detail));
		home.findViewById(R.id.call_btn).performClick();
		// At the pay step home passes status 5 to the next screen.
		assertEquals(5, shadowOf(home).getNextStartedActivity().getBundleExtra("bundle").getInt("status"));
	}

	@Test
	public void payWithCouponAndBalanceAfterWeChatStaysUnpaid() throws Exception {
		String id = arrived(39.999952, 116.275482);
		double fee = current().getJSONObject("data").getDouble("order_amount");
		Bundle b = new Bundle();
		b.putDouble("fee", fee);
		b.putString("order_id", id);
		// This bundle carries the same fee, order_id and status 5 that home passes to PayActivity.
		b.putInt("status", 5);
		ActivityController<PayActivity> pc = Robolectric.buildActivity(PayActivity.class,
				new Intent(context(), PayActivity.class).putExtra("bundle", b)).setup();
		PayActivity pay = pc.get();
		// Locale.US keeps a dot as the decimal mark; for example, 23.456 shows as "23.46元".
		waitFor(() -> String.format(Locale.US, "%.2f元", fee).equals(text(pay, R.id.money_text)));
		// The first submit, before any method is picked, must fail with the insufficient-balance
		// toast and leave pay open.
		pay.findViewById(R.id.post_btn).performClick();
		waitFor(() -> "余额不足，请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());

		pay.findViewById(R.id.wechat_layout).performClick();
		pay.findViewById(R.id.post_btn).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// Building WXPayEntryActivity from the intent pay started must give the cancel toast; the
		// order must still be status 5 after pay resumes.
		Robolectric.buildActivity(com.fendatia.user.wxapi.WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		pc.pause().resume();
		assertFalse(pay.isFinishing());
		assertEquals(5, status(id));

		pay.findViewById(R.id.ticket_layout).performClick();
		Intent pick = shadowOf(pay).getNextStartedActivity();
		// Pay opens the wallet with mode 1, the coupon-picker mode the next test also uses.
		assertEquals(1, pick.getBundleExtra("bundle").getInt("mode"));
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, pick).setup().get();
		ListView list = wallet.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// Position 1 is the first coupon row, since position 0 is the header.
		list.performItemClick(null, 1, 1);
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(wallet).getResultIntent());
		assertEquals("-5元", text(pay, R.id.tv_coupon));
		// The coupon comes off the fee; for example, 23.46 shows as "18.46".
		assertEquals(String.format(Locale.US, "%.2f", fee - 5), text(pay, R.id.fee_count_text));

		pay.findViewById(R.id.rl_balance).performClick();
		pay.findViewById(R.id.post_btn).performClick();
		waitFor(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		JSONObject w = post("users/user/get_my_wallet", "user_id", uid).getJSONObject("data");
		// The wallet is expected to start at 50, so a fee of 23.46 minus the 5 coupon leaves
		// 31.54. The remaining first coupon must be the 10 one, and the order must reach status 6.
		assertEquals(50 - (fee - 5), w.getDouble("amount"), 0.01);
		assertEquals("10", w.getJSONArray("coupon").getJSONObject(0).getString("amount"));
		assertEquals(6, status(id));
	}

	@Test
	public void couponPickerRowsSitBehindItsHeader() throws Exception {
		String id = arrived(39.999952, 116.275482);
		JSONObject choose = post("orders/pay/get_choose", "user_id", uid, "order_id", id).getJSONObject("data");
		Bundle b = new Bundle();
		b.putInt("mode", 1);
		b.putString("orderId", id);
		Intent pick = new Intent(context(), MyWalletActivity.class).putExtra("bundle", b);
		// The loop runs for pos 0 and 2 only. Each pass builds a new picker, because a click sets
		// that picker's result.
		for (int pos = 0; pos < 3; pos += 2) {
			MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, pick).setup().get();
			ListView list = wallet.findViewById(R.id.list_view);
			waitFor(() -> list.getAdapter().getCount() == 3);
			assertEquals("优惠券", text(wallet, R.id.title_text));
			assertEquals(choose.getString("order_amount") + "元", text(wallet, R.id.money_text));
			list.performItemClick(null, pos, pos);
			Intent r = shadowOf(wallet).getResultIntent();
			JSONObject c = choose.getJSONArray("coupon").getJSONObject(1);
			// The header at position 0 returns "-1" and -1; position 2 returns coupon index 1 from
			// get_choose.
			assertEquals(pos == 0 ? "-1" : c.getString("id"), r.getStringExtra("couponId"));
			assertEquals(pos == 0 ? -1 : c.getInt("amount"), r.getIntExtra("amount", -1));
		}
		// Without a bundle the wallet lists two rows with no header, and money_text shows the
		// balance instead of the order amount.
		MyWalletActivity plain = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		ListView list = plain.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals(post("users/user/get_my_wallet", "user_id", uid).getJSONObject("data").getString("amount") + "元", text(plain, R.id.money_text));
	}
}
