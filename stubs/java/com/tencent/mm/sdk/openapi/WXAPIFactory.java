// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. No WeChat app: a payment is
// billing and is answered unpaid (user cancelled) by starting the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * appId is ignored; sendReq returns false for any request that is not a PayReq, and handleIntent
 * decodes only pay responses, always handing the handler a PayResp.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				Bundle b = new Bundle();
				resp.toBundle(b);
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtras(b);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != PayReq.TYPE) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.fromBundle(intent.getExtras());
				handler.onResp(resp);
				return true;
			}
		};
	}
}
