/*
 * Lets the user pick a coupon and a pay type for one order, then submits the payment. onCreateView
 * reads the order id and a starting fee, and initData asks the server for the order's amount.
 * success() handles both that reply and the pay reply, told apart by request code. Balance and
 * cash payments finish with RESULT_OK as soon as the server agrees. A WeChat payment hands the
 * server's signed fields to the WeChat app and waits for the static paySuccess flag, which
 * onResume checks.
 */
package com.fendatia.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendatia.user.connect.OrderConnect;
import com.fendatia.user.connect.WalletConnect;
import com.fendatia.user.person.MyWalletActivity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tools.UsualTools;
import com.tools.ViewTools;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays one order ("fee", "order_id" in the bundle) by balance or cash through the server, or by
 * WeChat, whose answer WXPayEntryActivity leaves in paySuccess for onResume. Paid: RESULT_OK.
 */
public class PayActivity extends MyActivity implements MHttpUtils.HttpCallback {

    /**
     * Static so the WeChat result screen can set it without a reference to this activity. It is
     * cleared on creation and again when onResume consumes it, so a stale true never closes a
     * later payment.
     */
    public static boolean paySuccess = false;

    // pay_type of orders/pay/submit
    public static final int PAY_BALANCE = 1, PAY_CASH = 2, PAY_WECHAT = 3;

    /**
     * Request code for the coupon picker, matched in onActivityResult.
     */
    private static final int CHOOSE_COUPON = 1;

    private String order_id;
    private double fee;
    // null: no coupon
    private String couponId;
    /**
     * Whole yuan, subtracted from fee only for display; payOrder is sent couponId, not this
     * amount.
     */
    private int couponAmount;
    /**
     * Starts as balance; initData selects it again so the check marks match.
     */
    private int payType = PAY_BALANCE;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);
        Bundle b = UsualTools.getIntentBundle(this);
        fee = b.getDouble("fee");
        order_id = b.getString("order_id");
        paySuccess = false;
    }

    @Override
    public void initModule() {
        setBackBtn();
        setMyTitle("支付车费");
        ViewTools.setRelativeLayoutListener(this, R.id.ticket_layout, this);
        ViewTools.setRelativeLayoutListener(this, R.id.rl_balance, this);
        ViewTools.setRelativeLayoutListener(this, R.id.wechat_layout, this);
        ViewTools.setRelativeLayoutListener(this, R.id.cash_layout, this);
        ViewTools.setButtonListener(this, R.id.post_btn, this);
    }

    @Override
    public void initData() {
        selectPayType(PAY_BALANCE);
        showFee();
        // the trips list passes no fee: the order's amount comes from the server
        WalletConnect.choiseWallet(this, order_id, this);
    }

    @Override
    public void setSpecialListener() {
    }

    private void showFee() {
        // Clamped at zero so a coupon larger than the fare shows 0.00: fee 12.5 with a 15 coupon
        // pays 0.00, and with a 5 coupon 7.50. money_text always shows the full fee.
        double pay = Math.max(0, fee - couponAmount);
        ViewTools.setStringToTextView(this, R.id.money_text, String.format(Locale.US, "%.2f元", fee));
        ViewTools.setStringToTextView(this, R.id.fee_count_text, String.format(Locale.US, "%.2f", pay));
    }

    private void selectPayType(int type) {
        // payType must be set first, since setCheck compares each box's type against it; exactly
        // one box ends up checked.
        payType = type;
        setCheck(R.id.balance_cb, PAY_BALANCE);
        setCheck(R.id.wechat_cb, PAY_WECHAT);
        setCheck(R.id.cash_cb, PAY_CASH);
    }

    private void setCheck(int id, int type) {
        ViewTools.setImageViewBackround(this, id, payType == type ? R.drawable.check_on : R.drawable.check_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ticket_layout:
                // Opens the wallet with mode 1 and the order id; the chosen couponId and amount
                // come back through onActivityResult under CHOOSE_COUPON.
                Bundle b = new Bundle();
                b.putInt("mode", 1);
                b.putString("orderId", order_id);
                UsualTools.jumpActivityForResult(this, MyWalletActivity.class, b, CHOOSE_COUPON);
                break;
            case R.id.rl_balance:
                selectPayType(PAY_BALANCE);
                break;
            case R.id.wechat_layout:
                selectPayType(PAY_WECHAT);
                break;
            case R.id.cash_layout:
                selectPayType(PAY_CASH);
                break;
            case R.id.post_btn:
                // The progress dialog stays up until success or fail dismisses it. couponId is
                // null when no coupon was chosen.
                dialog.show();
                OrderConnect.payOrder(this, order_id, payType, couponId, this);
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached when returning from the WeChat app; the flag is cleared before finishing so it
        // cannot fire twice.
        if (paySuccess) {
            paySuccess = false;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_COUPON && resultCode == RESULT_OK && data != null) {
            couponId = data.getStringExtra("couponId");
            // A couponId of "-1" means the user chose no coupon: the id is dropped so payOrder
            // sends none, and the discount goes back to 0.
            if ("-1".equals(couponId)) {
                couponId = null;
                couponAmount = 0;
                ViewTools.setStringToTextView(this, R.id.tv_coupon, "不使用优惠券");
            } else {
                couponAmount = data.getIntExtra("amount", 0);
                ViewTools.setStringToTextView(this, R.id.tv_coupon, "-" + couponAmount + "元");
            }
            // Recomputes the amount to pay with the new discount.
            showFee();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any missing field throws JSONException, which success() turns into the data-error toast. The
     * activity stays open, and completion is learned through paySuccess in onResume.
     */
    private void wxPay(JSONObject data) throws JSONException {
        String appId = data.getString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = data.getString("partnerid");
        req.prepayId = data.getString("prepayid");
        req.packageValue = data.getString("package");
        req.nonceStr = data.getString("noncestr");
        req.timeStamp = data.getString("timestamp");
        req.sign = data.getString("sign");
        api.sendReq(req);
    }

    @Override
    public void success(int requestCode, String result) {
        // Guarded because the order-amount request from initData never shows the dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            JSONObject jo = new JSONObject(result);
            // A false code means the server refused the request.
            boolean code = jo.getBoolean("code");
            switch (requestCode) {
                case WalletConnect.WALLET_INFO:
                    if (code) {
                        // Replaces the fee passed in the bundle with the server's order_amount.
                        fee = jo.getJSONObject("data").getDouble("order_amount");
                        showFee();
                    }
                    break;
                case OrderConnect.PAY_ORDER:
                    // A successful WeChat submit only returns payment parameters, so nothing
                    // finishes here. A failed submit of any type falls to the else branch, which
                    // shows msg and keeps the screen open.
                    if (code && payType == PAY_WECHAT) {
                        wxPay(jo.getJSONObject("data"));
                    } else {
                        showMsg(jo);
                        if (code) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(this);
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        // The pay button stays usable, so the user can submit again after a network error.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        UsualTools.showNetErrorToast(this);
    }
}
