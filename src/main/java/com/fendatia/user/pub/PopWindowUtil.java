/*
 * initPopWindow must run before showPopWindow or hidePopWindow, which use the window it builds;
 * each call builds a new window.
 */
package com.fendatia.user.pub;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fendatia.user.R;

/** Bottom popup of layout_popupwindows: the photo row goes to the given listener, cancel hides it. */
public class PopWindowUtil {

	private final Activity activity;
	private PopupWindow popupWindow;

	public PopWindowUtil(Activity activity) {
		this.activity = activity;
	}

	public void initPopWindow(View.OnClickListener listener) {
		View view = activity.getLayoutInflater().inflate(R.layout.layout_popupwindows, null);
		// Full width, content height, and focusable, so it takes key and touch focus while shown.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// The photo row only runs the caller's listener; the popup stays up unless that listener
		// hides it.
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopWindow();
			}
		});
	}

	public void showPopWindow(View parent) {
		// Anchored to the bottom of the parent's window with no offset.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void hidePopWindow() {
		popupWindow.dismiss();
	}
}
