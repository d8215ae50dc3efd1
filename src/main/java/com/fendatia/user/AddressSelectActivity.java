/*
 * Lets the user pick a start point or destination by typing a keyword. AMap input tips, limited to
 * province, fill the list, and tapping an entry finishes with RESULT_OK carrying "entity" and
 * "isFirstMove". The launching bundle supplies a starting list, which is shown again whenever the
 * text is cleared, plus the province and the initial text. The saved home and company addresses
 * are also loaded through PersonConnect. A saved one is returned directly; a missing one opens
 * another instance of this screen under request 7, saves the pick through addCommonAddress, and
 * returns it once the server accepts.
 */
package com.fendatia.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.fendatia.user.adapter.AddressSelectAdapter;
import com.fendatia.user.connect.PersonConnect;
import com.fendatia.user.entity.MapEntity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用途：输入地址定位
 * 
 */
public class AddressSelectActivity extends MyActivity implements
		Inputtips.InputtipsListener, MHttpUtils.HttpCallback {

	private EditText searchEdit;
	private String province;
	private Inputtips inputTips;
	private ListView listView;
	private AddressSelectAdapter adapter;
	private MapEntity resultEntity;
	/**
	 * Copy of the starting entries, restored when the search text becomes empty; the shown list is
	 * always replaced as a whole rather than edited in place.
	 */
	private ArrayList<MapEntity> oldList = new ArrayList<MapEntity>();
	private ArrayList<MapEntity> list;
	private boolean isFirstMove;
	private boolean hideLayout;
	private String bAddress;
	private String hint;
	private MapEntity homeEntity;
	private MapEntity companyEntity;
	private boolean hasHome;
	private boolean hasCompany;
	/**
	 * 2 for home, 3 for company, matching the server's status strings; set in onClick and read in
	 * onActivityResult to choose which address to save.
	 */
	private int status;
	private double mLat;
	private double mLng;

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_select);
		Bundle bundle = UsualTools.getIntentBundle(this);
		// A missing "list" becomes an empty list just below, so the adapter and the click handler
		// never see null.
		list = (ArrayList<MapEntity>) bundle.getSerializable("list");
		province = bundle.getString("province");
		bAddress = bundle.getString("bAddress");
		mLat = bundle.getDouble("mLat");
		mLng = bundle.getDouble("mLng");
		if (list == null) {
			list = new ArrayList<MapEntity>();
		}
		if (province == null) {
			province = "";
		}
		if (bAddress == null) {
			bAddress = "";
		}
		hideLayout = bundle.getBoolean("hideLayout");
		isFirstMove = bundle.getBoolean("isFirstMove");
		hint = bundle.getString("hint");
	}

	@Override
	public void initModule() {
		setBackBtn();
		searchEdit = (EditText) findViewById(R.id.search_edit);
		listView = (ListView) findViewById(R.id.list_view);
		if (isFirstMove) {
			searchEdit.setHint("请输入您的出发地");
		} else {
			searchEdit.setHint("请输入您的目的地");
		}
		if (hideLayout) {
			ViewTools.setGone(this, R.id.ll_a);
			if (!TextUtils.isEmpty(hint)) {
				searchEdit.setHint(hint);
			}
		}
	}

	private void setRListener(int id) {
		ViewTools.setRelativeLayoutListener(this, id, this);
	}

	@Override
	public void initData() {
		// initData relies on listView and searchEdit found in initModule and on list prepared in
		// onCreateView, so it must run after both.
		this.inputTips = new Inputtips(AddressSelectActivity.this, this);

		oldList.addAll(list);
		adapter = new AddressSelectAdapter(this, list);
		View v = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
		// The footer is one extra row after the entries, so a click on it arrives with position
		// equal to list.size().
		listView.addFooterView(v);
		listView.setAdapter(adapter);
		searchEdit.setText(bAddress);
		// With an empty bAddress, search does nothing and the starting list stays shown.
		search();

		// The home and company rows get their click listener only when this request succeeds,
		// inside success().
		PersonConnect.getCommonAddress(this, this);
	}

	@Override
	public void setSpecialListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// 点击底部空白视图时不处理
				if (position >= list.size()) {
					return;
				}
				MapEntity entity = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("entity", entity);
				intent.putExtra("isFirstMove", isFirstMove);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId,
							KeyEvent keyEvent) {
						// Returning false leaves default editor handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							search();
						}
						return false;
					}
				});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
				final String tip = searchEdit.getText().toString().trim();
				if (tip.length() == 0) {
					// list now points at oldList itself, so item clicks index into the starting
					// entries.
					list = oldList;
					adapter.dataChange(oldList);
				} else {
					try {
						inputTips.requestInputtips(tip, province);// 输入提示查询
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	/**
	 * Clears the list at once so old results vanish while the reply is pending; an empty keyword
	 * leaves the list untouched.
	 */
	private void search() {
		String keyWord = searchEdit.getText().toString().trim();
		if (!keyWord.equals("")) {
			list = new ArrayList<MapEntity>();
			adapter.dataChange(list);
			try {
				inputTips.requestInputtips(keyWord, province);// 输入提示查询
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The child screen hides the home/company section via hideLayout; its pick returns under
	 * request code 7 to onActivityResult.
	 */
	private void addressSelect() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("hideLayout", true);
		bundle.putString("bAddress", bAddress);
		UsualTools.jumpActivityForResult(this, AddressSelectActivity.class,
				bundle, 7);
	}

	private void selectHomeOrCompany(MapEntity entity) {
		Intent intent = new Intent();
		intent.putExtra("entity", entity);
		intent.putExtra("isFirstMove", isFirstMove);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			status = 2;
			if (hasHome) {
				selectHomeOrCompany(homeEntity);
			} else {
				addressSelect();
			}
			break;
		case R.id.company_layout:
			status = 3;
			if (hasCompany) {
				selectHomeOrCompany(companyEntity);
			} else {
				addressSelect();
			}
			break;
		}
		// super.onClick runs for every click, including the two handled above.
		super.onClick(v);
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// rCode 0 means success. Tips without a point are skipped, so list can be shorter than
		// tipList. On failure the current list is redrawn unchanged; a reply that comes after the
		// keyword was cleared leaves the restored list alone.
		if (searchEdit.getText().toString().trim().length() == 0) {
			return;
		}
		if (rCode == 0) {
			// Example: 5 tips of which 2 lack a point give a list of 3 rows.
			list = new ArrayList<MapEntity>();
			for (int i = 0; i < tipList.size(); i++) {
				Tip tip = tipList.get(i);
				String name = tip.getName();
				String address = tip.getDistrict();
				if (tip.getPoint() != null) {
					double lat = tip.getPoint().getLatitude();
					double lng = tip.getPoint().getLongitude();
					MapEntity entity = new MapEntity();
					entity.setAddress(address);
					entity.setName(name);
					entity.setLat(lat);
					entity.setLng(lng);
					list.add(entity);
				}
			}
		} else {
			UsualTools.showShortToast(this, "未搜索到数据");
		}
		adapter.dataChange(list);
	}

	@Override
	public void success(int requestCode, String result) {
		// For GET_COMMON_ADDRESS, each item with status "2" becomes homeEntity and each with "3"
		// becomes companyEntity; a later item with the same status overwrites an earlier one, and
		// other statuses are ignored. An unparsable coordinate shows a toast for that item while
		// the rest are still read. A JSONException skips the listener setup at the end, so the
		// rows stay unwired.
		switch (requestCode) {
		case PersonConnect.GET_COMMON_ADDRESS:
			try {
				JSONObject object = new JSONObject(result);
				boolean code = object.getBoolean("code");
				if (code) {
					JSONArray array = object.getJSONArray("data");
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject item = array.getJSONObject(i);
						String address = item.getString("address");
						String longitude = item.getString("longitude");
						String latitude = item.getString("latitude");
						// This local status shadows the field of the same name.
						String status = item.getString("status");
						try {
							double lng = Double.parseDouble(longitude);
							double lat = Double.parseDouble(latitude);
							if (status.equals("2")) {
								hasHome = true;
								homeEntity = new MapEntity();
								homeEntity.setLat(lat);
								homeEntity.setLng(lng);
								homeEntity.setName(address);
							} else if (status.equals("3")) {
								hasCompany = true;
								companyEntity = new MapEntity();
								companyEntity.setLat(lat);
								companyEntity.setLng(lng);
								companyEntity.setName(address);
							}
						} catch (Exception e) {
							UsualTools.showShortToast(this, "获取用户地址失败");
						}
					}
				} else {
					hasHome = false;
					hasCompany = false;
				}
				setRListener(R.id.home_layout);
				setRListener(R.id.company_layout);
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		// On success this returns resultEntity, the place picked in the child screen; unlike the
		// other exits, it adds no isFirstMove extra.
		case PersonConnect.ADD_COMMON_ADDRESS:
			try {
				JSONObject object = new JSONObject(result);
				showMsg(object);
				boolean code = object.getBoolean("code");
				if (code) {
					Intent intent = new Intent();
					intent.putExtra("entity", resultEntity);
					setResult(RESULT_OK, intent);
					finish();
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
		// Any failed request only shows a toast, leaving hasHome, hasCompany and the row listeners
		// as they were.
		UsualTools.showNetErrorToast(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Under request 7 with RESULT_OK, the picked entity is kept in resultEntity and sent to
		// addCommonAddress for the slot in status. The screen closes only later, in success() for
		// ADD_COMMON_ADDRESS. data is assumed to carry "entity".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7:
				resultEntity = (MapEntity) data.getSerializableExtra("entity");
				String address = resultEntity.getName();
				double longitude = resultEntity.getLng();
				double latitude = resultEntity.getLat();
				switch (status) {
				case 2:
					if (!hasHome) {
						PersonConnect.addCommonAddress(this, address,
								longitude, latitude, status, this);
					}
					break;
				case 3:
					if (!hasCompany) {
						PersonConnect.addCommonAddress(this, address,
								longitude, latitude, status, this);
					}
					break;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
