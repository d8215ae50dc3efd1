// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: no network; each platform keeps its last share.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	static final Map<String, Platform.ShareParams> shares = new HashMap<String, Platform.ShareParams>();

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	/** The params of the last share made to that platform, or null. */
	public static Platform.ShareParams lastShare(String name) {
		return shares.get(name);
	}
}
