/*
 * Drives the rating and complaint screens under Robolectric and checks both what they show and
 * what the server keeps afterwards. Screens are chained by taking the intent one activity started,
 * building the next activity from that intent and handing its result intent back with
 * receiveResult, as on a device. The order-bound helper opens the rating screen and waits until it
 * shows the driver from the server's own order detail, so later clicks act on loaded data.
 * Standalone helpers build the content and complaint screens alone to check how chosen tags and a
 * typed note are joined into one text.
 */
package com.fendatia.user.evaluate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatia.user.AppTestBase;
import com.fendatia.user.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class EvaluateTest extends AppTestBase {

	/**
	 * The cast means the id must name a TextView or a subclass such as EditText or Button.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Arguments travel as one string inside a Bundle stored under the "bundle" extra, the same
	 * shape the other tests use; setup() runs the lifecycle up to resumed.
	 */
	private static <T extends Activity> T start(Class<T> c, String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return Robolectric.buildActivity(c, new Intent().putExtra("bundle", b)).setup().get();
	}

	/**
	 * Reads the same order's detail and waits for the driver name before checking the other
	 * fields. The amount is compared in Java's double form: an order_amount of 25 must appear as
	 * "25.0".
	 */
	private EvaluateActivity evaluate(String uid, String orderId) throws Exception {
		EvaluateActivity a = start(EvaluateActivity.class, "order_id", orderId);
		JSONObject d = post("orders/get/detail", "user_id", uid, "order_id", orderId).getJSONObject("data");
		waitFor(() -> text(a, R.id.driver_name_text).equals(d.optString("realname")));
		assertEquals(d.getString("number"), text(a, R.id.describe_text));
		assertEquals(String.valueOf(d.getDouble("order_amount")), text(a, R.id.fee_text));
		return a;
	}

	/**
	 * Clicks run in the given order, which matters because a second tap on a tag removes it; with
	 * no ids nothing is clicked.
	 */
	private static void tap(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	// Three stars, tags and a note from the content screen, posted; a second rating is refused.
	@Test
	public void ratesDriverWithStarsTagsAndNote() throws Exception {
		String uid = loginNewUser(newPhone(), "123456"), id = newOrder(uid, 4);
		EvaluateActivity a = evaluate(uid, id);
		LinearLayout stars = a.findViewById(R.id.star_select_layout);
		// The stars are added after loading, so the test waits for all five; child index 2 is the
		// third star, which the server later reports as star 3.
		waitFor(() -> stars.getChildCount() == 5);
		stars.getChildAt(2).performClick();
		tap(a, R.id.evaluate_text);
		// The content screen is built from this same intent so it gets the extras the rating
		// screen sent, and the request code must be 15.
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(15, next.requestCode);
		EvaluateContentActivity c = Robolectric.buildActivity(EvaluateContentActivity.class, next.intent).setup().get();
		// Tags 1 and 3 are joined with ", " and the note follows after "，", giving the text
		// checked below.
		tap(c, R.id.evaluate_layout1, R.id.evaluate_layout3);
		((EditText) c.findViewById(R.id.mark_edit)).setText("很准时");
		tap(c, R.id.post_btn);
		assertTrue(c.isFinishing());
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("准时到达, 态度很好，很准时", text(a, R.id.evaluate_text));
		tap(a, R.id.evaluate_text);
		next = shadowOf(a).getNextStartedActivityForResult();
		// A second rating is added to the first; the expected server content shows the two texts
		// separated by two spaces.
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("mEvaluate", rating("车很干净")));
		tap(a, R.id.post_btn);
		// Posting is asynchronous, so the test waits for the screen to close before reading the
		// toast and result code.
		waitFor(a::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject d = post("orders/get/detail", "user_id", uid, "order_id", id).getJSONObject("data");
		assertEquals(7, d.getInt("status"));
		assertEquals(3, d.getInt("star"));
		assertEquals("准时到达, 态度很好，很准时  车很干净", d.getString("content"));

		// A fresh screen for an order that is already rated is refused with a toast and stays
		// open.
		EvaluateActivity again = evaluate(uid, id);
		tap(again, R.id.post_btn);
		waitFor(() -> "该行程已评价".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	// The complain button of the rating screen opens the complaint, which reaches the server.
	@Test
	public void complainsAboutDriver() throws Exception {
		String uid = loginNewUser(newPhone(), "123456"), id = newOrder(uid, 4);
		EvaluateActivity a = evaluate(uid, id);
		// The right title button opens the complaint screen with a plain start, not for a result.
		tap(a, R.id.title_right_btn);
		Intent next = shadowOf(a).getNextStartedActivity();
		ComplainActivity c = Robolectric.buildActivity(ComplainActivity.class, next).setup().get();
		tap(c, R.id.miss_layout, R.id.road_layout);
		((EditText) c.findViewById(R.id.mark_edit)).setText("绕了很远");
		tap(c, R.id.post_btn);
		waitFor(c::isFinishing);
		assertEquals("投诉已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		String driver = post("orders/get/detail", "user_id", uid, "order_id", id).getJSONObject("data").getString("driver_id");
		// The server's feedback record pairs the driver id with the text; tags keep tap order
		// (miss, then road) and the note follows after "，".
		assertArrayEquals(new String[] { driver, "司机迟到, 故意绕路，绕了很远" }, server.lastFeedback(uid));
	}

	/**
	 * Builds the content screen with no extras; since no waiting happens, this expects posting to
	 * set the result intent at once, and it returns its "mEvaluate" text.
	 */
	private static String rating(String note, int... ids) {
		EvaluateContentActivity c = Robolectric.buildActivity(EvaluateContentActivity.class).setup().get();
		tap(c, ids);
		((EditText) c.findViewById(R.id.mark_edit)).setText(note);
		tap(c, R.id.post_btn);
		return shadowOf(c).getResultIntent().getStringExtra("mEvaluate");
	}

	/**
	 * A refused complaint shows the empty-content toast and stays open, so the wait ends on either
	 * outcome and null marks the refusal.
	 */
	private String complaint(String uid, String note, int... ids) {
		ComplainActivity c = start(ComplainActivity.class, "driver_id", "101");
		tap(c, ids);
		((EditText) c.findViewById(R.id.mark_edit)).setText(note);
		tap(c, R.id.post_btn);
		waitFor(() -> c.isFinishing() || "投诉内容不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		return c.isFinishing() ? server.lastFeedback(uid)[1] : null;
	}

	// Joined text: a tag tapped twice drops out, tags alone, note alone, nothing (empty rating, refused complaint).
	@Test
	public void joinsChosenTagsAndNote() throws Exception {
		String uid = loginNewUser(newPhone(), "123456");
		// Tag 1 is tapped twice and drops out, leaving 2 and 7 in tap order.
		assertEquals("车内整洁, 安全舒适", rating("", R.id.evaluate_layout2, R.id.evaluate_layout1, R.id.evaluate_layout7, R.id.evaluate_layout1));
		assertEquals("挺好", rating("挺好"));
		// With no tag and no note the rating is an empty string, whereas the complaint with
		// nothing chosen is refused below.
		assertEquals("", rating(""));
		// The service tag cancels itself, leaving road then miss in tap order.
		assertEquals("故意绕路, 司机迟到", complaint(uid, "", R.id.service_layout, R.id.road_layout, R.id.service_layout, R.id.miss_layout));
		assertEquals("太慢", complaint(uid, "太慢"));
		assertNull(complaint(uid, ""));
	}
}
