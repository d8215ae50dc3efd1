package share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Shares a web page to Sina Weibo through ShareSDK.
 */
public class MWeiboShare {

	private Activity activity;

	public MWeiboShare(Activity activity) {
		this.activity = activity;
		ShareSDK.initSDK(activity);
	}

	public void shareToWeibo(String title, String text, String url, String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		sp.setImageUrl(imageUrl);
		ShareSDK.getPlatform(activity, SinaWeibo.NAME).share(sp);
	}
}
