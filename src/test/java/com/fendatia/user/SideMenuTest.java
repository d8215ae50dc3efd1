/*
 * Robolectric tests for the home screen's side menu, which main_back_img toggles. open clicks a
 * view, takes the next started activity's intent and checks its target class, returning the intent
 * so a caller can read its extras or hand a result back. The logged-in test compares the width of
 * both avatar images with an image decoded from the avatar URL the server returns, then opens each
 * row in turn; the logged-out test checks that the same toggle goes to login instead.
 */
package com.fendatia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatia.user.login.LoginActivity;
import com.fendatia.user.person.ImfActivity;
import com.fendatia.user.person.MessageActivity;
import com.fendatia.user.person.MyTravelActivity;
import com.fendatia.user.person.MyWalletActivity;
import com.fendatia.user.person.RecommendActivity;
import com.fendatia.user.person.SettingActivity;
import com.fendatia.user.person.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

/** The side menu on the home screen. */
public class SideMenuTest extends AppTestBase {

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so each call sees only
	 * the activity its own click started; if the click started nothing, getComponent fails on the
	 * null intent.
	 */
	private static Intent open(MainActivity home, int id, Class<?> screen) {
		home.findViewById(id).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	// Logged in: the toggle opens the menu with nickname and avatar, each row opens its screen, a profile edit refreshes the name.
	@Test
	public void loggedInMenuShowsUserAndOpensEachScreen() throws Exception {
		String uid = loginNewUser(newPhone(), "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "测试".equals(text(home, R.id.name_text).getText().toString()));
		ImageView avatar = (ImageView) home.findViewById(R.id.my_head_img);
		String url = post("users/user/get_info", "user_id", uid).getJSONObject("data").getString("avatar");
		// The expected width comes from decoding the avatar URL directly; both my_head_img and
		// main_back_img must reach that width once the avatar has loaded.
		int width = BitmapFactory.decodeStream(new URL(url).openStream()).getWidth();
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == width);
		assertEquals(width, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.main_back_img)).getDrawable()).getBitmap().getWidth());

		// The wallet row is hidden until the toggle is clicked; when logged in, the click must
		// start no activity.
		assertFalse(home.findViewById(R.id.wallet_text).isShown());
		home.findViewById(R.id.main_back_img).performClick();
		assertTrue(home.findViewById(R.id.wallet_text).isShown());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		open(home, R.id.wallet_text, MyWalletActivity.class);
		open(home, R.id.message_text, MessageActivity.class);
		open(home, R.id.bonus_text, RecommendActivity.class);
		open(home, R.id.record_text, MyTravelActivity.class);
		// Only the driver-join row is checked for an extra: fromType 1 inside the "bundle" extra.
		assertEquals(1, open(home, R.id.btn_driver_add, WebViewActivity.class).getBundleExtra("bundle").getInt("fromType"));
		open(home, R.id.setting_img, SettingActivity.class);
		Intent imf = open(home, R.id.my_head_img, ImfActivity.class);

		// The nickname is changed on the server first; handing RESULT_OK back from the profile
		// screen must make home reload and show the new name.
		post("users/user/edit", "user_id", uid, "nickname", "新昵称");
		shadowOf(home).receiveResult(imf, Activity.RESULT_OK, null);
		waitFor(() -> "新昵称".equals(text(home, R.id.name_text).getText().toString()));
	}

	// Logged out: the toggle opens the login screen, not the menu.
	@Test
	public void loggedOutToggleOpensLogin() {
		// No user is logged in here, so the toggle must start login and leave the menu closed.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_back_img).performClick();
		assertFalse(home.findViewById(R.id.wallet_text).isShown());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
