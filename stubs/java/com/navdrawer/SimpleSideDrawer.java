// Stand-in for the SimpleSideDrawer library's com.navdrawer.SimpleSideDrawer: the menu layout is laid,
// hidden, over the activity's content; toggling shows or hides it (no sliding).
package com.navdrawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer extends FrameLayout {
	private final Activity activity;

	public SimpleSideDrawer(Activity activity) {
		super(activity);
		this.activity = activity;
		setVisibility(GONE);
	}

	public void setLeftBehindContentView(int layoutId) {
		LayoutInflater.from(activity).inflate(layoutId, this, true);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggleLeftDrawer() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	public void closeLeftSide() {
		setVisibility(GONE);
	}
}
