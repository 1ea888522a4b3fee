/*
 * Thin wrappers over Log under one tag. Calls with no arguments skip String.format, so a message
 * containing "%" is logged as is.
 */
package com.seldevan.base.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
	private static final String TAG = "bbg";

	public static void d(String format, Object... args) {
		Log.d(TAG, args.length == 0 ? format : String.format(format, args));
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String format, Throwable t, Object... args) {
		Log.e(TAG, args.length == 0 ? format : String.format(format, args), t);
	}

	public static void error(String format, Object... args) {
		Log.e(TAG, args.length == 0 ? format : String.format(format, args));
	}
}
