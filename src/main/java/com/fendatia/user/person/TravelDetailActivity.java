/*
 * Trip detail screen for one order, whose id comes from the launching intent's bundle. initData
 * shows a progress dialog and requests the order; success fills the time, route, fee, driver and
 * star views, then statusJudge colours the status label, shows a clickable hint and, for unpaid or
 * unrated orders, opens the pay or evaluate screen straight away. Both are started for a result,
 * and a successful evaluation triggers a fresh request for the same order that runs through
 * success again. Fields filled from the reply are what the click handlers later pass to the pay,
 * complain and phone actions.
 */
package com.fendatia.user.person;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.style.Mdialog;
import com.fendatia.user.PayActivity;
import com.fendatia.user.R;
import com.fendatia.user.connect.OrderConnect;
import com.fendatia.user.evaluate.ComplainActivity;
import com.fendatia.user.evaluate.EvaluateActivity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.pub.StarManager;
import com.fendatia.user.pub.ToastUtil;
import com.fendatia.user.pub.Utils;
import com.tools.MJsonUtil;
import com.tools.PictureUtil;
import com.tools.UsualTools;
import com.tools.ViewTools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetailActivity extends MyActivity implements MHttpUtils.HttpCallback {
	private String order_id;
	private String driver_id;
	public ProgressDialog dialog;
	private double fee;
	/**
	 * Order status code from the last reply; it picks both the label in statusJudge and the action
	 * of a hint click.
	 */
	private int status;
	private String tel;

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_travel_detail);
		Bundle b = UsualTools.getIntentBundle(this);
		order_id = b.getString("order_id");
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("行程详情");
		
	}

	@Override
	public void initData() {
		// The dialog is built here, and success and fail both dereference it, so it has to exist
		// before any reply arrives.
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据加载中...");
		dialog.setCancelable(true);
		dialog.show();
		OrderConnect.getOrderDetail(this, order_id, this);
	}

	@Override
	public void setSpecialListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			jumpToComplainActivity();
			break;
		case R.id.hint_text: // 文本区域
			// Statuses 5 and 9 both lead to payment and 6 to evaluation; any other status makes
			// the hint click do nothing.
			switch (status) {
			case 5: // 需要付款
				jumpToPayActivity();
				break;
			case 6: // 未评价
				jumpToEvaluateActivity();
				break;
			case 9: // 需要付款
				jumpToPayActivity();
				break;
			default:
				break;
			}
			break;

		case R.id.phone_img:
			// An empty tel from the reply yields a toast instead of the phone dialog.
			if (TextUtils.isEmpty(tel)) {
				ToastUtil.show(this, "抱歉，未获得司机联系方式");
			} else {
				Mdialog.showPhoneDialog(this, tel);
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * 跳转待评价 进入评价界面
	 */
	private void jumpToEvaluateActivity() {
		Bundle b = new Bundle();
		b.putString("order_id", order_id);
		// Request code 9 is the one onActivityResult handles to refresh the order after rating.
		UsualTools.jumpActivityForResult(this, EvaluateActivity.class, b, 9);
	}

	/**
	 * 跳转到投诉界面
	 */
	private void jumpToComplainActivity() {
		Bundle b = new Bundle();
		b.putString("driver_id", driver_id);
		UsualTools.jumpActivity(this, ComplainActivity.class, b);
	}

	/**
	 * 跳转到 待支付 进入支付界面
	 */
	private void jumpToPayActivity() {
		Bundle b = new Bundle();
		b.putDouble("fee", fee);
		b.putString("order_id", order_id);
		// fee is whatever the last reply set, or 0.0 if no reply has carried an order_amount yet.
		b.putInt("status", status);
		// Request code 8 starts payment; onActivityResult acts only on code 9, so a return from
		// here triggers no refresh.
		UsualTools.jumpActivityForResult(this, PayActivity.class, b,
				8);
	}

	@Override
	public void success(int requestCode, String result) {
		if (dialog.isShowing())
			dialog.dismiss();
		sPM(result);
		try {
			JSONObject jo = new JSONObject(result);
			boolean code = jo.getBoolean("code");
			if (code) {
				JSONObject data = jo.getJSONObject("data");
				status = data.getInt("status");
				driver_id = data.getString("driver_id");
				String order_time = data.getString("order_time");
				String departure = data.getString("departure");
				String destination = data.getString("destination");
				String avatar = MJsonUtil.getString(data, "avatar");
				String realname = MJsonUtil.getString(data, "realname");
				String number = MJsonUtil.getString(data, "number");
				String content = MJsonUtil.getString(data, "content");
				double level_star = MJsonUtil.getDouble(data, "level_star");
				int star = MJsonUtil.getInt(data, "star");
				tel = MJsonUtil.getString(data, "tel");
				// A null order_amount leaves fee and the fee text unchanged.
				if (!data.isNull("order_amount")) {
					fee = data.getDouble("order_amount");
					ViewTools.setStringToTextView(this, R.id.fee_text, fee + "");
				}
				// The average rating is rounded half up to whole stars: 4.5 gives 5, 4.4 gives 4.
				int iStar = (int) Math.round(level_star);
				order_time = UsualTools.TimestampToDate(order_time,
						"yyyy年MM月dd日  HH:mm");
				ViewTools.setStringToTextView(this, R.id.time_text, order_time);
				ViewTools.setStringToTextView(this, R.id.start_text, departure);
				ViewTools.setStringToTextView(this, R.id.end_text, destination);
				Bitmap defaultBitmap = PictureUtil.readBitMap(this,
						R.drawable.driver);
				// An empty avatar sets the bundled driver picture directly; otherwise the same
				// picture is passed twice to fb.display alongside the url.
				if (TextUtils.isEmpty(avatar)) {
					ViewTools.setImageViewBitmap(this, R.id.head_img,
							defaultBitmap);
				} else {
					fb.display(findViewById(R.id.head_img), avatar,
							defaultBitmap, defaultBitmap);
				}
				ViewTools.setStringToTextView(this, R.id.driver_name_text,
						realname);
				ViewTools.setStringToTextView(this, R.id.describe_text, number);
				StarManager sm = new StarManager();
				// The rounded average goes to star_layout and the order's own star value to
				// star_select_layout, with the last flag differing between the two calls.
				sm.addStar(this, (LinearLayout) findViewById(R.id.star_layout),
						iStar, new ArrayList<>(), null, false);
				sm.addStar(this,
						(LinearLayout) findViewById(R.id.star_select_layout),
						star, new ArrayList<>(), null, true);
				if (!content.equals("")) {
					ViewTools.setStringToTextView(this, R.id.evaluate_text,
							content);
				}
				setRightButton("投诉");

				TextView statusText = (TextView) findViewById(R.id.status_text);
				statusJudge(status, statusText);
				// The phone icon becomes clickable for every status except 6 and 7.
				if (status != 6
						&& status != 7) {
					ViewTools.setImageViewListener(this, R.id.phone_img, this);
				}
			}
		} catch (JSONException e) {
			UsualTools.showDataErrorToast(this);
		}
	}

	@Override
	public void fail(int requestCode, int status, Throwable err,
			String errorResponse) {
		UsualTools.showNetErrorToast(this);
		if (dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * 状态描述，并设置头文本（点击触发支付和评论界面）
	 * 
	 * @param status
	 * @param statusText
	 * @param color
	 */
	private void showHintText(int status, TextView statusText, int color) {
		String orderStatus = Utils.getStatusText(status);
		statusText.setText(orderStatus);
		statusText.setTextColor(getResources().getColor(color));
		// The hint reads 行程 plus the status text and is wired to onClick, which decides from
		// status whether a tap does anything.
		ViewTools.setVisible(this, R.id.hint_text);
		ViewTools.setStringToTextView(this, R.id.hint_text, "行程" + orderStatus);
		ViewTools.setTextViewListener(this, R.id.hint_text, this);
	}

	/**
	 * 根据订单状态显示不同颜色的标志
	 * 
	 * @param status
	 * @param statusText
	 */
	private void statusJudge(int status, TextView statusText) {
		int color;
		switch (status) {
		case 0:
			color = R.color.theme_grey_text;
			showHintText(status, statusText, color);

			ViewTools.setImageViewBackround(this, R.id.phone_img,
					R.drawable.call);
			break;
		case 1:
			color = R.color.theme_grey_text;
			showHintText(status, statusText, color);

			break;
		case 2:
			color = R.color.theme_grey_text;
			showHintText(status, statusText, color);
			break;
		case 3:
			color = R.color.theme_grey_text;
			showHintText(status, statusText, color);

			break;
		case 4:
			color = R.color.theme_grey_text;
			showHintText(status, statusText, color);

			break;
		case 5: // 待支付
			color = R.color.theme_grey_text;
			showHintText(status, statusText, color);
			// Reaching status 5 or 9 opens payment without a tap, each time a reply with that
			// status is handled.
			jumpToPayActivity();
			break;
		case 6: // 待评价
			color = R.color.theme_orange;
			showHintText(status, statusText, color);
			// Status 6 opens evaluation without a tap each time such a reply is handled.
			jumpToEvaluateActivity();
			break;
		case 7: // 已评价
			// Status 7 skips showHintText, so the hint is neither shown nor wired; the driver info
			// layout is made visible instead.
			statusText.setText("已评价");
			statusText.setTextColor(getResources().getColor(R.color.theme_orange));
			ViewTools.setVisible(this, R.id.driver_imf_layout);
			break;
		case 8:
			color = R.color.theme_grey_text;
			showHintText(status, statusText, color);
			break;
		case 9: // 待支付
			color = R.color.theme_grey_text;
			showHintText(status, statusText, color);
			jumpToPayActivity();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// After a rating the hint is hidden, the order is fetched again so success redraws it,
			// and RESULT_OK is passed on to this screen's caller.
			case 9: // returned from evaluation
				ViewTools.setGone(this, R.id.hint_text);
				OrderConnect.getOrderDetail(this, order_id, this);
				setResult(RESULT_OK);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
