/*
 * Static request builders for the user's profile and saved addresses. Each adds the user id from
 * Utils.getUserId and hands a fixed endpoint, one of the six constants and the caller's callback
 * to MHttpUtils.connect. New addresses are created without an id; later updates and deletes
 * address a record by an id string the caller supplies.
 */
package com.fendatia.user.connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MHttpUtils.HttpCallback;
import com.fendatia.user.pub.Utils;

public class PersonConnect {

    // 1、获取个人信息
    // 2、编辑个人信息
    // 3、获取常用地址
    // 4、添加常用地址
    // 5、修改常用地址
    // 6、删除常用地址

    public static final int PERSON_INFO = 1, PERSON_INFO_EDIT = 2,
            GET_COMMON_ADDRESS = 3, ADD_COMMON_ADDRESS = 4,
            UPDATE_COMMON_ADDRESS = 5, DELETE_COMMON_ADDRESS = 6;

    public static void getPersonImf(Context context, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/get_info", params, PERSON_INFO, httpCallback);
    }

    /**
     * Edits one profile field per call, because key becomes the parameter name; for example, key
     * "sex" with value "1" sends sex=1. Changing several fields takes several requests.
     */
    public static void personImfEdit(Context context, String key, String value,
                                     HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put(key, value);
        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/edit", params, PERSON_INFO_EDIT, httpCallback);
    }

    public static void getCommonAddress(Context context, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/get_my_address", params, GET_COMMON_ADDRESS, httpCallback);
    }

    /**
     * The coordinates and status are turned into decimal text with + "", so longitude 121.5 is
     * sent as "121.5"; status is passed through without any check.
     */
    public static void addCommonAddress(Context context, String address, double longitude,
                                        double latitude, int status, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("address", address);
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        params.put("status", status + "");
        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/add_my_address", params, ADD_COMMON_ADDRESS, httpCallback);
    }

    /**
     * Sends the full record rather than only the changed fields, so the caller must supply the
     * current address, coordinates and status along with the id.
     */
    public static void updateCommonAddress(Context context, String id, String address,
                                           double longitude, double latitude, int status, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("id", id);
        params.put("address", address);
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        params.put("status", status + "");
        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/edit_my_address", params, UPDATE_COMMON_ADDRESS, httpCallback);
    }

    /**
     * Only the id and the user id are sent; no address details are needed to delete a record.
     */
    public static void delCommonAddress(Context context, String id, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("id", id);
        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/del_my_address", params, DELETE_COMMON_ADDRESS, httpCallback);
    }
}
