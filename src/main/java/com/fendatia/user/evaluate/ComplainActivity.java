/*
 * Lets the user file a complaint against a driver whose id arrives in the launching intent's
 * bundle. Tapping any of three reason rows toggles that reason in list and swaps its check icon.
 * The post button merges the chosen reasons with the typed note and sends them through
 * OrderConnect.complain, and a success reply whose code is true closes the screen.
 */
package com.fendatia.user.evaluate;

import android.os.Bundle;
import android.view.View;

import com.fendatia.user.R;
import com.fendatia.user.connect.OrderConnect;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainActivity extends MyActivity implements MHttpUtils.HttpCallback {
	/**
	 * Reason strings currently ticked, in tap order; onSelect keeps each at most once.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_complain);
		driver_id = UsualTools.getIntentBundle(this).getString("driver_id");
	}

	private String driver_id;
	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("投诉");
		setTitleHeadViewGone();
		setRListener(R.id.miss_layout);
		setRListener(R.id.service_layout);
		setRListener(R.id.road_layout);
		ViewTools.setButtonListener(this, R.id.post_btn, this);
	}
	private void setRListener(int id){
		ViewTools.setRelativeLayoutListener(this, id, this);
	}
	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.miss_layout:
			onSelect(R.string.complain1,R.id.miss_cb);
			break;
		case R.id.service_layout:
			onSelect(R.string.complain2,R.id.service_cb);
			break;
		case R.id.road_layout:
			onSelect(R.string.complain3,R.id.road_cb);
			break;
		case R.id.post_btn:
			// ArrayList.toString gives "[a, b]", so stripping the brackets yields "a, b"; with the
			// note "late" the text becomes "a, b，late".
			String tit = list.toString().replace("[", "").replace("]", "");
			String content = ViewTools.getStringFromEdittext(this, R.id.mark_edit);
			if(!content.equals("")&&!tit.equals("")){
				tit += "，";
			}
			tit += content;
			// With no reason and no note the toast shows, and the return skips super.onClick.
			if(tit.equals("")){
				UsualTools.showShortToast(this, "投诉内容不能为空！");
				return;
			}else{
				OrderConnect.complain(this, driver_id, tit, this);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	private void onSelect(int strId,int imgId){
		String evaluate = getResources().getString(strId);
		if(list.contains(evaluate)){
			list.remove(evaluate);
			ViewTools.setImageViewBackround(this, imgId, R.drawable.select);
		}else{
			list.add(evaluate);
			ViewTools.setImageViewBackround(this, imgId, R.drawable.select_true);
		}
	}
	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		case OrderConnect.COMPLAIN:
			try {
				JSONObject object = new JSONObject(result);
				// The server message is shown before the code is checked, so the user sees it on
				// failure as well.
				showMsg(object);
				boolean code = object.getBoolean("code");
				if(code){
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
}
