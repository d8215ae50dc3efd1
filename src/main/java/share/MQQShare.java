/*
 * Holds one Activity and the Tencent instance from createInstance, builds a parameter Bundle for a
 * QQ or Qzone share, and passes itself as the listener, so each share's outcome ends in one of
 * three toasts on that Activity.
 */
package share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares a web page to QQ or Qzone through the QQ SDK. createInstance must run before a share.
 */
public class MQQShare implements IUiListener {

	private Activity activity;
	private Tencent tencent;

	public MQQShare(Activity activity) {
		this.activity = activity;
	}

	public Tencent createInstance(String appId) {
		// Replaces any earlier instance; the returned object is the one later shares use.
		tencent = Tencent.createInstance(appId, activity.getApplicationContext());
		return tencent;
	}

	public void shareToQQ(String title, String summary, String targetUrl, String imageUrl, String appName) {
		Bundle params = new Bundle();
		// The default type is a plain link share: title, summary, target page and image address.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
		tencent.shareToQQ(activity, params, this);
	}

	public void shareToQzone(String title, String summary, String targetUrl, String imageUrl) {
		Bundle params = new Bundle();
		// Qzone takes its image addresses as a list rather than as a single string.
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		ArrayList<String> images = new ArrayList<String>();
		// A null image gives an empty list rather than a list holding null.
		if (imageUrl != null) {
			images.add(imageUrl);
		}
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
		tencent.shareToQzone(activity, params, this);
	}

	/**
	 * Any successful reply, whatever its contents, gives the same toast.
	 */
	@Override
	public void onComplete(Object response) {
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(UiError error) {
		Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
	}
}
