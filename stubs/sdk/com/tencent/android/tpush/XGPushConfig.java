/* Stand-in for Tencent XG push: settings; debug output goes to the log. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static boolean debug;

	public static void enableDebug(Context context, boolean enabled) {
		debug = enabled;
	}
}
