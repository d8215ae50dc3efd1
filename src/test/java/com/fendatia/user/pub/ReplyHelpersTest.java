/*
 * Tests of the helpers in com.fendatia.user.pub and com.tools, several of them against the
 * AppTestBase server or context. They cover RequestFeeUtil's cost request, checked through the
 * JSON replies that UsualTools logs, and SBUtil broadcasts reaching a CommReceiver. They also
 * cover ResultUitl's parsing and its fallback values, Utils status texts and the stored user id,
 * StarManager's star row, and UsualTools.TimestampToDate.
 */
package com.fendatia.user.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendatia.user.AppTestBase;
import com.fendatia.user.pub.requestFee.CommReceiver;
import com.fendatia.user.pub.requestFee.RequestFeeUtil;
import com.tools.UsualTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cost request and the reply helpers, with the rules they rest on. */
public class ReplyHelpersTest extends AppTestBase {

	/**
	 * Takes data.total_cost from each UsualTools log line that starts with "{", in log order, and
	 * skips other lines. A line that starts with "{" but lacks that path fails the test.
	 */
	private static List<Double> printedCosts() {
		List<Double> costs = new ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("UsualTools")) {
			try {
				if (l.msg.startsWith("{")) {
					costs.add(new JSONObject(l.msg).getJSONObject("data").getDouble("total_cost"));
				}
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		}
		return costs;
	}

	@Test // the stand-in computes the estimate by the car type's rule and the reply is printed; a call during a request is dropped
	public void costRequest() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RequestFeeUtil fee = new RequestFeeUtil(a);
		// The log is cleared so that only replies from this test are counted.
		ShadowLog.clear();
		fee.requestFee(0, 5f, "10", 2f);
		// This call comes while the first request is still running and is dropped, which is why
		// only one reply is waited for.
		fee.requestFee(1, 5f, "10", 2f);
		waitFor(() -> printedCosts().size() == 1);
		// The delayed request is sent after 100 ms. Its reply must be the second printed cost,
		// after the type 0 reply.
		fee.requestFeeDelay(2, 5f, "10", 0f, 100);
		waitFor(() -> printedCosts().size() == 2);
		assertEquals(Arrays.asList(17.6, 33.0), printedCosts());
	}

	@Test // SBUtil's broadcast reaches the CommReceiver of its action, with its data map or without
	public void broadcastToReceiver() {
		List<Object> got = new ArrayList<>();
		// The receiver listens only for the ORDER_COMPLETE action.
		CommReceiver r = new CommReceiver(context(), SBUtil.Action.ORDER_COMPLETE);
		r.setOnReceiverListener(new CommReceiver.receiverListener() {
			public void onReceiverListener() {
				got.add("none");
			}

			public void onReceiverListener(Map<String, Object> data) {
				got.add(data);
			}
		});
		HashMap<String, String> data = new HashMap<>();
		data.put("order_id", "7");
		SBUtil.sent(context(), SBUtil.Action.ORDER_COMPLETE, data);
		// With null data, the receiver calls the overload without arguments. Sends under other
		// actions never reach it.
		SBUtil.sent(context(), SBUtil.Action.ORDER_COMPLETE, null);
		SBUtil.sent(context(), "other", data);
		SBUtil.sent(context(), SBUtil.Action.UNREGISTER_JPUSH, null);
		// The broadcasts are delivered on the main looper, so it is idled before the results are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(data, "none"), got);
	}

	@Test // ResultUitl: statecode, data, lists and indexes, with empty or broken input falling back
	public void resultParsing() {
		String ok = "{\"code\":true,\"statecode\":1,\"msg\":\"好\",\"data\":{\"name\":\"张三\",\"age\":null,\"n\":3}}";
		String no = "{\"code\":false,\"statecode\":0,\"msg\":\"错\"}";
		assertTrue(ResultUitl.isSuccess(ok));
		assertFalse(ResultUitl.isSuccess(no) || ResultUitl.isSuccess("") || ResultUitl.isSuccess("<html>"));
		// An empty reply gives the statecode -100.
		assertEquals(-100, ResultUitl.getStatecode(""));
		assertEquals("成功", ResultUitl.getStatecodeStr(ok));
		assertEquals("false", ResultUitl.getStatecodeStr(no));
		Map c = ResultUitl.getContent(ok);
		// Numbers come back as strings, and both a JSON null and a missing key give "".
		assertEquals(Arrays.asList("张三", "3", "", ""), Arrays.asList(ResultUitl.getData(c, "name"), ResultUitl.getData(c, "n"),
				ResultUitl.getData(c, "age"), ResultUitl.getData(c, "none")));
		assertEquals("", ResultUitl.getData(null, "name"));
		assertEquals("错", ResultUitl.getTargetStr(no, "msg"));
		assertEquals("", ResultUitl.getString(no, "none"));
		// getLists reads the "data" array and gives an empty list when it is absent. getAppLists
		// reads a top-level array, and getJSONArrayLists gives null for an empty one.
		List<Map> l = ResultUitl.getLists("{\"data\":[{\"a\":1},{\"a\":2}]}");
		assertEquals("2", ResultUitl.getData(l.get(1), "a"));
		assertTrue(ResultUitl.getLists(no).isEmpty());
		assertEquals(1, ResultUitl.getAppLists("[{\"a\":1}]").size());
		assertNull(ResultUitl.getJSONArrayLists("[]"));
		String[] abc = { "a", "b", "c" };
		// getIndex falls back to 0 for a missing value. getIndex1 gives the one-based position, 2
		// for "b", and falls back to 1.
		assertEquals(Arrays.asList(1, 0, 2, 1), Arrays.asList(ResultUitl.getIndex(abc, "b"), ResultUitl.getIndex(abc, "z"),
				ResultUitl.getIndex1(abc, "b"), ResultUitl.getIndex1(abc, "z")));
		// The value is parsed as an index. An out-of-range "7" and an unparsable "x" both fall
		// back to element 0.
		assertEquals("c|a|a", ResultUitl.getIndexOfString(abc, "2") + "|" + ResultUitl.getIndexOfString(abc, "7") + "|"
				+ ResultUitl.getIndexOfString(abc, "x"));
		assertEquals("审核不通过|未申请|认证中", ResultUitl.getApplyStatusStr("{\"applyStatus\":2}") + "|"
				+ ResultUitl.getApplyStatusStr("{\"applyStatus\":5}") + "|" + ResultUitl.getCertificationStatusStr("{\"certificationStatus\":0}"));
	}

	@Test // Utils: order status texts, unknown ones empty; the stored user id, "0" once cleared
	public void utilsStatusAndAccount() throws Exception {
		// The array index is the status code: 0 to 9 have texts and 10 gives "".
		String[] texts = { "已取消", "待接单", "已接单", "已接客", "已到达", "待支付", "已支付", "已评价", "已爽约", "线上支付", "" };
		for (int s = 0; s < texts.length; s++) {
			assertEquals(texts[s], Utils.getStatusText(s));
		}
		assertEquals("", Utils.getStatusText(-1));
		String id = loginNewUser(newPhone(), "123456");
		assertEquals(id, Utils.getUserId(context()));
		// Once the stored info is cleared, getUserId gives "0".
		Utils.clearMyImf(context());
		assertEquals("0", Utils.getUserId(context()));
		assertEquals("", Utils.getChangeStringImageUrl(""));
	}

	/**
	 * Counts the leading stars whose Bitmap is the same object as star 0's, compared by identity.
	 */
	private static int leadingSame(List<ImageView> stars) {
		int n = 0;
		while (n < stars.size() && ((BitmapDrawable) stars.get(n).getDrawable()).getBitmap()
				== ((BitmapDrawable) stars.get(0).getDrawable()).getBitmap()) {
			n++;
		}
		return n;
	}

	@Test // StarManager: five stars, the given number full first, capped at five, filled once
	public void starCount() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout row = new LinearLayout(a);
		a.setContentView(row);
		ArrayList<ImageView> stars = new ArrayList<>();
		int[] done = { 0 };
		// Three of five stars are full. Two layout passes must run the callback only once.
		new StarManager().addStar(a, row, 3, stars, () -> done[0]++, false);
		row.getViewTreeObserver().dispatchOnGlobalLayout();
		row.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(Arrays.asList(5, 5, 3, 1), Arrays.asList(row.getChildCount(), stars.size(), leadingSame(stars), done[0]));
		stars.clear();
		// A count of 9 is capped, so all five stars are full.
		new StarManager().addStar(a, row, 9, stars, null, true);
		row.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(Arrays.asList(5, 5), Arrays.asList(row.getChildCount(), leadingSame(stars)));
	}

	@Test // TimestampToDate reads 13 digits as milliseconds and 10 as seconds
	public void timestampFormats() {
		String f = "yyyy-MM-dd HH:mm:ss";
		// The expected text uses the default time zone, and both inputs must format to it.
		String want = new SimpleDateFormat(f).format(new Date(1700000000000L));
		assertEquals(want, UsualTools.TimestampToDate("1700000000000", f));
		assertEquals(want, UsualTools.TimestampToDate("1700000000", f));
	}
}
