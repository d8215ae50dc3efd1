package com.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.UUID;

/**
 * Device id, and the picture pick (1002) and crop (1003) steps of the avatar upload.
 */
public class SystemTools {

	/** Where the last crop was written (set by cropImageUri). */
	public static String HEAD_PATH;

	/** Where a camera shot is saved; its result comes back under 1001. */
	public static Uri imageUri = Uri.parse("file:///sdcard/camera.jpg");

	/** Stable for the device: derived from its build properties. */
	public static String getPhoneId() {
		String s = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		return UUID.nameUUIDFromBytes(s.getBytes()).toString();
	}

	public static void getImageUrlFromPhone(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 1002);
	}

	public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY, String name) {
		File dir = activity.getExternalCacheDir();
		File file = new File(dir != null ? dir : activity.getCacheDir(), name);
		HEAD_PATH = file.getPath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 1003);
	}
}
