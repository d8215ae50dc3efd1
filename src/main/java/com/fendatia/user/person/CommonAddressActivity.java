/*
 * Lets the user set a home address and a company address. The list is fetched through
 * PersonConnect; entries with status "2" fill the home row and entries with status "3" fill the
 * company row, and each entry's id is recorded. Tapping a row stores the target status and opens
 * AddressSelectActivity with request code 7. The picked place is sent as an update when an id is
 * known and as an add otherwise. A successful add or update fetches the list again.
 */
package com.fendatia.user.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendatia.user.AddressSelectActivity;
import com.fendatia.user.R;
import com.fendatia.user.connect.PersonConnect;
import com.fendatia.user.entity.MapEntity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用地址
 */
public class CommonAddressActivity extends MyActivity implements MHttpUtils.HttpCallback {

	/**
	 * Set by the last fetch. They decide whether a pick becomes an update using hId or cId, or a
	 * new add.
	 */
	private boolean hasHome = false, hasCompany = false;
	private String hId, cId;
	private String bAddress;
	/**
	 * Coordinates handed to the picker. Each fetched entry overwrites them, so after the loop they
	 * hold the last entry's values.
	 */
	private double mlat, mlon;
	/**
	 * 2 for home and 3 for company. It is set by the tapped row and read back in onActivityResult.
	 */
	private int status;

	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_address);
	}

	public void initModule() {
		setBackBtn();
		setMyTitle("常用地址");
	}

	public void initData() {
		PersonConnect.getCommonAddress(this, this);
	}

	public void setSpecialListener() {

	}

	/**
	 * Passes the row's current text and the stored coordinates to the picker. The label 点击添加 is
	 * sent as an empty address. Request code 7 must match the case in onActivityResult.
	 */
	private void addressSelect() {
		if (bAddress.equals("点击添加")) {
			bAddress = "";
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("hideLayout", true);
		bundle.putString("bAddress", bAddress);
		bundle.putDouble("mLat", mlat);
		bundle.putDouble("mLng", mlon);
		UsualTools.jumpActivityForResult(this,
				AddressSelectActivity.class, bundle, 7);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			status = 2;
			bAddress = ViewTools.getStringFromTextView(this,
					R.id.home_address_text);
			addressSelect();
			break;
		case R.id.company_layout:
			status = 3;
			bAddress = ViewTools.getStringFromTextView(this,
					R.id.company_address_text);
			addressSelect();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void success(int requestCode, String result) {
		JSONArray jsonArray;
		switch (requestCode) {
		case PersonConnect.GET_COMMON_ADDRESS:
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean code = jsonObject.getBoolean("code");
				if (code) {
					// This local status is a string and shadows the int field of the same name.
					String id, address, status;
					jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0, size = jsonArray.length(); i < size; i++) {
						jsonObject = jsonArray.getJSONObject(i);
						id = jsonObject.getString("id");
						address = jsonObject.getString("address");
						status = jsonObject.getString("status");
						mlat=jsonObject.getDouble("latitude");
						mlon=jsonObject.getDouble("longitude");
						if (status.equals("2")) {
							hasHome = true;
							hId = id;
							ViewTools.setStringToTextView(this,
									R.id.home_address_text, address);
						} else if (status.equals("3")) {
							hasCompany = true;
							cId = id;
							ViewTools.setStringToTextView(this,
									R.id.company_address_text, address);
						}
					}
				} else {
					// A false code clears both flags, so the next pick adds an entry instead of
					// updating one.
					hasHome = false;
					hasCompany = false;
				}
				// The rows get their listeners only after a response has parsed. A JSONException
				// thrown before this point leaves them without listeners.
				ViewTools.setRelativeLayoutListener(this, R.id.home_layout,
						this);
				ViewTools.setRelativeLayoutListener(this, R.id.company_layout,
						this);
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		// Add and update are handled the same way: the server message is shown, then the list is
		// fetched again so new ids and flags are picked up.
		case PersonConnect.ADD_COMMON_ADDRESS:
			try {
				JSONObject jsonObject = new JSONObject(result);
				showMsg(jsonObject);
				boolean code = jsonObject.getBoolean("code");
				if (code) {
					PersonConnect.getCommonAddress(this, this);
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		case PersonConnect.UPDATE_COMMON_ADDRESS:
			try {
				JSONObject jsonObject = new JSONObject(result);
				showMsg(jsonObject);
				boolean code = jsonObject.getBoolean("code");
				if (code) {
					PersonConnect.getCommonAddress(this, this);
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		UsualTools.showNetErrorToast(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			MapEntity entity = (MapEntity) data
					.getSerializableExtra("entity");
			String address = entity.getName();
			double longitude = entity.getLng();
			double latitude = entity.getLat();
			switch (requestCode) {
			case 7:
				// Example: tapping the home row sets status 2. If the fetch found a status "2"
				// entry, that entry is updated through hId; otherwise a new status 2 entry is
				// added.
				switch (status) {
				case 2:
					if (hasHome)
						PersonConnect.updateCommonAddress(this, hId,
								address, longitude, latitude, status, this);
					else
						PersonConnect.addCommonAddress(this, address,
								longitude, latitude, status, this);
					break;
				case 3:
					if (hasCompany)
						PersonConnect.updateCommonAddress(this, cId,
								address, longitude, latitude, status, this);
					else
						PersonConnect.addCommonAddress(this, address,
								longitude, latitude, status, this);
					break;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
