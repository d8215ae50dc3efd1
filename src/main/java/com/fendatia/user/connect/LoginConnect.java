/*
 * Static helpers for the account flows. Each one builds a loopj RequestParams from its arguments
 * and hands it to MHttpUtils.connect, together with a fixed endpoint, one of this class's int
 * constants and the caller's HttpCallback. No state is kept between calls. revisePassword and
 * loginOut identify the account by the id from Utils.getUserId, while the other methods identify
 * it by username.
 */
package com.fendatia.user.connect;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MHttpUtils.HttpCallback;
import com.fendatia.user.pub.Utils;
import com.tools.SystemTools;

/**
 * The request constants run from 1 to 8 here, and their values repeat in the other connect
 * classes; REGISTER and OrderConnect.CALL_CAR, for example, are both 2.
 */
public class LoginConnect {

    //1、获取验证码
    //2、注册
    //3、登录
    //4、验证验证码
    //5、忘记密码
    //6、修改密码
    //7、退出登录

    public final static int MESSAGE_CODE = 1, REGISTER = 2,
            LOGIN = 3, CHECK_CODE = 4, FORGET_PASSWORD = 5,
            REVISE_PASSWORD = 6, LOGIN_OUT = 7, RESET_DEVICE = 8;

    public static void sendCode(Context context, String username, int sms_type,
                                HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        // sms_type is sent as decimal text and chosen by the caller, whereas checkCode always
        // sends 2.
        params.put("sms_type", sms_type + "");
        Log.e("sms_type","sms_type:"+sms_type);
        Log.e("sms_type","username:"+username);
        MHttpUtils.connect(context, "https://api.rideservice.example/login/get_sms_code", params, MESSAGE_CODE, httpCallback);
    }

    public static void register(Context context, String username, String password,
                                String phone_code, String realname, int sex, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("phone_code", phone_code);
        params.put("realname", realname);
        params.put("sex", sex + "");
        MHttpUtils.connect(context, "https://api.rideservice.example/register", params, REGISTER, httpCallback);
    }

    public static void login(Context context, String username, String password,
                             HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        // The device id from SystemTools.getPhoneId() accompanies the username and password on
        // every login.
        params.put("device_id", SystemTools.getPhoneId());
        Log.i("MM", "id=" + SystemTools.getPhoneId());
        MHttpUtils.connect(context, "https://api.rideservice.example/login/do_check", params, LOGIN, httpCallback);
    }

    public static void checkCode(Context context, String username, String sms_code,
                                 HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("sms_code", sms_code);
        // sms_type is fixed at 2 whatever type sendCode used, so this method cannot verify a code
        // requested under another type.
        params.put("sms_type", 2 + "");
        MHttpUtils.connect(context, "https://api.rideservice.example/login/chk_sms_code", params, CHECK_CODE, httpCallback);
    }

    public static void forgetPassword(Context context, String username, String password, String sms_code,
                                      HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        // The new password is sent a second time as confirm, so the request always carries a
        // matching confirmation; any comparison of two user inputs must happen before this call.
        params.put("confirm", password);
        params.put("sms_code", sms_code);
        MHttpUtils.connect(context, "https://api.rideservice.example/login/forget_pwd", params, FORGET_PASSWORD, httpCallback);
    }

    public static void revisePassword(Context context, String old_pwd, String new_pwd,
                                      HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        // The user id comes from Utils.getUserId rather than from a parameter, so this method and
        // loginOut act only for the account that Utils.getUserId reports for this context.
        params.put("user_id", Utils.getUserId(context));
        params.put("old_pwd", old_pwd);
        params.put("new_pwd", new_pwd);
        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/change_password", params, REVISE_PASSWORD, httpCallback);
    }

    public static void loginOut(Context context, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));

        MHttpUtils.connect(context, "https://api.rideservice.example/login/logout", params, LOGIN_OUT, httpCallback);
    }

    public static void resetDevice(Context context, String username, String sms_code, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        // type is put as an int and fixed at 1. Username plus SMS code identify the account here,
        // with no password sent.
        params.put("type", 1);
        params.put("sms_code", sms_code);

        MHttpUtils.connect(context, "https://api.rideservice.example/login/reset_device", params, RESET_DEVICE, httpCallback);
    }
}
