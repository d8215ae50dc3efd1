/*
 * Shows and edits the user's profile. A PersonConnect profile request fills the labels and
 * attaches the row listeners. Text fields are edited in ImfEditActivity, sex through an inline
 * selection layout, age through a popup list, and the avatar through PopWindowUtil followed by
 * image picking, cropping and upload. Each successful edit, upload or return from the edit screen
 * marks the result OK and fetches the profile again, so the labels are rewritten from the server's
 * reply.
 */
package com.fendatia.user.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.fendatia.user.R;
import com.fendatia.user.connect.PersonConnect;
import com.fendatia.user.connect.SystemConnect;
import com.fendatia.user.login.RevisePasswordActivity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.pub.PopWindowUtil;
import com.tools.SystemTools;
import com.tools.UsualTools;
import com.tools.ViewTools;
import com.view.circularimg.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class ImfActivity extends MyActivity implements MHttpUtils.HttpCallback {

	private AbstractWheel ageWheel;
	/**
	 * Root view inflated in onCreateView. Both the avatar popup and the age popup use it as their
	 * anchor.
	 */
	private View parentView;
	private RelativeLayout rlAge;

	private PopupWindow mAgePopWindow;
	/**
	 * Age bracket labels. The same list instance backs AgeAdapter, and the label at a tapped
	 * position is what gets sent as the age value.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private AgeAdapter ageAdapte;
	private PopWindowUtil poUtil;

	public void onCreateView(Bundle savedInstanceState) {
		parentView = getLayoutInflater().inflate(R.layout.activity_imf, null);
		setContentView(parentView);
	}

	public void initModule() {
		setBackBtn();
		setMyTitle("个人资料");
	}

	private void setRListener(int id) {
		ViewTools.setRelativeLayoutListener(this, id, this);
	}

	private void setTListener(int id) {
		ViewTools.setTextViewListener(this, id, this);
	}

	/**
	 * initAdapterData runs before initAgePopWin, so the adapter starts with all nine labels.
	 */
	public void initData() {
		initAdapterData();
		poUtil = new PopWindowUtil(this);
		poUtil.initPopWindow(this);
		PersonConnect.getPersonImf(this, this);
		initAgePopWin();
	}

	private void initAgePopWin() {
		rlAge = (RelativeLayout) findViewById(R.id.age_layout);
		View agePopView = LayoutInflater.from(this).inflate(R.layout.pop_age,
				null);
		ListView lvAge = (ListView) agePopView.findViewById(R.id.lvAge);
		ageAdapte = new AgeAdapter(list);
		lvAge.setAdapter(ageAdapte);

		// Full width, 400 pixels high, and focusable so it takes touch input while shown.
		mAgePopWindow = new PopupWindow(agePopView,
				LinearLayout.LayoutParams.MATCH_PARENT, 400, true);
		ColorDrawable dw = new ColorDrawable(0x08888888);
		mAgePopWindow.setBackgroundDrawable(dw);
		// A touch that reaches the popup's root view dismisses the popup. Returning false leaves
		// the event unconsumed.
		agePopView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mAgePopWindow != null && mAgePopWindow.isShowing()) {
					mAgePopWindow.dismiss();
				}
				return false;
			}
		});

		lvAge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The isShowing check means a click sends an edit only while the window is open.
				// The chosen label is shown at once and sent as the age value; for example,
				// tapping position 2 sends "90后". The reload after success then rewrites the
				// label.
				if (mAgePopWindow.isShowing()) {
					mAgePopWindow.dismiss();
					ViewTools.setStringToTextView(ImfActivity.this,
							R.id.age_text, list.get(i));
					PersonConnect.personImfEdit(ImfActivity.this, "age",
							list.get(i), ImfActivity.this);
				}
			}
		});

	}

	/**
	 * Order fixes the positions: 0 is 00后 and 8 is 60后.
	 */
	private void initAdapterData() {
		list.add("00后");
		list.add("95后");
		list.add("90后");
		list.add("85后");
		list.add("80后");
		list.add("75后");
		list.add("70后");
		list.add("65后");
		list.add("60后");
	}

	public void setSpecialListener() {

	}

	/**
	 * Request code 6 sends the edit screen's OK result to the reload case in onActivityResult. The
	 * title tells ImfEditActivity which field to edit.
	 */
	private void jumpToEditActivity(String title) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		UsualTools.jumpActivityForResult(this,
				ImfEditActivity.class, bundle, 6);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_text:
			ViewTools.setGone(this, R.id.wheel_layout);
			break;
		case R.id.head_layout:
			poUtil.showPopWindow(parentView);
			break;
		case R.id.name_layout:
			jumpToEditActivity("昵称");
			break;
		case R.id.sex_layout:
			ViewTools.setVisible(this, R.id.sex_select_layout);
			break;
		// Hides the sex selection first, so the sex layout and the age popup are not open
		// together.
		case R.id.age_layout:
			ViewTools.setGone(this, R.id.sex_select_layout);
			showAgePop();
			break;
		case R.id.sign_layout:
			jumpToEditActivity("签名");
			break;
		case R.id.password_layout:
			UsualTools.jumpActivity(this,
					RevisePasswordActivity.class);
			break;
		case R.id.wheel_back_btn:
			ViewTools.setGone(this, R.id.wheel_layout);
			break;
		case R.id.sure_text:
			// The label is cleared until the reloaded profile arrives.
			ViewTools.setStringToTextView(this, R.id.age_text, "");
			ViewTools.setGone(this, R.id.wheel_layout);
			PersonConnect.personImfEdit(this, "age",
					list.get(ageWheel.getCurrentItem()), this);
			break;
		case R.id.sex_back_btn:
			ViewTools.setGone(this, R.id.sex_select_layout);
			break;
		// Sex is sent as "1" for male and "0" for female. These are the same codes the profile
		// response maps back to text in success.
		case R.id.male_text:
			ViewTools.setStringToTextView(this, R.id.sex_text, "");
			ViewTools.setGone(this, R.id.sex_select_layout);
			PersonConnect.personImfEdit(this, "sex", "1", this);
			break;
		case R.id.female_text:
			ViewTools.setStringToTextView(this, R.id.sex_text, "");
			ViewTools.setGone(this, R.id.sex_select_layout);
			PersonConnect.personImfEdit(this, "sex", "0", this);
			break;
		// Starts picking an image from the phone and closes the avatar popup. The result comes
		// back through onActivityResult.
		case R.id.item_popupwindows_Photo:
			SystemTools.getImageUrlFromPhone(this);
			poUtil.hidePopWindow();
			break;
		}
		super.onClick(v);
	}

	/**
	 * Adapter over the shared age list. Rows reuse the recycled view and the AgeHolder stored in
	 * its tag, so findViewById runs only when a row is first inflated.
	 */
	private class AgeAdapter extends BaseAdapter {
		private List<String> list = new ArrayList<String>();

		private AgeHolder holder;

		/**
		 * Keeps the passed reference rather than a copy, so it reads the same list the activity
		 * fills.
		 */
		public AgeAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = LayoutInflater.from(ImfActivity.this).inflate(
						R.layout.item_age, null);
				holder = new AgeHolder(view);
				view.setTag(holder);
			} else {
				holder = (AgeHolder) view.getTag();
			}
			holder.tvAge.setText(list.get(i));
			return view;
		}

		class AgeHolder {
			public TextView tvAge;

			public AgeHolder(View view) {
				tvAge = (TextView) view.findViewById(R.id.tvAge);
			}

		}
	}

	/**
	 * Works as a toggle: a second tap while the popup is shown closes it; otherwise the popup
	 * slides in at the bottom of parentView.
	 */
	private void showAgePop() {
		if (mAgePopWindow.isShowing()) {
			mAgePopWindow.dismiss();
		} else {
			mAgePopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			mAgePopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void success(int requestCode, String result) {
		JSONObject jsonObject;
		switch (requestCode) {
		case PersonConnect.PERSON_INFO:
			// The raw response is printed to standard output before it is parsed.
			System.out.println(result);
			try {
				jsonObject = new JSONObject(result);
				boolean code = jsonObject.getBoolean("code");
				if (code) {
					jsonObject = jsonObject.getJSONObject("data");
					String avatar = jsonObject.getString("avatar");
					String nickname = jsonObject.getString("nickname");
					String sex = jsonObject.getString("sex");
					String age = jsonObject.getString("age");
					String tel = jsonObject.getString("tel");
					String signature = jsonObject.getString("signature");
					String industry = jsonObject.getString("industry");
					String position = jsonObject.getString("position");
					// "1" maps to 男 and "0" maps to 女. Any other value, including an empty one,
					// shows 未知.
					String sexS = null;
					if (sex.equals("1"))
						sexS = "男";
					else if (sex.equals("0"))
						sexS = "女";
					else
						sexS = "未知";
					signature = UsualTools.changeNullToEmpty(signature);
					industry = UsualTools.changeNullToEmpty(industry);
					position = UsualTools.changeNullToEmpty(position);
					CircularImage headImg = (CircularImage) findViewById(R.id.head_img);
					// The avatar row becomes clickable only after a successful profile load.
					setRListener(R.id.head_layout);
					fb.display(headImg, avatar);
					ViewTools.setStringToTextView(this, R.id.name_text,
							nickname);
					ViewTools.setStringToTextView(this, R.id.sex_text, sexS);
					ViewTools.setStringToTextView(this, R.id.age_text, age);
					ViewTools.setStringToTextView(this, R.id.phone_text, tel);
					ViewTools.setStringToTextView(this, R.id.sign_text,
							signature);
				}
				// The other rows and buttons are wired only here, after a response has parsed,
				// even when code is false. A JSONException earlier in the block leaves them
				// without listeners. Each reload sets the same listeners again.
				setRListener(R.id.name_layout);
				setRListener(R.id.sex_layout);
				setRListener(R.id.age_layout);
				setRListener(R.id.sign_layout);
				setRListener(R.id.password_layout);
				setTListener(R.id.sure_text);
				setTListener(R.id.cancel_text);
				setTListener(R.id.male_text);
				setTListener(R.id.female_text);
				ViewTools.setButtonListener(this, R.id.wheel_back_btn, this);
				ViewTools.setButtonListener(this, R.id.sex_back_btn, this);
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(getApplicationContext());
			}
			break;
		// Edit success and upload success are handled the same way: the result is marked OK and
		// the profile is reloaded so the labels show the stored values.
		case PersonConnect.PERSON_INFO_EDIT:
			try {
				jsonObject = new JSONObject(result);
				showMsg(jsonObject);
				boolean code = jsonObject.getBoolean("code");
				if (code) {
					setResult(Activity.RESULT_OK);
					PersonConnect.getPersonImf(this, this);
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(getApplicationContext());
			}
			break;
		case SystemConnect.UPLOAD_PIC:
			try {
				jsonObject = new JSONObject(result);
				showMsg(jsonObject);
				boolean code = jsonObject.getBoolean("code");
				if (code) {
					setResult(Activity.RESULT_OK);
					PersonConnect.getPersonImf(this, this);
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(getApplicationContext());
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
			switch (requestCode) {
			// 1001 crops the image at SystemTools.imageUri to 500 by 500 as head.jpg. 1002 does
			// the same with the Uri returned in data.
			case 1001:
				SystemTools.cropImageUri(this, SystemTools.imageUri, 500, 500,
						"head.jpg");
				break;
			case 1002:
				if (data != null) {
					try {
						Uri selectedImage = data.getData();
						SystemTools.cropImageUri(this, selectedImage, 500, 500,
								"head.jpg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// 1003 uploads the file at SystemTools.HEAD_PATH. The reply arrives in success as
			// SystemConnect.UPLOAD_PIC.
			case 1003:
				if (data != null) {
					try {
						File file = new File(SystemTools.HEAD_PATH);
						SystemConnect.uploadPic(this, file, this);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
			// 6 comes from jumpToEditActivity. The edit screen has already saved the change, so
			// only a reload is needed here.
			case 6:
				setResult(Activity.RESULT_OK);
				PersonConnect.getPersonImf(this, this);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
