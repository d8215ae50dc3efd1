/*
 * Checks the old, new and confirmation passwords and sends a change request through LoginConnect.
 * success parses the reply and shows its message with showMsg. If code is true, it returns
 * RESULT_OK and finishes.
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

/*修改密码*/

public class RevisePasswordActivity extends LoginBase implements MHttpUtils.HttpCallback {
    //页面模块
    private EditText oldPasswordEdit;//旧密码编辑框
    private EditText passwordEdit;//密码编辑框
    private EditText checkPasswordEdit;//确认密码编辑框


    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_revise_password);
    }

    @Override
    public void initModule() {
        setBackBtn();
        setMyTitle("修改密码");
        oldPasswordEdit=(EditText)findViewById(R.id.old_password_edit);
        passwordEdit=(EditText)findViewById(R.id.password_edit);
        checkPasswordEdit=(EditText)findViewById(R.id.check_password_edit);
        setBListener(R.id.post_btn);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setSpecialListener() {
        setFListener(oldPasswordEdit);
        setFListener(passwordEdit);
        setFListener(checkPasswordEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_btn:
                String oldPassword=getSFE(R.id.old_password_edit);
                String password=getSFE(R.id.password_edit);
                String checkPassword=getSFE(R.id.check_password_edit);
                // If any of the three is empty, one shared toast is shown and nothing is sent.
                if(oldPassword.equals("")||password.equals("")||checkPassword.equals("")){
                    UsualTools.showShortToast(this, "密码不能为空");
                    return;
                }
                // Only the new password and its confirmation are compared. The old password is not
                // compared with either.
                if(!UsualTools.checkPassword(password,checkPassword)){
                    UsualTools.showShortToast(this, "两次输入的密码不一致");
                    return;
                }
                // The confirmation is only checked on the device and is never sent.
                LoginConnect.revisePassword(this,oldPassword,password,this);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void success(int requestCode, String result) {
        try {
            JSONObject object=new JSONObject(result);
            showMsg(object);
            // When code is false, the screen stays open with the message shown. Parse errors give
            // the data error toast instead.
            if(object.getBoolean("code")){
                setResult(RESULT_OK);
                finish();
            }
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(this);
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        // Failures show a network toast for any request code, and the screen stays open.
        UsualTools.showNetErrorToast(this);
    }
}
