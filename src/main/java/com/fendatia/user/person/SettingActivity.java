/*
 * Settings screen that wires its layout rows to openers for other screens and sends two server
 * requests with itself as callback: a version check from initData and a logout from the logout
 * row. Both replies reach success, which branches on the request code. The version reply stores
 * the download url and text and only then makes the update row clickable. The logout reply wipes
 * local user data and hands over to the login screen.
 */
package com.fendatia.user.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendatia.user.R;
import com.fendatia.user.connect.LoginConnect;
import com.fendatia.user.connect.SystemConnect;
import com.fendatia.user.login.LoginActivity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.pub.MyApplication;
import com.fendatia.user.pub.SBUtil;
import com.fendatia.user.pub.Utils;
import com.tools.UsualTools;
import com.tools.ViewTools;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends MyActivity implements MHttpUtils.HttpCallback {
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("设置");
		// Each row is a RelativeLayout wired to this activity's onClick; the update row is left
		// out here and wired only after the version check succeeds.
		setRListener(R.id.login_out_layout);
		setRListener(R.id.address_layout);
		setRListener(R.id.help_layout);
		setRListener(R.id.about_layout);
		setRListener(R.id.law_layout);
		setRListener(R.id.guide_layout);
	}

	private void setRListener(int id) {
		ViewTools.setRelativeLayoutListener(this, id, this);
	}

	@Override
	public void initData() {
		SystemConnect.update(this, this);
	}

	@Override
	public void setSpecialListener() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_out_layout:
			// The inherited dialog stays up until success or fail dismisses it, whichever request
			// the reply belongs to.
			dialog.setMessage("正在退出登录...");
			dialog.show();
			LoginConnect.loginOut(this, this);
			break;
		case R.id.address_layout:
			UsualTools.jumpActivity(this, CommonAddressActivity.class);
			break;
		case R.id.help_layout:
			UsualTools.jumpActivity(this, SuggestActivity.class);
			break;

		case R.id.about_layout:
			UsualTools.jumpActivity(this, AboutActivity.class);
			break;
		case R.id.law_layout:
			UsualTools.jumpActivity(this, LawActivity.class);
			break;
		case R.id.guide_layout:
			Intent intent = new Intent(this, GuideActivity.class);
			intent.putExtra("showButton", false);
			startActivity(intent);
			break;
		case R.id.update_layout:
			Intent hire = new Intent(this, HireAct.class);
			startActivity(hire);
			break;
		}

		super.onClick(view);
	}

	private String url;
	private String content;
	private boolean hasNew;

	@Override
	public void success(int requestCode, String result) {
		dialog.dismiss();
		switch (requestCode) {
		case SystemConnect.UPDATE: // version check
			sPM(result);
			try {
				JSONObject object = new JSONObject(result);
				boolean code = object.getBoolean("code");
				if (code) {
					JSONObject jo = object.getJSONObject("data");
					int id = jo.getInt("id");
					url = jo.getString("url");
					content = jo.getString("content");
					setRListener(R.id.update_layout);
					// A server id above the installed version code marks an update: id 12 against
					// installed 10 sets hasNew, while 10 against 10 clears it.
					if (id > UsualTools.getAppVersonCode(this)) {
						hasNew = true;
					} else {
						hasNew = false;
					}
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(getApplicationContext());
			}
			break;
		case LoginConnect.LOGIN_OUT: // logout
			// Local user data is cleared and the logout flag set before LoginActivity starts, and
			// RESULT_OK tells this screen's caller the session ended.
			Utils.clearMyImf(this);
			MyApplication.isLogout = true;
			setResult(RESULT_OK);
			startActivity(new Intent(this,LoginActivity.class));
			SBUtil.sent(this, "com.suiyuan.user.order_complete", null);
			finish();
			break;
		}
	}

	@Override
	public void fail(int requestCode, int status, Throwable throwable, String err) {
		dialog.dismiss();
		UsualTools.showNetErrorToast(this);
	}

}
