// Stand-in for a UnionPay SDK log helper named by hce/g.java (compiles only).
package com.unionpay.mobile.android.utils;

public final class j {
	public static void c(String tag, String msg) {
	}
}
