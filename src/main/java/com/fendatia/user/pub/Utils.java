/*
 * Reads and clears the account preferences file that getUserId, getMyAccountImf and clearMyImf
 * share, prefixes relative image paths with a fixed server base, and maps order status codes to
 * labels.
 */
package com.fendatia.user.pub;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
	public static String getUserId(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("accountImf", Context.MODE_PRIVATE);

		// Returns "0" when no user id is stored, including after clearMyImf.
		return pref.getString("user_id", "0");
	}

	/***
	 * 图片url拼接
	 * 
	 * @param urlStr
	 * @return
	 */

	public static String getChangeStringImageUrl(String urlStr) {
		// An empty string is returned unchanged; a null argument throws NullPointerException.
		if (!urlStr.equals("")) {

			urlStr = "https://api.travel.example/" + urlStr;
		}
		return urlStr;

	}

	public static SharedPreferences getMyAccountImf(Context context) {
		return context.getSharedPreferences("accountImf", Context.MODE_PRIVATE);
	}

	/** 清除账号缓存信息 */
	public static void clearMyImf(Context context) {
		SharedPreferences pref = context.getSharedPreferences("accountImf", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Removes every key in the account file. commit writes synchronously before returning.
		edit.clear();
		edit.commit();
	}

	/**
	 * 获取订单状态描述
	 * 
	 * @param status
	 * @return
	 */
	public static String getStatusText(int status) {
		String text = "";
		// Codes 0 to 9 have labels; any other code yields "".
		switch (status) {
		case 0:
			text="已取消";
			break;
		case 1:
			text="待接单";

			break;

		case 2:
			text="已接单";

			break;

		case 3:
			text="已接客";
			break;
		case 4:
			text="已到达";
			break;

		case 5:
			text="待支付";
			break;
		case 6:
			text="已支付";
			break;
		case 7:
			text="已评价";
			break;
		case 8:
			text="已爽约";
			break;
		case 9:
			text="线上支付";
			break;
		}

		return text;
	}

}
