/*
 * Shows the wallet balance and coupon list. When the intent bundle carries mode 1, the screen
 * instead lets the user pick a coupon for an order and returns the choice. mode is read in
 * onCreateView and decides which request initData sends, whether a no-coupon header row is added,
 * which amount field success reads and whether rows respond to taps. Both callbacks dismiss the
 * inherited loading dialog before doing anything else.
 */
package com.fendatia.user.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.fendatia.user.R;
import com.fendatia.user.adapter.CouponTicketAdapter;
import com.fendatia.user.connect.WalletConnect;
import com.fendatia.user.entity.WalletEntity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.pub.Utils;
import com.tools.UsualTools;
import com.tools.ViewTools;
import com.view.MListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends MyActivity implements MHttpUtils.HttpCallback {
	
	private ArrayList<WalletEntity> list = new ArrayList<WalletEntity>();
	
	/**
	 * Stays 0 unless the intent bundle sets it. The value 1 selects coupon-picking.
	 */
	private int mode = 0;
	
	private CouponTicketAdapter adapter;
	
	/**
	 * Kept because initData reads orderId from it in mode 1. When it is null, mode stays 0, so
	 * that read is never reached.
	 */
	private Bundle bundle;
	
	private MListView listView;
	
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_wallet);
		bundle = UsualTools.getIntentBundle(this);
		if (bundle != null) {
			mode = bundle.getInt("mode");
		}
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("我的钱包");
	}

	@Override
	public void initData() {
		
		adapter = new CouponTicketAdapter(this, list);
		listView = (MListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		// Shown before the request and closed by success or fail.
		dialog.show();

		if (mode == 1) {
			View view = LayoutInflater.from(this).inflate(R.layout.layout_not_use_coupon_ticket, null);
			// The header pushes every coupon row down by one position, which the click listener
			// undoes.
			listView.addHeaderView(view);
			
			String orderId = bundle.getString("orderId");
			ViewTools.setGone(this, R.id.rl_a);
			ViewTools.setStringToTextView(this, R.id.title_text, "优惠券");
			WalletConnect.choiseWallet(this, orderId, this);
		} else {
			WalletConnect.getWalletImf(this, this);
		}
	}

	@Override
	public void setSpecialListener() {
		if (mode == 1) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent resultIntent = new Intent();
					
					// Position 0 is the header, so couponId -1 is returned with no amount. Any
					// other position maps to the entry one lower; for example, position 3 returns
					// list entry 2.
					if (position == 0) {
						resultIntent.putExtra("couponId", "-1");
					} else {
						WalletEntity entity = list.get(position - 1);
						int amount = entity.getAmount();
						String couponId = entity.getId();
						resultIntent.putExtra("amount", amount);
						resultIntent.putExtra("couponId", couponId);
					}
					
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_out_layout:
			// Calls Utils.clearMyImf and then closes the screen.
			Utils.clearMyImf(this);
			finish();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void success(int requestCode, String result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		switch (requestCode) {
		case WalletConnect.WALLET_INFO:
			try {
				JSONObject jo = new JSONObject(result);
				boolean code = jo.getBoolean("code");
				if (code) {
					JSONObject data = jo.getJSONObject("data");

					String amount;
					// In picking mode the shown sum is the order's amount; otherwise it is the
					// wallet's.
					if (1 == mode) {
						amount = data.getString("order_amount");
					} else {
						amount = data.getString("amount");
					}
					
					JSONArray array = data.getJSONArray("coupon");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject coupon = array.getJSONObject(i);
						String id = coupon.getString("id");
						String coupon_code = coupon.getString("coupon_code");
						int couponAmount = coupon.getInt("amount");
						String failure_time = coupon.getString("failure_time");
						String title = coupon.getString("title");
						String remark = coupon.getString("remark");
						String conditions = coupon.getString("conditions");
						// The label text is part of the date pattern, so the formatted string
						// already carries it.
						String failureTimeConvert = UsualTools.TimestampToDate(failure_time, "有效期至：yyyy-MM-dd");
						int coupon_species_id = coupon.getInt("coupon_species_id");
						
						WalletEntity entity = new WalletEntity();
						entity.setId(id);
						entity.setCoupon_code(coupon_code);
						entity.setAmount(couponAmount);
						entity.setFailure_time(failure_time);
						entity.setTitle(title);
						entity.setRemark(remark);
						entity.setFailure_time_convert(failureTimeConvert);
						entity.setConditions(conditions);
						entity.setCoupon_species_id(coupon_species_id);
						
						list.add(entity);
					}
					
					// The balance is written only when code is true. A false code leaves the
					// screen unchanged and shows no message.
					ViewTools.setStringToTextView(this, R.id.money_text, amount + "元");
					adapter.dataChange(list);
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(getApplicationContext());
			}
			break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		UsualTools.showNetErrorToast(getApplicationContext());
	}

}
