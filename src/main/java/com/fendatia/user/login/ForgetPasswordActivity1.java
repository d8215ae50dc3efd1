/*
 * First step of password recovery: it checks a phone number, asks the server to text a
 * verification code, then sends the phone and code back for checking. Each button runs through
 * onClick, which validates the input and starts a LoginConnect request. Replies come back through
 * success or fail and are switched on the request code. When the check passes, phone and sms_code
 * go in a Bundle to ForgetPasswordActivity2, started with request code 5, and that screen's
 * RESULT_OK closes this one with RESULT_OK as well.
 */
package com.fendatia.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendatia.user.R;
import com.fendatia.user.connect.LoginConnect;
import com.fendatia.user.pub.Countdown;
import com.fendatia.user.pub.MHttpUtils;
import com.tools.UsualTools;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity1 extends LoginBase implements MHttpUtils.HttpCallback {
	private String phone;
	private EditText phoneEdit,codeEdit;

	private Button btnGetCode;
	
	private String sms_code;
	
	private Countdown countdown;
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password1);
	}
	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("忘记密码");
		btnGetCode = (Button) findViewById(R.id.code_btn);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		codeEdit = (EditText) findViewById(R.id.code_edit);
		setBListener(R.id.next_btn);
		setBListener(R.id.code_btn);
	}
	@Override
	public void initData() {
		phoneEdit.requestFocus();
		// The 60-step countdown on the code button is started from onClick when the code request
		// is sent, not when the server answers.
		countdown = new Countdown(60,(Button)findViewById(R.id.code_btn),this);
	}
	@Override
	public void setSpecialListener() {
		setFListener(phoneEdit);
		setFListener(codeEdit);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code_btn:
			phone = getSFE(R.id.phone_edit);
			if(!UsualTools.isPhoneNumber(phone)){
				UsualTools.showShortToast(this, "您输入的手机号码格式不正确");
				return;
			}
			dialog.setMessage("验证码发送中...");
			dialog.show();
			countdown.setCountDown();
			// The type value 2 is the same one MessageCheckActivity sends for its own code
			// request.
			LoginConnect.sendCode(this, phone, 2, this);
			break;
		case R.id.next_btn:
			// The phone is read again here rather than reused from the send step, so the number
			// checked is the one now in the field, and this field value is what success later puts
			// in the Bundle.
			phone = getSFE(R.id.phone_edit);
			if(!UsualTools.isPhoneNumber(phone)){
				UsualTools.showShortToast(this, "您输入的手机号码格式不正确");
				return;
			}
			sms_code = getSFE(R.id.code_edit);
			// Only an empty code is rejected here; judging whether the code is correct is left to
			// checkCode.
			if(sms_code.equals("")){
				UsualTools.showShortToast(this, "验证码不能为空");
				return;
			}
			LoginConnect.checkCode(this, phone, sms_code, this);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		case LoginConnect.MESSAGE_CODE:
			try {
				dialog.dismiss();
				JSONObject object = new JSONObject(result);
				// Any reply that parses greys out and disables the button, whatever the server's
				// "code" value says.
				btnGetCode.setBackgroundResource(R.drawable.authcode_hei);
				btnGetCode.setEnabled(false);
				showMsg(object);
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		case LoginConnect.CHECK_CODE:
			try {
				JSONObject object = new JSONObject(result);
				showMsg(object);
				// getBoolean throws JSONException when "code" is missing, so that case ends in the
				// data-error toast below.
				boolean code = object.getBoolean("code");
				if(code){
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("sms_code", sms_code);
					// Request code 5 is the one matched in onActivityResult.
					UsualTools.jumpActivityForResult(this,ForgetPasswordActivity2.class, bundle, 5);
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		dialog.dismiss();
		UsualTools.showNetErrorToast(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from request 5 closes this screen; backing out of step two leaves the
		// user here to try again.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 5:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
