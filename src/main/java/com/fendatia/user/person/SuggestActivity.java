/*
 * Feedback form whose single button reads the text box and posts it through SystemConnect with
 * this activity as callback; a reply with code true closes the screen, otherwise it stays open for
 * another try.
 */
package com.fendatia.user.person;

import android.os.Bundle;
import android.view.View;

import com.fendatia.user.R;
import com.fendatia.user.connect.SystemConnect;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends MyActivity implements MHttpUtils.HttpCallback {
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_suggest);
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("帮助与反馈");
		ViewTools.setButtonListener(this, R.id.post_btn, this);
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
		case R.id.post_btn:
			String content = ViewTools.getStringFromEdittext(this, R.id.content_edit);
			// Empty input returns early with a prompt, so no request is sent and super.onClick is
			// skipped.
			if(content.equals("")){
				UsualTools.showShortToast(this, "请输入您宝贵的意见和建议");
				return;
			}else{
				SystemConnect.sendSuggest(this, content, this);
			}

			break;

		default:
			break;
		}
		super.onClick(v);
	}
	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		case SystemConnect.SUGGEST: // suggestion sent
			try {
				JSONObject jo = new JSONObject(result);
				// showMsg is handed the whole reply before code is checked, so it runs for
				// accepted and rejected posts alike.
				showMsg(jo);
				boolean code = jo.getBoolean("code");
				if(code){
					finish();
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		}
	}

	@Override
	public void fail(int requestCode, int status, Throwable err, String errorResponse) {
		UsualTools.showNetErrorToast(this);
	}


}
