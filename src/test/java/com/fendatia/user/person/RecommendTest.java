/*
 * Robolectric tests of RecommendActivity against the AppTestBase test server. The first test logs
 * in a new user and waits for the QR image. It then opens the share panel and compares the
 * downloaded share image with the activity's private byte field. Finally it checks, through each
 * SDK's lastShare record, what every share target received. The second test starts logged out,
 * then points the app at a closed port, and checks that in both cases the panel stays GONE. The
 * helpers read private fields by reflection and assert the toast raised by a click.
 */
package com.fendatia.user.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fendatia.user.AppTestBase;
import com.fendatia.user.R;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** The recommend screen. */
public class RecommendTest extends AppTestBase {

	/**
	 * Only fields declared on RecommendActivity itself are found, because getDeclaredField skips
	 * inherited ones. A wrong name throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = RecommendActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The toast is compared right after the synchronous click. This only suits toasts raised
	 * during performClick, not ones shown later from a server reply.
	 */
	private static void tap(RecommendActivity a, int id, String toast) {
		a.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	// QR code shown, share info fetched into the panel, the image downloaded, each target given the share.
	@Test
	public void showsQrCodeAndSharesToEachTarget() throws Exception {
		String uid = loginNewUser(newPhone(), "123456");
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		ImageView qr = (ImageView) a.findViewById(R.id.code_img);
		// The QR drawable is set after the activity starts, so the test waits for it before
		// reading share data.
		waitFor(() -> qr.getDrawable() != null);

		// The test fetches the share data from the server itself, to get the title, url and image
		// the panel must use.
		JSONObject share = post("system/get_share", "user_id", uid).getJSONObject("data");
		String title = share.getString("title"), url = share.getString("url"), img = share.getString("img");
		tap(a, R.id.share_btn, "启动中，请稍后");
		waitFor(() -> a.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE);
		byte[] image;
		// These downloaded bytes are the reference that the activity's shareByte must equal byte
		// for byte.
		try (InputStream in = new URL(img).openStream()) {
			image = in.readAllBytes();
		}
		// Reflection errors are rethrown as AssertionError, so a wrong field name fails the test
		// at once.
		waitFor(() -> {
			try {
				return field(a, "shareBitmap") != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// This is checked only after shareBitmap is non-null, which is the point the test takes
		// the bytes to be in place.
		assertArrayEquals(image, (byte[]) field(a, "shareByte"));

		tap(a, R.id.qq_layout, "正在启动QQ，请稍后");
		// This is the Bundle last handed to the QQ share, looked up under the key "QQ".
		Bundle qq = Tencent.lastShare("QQ");
		assertEquals(title, qq.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(url, qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals(img, qq.getString(QQShare.SHARE_TO_QQ_IMAGE_URL));
		assertEquals("分享内容", qq.getString(QQShare.SHARE_TO_QQ_SUMMARY));
		tap(a, R.id.qzone_layout, "正在启动QQ空间，请稍后");
		Bundle qzone = Tencent.lastShare("Qzone");
		assertEquals(url, qzone.getString(QzoneShare.SHARE_TO_QQ_TARGET_URL));
		// Qzone takes the image as a one-element string list rather than a single string.
		assertEquals(Collections.singletonList(img), qzone.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL));
		tap(a, R.id.weibo_layout, "正在启动新浪微博，请稍后");
		tap(a, R.id.wechat_layout, "正在启动微信，请稍后");
		tap(a, R.id.friend_group_layout, "正在启动朋友圈，请稍后");
		// All three targets must carry the server's title and image, while their url is compared
		// with a fixed literal instead of the server's url.
		for (String name : new String[] { SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME }) {
			Platform.ShareParams p = ShareSDK.lastShare(name);
			assertEquals(title, p.getTitle());
			assertEquals(img, p.getImageUrl());
			assertEquals("http://share.example/", p.getUrl());
		}

		// Tapping the panel itself hides it again.
		a.findViewById(R.id.share_layout).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.share_layout).getVisibility());
	}

	// Logged out the server's refusal is shown and the panel stays shut; an unreachable server gives the network error.
	@Test
	public void refusedOrUnreachableShareKeepsPanelShut() throws Exception {
		// No user is logged in here, so the refusal toast already appears while the activity
		// starts, before any tap.
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The toast is reset so the next wait sees only the toast raised by the share tap.
		ShadowToast.reset();
		a.findViewById(R.id.share_btn).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.share_layout).getVisibility());
		// While the panel is shut, a QQ tap must not produce the QQ start toast.
		a.findViewById(R.id.qq_layout).performClick();
		assertNotEquals("正在启动QQ，请稍后", ShadowToast.getTextOfLatestToast());

		// Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
		// connecting to it is refused.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Only the port in the base URL is replaced. The test expects the next share request to
		// read this property.
		System.setProperty("fendatia.server", server.baseUrl().replace(":" + server.port(), ":" + port));
		a.findViewById(R.id.share_btn).performClick();
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.share_layout).getVisibility());
	}
}
