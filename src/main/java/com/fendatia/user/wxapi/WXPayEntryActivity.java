/*
 * Receives WeChat payment results. Each launching or new intent is handed to the SDK, which calls
 * onResp; the result code is shown as a toast and stored in the static PayActivity.paySuccess flag
 * before the activity closes.
 */
package com.fendatia.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fendatia.user.PayActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tools.UsualTools;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent in step with the result being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
    
    
	@Override
	public void onReq(BaseReq req) {
		UsualTools.showPrintMsg("req");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		UsualTools.showPrintMsg("errCode="+baseResp.errCode);  
		UsualTools.showPrintMsg("errStr="+baseResp.errStr);  
		UsualTools.showPrintMsg("openId="+baseResp.openId);  
		UsualTools.showPrintMsg("transaction="+baseResp.transaction); 
		// Success sets the flag true; cancel and general error set it false. Any other code leaves
		// the flag as it was and shows nothing, but the activity still finishes.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			UsualTools.showShortToast(this, "支付成功");
			PayActivity.paySuccess = true;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			UsualTools.showShortToast(this, "取消支付");
			PayActivity.paySuccess = false;
			break;
		case BaseResp.ErrCode.ERR_COMM:
			UsualTools.showShortToast(this, "支付失败");
			PayActivity.paySuccess = false;
			break;
		default:
			break;
		}
		finish();
	}

}
