/*
 * Creates short or custom-duration toasts from text or string resources. The makeToast methods
 * only forward to makeText. Only show displays the toast; the others return it unshown.
 */
package com.seldevan.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastHelper {
	public static Toast makeText(Context context, CharSequence text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * duration goes straight to Toast, which expects LENGTH_SHORT or LENGTH_LONG.
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static Toast makeToast(Context context, CharSequence text) {
		return makeText(context, text);
	}

	public static Toast makeToast(Context context, CharSequence text, int duration) {
		return makeText(context, text, duration);
	}

	public static void show(Context context, CharSequence text) {
		makeText(context, text).show();
	}
}
