/*
 * Fetches car types for the current user. It sends only the id from Utils.getUserId and tags the
 * request with CAR_TYPE, whose value 1 is also used by constants in the other connect classes.
 */
package com.fendatia.user.connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MHttpUtils.HttpCallback;
import com.fendatia.user.pub.Utils;

public class PayRuleConnect {
    public static final int CAR_TYPE = 1;

    public static void getCarType(Context context, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));

        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/get_car_type", params, CAR_TYPE, httpCallback);
    }

}
