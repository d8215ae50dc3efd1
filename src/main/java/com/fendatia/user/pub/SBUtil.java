/*
 * Sends app-wide broadcasts that carry an optional string map, and registers a CommReceiver for
 * the one action that receiver reports.
 */
package com.fendatia.user.pub;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fendatia.user.pub.requestFee.CommReceiver;

import java.util.HashMap;
import java.util.Map;

/**
  * 功能：广播
 */

public class SBUtil {
    public static void sent(Context context,String action, Map data){
        Intent intent=new Intent();
        intent.setAction(action);
        if(data!=null) {
            Bundle bundle = new Bundle();
            // The cast requires data to be a HashMap; another Map type throws ClassCastException.
            // Receivers must read the "data" Bundle extra first, then the "data" entry inside it.
            bundle.putSerializable("data", (HashMap<String,String>) data);
            intent.putExtra("data", bundle);
        }
        context.sendBroadcast(intent);
    }

    public class Action{
       // 行程完结
        public final static String ORDER_COMPLETE="com.suiyuan.user.order_complete";
        // 注销极光
        public final static String UNREGISTER_JPUSH="com.suiyuan.user.unregister_jpush";
    }

    public static void register( Context mContext,CommReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        // The filter matches only the single action returned by getAction.
        intentFilter.addAction(receiver.getAction());
        mContext.registerReceiver(receiver, intentFilter);
    }
}
