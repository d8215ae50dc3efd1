/*
 * Shared base for the login screens. It gives the MyActivity lifecycle hooks empty defaults and
 * offers helpers that wire a button to the activity's own click handler, swap an EditText's
 * rounded background as focus moves, and read a field's text.
 */
package com.fendatia.user.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendatia.user.R;
import com.fendatia.user.pub.MyActivity;
import com.tools.ViewTools;

public class LoginBase extends MyActivity {

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		
	}

	@Override
	public void initModule() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		
	}

	public Button setBListener(int resId){
		// The activity itself is passed as the listener, so clicks reach the subclass's onClick.
		return ViewTools.setButtonListener(this, resId, this);
	}
	
	public void setFListener(final EditText editText){
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The coffee-framed background shows while the field has focus and the grey one
				// otherwise; it only changes on a focus change, so the starting look comes from
				// the layout.
				if(hasFocus){
					editText.setBackgroundResource(R.drawable.coffee_round_white_kuang);
				}else{
					editText.setBackgroundResource(R.drawable.grey_round_white_kuang);
				}
			}
		});
	}
	
	public String getSFE(int resId){
		return ViewTools.getStringFromEdittext(this, resId);
	}
}
