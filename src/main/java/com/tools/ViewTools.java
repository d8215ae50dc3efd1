/*
 * Each helper looks a view up by id in an Activity or a parent View and reads, sets or wires it in
 * one call; text reads are trimmed, and a missing id or a view of the wrong type surfaces as a
 * NullPointerException or ClassCastException at the call.
 */
package com.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatia.user.pub.MHttpUtils;

/**
 * Find-and-set helpers for views of an Activity or of a View (the side drawer).
 */
public class ViewTools {

	public static String getStringFromEdittext(Activity activity, int id) {
		// EditText is a TextView, so the trimmed text comes from the same lookup.
		return getStringFromTextView(activity, id);
	}

	public static String getStringFromTextView(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	public static void setStringToTextView(Activity activity, int id, CharSequence text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void setStringToTextView(View parent, int id, CharSequence text) {
		((TextView) parent.findViewById(id)).setText(text);
	}

	public static void setStringToButton(Activity activity, int id, String text) {
		// Button and EditText both extend TextView, so these setters share one path.
		setStringToTextView(activity, id, text);
	}

	public static void setStringToEditText(Activity activity, int id, String text) {
		setStringToTextView(activity, id, text);
	}

	/**
	 * Returns the Button so the caller can keep a reference without a second lookup.
	 */
	public static Button setButtonListener(Activity activity, int id, OnClickListener l) {
		Button button = (Button) activity.findViewById(id);
		button.setOnClickListener(l);
		return button;
	}

	public static void setButtonListener(View parent, int id, OnClickListener l) {
		parent.findViewById(id).setOnClickListener(l);
	}

	public static void setImageViewListener(Activity activity, int id, OnClickListener l) {
		// Accepts any View under the id, not only an ImageView, since no cast is made.
		activity.findViewById(id).setOnClickListener(l);
	}

	public static void setImageViewListener(View parent, int id, OnClickListener l) {
		parent.findViewById(id).setOnClickListener(l);
	}

	public static void setTextViewListener(Activity activity, int id, OnClickListener l) {
		activity.findViewById(id).setOnClickListener(l);
	}

	public static void setRelativeLayoutListener(Activity activity, int id, OnClickListener l) {
		activity.findViewById(id).setOnClickListener(l);
	}

	/**
	 * Removes the view from layout entirely; setVisible undoes it.
	 */
	public static void setGone(Activity activity, int id) {
		activity.findViewById(id).setVisibility(View.GONE);
	}

	public static void setVisible(Activity activity, int id) {
		activity.findViewById(id).setVisibility(View.VISIBLE);
	}

	public static void setImageViewBackround(Activity activity, int id, int resId) {
		activity.findViewById(id).setBackgroundResource(resId);
	}

	public static void setImageViewBitmap(Activity activity, int id, Bitmap bitmap) {
		((ImageView) activity.findViewById(id)).setImageBitmap(bitmap);
	}

	/** Backend pages (api.* hosts) go through MHttpUtils.url; other pages load as given. */
	public static void setWebView(WebView webView, String url) {
		// A plain substring test: any URL containing "://api." goes through MHttpUtils.url, and a
		// null url throws before anything loads.
		webView.loadUrl(url.contains("://api.") ? MHttpUtils.url(url) : url);
	}
}
