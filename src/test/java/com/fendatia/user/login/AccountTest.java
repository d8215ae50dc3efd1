/*
 * Runs the account screens under Robolectric by typing into fields, clicking buttons and reading
 * the toast each click produces. When one screen starts another, the test checks the target class
 * of the started intent, builds that activity from it and passes its result back with
 * receiveResult, so multi-screen flows complete as on a device. Helpers also register users and
 * try logins straight against the server, letting each test confirm what the server holds after
 * the screens acted. Local state is read from the "accountImf" and "lastNameConfig" shared
 * preferences and from MyApplication.userId.
 */
package com.fendatia.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendatia.user.AppTestBase;
import com.fendatia.user.R;
import com.fendatia.user.pub.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with device check, register, forgotten and changed password, and their rules. */
public class AccountTest extends AppTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so its views and listeners
	 * exist on return.
	 */
	private <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * An explicit intent to the class itself, without the "bundle" extra.
	 */
	private <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(context(), c));
	}

	/**
	 * Sets text directly, with no focus change or key events; works for any TextView, EditText
	 * included.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Clearing the toast record first stops a toast left from an earlier step from ending the
	 * wait, so this only suits clicks that show a toast of their own.
	 */
	private static String click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Takes the next started intent off the shadow's queue and fails the test unless it targets
	 * class c.
	 */
	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Registers with the SMS code the test server recorded for the phone and returns the new
	 * user_id; no screen is involved.
	 */
	private static String newUser(String phone, String pw) throws Exception {
		post("login/get_sms_code", "username", phone, "sms_type", "1");
		return post("register", "username", phone, "password", pw, "phone_code", server.lastSmsCode(phone), "realname", "乘客")
				.getJSONObject("data").getString("user_id");
	}

	/**
	 * True when the server's login check answers with code true; no device_id is sent.
	 */
	private static boolean canLogin(String phone, String pw) throws Exception {
		return post("login/do_check", "username", phone, "password", pw).getBoolean("code");
	}

	/**
	 * Returns null when the key was never stored.
	 */
	private String account(String key) {
		return context().getSharedPreferences("accountImf", Context.MODE_PRIVATE).getString(key, null);
	}

	private String lastName() {
		return context().getSharedPreferences("lastNameConfig", Context.MODE_PRIVATE).getString("lastName", null);
	}

	// A login from a new device passes the SMS device check, then the login is retried and succeeds.
	@Test
	public void loginWithDeviceCheck() throws Exception {
		String phone = newPhone(), id = newUser(phone, "pw1234");
		// A login with another device_id first makes the screen's own login below count as a new
		// device, as the expected toast shows.
		post("login/do_check", "username", phone, "password", "pw1234", "device_id", "old-phone");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone_edit, phone);
		type(login, R.id.password_edit, "pw1234");
		assertEquals("您在新设备上登录，请进行短信验证", click(login, R.id.login_btn));
		// The login click also started the SMS check screen; ci is kept because the result must be
		// returned against the same intent.
		Intent ci = next(login, MessageCheckActivity.class);
		MessageCheckActivity check = start(MessageCheckActivity.class, ci);
		// The check screen arrives with the phone filled in and its button labelled as a confirm
		// step.
		assertEquals(phone, ((TextView) check.findViewById(R.id.phone_edit)).getText().toString());
		assertEquals("确定", ((TextView) check.findViewById(R.id.next_btn)).getText().toString());
		assertEquals("验证码已发送", click(check, R.id.code_btn));
		type(check, R.id.code_edit, server.lastSmsCode(phone));
		assertEquals("验证成功，设备已解绑", click(check, R.id.next_btn));
		assertTrue(check.isFinishing());
		// Cleared so the toast read after the login screen finishes comes from the retried login.
		ShadowToast.reset();
		// Returning the check screen's result makes the login screen retry the login without
		// another click.
		shadowOf(login).receiveResult(ci, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(id, MyApplication.userId);
		assertEquals(id, account("user_id"));
		assertEquals(phone, lastName());
		// A new login screen is prefilled from the stored last name.
		assertEquals(phone, ((TextView) start(LoginActivity.class).findViewById(R.id.phone_edit)).getText().toString());
	}

	// Register with SMS code, agreement box and sex, then the login screen logs in at once.
	@Test
	public void registerThenAutomaticLogin() throws Exception {
		String phone = newPhone();
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.register_btn).performClick();
		Intent ri = next(login, RegisterActivity.class);
		RegisterActivity reg = start(RegisterActivity.class, ri);
		type(reg, R.id.phone_edit, phone);
		assertEquals("验证码已发送", click(reg, R.id.code_btn));
		// After a code is sent the code button is disabled.
		assertFalse(reg.findViewById(R.id.code_btn).isEnabled());
		type(reg, R.id.code_edit, server.lastSmsCode(phone));
		type(reg, R.id.password_edit, "reg123");
		type(reg, R.id.name_edit, "小王");
		// Picking b unchecks a and swaps the two images; the account later stores sex "0" for this
		// choice.
		reg.findViewById(R.id.rad_btn_b).performClick();
		assertFalse(((CompoundButton) reg.findViewById(R.id.rad_btn_a)).isChecked());
		assertEquals(R.drawable.rad_on, shadowOf(reg.findViewById(R.id.rad_img_b).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.rad_off, shadowOf(reg.findViewById(R.id.rad_img_a).getBackground()).getCreatedFromResId());
		// Without the agreement box the registration is refused before anything else is checked.
		assertEquals("请同意《一步打车用户协议》", click(reg, R.id.register_btn));
		reg.findViewById(R.id.check_box).performClick();
		assertEquals(R.drawable.check_on, shadowOf(reg.findViewById(R.id.check_img).getBackground()).getCreatedFromResId());
		assertEquals("注册成功", click(reg, R.id.register_btn));
		assertTrue(reg.isFinishing());
		String id = account("user_id");
		assertEquals("小王", account("realname"));
		assertEquals("0", account("sex"));
		ShadowToast.reset();
		// Handing the registration result back logs in at once, with no typing on the login
		// screen.
		shadowOf(login).receiveResult(ri, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(id, MyApplication.userId);
		assertEquals(phone, lastName());
		assertTrue(canLogin(phone, "reg123"));
	}

	// Forgotten password, from the login screen through both steps; the server holds the new password.
	@Test
	public void forgottenPassword() throws Exception {
		String phone = newPhone();
		newUser(phone, "old111");
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.forget_password_text).performClick();
		Intent fi = next(login, ForgetPasswordActivity1.class);
		ForgetPasswordActivity1 f1 = start(ForgetPasswordActivity1.class, fi);
		type(f1, R.id.phone_edit, phone);
		assertEquals("验证码已发送", click(f1, R.id.code_btn));
		assertFalse(f1.findViewById(R.id.code_btn).isEnabled());
		type(f1, R.id.code_edit, server.lastSmsCode(phone));
		assertEquals("验证成功", click(f1, R.id.next_btn));
		Intent si = next(f1, ForgetPasswordActivity2.class);
		ForgetPasswordActivity2 f2 = start(ForgetPasswordActivity2.class, si);
		type(f2, R.id.password_edit, "new222");
		type(f2, R.id.check_password_edit, "new222");
		assertEquals("密码已重置，请重新登录", click(f2, R.id.post_btn));
		assertTrue(f2.isFinishing());
		// Step two's result code alone, with a null intent, is enough for step one to finish as
		// well.
		shadowOf(f1).receiveResult(si, shadowOf(f2).getResultCode(), null);
		assertTrue(f1.isFinishing());
		assertTrue(canLogin(phone, "new222"));
		assertFalse(canLogin(phone, "old111"));
	}

	// Change password while logged in.
	@Test
	public void changePassword() throws Exception {
		String phone = newPhone();
		// RevisePasswordActivity needs a logged-in user, which loginNewUser provides.
		loginNewUser(phone, "old111");
		RevisePasswordActivity rev = start(RevisePasswordActivity.class);
		type(rev, R.id.old_password_edit, "old111");
		type(rev, R.id.password_edit, "new333");
		type(rev, R.id.check_password_edit, "new333");
		assertEquals("密码修改成功", click(rev, R.id.post_btn));
		assertTrue(rev.isFinishing());
		assertTrue(canLogin(phone, "new333"));
		assertFalse(canLogin(phone, "old111"));
	}

	// Phone number rule on every screen that checks it: bad numbers stop there, good ones reach the server.
	@Test
	public void phoneNumberCheck() throws Exception {
		String known = newPhone(), unknown = newPhone();
		newUser(known, "pw1234");
		LoginActivity login = start(LoginActivity.class);
		// Each bad number breaks one rule: empty, 10 digits, a first digit other than 1, a second
		// digit of 2, a letter, spaces. The two good numbers pass the phone check and are stopped
		// at the empty password instead.
		for (String bad : new String[] {"", "1380013800", "23800138000", "12800138000", "1380013800a", "138 0013 800"}) {
			type(login, R.id.phone_edit, bad);
			// The number is the assertion message, so a failure names the input that slipped
			// through.
			assertEquals(bad, "您输入的手机号码格式不正确", click(login, R.id.login_btn));
		}
		for (String good : new String[] {"13800138000", "19912345678"}) {
			type(login, R.id.phone_edit, good);
			assertEquals(good, "密码不能为空", click(login, R.id.login_btn));
		}
		RegisterActivity reg = start(RegisterActivity.class);
		ForgetPasswordActivity1 f1 = start(ForgetPasswordActivity1.class);
		// The check screen takes its phone from the bundle, so the bad number is placed there
		// rather than typed.
		Bundle b = new Bundle();
		b.putString("phone", "1380013800");
		MessageCheckActivity check = start(MessageCheckActivity.class,
				new Intent(context(), MessageCheckActivity.class).putExtra("bundle", b));
		type(reg, R.id.phone_edit, "1380013800");
		type(f1, R.id.phone_edit, "1380013800");
		assertEquals("您输入的手机号码格式不正确", click(reg, R.id.code_btn));
		assertEquals("您输入的手机号码格式不正确", click(reg, R.id.register_btn));
		assertEquals("您输入的手机号码格式不正确", click(f1, R.id.code_btn));
		assertEquals("您输入的手机号码格式不正确", click(f1, R.id.next_btn));
		assertEquals("您输入的手机号码格式不正确", click(check, R.id.code_btn));
		assertEquals("您输入的手机号码格式不正确", click(check, R.id.next_btn));
		// A refused number leaves the code button enabled.
		assertTrue(reg.findViewById(R.id.code_btn).isEnabled());
		type(reg, R.id.phone_edit, known);
		// A well-formed but already registered number is refused by the server, and the button
		// stays usable.
		assertEquals("该手机号已注册", click(reg, R.id.code_btn));
		assertTrue(reg.findViewById(R.id.code_btn).isEnabled());
		type(f1, R.id.phone_edit, unknown);
		assertEquals("该手机号未注册", click(f1, R.id.code_btn));
		type(check, R.id.phone_edit, unknown);
		assertEquals("该手机号未注册", click(check, R.id.code_btn));
	}

	// The two-password checks: empty or unequal entries are refused on the screen and the server keeps the password.
	@Test
	public void passwordMatch() throws Exception {
		String phone = newPhone();
		loginNewUser(phone, "old111");
		// Asks for a code with sms_type "2" and passes phone and code in the bundle, opening step
		// two of the forgotten password without step one.
		post("login/get_sms_code", "username", phone, "sms_type", "2");
		Bundle b = new Bundle();
		b.putString("phone", phone);
		b.putString("sms_code", server.lastSmsCode(phone));
		ForgetPasswordActivity2 f2 = start(ForgetPasswordActivity2.class,
				new Intent(context(), ForgetPasswordActivity2.class).putExtra("bundle", b));
		RevisePasswordActivity rev = start(RevisePasswordActivity.class);
		type(rev, R.id.old_password_edit, "old111");
		// An empty entry on either side is reported before equality; "abc123" against "ABC123"
		// shows the comparison is case-sensitive.
		String[][] cases = {{"", ""}, {"abc123", ""}, {"", "abc123"}, {"abc123", "abc124"}, {"abc123", "ABC123"}};
		for (String[] c : cases) {
			String want = c[0].isEmpty() || c[1].isEmpty() ? "密码不能为空" : "两次输入的密码不一致";
			// Each pair is run on both screens, and neither may close.
			for (Activity a : new Activity[] {f2, rev}) {
				type(a, R.id.password_edit, c[0]);
				type(a, R.id.check_password_edit, c[1]);
				assertEquals(c[0] + "/" + c[1], want, click(a, R.id.post_btn));
				assertFalse(a.isFinishing());
			}
		}
		// After the loop the new fields still hold the unequal last pair, yet an empty old
		// password is reported first.
		type(rev, R.id.old_password_edit, "");
		assertEquals("密码不能为空", click(rev, R.id.post_btn));
		// None of the refused attempts reached the server.
		assertTrue(canLogin(phone, "old111"));
	}

	// Error paths: wrong password, unknown phone, wrong SMS code, wrong old password leave each screen open; an unreachable server closes the progress.
	@Test
	public void wrongPasswordAndWrongSmsCode() throws Exception {
		String phone = newPhone(), fresh = newPhone();
		newUser(phone, "pw1234");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone_edit, phone);
		// One extra character turns the correct password into a wrong one.
		type(login, R.id.password_edit, "pw12345");
		assertEquals("密码错误", click(login, R.id.login_btn));
		type(login, R.id.phone_edit, fresh);
		assertEquals("该手机号未注册", click(login, R.id.login_btn));
		assertFalse(login.isFinishing());
		// Failed logins store neither a user id nor a last name.
		assertNull(MyApplication.userId);
		assertNull(lastName());

		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.phone_edit, fresh);
		assertEquals("验证码已发送", click(reg, R.id.code_btn));
		// wrong() guarantees a code different from the one sent.
		type(reg, R.id.code_edit, wrong(server.lastSmsCode(fresh)));
		type(reg, R.id.password_edit, "reg123");
		type(reg, R.id.name_edit, "小李");
		// The agreement box is ticked so that the code is the only thing that can fail.
		reg.findViewById(R.id.check_box).performClick();
		assertEquals("验证码错误", click(reg, R.id.register_btn));
		assertFalse(reg.isFinishing());
		assertNull(account("user_id"));

		ForgetPasswordActivity1 f1 = start(ForgetPasswordActivity1.class);
		type(f1, R.id.phone_edit, phone);
		// With the server down the network toast appears and the progress dialog is closed, not
		// left open.
		serverUp(false);
		assertEquals("网络连接失败，请检查网络", click(f1, R.id.code_btn));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		serverUp(true);
		assertEquals("验证码已发送", click(f1, R.id.code_btn));
		type(f1, R.id.code_edit, wrong(server.lastSmsCode(phone)));
		assertEquals("验证码错误", click(f1, R.id.next_btn));
		// A wrong code starts no next screen.
		assertNull(shadowOf(f1).getNextStartedActivity());

		Bundle b = new Bundle();
		b.putString("phone", phone);
		MessageCheckActivity check = start(MessageCheckActivity.class,
				new Intent(context(), MessageCheckActivity.class).putExtra("bundle", b));
		// The last code sent to this phone came from the forgotten-password screen above, and a
		// changed copy of it is refused here.
		type(check, R.id.code_edit, wrong(server.lastSmsCode(phone)));
		assertEquals("验证码错误", click(check, R.id.next_btn));
		assertFalse(check.isFinishing());

		// The earlier registration of fresh failed, so loginNewUser can still register and log it
		// in.
		loginNewUser(fresh, "pw1234");
		RevisePasswordActivity rev = start(RevisePasswordActivity.class);
		type(rev, R.id.old_password_edit, "pw0000");
		type(rev, R.id.password_edit, "new333");
		type(rev, R.id.check_password_edit, "new333");
		assertEquals("原密码错误", click(rev, R.id.post_btn));
		assertFalse(rev.isFinishing());
		assertTrue(canLogin(fresh, "pw1234"));
	}

	/**
	 * Returns "654321" only when code is "123456" and "123456" otherwise; for a sent code of
	 * "482913" it gives "123456".
	 */
	private static String wrong(String code) {
		return "123456".equals(code) ? "654321" : "123456";
	}
}
