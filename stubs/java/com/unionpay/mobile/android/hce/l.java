// Stand-in for a UnionPay SDK class named by hce/g.java (compiles only).
package com.unionpay.mobile.android.hce;

final class l {
	void f() {
	}
}
