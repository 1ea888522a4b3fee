/*
 * Stand-in for Baidu autoupdate (com.baidu.autoupdatesdk, obfuscated class b): a silent check for a newer version
 * on Baidu's update service. That service cannot be reached here, so the check finds no newer version and shows
 * nothing.
 */
package com.baidu.autoupdatesdk;

import android.app.Activity;
import android.util.Log;

public class b {
	public static void a(Activity activity) {
		Log.d("BDAutoUpdate", "update check: no newer version for " + activity.getPackageName());
	}
}
