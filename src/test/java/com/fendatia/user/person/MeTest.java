/*
 * Covers the wallet, message list, profile editing, avatar upload, settings and logout screens
 * under Robolectric, checking what they show and, through the profile endpoint, what the server
 * stored. Because the screens load and post asynchronously, most checks wait with waitFor for a
 * condition instead of reading at once. List rows are checked by asking the adapter for a row view
 * and reading its fields; the message list is reached through the header-wrapping adapter of
 * XListView. Where one screen opens another for a result, the test builds it from the started
 * intent and hands the result back with receiveResult.
 */
package com.fendatia.user.person;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendatia.user.AppTestBase;
import com.fendatia.user.MainActivity;
import com.fendatia.user.R;
import com.fendatia.user.login.LoginActivity;
import com.fendatia.user.pub.MyApplication;
import com.fendatia.user.pub.Utils;
import com.tools.SystemTools;
import com.view.XListView.XListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet, messages, profile, settings. */
public class MeTest extends AppTestBase {
	/**
	 * The toast text expected whenever serverUp(false) has made the server unreachable.
	 */
	private static final String NET_ERROR = "网络连接失败，请检查网络";

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Overload for row views built by an adapter rather than an activity.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Formats now plus the given seconds as a date in the default time zone: 30 * 86400 is thirty
	 * days ahead, -86400 is yesterday.
	 */
	private static String day(long secondsFromNow) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + secondsFromNow * 1000));
	}

	/**
	 * Turns any failure into an AssertionError, so the call needs no checked exception where it is
	 * used inside a lambda, such as a waitFor condition.
	 */
	private static JSONObject profile(String uid) {
		try {
			return post("users/user/get_info", "user_id", uid).getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Matches only the latest toast, so an earlier toast with the same text already ends the wait.
	 */
	private static void toastIs(String s) {
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void walletShowsBalanceAndCoupons() throws Exception {
		loginNewUser(newPhone(), "pw1234");
		MyWalletActivity w = open(MyWalletActivity.class, null);
		// The balance is shown after loading, and the progress dialog must be gone afterwards.
		waitFor(() -> text(w, R.id.money_text).equals("50元"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView lv = (ListView) w.findViewById(R.id.list_view);
		// A new user is expected to hold two coupons: the first is worth 5, usable on any order
		// and valid for thirty days, while the second needs a spend of 30.
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv), second = lv.getAdapter().getView(1, null, lv);
		assertEquals("5", text(first, R.id.money_text));
		assertEquals("新人专享券", text(first, R.id.title_text));
		assertEquals("通用券", text(first, R.id.tv_conditions));
		assertEquals("有效期至：" + day(30 * 86400), text(first, R.id.date_text));
		assertEquals("满30元可以使用", text(second, R.id.tv_conditions));
	}

	@Test
	public void walletRefusedOrUnreachableShowsNoData() {
		// No user is logged in here, so once the dialog closes the balance is empty and the list
		// has no rows.
		MyWalletActivity w = open(MyWalletActivity.class, null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(w, R.id.money_text));
		assertEquals(0, ((ListView) w.findViewById(R.id.list_view)).getAdapter().getCount());
		serverUp(false);
		open(MyWalletActivity.class, null);
		toastIs(NET_ERROR);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messagesLoadMoreStopsAtLastPageAndRefreshReplaces() throws Exception {
		loginNewUser(newPhone(), "pw1234");
		// Set beforehand so the test can show that opening the message screen clears it.
		MyApplication.havaNewMassage = true;
		MessageActivity m = open(MessageActivity.class, null);
		assertFalse(MyApplication.havaNewMassage);
		XListView lv = (XListView) m.findViewById(R.id.list_view);
		HeaderViewListAdapter all = (HeaderViewListAdapter) lv.getAdapter();
		ListAdapter rows = all.getWrappedAdapter();
		// rows is the adapter without header and footer, so its count is the number of messages.
		waitFor(() -> rows.getCount() == 4);
		View top = rows.getView(0, null, lv);
		assertEquals("欢迎使用随缘出行，已为您送上新人优惠券。", text(top, R.id.content_text));
		assertTrue(text(top, R.id.date_text).startsWith(day(0)));
		assertTrue(text(rows.getView(1, null, lv), R.id.date_text).startsWith(day(-86400)));
		// The footer is the last item of the wrapping adapter; clicking it asks for the next page.
		View footer = all.getView(all.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		// Nothing more arrives and the footer hides itself, which marks the last page.
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(4, rows.getCount());
		View header = all.getView(0, null, lv);
		// A drag from y 0 to y 600 pulls the header open, and releasing it starts a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		assertTrue(header.getLayoutParams().height > 0);
		waitFor(() -> header.getLayoutParams().height == 0);
		// The refresh replaces the list rather than appending, keeping 4 rows, and the footer
		// returns.
		assertEquals(4, rows.getCount());
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	// A failed page of messages is asked for again on the next pull-up.
	@Test
	public void messagesFailedPageIsAskedForAgain() throws Exception {
		String uid = loginNewUser(newPhone(), "pw1234");
		// Seven orders on top of the four starting messages make 11: a first page of 10, leaving
		// one for the next page.
		for (int i = 0; i < 7; i++)
			newOrder(uid, 4);
		MessageActivity m = open(MessageActivity.class, null);
		XListView lv = (XListView) m.findViewById(R.id.list_view);
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 10);
		View footer = m.findViewById(R.id.xlistview_footer_content);
		serverUp(false);
		// The failed page is not counted as loaded, so the next click asks for it again and the
		// 11th row arrives.
		footer.performClick();
		toastIs(NET_ERROR);
		serverUp(true);
		footer.performClick();
		waitFor(() -> rows.getCount() == 11);
	}

	@Test
	public void profileEditsNicknameSexAndAge() throws Exception {
		String phone = newPhone(), uid = loginNewUser(phone, "pw1234");
		ImfActivity imf = open(ImfActivity.class, null);
		// The phone is the last field awaited; the default name and an unknown sex follow.
		waitFor(() -> text(imf, R.id.phone_text).equals(phone));
		assertEquals("测试", text(imf, R.id.name_text));
		assertEquals("未知", text(imf, R.id.sex_text));
		imf.findViewById(R.id.name_layout).performClick();
		IntentForResult edit = shadowOf(imf).getNextStartedActivityForResult();
		ImfEditActivity ed = open(ImfEditActivity.class, edit.intent);
		assertEquals("昵称", text(ed, R.id.title_text));
		((EditText) ed.findViewById(R.id.content_edit)).setText("小明");
		ed.findViewById(R.id.title_right_btn).performClick();
		waitFor(ed::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(RESULT_OK, shadowOf(ed).getResultCode());
		// The returned result carries no data; the profile screen reloads and shows the new name.
		shadowOf(imf).receiveResult(edit.intent, RESULT_OK, null);
		waitFor(() -> text(imf, R.id.name_text).equals("小明"));
		imf.findViewById(R.id.sex_layout).performClick();
		assertEquals(View.VISIBLE, imf.findViewById(R.id.sex_select_layout).getVisibility());
		// Choosing male shows "男" and is stored on the server as sex "1".
		imf.findViewById(R.id.male_text).performClick();
		waitFor(() -> text(imf, R.id.sex_text).equals("男"));
		imf.findViewById(R.id.age_layout).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView ages = (ListView) pop.getContentView().findViewById(R.id.lvAge);
		// The item at position 2 is the "90后" band, and choosing it closes the popup.
		ages.performItemClick(ages.getAdapter().getView(2, null, ages), 2, 2);
		assertFalse(pop.isShowing());
		assertEquals("90后", text(imf, R.id.age_text));
		// The age is saved in the background, so the server is polled until it has the value.
		waitFor(() -> profile(uid).optString("age").equals("90后"));
		JSONObject p = profile(uid);
		assertEquals("小明", p.getString("nickname"));
		assertEquals("1", p.getString("sex"));
	}

	@Test
	public void profileEditRejectsEmptyAndTooLongValues() throws Exception {
		String uid = loginNewUser(newPhone(), "pw1234");
		ImfActivity imf = open(ImfActivity.class, null);
		waitFor(() -> text(imf, R.id.name_text).equals("测试"));
		imf.findViewById(R.id.sign_layout).performClick();
		IntentForResult sign = shadowOf(imf).getNextStartedActivityForResult();
		ImfEditActivity ed = open(ImfEditActivity.class, sign.intent);
		// Saving an empty signature is refused at once, with no server call to wait for.
		ed.findViewById(R.id.title_right_btn).performClick();
		assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());
		((EditText) ed.findViewById(R.id.content_edit)).setText("一路顺风");
		ed.findViewById(R.id.title_right_btn).performClick();
		waitFor(ed::isFinishing);
		assertEquals("一路顺风", profile(uid).getString("signature"));
		imf.findViewById(R.id.name_layout).performClick();
		ImfEditActivity name = open(ImfEditActivity.class, shadowOf(imf).getNextStartedActivityForResult().intent);
		((EditText) name.findViewById(R.id.content_edit)).setText("一二三四五六七八九十百");
		name.findViewById(R.id.title_right_btn).performClick();
		toastIs("昵称长度为1-10个字");
		assertFalse(name.isFinishing());
		assertEquals("测试", profile(uid).getString("nickname"));
		imf.findViewById(R.id.age_layout).performClick();
		// A second click on the age row closes the popup it opened.
		imf.findViewById(R.id.age_layout).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void avatarPickedAndCroppedIsUploaded() throws Exception {
		String uid = loginNewUser(newPhone(), "pw1234");
		ImfActivity imf = open(ImfActivity.class, null);
		waitFor(() -> text(imf, R.id.name_text).equals("测试"));
		imf.findViewById(R.id.head_layout).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Choosing the photo item closes the popup and starts a pick intent for a result.
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertFalse(pop.isShowing());
		IntentForResult pick = shadowOf(imf).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(imf).receiveResult(pick.intent, RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(imf).getNextStartedActivityForResult();
		// Request code 1003 marks the crop step, which receives the picked image's uri.
		assertEquals(1003, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		File head = new File(SystemTools.HEAD_PATH);
		// The crop result carries no image, so the test writes a 20 by 20 png at HEAD_PATH, and
		// the uploaded bytes must equal that file.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", head);
		shadowOf(imf).receiveResult(crop.intent, RESULT_OK, new Intent());
		toastIs("头像上传成功");
		String avatar = profile(uid).getString("avatar");
		assertTrue(avatar.contains("avatar_" + uid + "_"));
		try (InputStream in = new URL(avatar).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(head.toPath()), in.readAllBytes()));
		}
	}

	@Test
	public void settingsVersionCheckAndRowsOpenTheirScreens() {
		SettingActivity s = open(SettingActivity.class, null);
		View update = s.findViewById(R.id.update_layout);
		// The update row gets its listener only after the version check answers, as the
		// server-down test shows.
		waitFor(update::hasOnClickListeners);
		// rows and screens pair by index; the update row opens HireAct.
		int[] rows = { R.id.address_layout, R.id.help_layout, R.id.about_layout, R.id.law_layout, R.id.guide_layout, R.id.update_layout };
		Class<?>[] screens = { CommonAddressActivity.class, SuggestActivity.class, AboutActivity.class, LawActivity.class,
				GuideActivity.class, HireAct.class };
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			Intent next = shadowOf(s).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (screens[i] == GuideActivity.class) {
				// The default of true makes a missing extra fail, so the guide must be opened with
				// showButton set to false.
				assertFalse(next.getBooleanExtra("showButton", true));
			}
		}
	}

	@Test
	public void logoutReturnsToLoginAndResetsHome() throws Exception {
		loginNewUser(newPhone(), "pw1234");
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.setting_img).performClick();
		IntentForResult set = shadowOf(main).getNextStartedActivityForResult();
		SettingActivity s = open(SettingActivity.class, set.intent);
		s.findViewById(R.id.login_out_layout).performClick();
		waitFor(s::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// Logging out stores user id "0", raises isLogout and returns RESULT_OK to the caller.
		assertEquals("0", Utils.getUserId(s));
		assertTrue(MyApplication.isLogout);
		assertEquals(RESULT_OK, shadowOf(s).getResultCode());
		// Handing the result back resets the home screen, where a call now asks for login and
		// opens LoginActivity for a result.
		shadowOf(main).receiveResult(set.intent, RESULT_OK, null);
		main.findViewById(R.id.call_btn).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void settingsWithoutServerKeepLoginAndUpdateRowInert() throws Exception {
		String uid = loginNewUser(newPhone(), "pw1234");
		// The server is down before the screen opens, so its version check fails and the update
		// row gets no listener.
		serverUp(false);
		SettingActivity s = open(SettingActivity.class, null);
		toastIs(NET_ERROR);
		s.findViewById(R.id.update_layout).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		// The latest toast is already NET_ERROR, so the count tells apart the new toast the logout
		// shows.
		int shown = ShadowToast.shownToastCount();
		s.findViewById(R.id.login_out_layout).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
		// The failed logout keeps the user id and the screen.
		assertEquals(uid, Utils.getUserId(s));
		assertFalse(MyApplication.isLogout);
		assertFalse(s.isFinishing());
	}
}
