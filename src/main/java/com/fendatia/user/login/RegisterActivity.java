/*
 * Collects phone, verification code, password, nickname, sex and agreement consent, checks them
 * locally, then sends either a code request or a registration request through LoginConnect, with
 * this activity as the callback. success branches on the request code. A code reply disables the
 * code button and starts the countdown. A registration reply stores user_id, realname and sex in
 * the account preferences, sets the push alias to user_id, and returns phone and password to the
 * caller with RESULT_OK. The phone and password fields carry values from the click to that reply,
 * and the two radio buttons are kept exclusive by their own listeners.
 */
package com.fendatia.user.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fendatia.user.R;
import com.fendatia.user.connect.LoginConnect;
import com.fendatia.user.person.LawActivity;
import com.fendatia.user.pub.Countdown;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.Utils;
import com.tools.UsualTools;
import com.tools.ViewTools;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*注册*/
public class RegisterActivity extends LoginBase implements MHttpUtils.HttpCallback,TagAliasCallback {
    /*页面模块*/
    private EditText phoneEdit;//手机号编辑框
    private EditText passwordEdit;//密码编辑框
    private EditText nameEdit;//昵称编辑框
    private EditText codeEdit;//验证码编辑框
    private CheckBox checkBox;
    private ImageView checkImg;
    private RadioButton radioButtonA;//性别
    private RadioButton radioButtonB;
    private ImageView radImgA;//性别
    private ImageView radImgB;
    private Button code;//验证码按钮
    /*其他初始化*/
    private Countdown countdown;
    /**
     * Set on every code or register click and read again in the registration reply, so the result
     * intent holds the number from the latest click.
     */
    private String phone;
    /**
     * Kept from the register click so that success can hand it back in the result intent.
     */
    private String password;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initModule() {
        setBackBtn();
        setMyTitle("注册");
        phoneEdit=(EditText)findViewById(R.id.phone_edit);
        passwordEdit=(EditText)findViewById(R.id.password_edit);
        nameEdit=(EditText)findViewById(R.id.name_edit);
        codeEdit=(EditText)findViewById(R.id.code_edit);
        checkBox=(CheckBox)findViewById(R.id.check_box);
        checkImg=(ImageView)findViewById(R.id.check_img);
        radioButtonA=(RadioButton)findViewById(R.id.rad_btn_a);
        radioButtonB=(RadioButton)findViewById(R.id.rad_btn_b);
        radImgA=(ImageView)findViewById(R.id.rad_img_a);
        radImgB=(ImageView) findViewById(R.id.rad_img_b);
        code=(Button)findViewById(R.id.code_btn);
        setBListener(R.id.code_btn);
        setBListener(R.id.register_btn);
        // The default sex is set here together with its image, because the listener that normally
        // switches radImgA is not attached in this method.
        radioButtonA.setChecked(true);
        radImgA.setBackgroundResource(R.drawable.rad_on);
        ViewTools.setTextViewListener(this, R.id.law_text, this);
    }
    @Override
    public void initData() {
        phoneEdit.requestFocus();
        // The 60-count countdown drives the code button, so initModule must have run first or code
        // would still be null.
        countdown=new Countdown(60,code,this);
    }

    @Override
    public void setSpecialListener() {
        setFListener(passwordEdit);
        setFListener(nameEdit);
        setFListener(codeEdit);
        setFListener(phoneEdit);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkImg.setBackgroundResource(R.drawable.check_on);
                }else{
                    checkImg.setBackgroundResource(R.drawable.check_off);
                }
            }
        });
        // The two buttons are kept exclusive only by these listeners: each one sets the other to
        // the opposite state. Checking B unchecks A, and A's listener then sets B checked again; B
        // is already checked, so no further change event fires and the chain stops.
        radioButtonA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    radImgA.setBackgroundResource(R.drawable.rad_on);
                    radioButtonB.setChecked(false);
                }else{
                    radImgA.setBackgroundResource(R.drawable.rad_off);
                    radioButtonB.setChecked(true);
                }
            }
        });
        radioButtonB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    radImgB.setBackgroundResource(R.drawable.rad_on);
                    radioButtonA.setChecked(false);
                }else{
                    radImgB.setBackgroundResource(R.drawable.rad_off);
                    radioButtonA.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.law_text:
                startLaw(v);
                break;
            case R.id.code_btn:
                phone=getSFE(R.id.phone_edit);
                if(!UsualTools.isPhoneNumber(phone)){
                    UsualTools.showShortToast(this, "您输入的手机号码格式不正确");
                    return;
                }
                // Only the dialog text is set here; success and fail both dismiss it.
                dialog.setMessage("获取验证码中...");
                // The reply comes back through success under MESSAGE_CODE.
                LoginConnect.sendCode(this,phone,1,this);
                 break;
            case R.id.register_btn:
                phone=getSFE(R.id.phone_edit);
                if(!UsualTools.isPhoneNumber(phone)){
                    UsualTools.showShortToast(this, "您输入的手机号码格式不正确");
                    return;
                }
                String phone_code=getSFE(R.id.code_edit);
                if(phone_code.equals("")){
                    UsualTools.showShortToast(this, "验证码不能为空");
                    return;
                }
                password=getSFE(R.id.password_edit);
                if(password.equals("")){
                    UsualTools.showShortToast(this, "密码不能为空");
                    return;
                }
                String name=getSFE(R.id.name_edit);
                if(name.equals("")){
                    UsualTools.showShortToast(this, "昵称不能为空");
                    return;
                }
                // The checks run in a fixed order: phone format, code, password, nickname,
                // consent. Only the first failure is shown, and its return also skips
                // super.onClick.
                if(!checkBox.isChecked()){
                    UsualTools.showShortToast(this, "请同意《一步打车用户协议》");
                    return;
                }
                // Sex is sent as 1 when button A is checked and as 0 otherwise. For example,
                // choosing B sends 0.
                int sex;
                if(radioButtonA.isChecked()){
                    sex=1;
                }else{
                    sex=0;
                }
                System.out.println("sex="+sex);
                LoginConnect.register(this,phone,password,phone_code,name,sex,this);
                break;
        }
        // Only clicks that pass validation, or clicks on other ids, reach the base handler.
        super.onClick(v);
    }
    public void startLaw(View view){
        UsualTools.jumpActivity(this,LawActivity.class);
    }
    @Override
    public void success(int requestCode, String result) {
        // The dialog is dismissed before parsing, whatever the request code.
        dialog.dismiss();
        switch(requestCode){
            case LoginConnect.MESSAGE_CODE:
                try {
                    JSONObject object=new JSONObject(result);
                    // When code is false, the button stays enabled and only msg is shown. A reply
                    // without code or msg, or one that is not JSON, ends in the data error toast.
                    if(object.getBoolean("code")){
                        code.setBackgroundResource(R.drawable.authcode_hei);
                        code.setEnabled(false);
                        countdown.setCountDown();
                    }
                    UsualTools.showShortToast(this, object.getString("msg"));
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
            case LoginConnect.REGISTER:
                try {
                    JSONObject object=new JSONObject(result);
                    // msg is shown before code is checked, so both success and refusal give a
                    // toast. The local boolean code below hides the Button field of the same name.
                    UsualTools.showShortToast(this, object.getString("msg"));
                    boolean code=object.getBoolean("code");
                    if(code){
                        JSONObject data=object.getJSONObject("data");
                        String user_id=data.getString("user_id");
                        String realname=data.getString("realname");
                        String sex=data.getString("sex");
                        // The alias result goes to gotResult, which ignores it, so registration
                        // goes ahead even if the alias is not set.
                        JPushInterface.setAlias(this,user_id,this);
                        SharedPreferences sp = Utils.getMyAccountImf(this);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("user_id", user_id);
                        editor.putString("realname", realname);
                        editor.putString("sex", sex);
                        // commit writes synchronously, so the account data is stored before
                        // finish.
                        editor.commit();
                        // The caller receives the phone and password from the last register click.
                        Intent intent=new Intent();
                        intent.putExtra("phone",phone);
                        intent.putExtra("password",password);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
        }

    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        // Any request failure gets the same network toast, whatever the request code.
        dialog.dismiss();
        UsualTools.showNetErrorToast(this);
    }

    /**
     * Left empty, so the outcome of setAlias is dropped.
     */
    @Override
    public void gotResult(int i, String s, Set<String> set) {

    }
}
