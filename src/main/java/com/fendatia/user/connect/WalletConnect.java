/*
 * Sends the user's id to the wallet endpoint, or the user id plus an order id to the
 * payment-choice endpoint, through MHttpUtils.connect, whose callback gets the request code back.
 */
package com.fendatia.user.connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.Utils;

public class WalletConnect {
	// 获取钱包信息
	public static final int WALLET_INFO = 1;
	//选择支付方式
	public static final int ALLET_PAY_CHOISE = 2;
	public static void getWalletImf(Context context, MHttpUtils.HttpCallback httpback) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		MHttpUtils.connect(context,
				"https://api.ridehail.example/users/user/get_my_wallet", params,
				WALLET_INFO,httpback);
	}
	
	public static void choiseWallet(Context context,String orderid, MHttpUtils.HttpCallback httpback){
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("order_id", orderid);
		// This call passes WALLET_INFO as its request code, the same as getWalletImf, so a
		// callback handling both cannot tell them apart by code alone.
		MHttpUtils.connect(context,
				"https://api.ridehail.example/orders/pay/get_choose", params,
				WALLET_INFO,httpback);
		
	}
}
