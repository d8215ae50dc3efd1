// Stand-in for a UnionPay SDK class named by hce/g.java (compiles only).
package com.unionpay.mobile.android.hce;

final class d {
	d(String pkgName) {
	}

	void a(String result) {
	}

	void b(String reserved) {
	}

	void e() {
	}

	void f() {
	}
}
