/*
 * Stand-in for Tencent Bugly's CrashReport: reports go to Tencent's servers, so nothing is sent;
 * a caught exception handed in is written to the log instead.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class CrashReport {
	private CrashReport() {
	}

	public static void postCatchedException(Throwable throwable) {
		Log.w("CrashReport", "caught exception", throwable);
	}
}
