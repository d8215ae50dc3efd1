/*
 * Robolectric tests of the trips list (MyTravelActivity, with a MyTravelAdapter inside an
 * XListView), its row taps, and TravelDetailActivity, run against the AppTestBase server. Each
 * test makes orders through post and newOrder. Ten cancelled orders plus one newer order give a
 * first page of ten rows and a second page of one. Taps on the list footer load more, a synthetic
 * touch drag refreshes, and the title button toggles edit mode and then deletes the selected rows.
 * Results are read back through the adapter, the started intents, the toasts and direct server
 * queries.
 */
package com.fendatia.user.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatia.user.AppTestBase;
import com.fendatia.user.PayActivity;
import com.fendatia.user.R;
import com.fendatia.user.adapter.MyTravelAdapter;
import com.fendatia.user.entity.TravelEntity;
import com.fendatia.user.evaluate.ComplainActivity;
import com.fendatia.user.evaluate.EvaluateActivity;
import com.view.XListView.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class TravelTest extends AppTestBase {

	/**
	 * Reads a TextView's text from a row or a window by id.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a pull-down gesture from events that share one timestamp: down at y=10, then a move
	 * to y=400, then up at y=400, all at x=10. The 390-pixel drag is what the list must treat as a
	 * refresh.
	 */
	private static void pull(XListView lv) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
	}

	/**
	 * Returns the order id behind adapter row i.
	 */
	private static String rowId(MyTravelAdapter ad, int i) {
		return ((TravelEntity) ad.getItem(i)).getId();
	}

	// First page, load more to the end, pull to refresh, delete two selected trips in edit mode, tap a row.
	@Test
	public void tripsPagesRefreshDeleteAndTap() throws Exception {
		String uid = loginNewUser(newPhone(), "123456");
		// Ten cancelled orders come first and the paid one last, so the paid one is newest. That
		// puts it at row 0, with its history text GONE, while row 1 shows it.
		for (int i = 0; i < 10; i++)
			post("orders/save/cancel", "user_id", uid, "order_id", newOrder(uid, 0));
		String paid = newOrder(uid, 4);
		MyTravelActivity a = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		XListView lv = a.findViewById(R.id.list_view);
		// XListView wraps its adapter for headers and footers, so the test unwraps it to reach
		// MyTravelAdapter.
		MyTravelAdapter ad = (MyTravelAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor(() -> ad.getCount() == 10);
		// A null convertView makes getView inflate a fresh row, which can be read without a layout
		// pass.
		View row = ad.getView(0, null, lv);
		assertEquals("已支付", text(row, R.id.status_text));
		assertEquals(View.GONE, row.findViewById(R.id.history_text).getVisibility());
		assertEquals(View.VISIBLE, ad.getView(1, null, lv).findViewById(R.id.history_text).getVisibility());
		View footer = a.findViewById(R.id.xlistview_footer_content);
		// The first footer click loads the single order on page two. The second finds nothing more
		// and hides the footer, so the count stays 11.
		footer.performClick();
		waitFor(() -> ad.getCount() == 11);
		footer.performClick();
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(11, ad.getCount());

		// The new cancelled order becomes the newest. A count of 10 after the pull shows that the
		// refresh replaced the list with page one rather than appending to it.
		String fresh = newOrder(uid, 0);
		post("orders/save/cancel", "user_id", uid, "order_id", fresh);
		pull(lv);
		waitFor(() -> ad.getCount() == 10 && rowId(ad, 0).equals(fresh));

		TextView right = a.findViewById(R.id.title_right_btn);
		// The first click enters edit mode. Rows 1 and 2 are then selected, and after that the
		// same button deletes them and returns to its first label.
		right.performClick();
		View first = ad.getView(1, null, lv);
		assertEquals("完成", right.getText().toString());
		first.findViewById(R.id.detail_layout).performClick();
		String second = rowId(ad, 2);
		ad.getView(2, null, lv).findViewById(R.id.detail_layout).performClick();
		assertEquals("删除", right.getText().toString());
		right.performClick();
		assertEquals("编辑", right.getText().toString());
		// Twelve orders minus the two deleted leaves ten, all on page one, so page two comes back
		// empty. Row 1 was the paid order, and it must now be gone.
		waitFor(() -> ad.getCount() == 10 && !rowId(ad, 1).equals(paid));
		JSONArray left = post("orders/get/order_list", "user_id", uid, "page", "2").getJSONArray("data");
		assertEquals(0, left.length());
		assertFalse(post("orders/get/detail", "user_id", uid, "order_id", second).getBoolean("code"));

		// Row 0 is the fresh cancelled order, so a tap opens its detail with request code 14.
		ad.getView(0, null, lv).findViewById(R.id.detail_layout).performClick();
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(TravelDetailActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(14, next.requestCode);
		assertEquals(fresh, next.intent.getBundleExtra("bundle").getString("order_id"));
	}

	/**
	 * The detail call's code flag tells whether the server still has the order.
	 */
	private boolean exists(String uid, String id) throws Exception {
		return post("orders/get/detail", "user_id", uid, "order_id", id).getBoolean("code");
	}

	// Error paths of the trips list: a failed page is asked for again; a failed delete run leaves no id behind; a refused delete is skipped.
	@Test
	public void failedPageAndDeletesLeaveNothingBehind() throws Exception {
		String uid = loginNewUser(newPhone(), "123456");
		for (int i = 0; i < 10; i++)
			post("orders/save/cancel", "user_id", uid, "order_id", newOrder(uid, 0));
		String open = newOrder(uid, 0);
		MyTravelActivity a = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		XListView lv = a.findViewById(R.id.list_view);
		MyTravelAdapter ad = (MyTravelAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor(() -> ad.getCount() == 10);
		View footer = a.findViewById(R.id.xlistview_footer_content);
		// With the server down, the page-two load fails. The same footer click after recovery must
		// then bring in the eleventh row, so the failed page was not counted as loaded.
		serverUp(false);
		footer.performClick();
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		serverUp(true);
		footer.performClick();
		waitFor(() -> ad.getCount() == 11);

		TextView right = a.findViewById(R.id.title_right_btn);
		// Row 1 is selected for a delete that fails. The test later checks that this order still
		// exists, even though it is never deleted.
		String kept = rowId(ad, 1);
		right.performClick();
		ad.getView(1, null, lv).findViewById(R.id.detail_layout).performClick();
		serverUp(false);
		ShadowToast.reset();
		right.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		serverUp(true);
		// After the refresh, a new selection of rows 0 and 2 is deleted. Had the failed run left
		// row 1's id selected, kept would have been deleted too.
		pull(lv);
		waitFor(() -> ad.getCount() == 10);
		String gone = rowId(ad, 2);
		right.performClick();
		// Row 0 is the open order, which is the newest. The server refuses to delete it, so only
		// row 2 goes and the total drops from 11 to 10.
		ad.getView(0, null, lv).findViewById(R.id.detail_layout).performClick();
		ad.getView(2, null, lv).findViewById(R.id.detail_layout).performClick();
		right.performClick();
		// The progress dialog is captured right after the click, so the wait can tell when the
		// delete run has finished.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing() && ad.getCount() == 10);
		assertEquals("进行中的行程不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals(open, rowId(ad, 0));
		assertTrue(exists(uid, kept));
		assertFalse(exists(uid, gone));
	}

	// Row tap by status: 5 and 9 pay (8), 6 rating (9), 1-3 close the list with OK, others the detail (14).
	@Test
	public void rowTapOpensScreenByStatus() {
		// These are parallel arrays: the status, then the expected screen (null means none is
		// started), then the request code.
		int[] statuses = { 5, 9, 6, 1, 2, 3, 0, 4, 7, 8 };
		Class<?>[] screens = { PayActivity.class, PayActivity.class, EvaluateActivity.class, null, null, null,
				TravelDetailActivity.class, TravelDetailActivity.class, TravelDetailActivity.class, TravelDetailActivity.class };
		int[] codes = { 8, 8, 9, 0, 0, 0, 14, 14, 14, 14 };
		for (int i = 0; i < statuses.length; i++) {
			// A new host is built for each status, so a finish or started intent from an earlier
			// case cannot leak into the next check.
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			TravelEntity e = new TravelEntity();
			e.setId("o" + i);
			e.setStatus(statuses[i]);
			ArrayList<TravelEntity> list = new ArrayList<>();
			list.add(e);
			new MyTravelAdapter(host, list).getView(0, null, null).findViewById(R.id.detail_layout).performClick();
			IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
			// For statuses 1 to 3, the host itself finishes with RESULT_OK and starts nothing.
			if (screens[i] == null) {
				assertNull(next);
				assertTrue(host.isFinishing());
				assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
			} else {
				assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
				assertEquals(codes[i], next.requestCode);
				assertEquals("o" + i, next.intent.getBundleExtra("bundle").getString("order_id"));
			}
		}
	}

	/**
	 * Counts the children whose bitmap was decoded from the given full-star resource id.
	 */
	private static int fullStars(LinearLayout row, int full) {
		int n = 0;
		for (int i = 0; i < row.getChildCount(); i++) {
			BitmapDrawable d = (BitmapDrawable) ((ImageView) row.getChildAt(i)).getDrawable();
			n += shadowOf(d.getBitmap()).getCreatedFromResId() == full ? 1 : 0;
		}
		return n;
	}

	// A paid trip's detail opens the rating; once rated it reloads showing the rating; its complain button.
	@Test
	public void tripDetailOpensRatingThenShowsIt() throws Exception {
		String uid = loginNewUser(newPhone(), "123456"), id = newOrder(uid, 4);
		Bundle b = new Bundle();
		b.putString("order_id", id);
		// The order id is passed in a "bundle" extra, the same way the list adapter passes it.
		TravelDetailActivity a = Robolectric.buildActivity(TravelDetailActivity.class, new Intent().putExtra("bundle", b)).setup().get();
		// A paid trip's detail starts the rating screen by itself, with request code 9 and no tap.
		waitFor(() -> "行程已支付".equals(text(a.getWindow().getDecorView(), R.id.hint_text)));
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EvaluateActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(9, next.requestCode);

		// The rating is posted straight to the server, and the rating screen's OK result is then
		// faked.
		post("users/user/assessment", "user_id", uid, "order_id", id, "star", "4", "content", "干净整洁");
		JSONObject d = post("orders/get/detail", "user_id", uid, "order_id", id).getJSONObject("data");
		// The RESULT_OK from request 9 makes the detail reload, which now shows the rating.
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null);
		View v = a.getWindow().getDecorView();
		waitFor(() -> "已评价".equals(text(v, R.id.status_text)));
		assertEquals(View.GONE, v.findViewById(R.id.hint_text).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.driver_imf_layout).getVisibility());
		assertTrue(text(v, R.id.time_text).matches("\\d{4}年\\d\\d月\\d\\d日  \\d\\d:\\d\\d"));
		assertEquals("西单", text(v, R.id.start_text));
		assertEquals("国贸", text(v, R.id.end_text));
		// The fee text uses String.valueOf of the double, so an amount of 25 is shown as "25.0".
		assertEquals(String.valueOf(d.getDouble("order_amount")), text(v, R.id.fee_text));
		assertEquals(d.getString("realname"), text(v, R.id.driver_name_text));
		assertEquals("干净整洁", text(v, R.id.evaluate_text));
		LinearLayout stars = a.findViewById(R.id.star_select_layout);
		waitFor(() -> stars.getChildCount() == 5);
		assertEquals(4, fullStars(stars, R.drawable.star_full_big));
		// The driver row shows level_star rounded with Math.round, so 4.5 gives 5 full stars.
		assertEquals(Math.round(d.getDouble("level_star")), fullStars(a.findViewById(R.id.star_layout), R.drawable.star_full));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// The title button opens the complaint screen for the trip's driver.
		a.findViewById(R.id.title_right_btn).performClick();
		Intent complain = shadowOf(a).getNextStartedActivity();
		assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
		assertEquals(d.getString("driver_id"), complain.getBundleExtra("bundle").getString("driver_id"));
	}
}
