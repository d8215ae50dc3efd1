/*
 * Static legal terms page. It only sets the layout, the back button and the title 法律条款; initData
 * and setSpecialListener are empty.
 */
package com.fendatia.user.person;

import android.os.Bundle;

import com.fendatia.user.R;
import com.fendatia.user.pub.MyActivity;

/**
 * 法律条款
 */
public class LawActivity extends MyActivity {

	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_law);
	}

	public void initModule() {
		setBackBtn();
		setMyTitle("法律条款");
	}

	public void initData() {
	}

	public void setSpecialListener() {
	}
}
