// Stand-in for the Tencent QQ SDK's com.tencent.tauth.Tencent: no QQ app or network; each target keeps its last share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
	private static final Map<String, Bundle> shares = new HashMap<String, Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shares.put("QQ", params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shares.put("Qzone", params);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The params of the last share to "QQ" or "Qzone", or null. */
	public static Bundle lastShare(String target) {
		return shares.get(target);
	}
}
