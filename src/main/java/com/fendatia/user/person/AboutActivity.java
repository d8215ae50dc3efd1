/*
 * Shows the about page: the app version goes into a label, the phone label opens a dial dialog for
 * the number in R.string.tel2, and the web label opens WebViewActivity.
 */
package com.fendatia.user.person;

import android.os.Bundle;
import android.view.View;

import com.style.Mdialog;
import com.fendatia.user.R;
import com.fendatia.user.pub.MyActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

/**
 * 关于我们
 */
public class AboutActivity extends MyActivity {

	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
	}

	public void initModule() {
		setBackBtn();
		setMyTitle("关于我们");
		ViewTools.setTextViewListener(this, R.id.tel_text1, this);
		ViewTools.setTextViewListener(this, R.id.web_text, this);
		ViewTools.setStringToTextView(this, R.id.ver_text, "v "
				+ UsualTools.getAppVerson(this));
	}

	public void initData() {

	}

	public void setSpecialListener() {

	}

	/**
	 * Handles only the two labels wired in initModule. Every click, including any other id, also
	 * reaches super.onClick.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tel_text1:
			Mdialog.showPhoneDialog(this, getResources().getString(R.string.tel2));
			break;
		case R.id.web_text:
			UsualTools.jumpActivity(this, WebViewActivity.class, new Bundle());
			break;
		}
		super.onClick(v);
	}
}
