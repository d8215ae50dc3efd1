/*
 * Exercises the feedback, about, law, fare-rule and web-view screens under Robolectric, checking
 * the titles and texts they show, the intents they start and, for feedback, what the server
 * recorded. Activities are built with setup() and driven by clicks, and asynchronous answers are
 * awaited on toasts, on the screen finishing or on view contents. Web pages are checked by the URL
 * the shadowed WebView last loaded, so the requested address is verified but not page content.
 */
package com.fendatia.user.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatia.user.AppTestBase;
import com.fendatia.user.MainActivity;
import com.fendatia.user.R;
import com.fendatia.user.payRule.PayRuleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Feedback, about and law, fare rules and web pages. */
public class InfoPagesTest extends AppTestBase {

	/**
	 * The cast requires the id to name a TextView or a subclass.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Types and clicks post without waiting, leaving each caller to wait for finishing or for the
	 * toast it expects.
	 */
	private SuggestActivity suggest(String content) {
		SuggestActivity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((EditText) a.findViewById(R.id.content_edit)).setText(content);
		a.findViewById(R.id.post_btn).performClick();
		return a;
	}

	@Test // typed feedback reaches the server, its thanks are shown and the screen closes
	public void feedbackIsSent() throws Exception {
		// A logged-in user is needed for the server to accept the feedback.
		String id = loginNewUser(newPhone(), "123456");
		SuggestActivity a = suggest("司机很准时");
		waitFor(a::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// Plain feedback is stored with an empty first entry, where a complaint would hold the
		// driver id.
		assertEquals(Arrays.asList("", "司机很准时"), Arrays.asList(server.lastFeedback(id)));
	}

	@Test // feedback: blank text is refused locally, a refusal from the server keeps the screen open
	public void feedbackRefusals() {
		// Whitespace-only text counts as blank and is refused at once, so the toast can be read
		// without waiting.
		SuggestActivity blank = suggest("  ");
		assertEquals("请输入您宝贵的意见和建议", ShadowToast.getTextOfLatestToast());
		assertFalse(blank.isFinishing());
		// This test logs no user in, so the refusal comes back from the server later and must be
		// awaited.
		SuggestActivity guest = suggest("建议");
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(guest.isFinishing());
	}

	@Test // about shows the version, opens the official site and dials tel2 after asking; law shows its title
	public void aboutAndLaw() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("v 1.0", text(a, R.id.ver_text));
		a.findViewById(R.id.web_text).performClick();
		assertEquals("官方网站", text(web(shadowOf(a).getNextStartedActivity()), R.id.title_text));
		a.findViewById(R.id.tel_text1).performClick();
		// Dialling needs the confirm dialog's positive button; idling the main looper runs the
		// posted work before the dial intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:" + a.getString(R.string.tel2), shadowOf(a).getNextStartedActivity().getDataString());
		LawActivity law = Robolectric.buildActivity(LawActivity.class).setup().get();
		assertEquals("法律条款", text(law, R.id.title_text));
	}

	@Test // fare rules of the chosen car type from the server; a type the server lacks gives the data error
	public void fareRules() {
		Bundle b = new Bundle();
		// Car type 1 is expected to give the comfort class with a start fee of 12, 2.6 per
		// distance and 0.6 per time.
		b.putInt("carType", 1);
		PayRuleActivity a = Robolectric.buildActivity(PayRuleActivity.class,
				new Intent(context(), PayRuleActivity.class).putExtra("bundle", b)).setup().get();
		waitFor(() -> text(a, R.id.car_type_text).length() > 0);
		assertEquals("舒适型", text(a, R.id.car_type_text));
		assertEquals("12", text(a, R.id.start_fee_text));
		assertEquals("2.6", text(a, R.id.fee_distance_text));
		assertEquals("0.6", text(a, R.id.fee_time_text));
		// The car image arrives after the texts, so it gets its own wait.
		waitFor(() -> ((ImageView) a.findViewById(R.id.car_img)).getDrawable() != null);
		// The same bundle is reused with a type the server lacks; only the toast of this second
		// screen is checked.
		b.putInt("carType", 5);
		Robolectric.buildActivity(PayRuleActivity.class, new Intent(context(), PayRuleActivity.class).putExtra("bundle", b)).setup();
		waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	private WebViewActivity web(Intent intent) {
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static String url(WebViewActivity w) {
		return shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test // home opens fare rules (with its detail button) and recruiting; a bundle without fromType opens the official site
	public void webPages() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The price row opens the fare-rule page at the server's rule_fee path.
		home.findViewById(R.id.ll_evalute_price).performClick();
		WebViewActivity rule = web(shadowOf(home).getNextStartedActivity());
		assertEquals("计价规则", text(rule, R.id.title_text));
		assertEquals(server.baseUrl() + "/orders/get/rule_fee", url(rule));
		View detail = rule.findViewById(R.id.btn_bottom);
		assertEquals(View.VISIBLE, detail.getVisibility());
		// The detail button loads the detail page in the same activity, changes the title and
		// hides itself.
		detail.performClick();
		assertEquals("计价规则详情", text(rule, R.id.title_text));
		assertEquals(server.baseUrl() + "/orders/get/rule_fee_info", url(rule));
		assertEquals(View.GONE, detail.getVisibility());

		home.findViewById(R.id.btn_driver_add).performClick();
		WebViewActivity hire = web(shadowOf(home).getNextStartedActivity());
		assertEquals("司机招募", text(hire, R.id.title_text));
		assertEquals("http://recruit.example/", url(hire));

		// An empty bundle, lacking fromType, falls back to the host_web string resource as the
		// URL.
		WebViewActivity site = web(new Intent(context(), WebViewActivity.class).putExtra("bundle", new Bundle()));
		assertEquals("官方网站", text(site, R.id.title_text));
		assertEquals(site.getString(R.string.host_web), url(site));
	}
}
