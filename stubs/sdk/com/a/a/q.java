/*
 * Stand-in for AndroidVideoCache's StorageUtils (obfuscated as com.a.a.q, see h): where cached
 * videos live, the app's cache directory's "video-cache".
 */
package com.a.a;

import android.content.Context;

import java.io.File;

public final class q {
	private q() {
	}

	public static File a(Context context) {
		return new File(context.getCacheDir(), "video-cache");
	}
}
