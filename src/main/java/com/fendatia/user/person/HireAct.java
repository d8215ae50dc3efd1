package com.fendatia.user.person;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fendatia.user.R;

/**
 * Driver recruiting page opened from the settings' update row; its back button closes it.
 */
public class HireAct extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hire);
		findViewById(R.id.hire_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
