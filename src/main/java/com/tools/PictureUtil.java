/*
 * Decodes a drawable resource to a full-size Bitmap; BitmapFactory returns null if it can't.
 */
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	public static Bitmap readBitMap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
