/*
 * Builds two stock dialogs: a wait spinner that can't be cancelled, and a confirm-then-call prompt
 * for a phone number.
 */
package com.style;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Mdialog {

	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候...");
		// Back and outside taps can't close it, so the caller must dismiss it itself.
		dialog.setCancelable(false);
		return dialog;
	}

	/** Asks first; dials directly when allowed to call, else opens the dialer with the number. */
	public static void showPhoneDialog(final Context context, final String phone) {
		new AlertDialog.Builder(context)
				.setTitle("拨打电话")
				.setMessage("确定拨打 " + phone + " 吗？")
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked at click time, since the permission can change while the dialog
						// is open.
						boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
								== PackageManager.PERMISSION_GRANTED;
						Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone));
						// Needed because context may be a non-Activity context, which can start an
						// activity only in a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
