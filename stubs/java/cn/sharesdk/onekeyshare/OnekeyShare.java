// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: show() shares straight to the set platform (no panel).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;

	public void setTitle(String title) { params.setTitle(title); }
	public void setText(String text) { params.setText(text); }
	public void setUrl(String url) { params.setUrl(url); }
	public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }
	public void setPlatform(String platform) { this.platform = platform; }

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	/**
	 * Without setPlatform this records under a null name, where OnekeyShare would show its
	 * platform panel.
	 */
	public void show(Context context) {
		ShareSDK.getPlatform(context, platform).share(params);
	}
}
