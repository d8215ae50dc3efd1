/*
 * Rates the driver of an order whose id comes from the intent. On start it fetches the order
 * detail, and the reply fills in the driver's photo, name, number, fee and read-only average
 * stars. Only then does it wire the post, complaint and comment controls, so driver_id is set
 * before anything uses it. The selectable stars set evaluateNum, EvaluateContentActivity supplies
 * the comment text through onActivityResult, and posting sends both with the order and driver ids.
 * A true code returns RESULT_OK to the caller.
 */
package com.fendatia.user.evaluate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendatia.user.R;
import com.fendatia.user.connect.OrderConnect;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.pub.StarManager;
import com.tools.MJsonUtil;
import com.tools.PictureUtil;
import com.tools.UsualTools;
import com.tools.ViewTools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends MyActivity implements
		StarManager.AddSuccessListener, MHttpUtils.HttpCallback {
	private StarManager manager;
	private ArrayList<ImageView> starList = new ArrayList<ImageView>();
	private String order_id;
	/**
	 * Score sent on post; it stays 5 unless a star is tapped.
	 */
	private int evaluateNum = 5;
	private String mEvaluate;
	private String driver_id;
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_evaluate);
		order_id = UsualTools.getIntentBundle(this).getString("order_id");
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("评价司机");
		manager = new StarManager();
		// Builds five tappable stars into starList and registers this activity as the listener,
		// whose addSuccess wires their clicks.
		manager.addStar(this,
				(LinearLayout) findViewById(R.id.star_select_layout),
				evaluateNum, starList, this, true);


	}

	@Override
	public void initData() {
		OrderConnect.getOrderDetail(this, order_id, this);
	}

	@Override
	public void setSpecialListener() {

	}

	/**
	 * Draws every selectable star empty so a new tap can fill just the first ones.
	 */
	private void resetStar() {
		Bitmap star = PictureUtil.readBitMap(this, R.drawable.star_empty);
		int size = starList.size();
		ImageView imageView;
		for (int i = 0; i < size; i++) {
			imageView = starList.get(i);
			imageView.setImageBitmap(star);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_btn:
			// A rating without a comment is sent with an empty string instead of null.
			if (mEvaluate == null) {
				mEvaluate = "";
			}
			sPM("evaluateNum=" + evaluateNum);
			sPM("mEvaluate="+mEvaluate);
			OrderConnect.evaluateOrder(this, order_id,driver_id, evaluateNum,
					mEvaluate, this);
			break;
		case R.id.evaluate_text:
			UsualTools.jumpActivityForResult(this,
					EvaluateContentActivity.class, 15);
			break;
		case R.id.title_right_btn:
			Bundle bundle =new Bundle();
			bundle.putString("driver_id", driver_id);
			UsualTools.jumpActivity(this, ComplainActivity.class,bundle);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void addSuccess() {
		// Read once and shared by every star's click listener.
		final Bitmap star_true = PictureUtil.readBitMap(this,
				R.drawable.star_full_big);
		int size = starList.size();
		ImageView imageView;
		for (int i = 0; i < size; i++) {
			final int j = i + 1;
			imageView = starList.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetStar();
					ImageView imageView;
					// Tapping star index 2 gives j = 3: all stars are reset, the first three are
					// filled, and evaluateNum becomes 3.
					for (int i = 0; i < j; i++) {
						imageView = starList.get(i);
						imageView.setImageBitmap(star_true);
					}
					evaluateNum = j;
				}
			});
		}
	}

	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		case OrderConnect.OLDER_DETAIL:
			sPM(result);
			try {
				JSONObject object = new JSONObject(result);
				boolean code = object.getBoolean("code");
				if (code) {
					JSONObject data = object.getJSONObject("data");
					driver_id = data.getString("driver_id");
					String avatar = data.getString("avatar");
					String realname = data.getString("realname");
					String number = data.getString("number");
					// The average is rounded to whole stars, e.g. 4.5 shows 5 and 4.4 shows 4.
					int avg_star = (int)Math.round(MJsonUtil.getDouble(data, "level_star"));
					double fee = data.getDouble("order_amount");
					Bitmap defaultDriverBitmap = PictureUtil.readBitMap(this,
							R.drawable.driver);
					fb.display(findViewById(R.id.head_img), avatar,
							defaultDriverBitmap, defaultDriverBitmap);

					ViewTools.setStringToTextView(this, R.id.driver_name_text,
							realname);
					ViewTools
							.setStringToTextView(this, R.id.describe_text, number);
					ViewTools.setStringToTextView(this, R.id.fee_text, fee + "");
					// A fresh list and a null listener give a display-only row that does not touch
					// starList.
					manager.addStar(this,
							(LinearLayout) findViewById(R.id.star_layout),
							avg_star, new ArrayList<ImageView>(), null, true);
					ViewTools.setButtonListener(this, R.id.post_btn, this);
					setRightButton("投诉");
					ViewTools.setTextViewListener(this, R.id.evaluate_text, this);
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		case OrderConnect.EVALUATE_ORDER:
			try {
				JSONObject object = new JSONObject(result);
				showMsg(object);
				boolean code = object.getBoolean("code");
				if (code) {
					// RESULT_OK tells the launching screen that the order was rated.
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		UsualTools.showNetErrorToast(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Reply from EvaluateContentActivity, which was started with code 15 from the comment
			// text.
			case 15:
				mEvaluate = data.getStringExtra("mEvaluate");
				String old = ViewTools.getStringFromTextView(this,
						R.id.evaluate_text);
				// While the view still shows this placeholder, the comment replaces it; later
				// comments are appended after two spaces, e.g. "A" then "B" gives "A  B", and
				// mEvaluate then holds the whole text.
				if (old.equals("点击输入评价信息")) {
					ViewTools.setStringToTextView(this, R.id.evaluate_text,
							mEvaluate);
				} else {
					mEvaluate = old + "  " + mEvaluate;
					ViewTools.setStringToTextView(this, R.id.evaluate_text,
							mEvaluate);
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
