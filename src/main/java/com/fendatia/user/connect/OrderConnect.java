/*
 * Wraps the ride-order requests: hailing a car, fee estimates, nearby drivers, the order list,
 * detail, tracking, cancelling, paying, rating, complaining and deleting. Every method is static
 * and keeps no state. Each builds a RequestParams, adds the user id from Utils.getUserId (all
 * except doNearDriver), and passes a fixed endpoint, one of the int constants and the caller's
 * callback to MHttpUtils.connect.
 */
package com.fendatia.user.connect;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MHttpUtils.HttpCallback;
import com.fendatia.user.pub.Utils;

/**
 * The constant values follow the numbered list above and leave 1 and 5 unused.
 */
public class OrderConnect {

    // 2、呼叫司机
    // 3、订单列表
    // 4、订单详情
    // 6、取消订单
    // 7、当前订单
    // 8、订单支付
    // 9、订单评价
    // 10、订单投诉
    // 11、删除订单
    // 12、估算价格
    // 13、订单跟踪
    // 14、周边有车

    public static final int CALL_CAR = 2, OLDER_LIST = 3, OLDER_DETAIL = 4,
            CANCEL_ORDER = 6, CURRENT_ORDER = 7, PAY_ORDER = 8,
            EVALUATE_ORDER = 9, COMPLAIN = 10, DEL_ORDER = 11, EVALUTE_PRICE = 12,
            ORDER_TRACK = 13, NEAR_DRIVER = 14;

    /**
     * Sends no user_id, only the position, with longitude put before latitude as raw doubles.
     */
    public static void doNearDriver(Context context, double latitude, double longitude,
                                   HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("longitude", longitude);
        params.put("latitude", latitude);

        MHttpUtils.connect(context, "https://api.rideservice.example/orders/get/get_driver_near_position", params, NEAR_DRIVER, httpCallback);
    }

    /**
     * The coordinates are converted with + "", which gives Double.toString text, so 31.2 is sent
     * as "31.2"; both addresses are sent as given.
     */
    public static void callCar(Context context, String departure,
                               double dep_longitude, double dep_latitude, String destination,
                               double des_longitude, double des_latitude, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("departure", departure);
        params.put("dep_longitude", dep_longitude + "");
        params.put("dep_latitude", dep_latitude + "");
        params.put("destination", destination);
        params.put("des_longitude", des_longitude + "");
        params.put("des_latitude", des_latitude + "");
        MHttpUtils.connect(context, "https://api.rideservice.example/orders/add", params, CALL_CAR, httpCallback);
    }

    /**
     * Sends the same user_id and order_id pair as getOrderDetail, cancelOrder and delOrder; only
     * the endpoint and the constant differ.
     */
    public static void doOrderTrack(Context context, String order_id, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("order_id", order_id);
        MHttpUtils.connect(context, "https://api.rideservice.example/orders/save/order_track", params, ORDER_TRACK, httpCallback);
    }

    /**
     * start_time is passed through as a long without conversion, and the full parameter set is
     * logged before sending.
     */
    public static void doEvaluatePrice(Context context, long start_time,
                                       double dep_longitude, double dep_latitude, double des_longitude,
                                       double des_latitude, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("dep_longitude", dep_longitude);
        params.put("dep_latitude", dep_latitude);
        params.put("des_longitude", des_longitude);
        params.put("des_latitude", des_latitude);
        params.put("start_time", start_time);
        Log.e("doEvaluatePrice", params.toString());
        MHttpUtils.connect(context, "https://api.rideservice.example/orders/add/fee_estimate", params, EVALUTE_PRICE, httpCallback);
    }

    public static void getOrderList(Context context, int page, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        // page is passed through unchanged, so the caller keeps track of which page comes next.
        params.put("page", page);
        MHttpUtils.connect(context, "https://api.rideservice.example/orders/get/order_list", params, OLDER_LIST, httpCallback);
    }

    public static void getOrderDetail(Context context, String order_id, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("order_id", order_id);

        MHttpUtils.connect(context, "https://api.rideservice.example/orders/get/detail", params, OLDER_DETAIL, httpCallback);
    }

    public static void cancelOrder(Context context, String order_id, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("order_id", order_id);
        MHttpUtils.connect(context, "https://api.rideservice.example/orders/save/cancel", params, CANCEL_ORDER, httpCallback);
    }

    /**
     * Takes no order id; the request carries only the user id.
     */
    public static void getCurrentOrder(Context context, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        MHttpUtils.connect(context, "https://api.rideservice.example/orders/get/current", params, CURRENT_ORDER, httpCallback);
    }

    /**
     * pay_coupon is optional. A null value leaves the key out entirely, while an empty string
     * would still be sent.
     */
    public static void payOrder(Context context, String order_id, int pay_type, String pay_coupon,
                                HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("order_id", order_id);
        params.put("pay_type", pay_type);
        if (pay_coupon != null) {
            params.put("pay_coupon", pay_coupon);
        }
        MHttpUtils.connect(context, "https://api.rideservice.example/orders/pay/submit", params, PAY_ORDER, httpCallback);
    }

    /**
     * star is sent as an int with no range check, and nothing here ties driver_id to order_id, so
     * the caller must take both from the same order.
     */
    public static void evaluateOrder(Context context, String order_id, String driver_id,
                                     int star, String content, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("order_id", order_id);
        params.put("driver_id", driver_id);
        params.put("star", star);
        params.put("content", content);
        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/assessment", params, EVALUATE_ORDER, httpCallback);
    }

    /**
     * Unlike evaluateOrder, this sends no order_id, so the complaint names only the user and the
     * driver.
     */
    public static void complain(Context context, String driver_id, String content,
                                HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("driver_id", driver_id);
        params.put("content", content);

        MHttpUtils.connect(context, "https://api.rideservice.example/users/user/feedback", params, COMPLAIN, httpCallback);
    }

    /**
     * Sends exactly the same fields as cancelOrder; only the endpoint and the DEL_ORDER constant
     * differ.
     */
    public static void delOrder(Context context, String order_id, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("order_id", order_id);
        MHttpUtils.connect(context, "https://api.rideservice.example/orders/save/del", params, DEL_ORDER, httpCallback);
    }
}
