/*
 * Requests sharing data for the current user. getQRCode sends only the user id, while getShareImf
 * also sends type fixed at 1. Each passes its own constant and the caller's callback to
 * MHttpUtils.connect.
 */
package com.fendatia.user.connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MHttpUtils.HttpCallback;
import com.fendatia.user.pub.Utils;

public class ShareConnect {

    /**
     * The values 1 and 2 repeat ones in the other connect classes, so they are distinct only
     * within this class.
     */
    public final static int QR_CODE = 1, SHARE_IMF = 2;

    public static void getQRCode(Context context,
                                 HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        MHttpUtils.connect(context, "https://api.rideservice.example/system/get_share_qrcode", params, QR_CODE, httpCallback);
    }
    
    public static void getShareImf(Context context,
                                 HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("type", 1);
        
        MHttpUtils.connect(context, "https://api.rideservice.example/system/get_share", params, SHARE_IMF, httpCallback);
    }
}
