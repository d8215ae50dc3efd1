/*
 * In-app browser that picks its title and page from an int fromType in the launching intent's
 * bundle extra. setWebView configures the view before any page loads, and the back key steps
 * through page history before leaving the screen.
 */
package com.fendatia.user.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fendatia.user.R;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.widget.ProgressWebView;
import com.tools.ViewTools;

public class WebViewActivity extends MyActivity {
	private ProgressWebView webView;
	private Intent mIntent;
	private int fromType;
	private Button btnBottom;

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initModule() {
		setBackBtn();
		webView = (ProgressWebView) findViewById(R.id.webview);
		btnBottom = (Button) findViewById(R.id.btn_bottom);
		// Settings and the client are applied before the fromType branch loads a page, so the
		// first load already uses them.
		setWebView();

		mIntent = getIntent();
		if (mIntent != null) {
			Bundle bundle = mIntent.getBundleExtra("bundle");
			fromType = bundle.getInt("fromType");
			Log.e("fromType", fromType + "");
		}

		// fromType stays 0 when the intent is null, which falls to the last branch; 3 sets only a
		// title and loads nothing.
		if (1 == fromType) {
			setMyTitle("司机招募");
			ViewTools.setWebView(webView, "http://recruit.example/");
		} else if (2 == fromType) {
			setMyTitle("计价规则");
			ViewTools.setWebView(webView,
					"https://api.example/orders/get/rule_fee");
			btnBottom.setVisibility(View.VISIBLE);
			// The bottom button swaps to the detail page under a new title and then hides itself,
			// so it works once.
			btnBottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setMyTitle("计价规则详情");
					ViewTools
							.setWebView(webView,
									"https://api.example/orders/get/rule_fee_info");
					btnBottom.setVisibility(View.GONE);
				}
			});
		} else if (3 == fromType) {
			setMyTitle("计价规则详情");
		} else {
			setMyTitle("官方网站");
			ViewTools.setWebView(webView, getResources().getString(R.string.host_web));
		}
	}

	private void setWebView() {

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
		webSettings.setBuiltInZoomControls(false);// 设置是否启用内置的缩放控件
		webSettings.setUserAgentString("android");
		webSettings.setDefaultTextEncodingName("UTF-8");

		// Every link is loaded in this same view, and returning true stops the system from handing
		// it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while history remains; only with none left does the key
		// reach the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
