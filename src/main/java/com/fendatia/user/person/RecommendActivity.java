/*
 * Runs the referral screen, which shows a QR code image and lets the user share to QQ, Qzone, Sina
 * Weibo, WeChat or WeChat Moments. initData sets up the QQ helper and requests the QR code. The
 * share button requests the share data, and its reply fills title, shareUrl and shareImg, shows
 * the platform panel and only then attaches listeners to the platform rows. That order means every
 * platform send uses fields the reply has already set. The share image is also downloaded into
 * shareByte and shareBitmap.
 */
package com.fendatia.user.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fendatia.user.R;
import com.fendatia.user.connect.ShareConnect;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.tencent.tauth.Tencent;
import com.tools.UsualTools;
import com.tools.ViewTools;
import com.tools.http.KiraHttp;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import share.MQQShare;
import share.MWeiboShare;

public class RecommendActivity extends MyActivity implements MHttpUtils.HttpCallback {

	private String title;
	/**
	 * Used as the body text by every share path. No server reply changes it.
	 */
	private String content = "分享内容";
	private String shareUrl;
	private String shareImg;
	private byte[] shareByte;
	private Bitmap shareBitmap;
	
	private MQQShare qqShare;
	private Tencent tencent;
	private MWeiboShare weiboShare;
	
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recommend);
		regToShareSDK();
	}
	
	private void regToShareSDK() {
		ShareSDK.initSDK(this);
		Platform sinaWiboPlatform = ShareSDK.getPlatform(this,SinaWeibo.NAME);
		// Turns on single sign-on for Sina Weibo. showShare separately calls
		// disableSSOWhenAuthorize on its own OnekeyShare.
		sinaWiboPlatform.SSOSetting(true); 
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("推荐有奖");
		initBanner();
		setRListener(R.id.share_layout);
		ViewTools.setButtonListener(this, R.id.share_btn, this);
	}
	
	// 初始化广告
	private void initBanner() {
		ImageView imageView = (ImageView) findViewById(R.id.banner_img);
		LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		int width = UsualTools.getScreenWidth(this);
		// Keeps an 18:11 width-to-height ratio. A 1080-pixel-wide screen gives 1080 * 11 / 18 =
		// 660 pixels, and integer division drops any remainder.
		int height = width * 11 / 18;
		params.width = width;
		params.height = height;
		imageView.setLayoutParams(params);
	}
	
	private void setRListener(int viewId) {
		ViewTools.setRelativeLayoutListener(this, viewId, this);
	}

	@Override
	public void initData() {

		qqShare = new MQQShare(RecommendActivity.this);
		// Kept for onActivityResult, which hands activity results to it.
		tencent = qqShare.createInstance("YOUR_QQ_APP_ID");
		ShareConnect.getQRCode(RecommendActivity.this, this);
	}

	@Override
	public void setSpecialListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			Toast.makeText(this, "启动中，请稍后", Toast.LENGTH_SHORT).show();
			ShareConnect.getShareImf(this, this);
			break;
		case R.id.share_layout:
			// Tapping the panel itself hides it. The platform rows inside it carry their own
			// listeners.
			ViewTools.setGone(this, R.id.share_layout);
			break;
		case R.id.qq_layout:
			Toast.makeText(this, "正在启动QQ，请稍后", Toast.LENGTH_SHORT).show();
			// QQ and Qzone use shareUrl from the server, while the WeChat and Weibo paths use a
			// fixed address instead.
			qqShare.shareToQQ(title, content, shareUrl, shareImg, "随缘出行");
			break;
		case R.id.qzone_layout:
			Toast.makeText(this, "正在启动QQ空间，请稍后", Toast.LENGTH_SHORT).show();
			qqShare.shareToQzone(title, content, shareUrl, shareImg);
			break;
		case R.id.weibo_layout:
			Toast.makeText(this, "正在启动新浪微博，请稍后", Toast.LENGTH_SHORT).show();
			showShare(true, SinaWeibo.NAME);
			break;
		case R.id.wechat_layout:
			Toast.makeText(this, "正在启动微信，请稍后", Toast.LENGTH_SHORT).show();
			shareToWeChat(0);
			break;
		case R.id.friend_group_layout:
			Toast.makeText(this, "正在启动朋友圈，请稍后", Toast.LENGTH_SHORT).show();
			// The argument 0 picks a WeChat chat and 1 picks Moments.
			shareToWeChat(1);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Both branches build the same Wechat.ShareParams and differ only in the platform they send
	 * to.
	 */
	private void shareToWeChat(int mode) {
		if (mode == 0) {
			Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl("http://share.example/");
			sp.setText(content);
			sp.setTitle(title);
			sp.setImageUrl(shareImg);
			weixin.share(sp);
		} else {
			Platform weixin = ShareSDK.getPlatform(this, WechatMoments.NAME);
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl("http://share.example/");
			sp.setText(content);
			sp.setTitle(title);
			sp.setImageUrl(shareImg);
			weixin.share(sp);
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Passes every result to the Tencent instance so QQ share results reach it. tencent is set
        // in initData, so this relies on initData having run.
        tencent.onActivityResult(requestCode, resultCode, data);  
        super.onActivityResult(requestCode, resultCode, data);  
    }

	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		case ShareConnect.QR_CODE:
			try {
				JSONObject jo = new JSONObject(result);
				boolean code = jo.getBoolean("code");
				if (code) {
					JSONObject data = jo.getJSONObject("data");
					String img = data.getString("img");
					fb.display(findViewById(R.id.code_img), img);
				} else {
					showMsg(jo);
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			} 
			break;
		case ShareConnect.SHARE_IMF:
			try {
				JSONObject jo = new JSONObject(result);
				boolean code = jo.getBoolean("code");
				if (code) {
					JSONObject data = jo.getJSONObject("data");
					title = data.getString("title");
					shareUrl = data.getString("url");
					shareImg = data.getString("img");
					
					UsualTools.showPrintMsg("shareImg=" + shareImg);
					
					ViewTools.setVisible(this, R.id.share_layout);
					// Platform rows get listeners only now, so none can be tapped before title and
					// shareImg are set.
					setRListener(R.id.qq_layout);
					setRListener(R.id.qzone_layout);
					setRListener(R.id.weibo_layout);
					setRListener(R.id.wechat_layout);
					setRListener(R.id.friend_group_layout);
					Log.i("shareImg", "shareImg:" + shareImg);
				
					// The download runs on its own. shareByte and shareBitmap stay unset until it
					// succeeds, and a failure only shows the network toast.
					KiraHttp.downLoadFile(shareImg, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							shareByte = responseBody;
							shareBitmap = BitmapFactory.decodeByteArray(shareByte, 0, shareByte.length);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							UsualTools.showNetErrorToast(getApplicationContext());
						}
					 });

				} else {
					showMsg(jo);
				}
				
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
		// One toast serves both request codes. No field is reset, so share data from an earlier
		// reply stays in place.
		UsualTools.showNetErrorToast(getApplicationContext());
	}

    private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setUrl("http://share.example/");
		oks.setText(content);
		oks.setImageUrl(shareImg);
		oks.setDialogMode();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// A platform is set only when one is given. The one caller here passes SinaWeibo.NAME.
		if(platform != null)
			oks.setPlatform(platform);
		oks.show(this);
	}

}
