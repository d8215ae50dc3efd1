/*
 * Second step of password recovery: it takes a new password twice and submits it with the phone
 * and SMS code that ForgetPasswordActivity1 put in the launching Intent's Bundle. The server's
 * reply decides whether the screen finishes with RESULT_OK, which the first step then passes on to
 * its own caller.
 */
package com.fendatia.user.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fendatia.user.R;
import com.fendatia.user.connect.LoginConnect;
import com.fendatia.user.pub.MHttpUtils;
import com.tools.UsualTools;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity2 extends LoginBase implements MHttpUtils.HttpCallback {
	
	private EditText passwordEdit,checkPasswordEdit;
	

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password2);
	}
	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("忘记密码");
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		checkPasswordEdit = (EditText) findViewById(R.id.check_password_edit);
		setBListener(R.id.post_btn);
	}
	@Override
	public void initData() {
		
	}
	@Override
	public void setSpecialListener() {
		setFListener(passwordEdit);
		setFListener(checkPasswordEdit);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_btn:
			String password = getSFE(R.id.password_edit);
			String checkPassword = getSFE(R.id.check_password_edit);
			// The empty check comes first, so the mismatch message only appears when both entries
			// have text.
			if(password.equals("")||checkPassword.equals("")){
				UsualTools.showShortToast(this, "密码不能为空");
				return;
			}
			if(!UsualTools.checkPassword(password, checkPassword)){
				UsualTools.showShortToast(this, "两次输入的密码不一致");
				return;
			}
			// Phone and code are read from the Intent only at submit time; they are the values the
			// first step already had confirmed by checkCode.
			Bundle bundle = UsualTools.getIntentBundle(this);
			String phone = bundle.getString("phone");
			String sms_code = bundle.getString("sms_code");
			LoginConnect.forgetPassword(this, phone, password, sms_code, this);
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public void success(int requestCode, String result) {
		// requestCode is ignored because this screen sends only one kind of request.
		try {
			JSONObject object = new JSONObject(result);
			showMsg(object);
			boolean code = object.getBoolean("code");
			// On a false code the screen stays open, and showMsg has already shown the server's
			// message.
			if(code){
				setResult(RESULT_OK);
				finish();
			}
		} catch (JSONException e) {
			UsualTools.showDataErrorToast(this);
		}
	}
	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		UsualTools.showNetErrorToast(this);
	}

}
