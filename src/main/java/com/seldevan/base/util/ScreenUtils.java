/*
 * Reads the screen width in pixels from the application context's display metrics.
 */
package com.seldevan.base.util;

import com.seldevan.base.XltbgApplication;

public class ScreenUtils {
	public static int getScreenWidth() {
		return XltbgApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}
}
