/*
 * Login screen: it validates the phone and password, calls LoginConnect.login, and on success
 * stores the user id and remembers the phone. A result from registration (request 4) supplies
 * credentials that are logged in at once. A "device_false" reply sends the user to
 * MessageCheckActivity (request 16), and its RESULT_OK triggers a retry with the phone and
 * password kept in fields. The remembered phone lives in the "lastNameConfig" preferences:
 * initData reads it, and only a successful login writes it.
 */
package com.fendatia.user.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fendatia.user.R;
import com.fendatia.user.connect.LoginConnect;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyApplication;
import com.fendatia.user.pub.Utils;
import com.tools.UsualTools;
import com.tools.ViewTools;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LoginBase implements MHttpUtils.HttpCallback , TagAliasCallback {
	private EditText phoneEdit,passwordEdit;
	private ImageView ivLeft;
	/**
	 * initData and success both open the preferences through this name, so they stay in step.
	 */
	private String lastNameConfig = "lastNameConfig";
	/**
	 * The phone and password are fields, not locals, because the retry for request 16 reuses them
	 * after the user returns from the SMS check.
	 */
	private String phone = "";
	private String password = "";

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);

	}

	@Override
	public void initModule() {
		setMyTitle("登录");
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		setBListener(R.id.register_btn);
		ViewTools.setImageViewListener(this, R.id.ivLeft, this);
		setBListener(R.id.login_btn);
		ViewTools.setTextViewListener(this, R.id.forget_password_text, this);
	}

	@Override
	public void initData() {
		SharedPreferences lastNamePrefs = getSharedPreferences(lastNameConfig, MODE_PRIVATE);
		String lastName = lastNamePrefs.getString("lastName", "");
		ViewTools.setStringToEditText(this, R.id.phone_edit, lastName);
	}

	@Override
	public void setSpecialListener() {
		setFListener(phoneEdit);
		setFListener(passwordEdit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			finish();
			break;
		case R.id.forget_password_text:
			// Request code 5 has no case in onActivityResult, so finishing password recovery just
			// returns to this screen.
			UsualTools.jumpActivityForResult(this, ForgetPasswordActivity1.class, 5);
			break;
		case R.id.login_btn:
			phone = getSFE(R.id.phone_edit);
			if(!UsualTools.isPhoneNumber(phone)){
				UsualTools.showShortToast(this, "您输入的手机号码格式不正确");
				return;
			}
			password = getSFE(R.id.password_edit);
			if(password.equals("")){
				UsualTools.showShortToast(this, "密码不能为空");
				return;
			}
			dialog.setMessage("正在登录，请稍后...");
			dialog.show();
			LoginConnect.login(this, phone, password, this);
			break;
		case R.id.register_btn:
			UsualTools.jumpActivityForResult(this,RegisterActivity.class, 4);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 4:
				// This relies on the registration screen returning an Intent that carries "phone"
				// and "password" extras.
				phone = data.getStringExtra("phone");
				password = data.getStringExtra("password");
				dialog.setMessage("正在登录，请稍后...");
				dialog.show();
				LoginConnect.login(this, phone, password, this);
				break;
			case 16:
				dialog.setMessage("正在重新登录，请稍后...");
				dialog.show();
				// this.phone and this.password still hold the values from the attempt that got the
				// "device_false" reply.
				LoginConnect.login(this, this.phone, this.password, this);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void success(int requestCode, String result) {
		sPM("result=" + result);
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			showMsg(object);
			boolean code = object.getBoolean("code");
			if (code) {
				// The reply must carry data.user_id; otherwise the JSONException falls into the
				// empty catch with the dialog already dismissed.
				String user_id = object.getJSONObject("data").getString("user_id");
				// 设置极光推送的别名
				JPushInterface.setAlias(LoginActivity.this, user_id, this);
				Log.i("MM", "userID=" + user_id);
				// The user id is kept both in memory, in MyApplication.userId, and in the
				// preferences returned by Utils.getMyAccountImf.
				MyApplication.userId = user_id;
				SharedPreferences sp = Utils.getMyAccountImf(this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("user_id", user_id);
				editor.commit();
				
				SharedPreferences lastNamePrefs = getSharedPreferences(lastNameConfig, MODE_PRIVATE);
				SharedPreferences.Editor lastNameEditor = lastNamePrefs.edit();
				// This saved phone is what initData puts into the phone field the next time the
				// screen opens.
				lastNameEditor.putString("lastName", phone);
				lastNameEditor.commit();
				
				setResult(RESULT_OK);
				finish();
			} else {
				String data = object.getString("data");
				// Other failure data is covered by the message showMsg has already shown; only
				// "device_false" leads to another screen, and that screen gets the phone.
				if (data.equals("device_false")) {
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					UsualTools.jumpActivityForResult(this, MessageCheckActivity.class, bundle, 16);
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		dialog.dismiss();
		UsualTools.showNetErrorToast(this);
	}

	/**
	 * The alias result from JPush is received here but not acted on.
	 */
	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
