/*
 * Shows the price rules for one car type. The carType read from the launch bundle picks an element
 * of the data array returned by PayRuleConnect.getCarType. That element's name, starting fee,
 * distance price, time price and image are placed in their views once the reply arrives.
 */
package com.fendatia.user.payRule;

import android.os.Bundle;

import com.fendatia.user.R;
import com.fendatia.user.connect.PayRuleConnect;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.tools.MJsonUtil;
import com.tools.UsualTools;
import com.tools.ViewTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*计价规则*/
public class PayRuleActivity extends MyActivity implements MHttpUtils.HttpCallback {
    private int carType;
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_rule);
        Bundle bundle=UsualTools.getIntentBundle(this);
        // carType is a position in the data array, not an id. For example, 2 picks the third
        // element. If the key is missing, Bundle.getInt gives 0, which is the first element.
        carType=bundle.getInt("carType");
    }

    @Override
    public void initModule() {
        setBackBtn();
        setMyTitle("计价规则");
    }

    @Override
    public void initData() {
        // The request is sent once here, and the reply comes back through success under CAR_TYPE.
        PayRuleConnect.getCarType(this,this);
    }

    @Override
    public void setSpecialListener() {

    }

    @Override
    public void success(int requestCode, String result) {
        switch (requestCode){
            case PayRuleConnect.CAR_TYPE:
                try {
                    JSONObject object=new JSONObject(result);
                    // When code is false, the views keep their layout defaults and no toast is
                    // shown.
                    if(object.getBoolean("code")){
                        JSONArray data=object.getJSONArray("data");
                        // A carType beyond the array's end throws JSONException, which shows the
                        // data error toast and leaves the views unfilled.
                        JSONObject item=data.getJSONObject(carType);
                        String name=MJsonUtil.getString(item,"name");
                        String starting_fee=MJsonUtil.getString(item,"starting_fee");
                        String price_distance=MJsonUtil.getString(item,"price_distance");
                        String price_time=MJsonUtil.getString(item,"price_time");
                        String img=MJsonUtil.getString(item,"img");
                        ViewTools.setStringToTextView(this,R.id.car_type_text,name);
                        ViewTools.setStringToTextView(this,R.id.start_fee_text,starting_fee);
                        ViewTools.setStringToTextView(this,R.id.fee_distance_text,price_distance);
                        ViewTools.setStringToTextView(this,R.id.fee_time_text,price_time);
                        fb.display(findViewById(R.id.car_img),img);
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        UsualTools.showNetErrorToast(this);
    }
}
