// Stand-in for a UnionPay SDK class named by hce/g.java (compiles only).
package com.unionpay.mobile.android.hce;

import java.util.HashMap;

final class f {
	final HashMap<String, d> u = new HashMap<String, d>();
	final HashMap<String, l> v = new HashMap<String, l>();

	static void access$3200(f owner) {
	}

	static void access$3400(f owner, String name) {
	}

	void b() {
	}
}
