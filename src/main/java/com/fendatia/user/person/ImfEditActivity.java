/*
 * Edits one text field of the profile, chosen by the title passed in the intent bundle. initData
 * maps the title to a server key. The 完成 button sends the field's text under that key, and a
 * successful reply sets RESULT_OK and closes the screen.
 */
package com.fendatia.user.person;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fendatia.user.R;
import com.fendatia.user.connect.PersonConnect;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料编辑
 */
public class ImfEditActivity extends MyActivity implements MHttpUtils.HttpCallback {

	private String title;
	private EditText editText;
	private String key, value;

	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_imf_edit);
		// The title must be in the bundle, because it drives the hint, the key and the empty-value
		// check.
		title = UsualTools.getIntentBundle(this).getString("title");
	}

	public void initModule() {
		setBackBtn();
		setRightButton("完成");
		setMyTitle(title);
		editText = (EditText) findViewById(R.id.content_edit);
		if (title.equals("昵称")) {
			editText.setHint("请输入" + title + " (长度：1-10个字)");
		} else {
			editText.setHint("请输入" + title);
		}
	}

	/**
	 * A title other than these four leaves key null.
	 */
	public void initData() {
		if (title.equals("昵称")) {
			key = "nickname";
		} else if (title.equals("签名")) {
			key = "signature";
		} else if (title.equals("行业")) {
			key = "industry";
		} else if (title.equals("职位")) {
			key = "position";
		}
	}

	public void setSpecialListener() {

	}

	public void onClick(View v) {
		// The text is read on every click, not only when the right button is pressed.
		value = ViewTools.getStringFromEdittext(this, R.id.content_edit);
		switch (v.getId()) {
		case R.id.title_right_btn:
			// An empty value under any of the four titles shows a toast and breaks, which skips
			// both the request and super.onClick.
			if (title.equals("昵称") && value.equals("")) {
				UsualTools.showShortToast(this, "昵称不能为空");
				break;
			} else if (title.equals("签名") && value.equals("")) {
				UsualTools.showShortToast(this, "签名不能为空");
				break;
			} else if (title.equals("行业") && value.equals("")) {
				UsualTools.showShortToast(this, "行业不能为空");
				break;
			} else if (title.equals("职位") && value.equals("")) {
				UsualTools.showShortToast(this, "职位不能为空");
				break;
			}
			// There is no break here, so after sending the request control falls into default and
			// super.onClick also runs.
			PersonConnect.personImfEdit(this, key, value, this);
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void success(int requestCode, String result) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			showMsg(jsonObject);
			boolean code = jsonObject.getBoolean("code");
			if (code) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} catch (JSONException e) {
			UsualTools.showDataErrorToast(getApplicationContext());
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		UsualTools.showNetErrorToast(this);
	}
}
