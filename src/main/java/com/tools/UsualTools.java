/*
 * Wraps common Activity and Context calls: launching screens with an optional Bundle under one
 * extra key that getIntentBundle reads back, timestamp formatting, phone and password checks,
 * toasts, logging, screen width, app version and a bounded random number.
 */
package com.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Small helpers shared by the screens: navigation, toasts, dates and input checks.
 */
public class UsualTools {

	/**
	 * Single key shared by intent() and getIntentBundle; a screen opened some other way has no
	 * Bundle under it.
	 */
	private static final String EXTRA_BUNDLE = "bundle";

	public static void jumpActivity(Activity activity, Class<?> cls) {
		jumpActivity(activity, cls, null);
	}

	public static void jumpActivity(Activity activity, Class<?> cls, Bundle bundle) {
		activity.startActivity(intent(activity, cls, bundle));
	}

	public static void jumpActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		jumpActivityForResult(activity, cls, null, requestCode);
	}

	public static void jumpActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		activity.startActivityForResult(intent(activity, cls, bundle), requestCode);
	}

	private static Intent intent(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtra(EXTRA_BUNDLE, bundle);
		}
		return intent;
	}

	/** The Bundle passed by jumpActivity, or null. */
	public static Bundle getIntentBundle(Activity activity) {
		Intent intent = activity.getIntent();
		return intent == null ? null : intent.getBundleExtra(EXTRA_BUNDLE);
	}

	/** 13 digits are milliseconds, fewer are seconds; text that is no number comes back as given. */
	public static String TimestampToDate(String time, String format) {
		String t = time == null ? "" : time.trim();
		long millis;
		try {
			millis = Long.parseLong(t);
		} catch (NumberFormatException e) {
			// Returns the original argument, so a null time comes back as null, not as the trimmed
			// empty string.
			return time;
		}
		// The length of the trimmed text decides the unit: "1500000000" has 10 characters and
		// becomes 1500000000000 ms, while a 13-character value is used as is; a minus sign counts
		// toward the length.
		if (t.length() < 13) {
			millis = millis * 1000;
		}
		// Formats in the device's default time zone and locale; an invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(format).format(new Date(millis));
	}

	public static boolean isPhoneNumber(String phone) {
		// matches() needs the whole string: 11 digits, a leading 1 then 3 to 9, so "13800000000"
		// passes and "12800000000" fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean checkPassword(String password, String checkPassword) {
		return password != null && password.equals(checkPassword);
	}

	/** JSON nulls arrive as null or "null". */
	public static String changeNullToEmpty(String s) {
		return s == null || "null".equals(s) ? "" : s;
	}

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showDataErrorToast(Context context) {
		showShortToast(context, "数据解析错误");
	}

	public static void showNetErrorToast(Context context) {
		showShortToast(context, "网络连接失败，请检查网络");
	}

	public static void showPrintMsg(String msg) {
		Log.i("UsualTools", String.valueOf(msg));
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure an empty PackageInfo gives a null versionName and versionCode 0
			// instead of an exception.
			return new PackageInfo();
		}
	}

	public static String getAppVerson(Context context) {
		return packageInfo(context).versionName;
	}

	public static int getAppVersonCode(Context context) {
		return packageInfo(context).versionCode;
	}

	/** A whole number from min to max, both included. */
	public static int getRandomNumber(int min, int max) {
		// max - min + 1 must be positive or nextInt throws; for min 1 and max 6, nextInt(6) yields
		// 0..5 and the result 1..6.
		return min + new Random().nextInt(max - min + 1);
	}
}
