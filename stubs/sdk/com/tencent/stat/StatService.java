/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat.StatService): page and session
 * tracking that reports to Tencent's servers; here the calls are accepted and nothing is sent.
 */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void trackBeginPage(Context context, String page) {
	}

	public static void trackEndPage(Context context, String page) {
	}

	public static void trackCustomKVEvent(Context context, String event, Properties properties) {
	}
}
