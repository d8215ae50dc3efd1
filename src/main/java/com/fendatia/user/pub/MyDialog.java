/*
 * createBooleanDialog builds the confirm dialog that show, setMessage and dismiss then act on, so
 * it must run first; calling it again replaces the previous dialog. showNoticeDialog is
 * independent and builds and shows its own dialog each time.
 */
package com.fendatia.user.pub;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fendatia.user.R;

/** A confirm dialog (cancel / sure) and a one-button notice. */
public class MyDialog {

	private Dialog dialog;
	private TextView messageText;

	public void createBooleanDialog(Context context, String message, String sureText,
			View.OnClickListener sureListener) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_boolean);
		messageText = (TextView) dialog.findViewById(R.id.content_text);
		messageText.setText(message);
		TextView sure = (TextView) dialog.findViewById(R.id.sure_btn);
		sure.setText(sureText);
		// The sure button only runs the given listener; the dialog stays open unless that listener
		// dismisses it.
		sure.setOnClickListener(sureListener);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		// Does nothing when no dialog was built or it is not showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void showNoticeDialog(Context context, String message) {
		final Dialog notice = new Dialog(context, R.style.dialog);
		notice.setContentView(R.layout.dialog_notice);
		((TextView) notice.findViewById(R.id.content_text)).setText(message);
		notice.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notice.dismiss();
			}
		});
		notice.show();
	}
}
