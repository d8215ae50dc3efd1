/*
 * SMS check for a login refused with "device_false". The phone arrives in the Intent Bundle, a
 * code is requested, and then the code and phone are sent to LoginConnect.resetDevice. It reuses
 * the first password-recovery layout and relabels the next button. A true "code" in the reset
 * reply finishes with RESULT_OK, which LoginActivity answers by logging in again. Unlike
 * ForgetPasswordActivity1, this screen disables the button and starts the countdown only after the
 * server confirms the code was sent.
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

/**
 * 
 * 短信验证的界面
 *
 */
public class MessageCheckActivity extends LoginBase implements MHttpUtils.HttpCallback {
	private String phone;
	private EditText phoneEdit,codeEdit;
	
	private Button code;

	private Countdown countdown;
	
	private String sms_code;
	
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password1);
		
		// 获取界面跳转时传过来的手机号
		phone = UsualTools.getIntentBundle(this).getString("phone");
		
		// The button is looked up right after setContentView, and initData hands this same button
		// to the Countdown.
		code = (Button)findViewById(R.id.code_btn);
	}
	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("短信验证");
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		codeEdit = (EditText) findViewById(R.id.code_edit);
		setBListener(R.id.next_btn).setText("确定");
		setBListener(R.id.code_btn);
	}
	@Override
	public void initData() {
		// getString gives null when the Bundle has no "phone", and then the field is left for the
		// user to fill in.
		if(phone != null){
			phoneEdit.setText(phone);
		}
		phoneEdit.requestFocus();
		
		// 倒计时器
		countdown = new Countdown(60, code, this);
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
			dialog.setMessage("获取验证码中...");
			// The type value 2 is the same one the recovery screen sends.
			LoginConnect.sendCode(this, phone, 2, this);
			break;
		case R.id.next_btn:
			phone = getSFE(R.id.phone_edit);
			if(!UsualTools.isPhoneNumber(phone)){
				UsualTools.showShortToast(this, "您输入的手机号码格式不正确");
				return;
			}
			sms_code = getSFE(R.id.code_edit);
			if(sms_code.equals("")){
				UsualTools.showShortToast(this, "验证码不能为空");
				return;
			}
			LoginConnect.resetDevice(this, phone, sms_code, this);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	@Override
	public void success(int requestCode, String result) {
		dialog.dismiss();
		switch (requestCode) {
		// 获取验证码返回的数据
		case LoginConnect.MESSAGE_CODE:
			try {
				JSONObject object = new JSONObject(result);
				// Only a true code disables the button and starts the countdown; a false reply
				// leaves the button usable for another try.
				if(object.getBoolean("code")){
					// this.code means the button field here, because the RESET_DEVICE case below
					// declares a local boolean with the same name.
					this.code.setBackgroundResource(R.drawable.authcode_hei);
					this.code.setClickable(false);

					countdown.setCountDown();
				}
				showMsg(object);
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		case LoginConnect.RESET_DEVICE:
			try {
				JSONObject object = new JSONObject(result);
				showMsg(object);
				boolean code = object.getBoolean("code");
				// On a false code the screen stays open with the server's message shown, so the
				// user can request or type a new code.
				if(code){
					setResult(RESULT_OK);
					finish();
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
		if (resultCode == RESULT_OK) {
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
