/*
 * Base for screens: creates the shared progress dialog and image loader, then runs the subclass
 * hooks in a fixed order. The title-bar helpers look up fixed view ids, so they only work after
 * the subclass has called setContentView in onCreateView.
 */
package com.fendatia.user.pub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendatia.user.R;

import java.util.Map;

import org.json.JSONObject;

/** Base of every screen: onCreate runs onCreateView, initModule, initData, setSpecialListener. */
public abstract class MyActivity extends Activity implements View.OnClickListener {

	protected ProgressDialog dialog;
	protected ImageLoader fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are created before the hooks, so any hook may use dialog and fb.
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		fb = new ImageLoader();
		onCreateView(savedInstanceState);
		initModule();
		initData();
		setSpecialListener();
	}

	public abstract void onCreateView(Bundle savedInstanceState);

	public abstract void initModule();

	public abstract void initData();

	public abstract void setSpecialListener();

	/**
	 * Empty, so subclasses can always call super.onClick.
	 */
	@Override
	public void onClick(View v) {
	}

	public void setMyTitle(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
	}

	public void setBackBtn() {
		View back = findViewById(R.id.title_back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setRightButton(String text) {
		Button right = (Button) findViewById(R.id.title_right_btn);
		right.setText(text);
		right.setVisibility(View.VISIBLE);
		// Clicks on the right button go to this activity's onClick.
		right.setOnClickListener(this);
	}

	public void setTitleHeadViewGone() {
		findViewById(R.id.title_head_view).setVisibility(View.GONE);
	}

	/** Shows the reply's msg as a toast. */
	public void showMsg(JSONObject object) {
		// A missing msg yields an empty string and shows no toast.
		String msg = object.optString("msg");
		if (msg.length() > 0) {
			ToastUtil.show(this, msg);
		}
	}

	public void sPM(String msg) {
		// Prefixing with "" logs a null message as the text null instead of passing null to Log.
		Log.i(getClass().getSimpleName(), "" + msg);
	}

	/**
	 * Thin wrappers that hand the reply to ResultUitl.
	 */
	public Map getContent(String result) {
		return ResultUitl.getContent(result);
	}

	public String getData(Map data, String target) {
		return ResultUitl.getData(data, target);
	}

	public boolean isSuccess(String result) {
		return ResultUitl.isSuccess(result);
	}
}
