/*
 * Stand-in for AndroidVideoCache's StorageUtils (see HttpProxyCacheServer): where cached
 * videos live, the app's cache directory's "video-cache".
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
	private StorageUtils() {
	}

	public static File getIndividualCacheDirectory(Context context) {
		// This is always the internal cache; the library prefers external storage when it is
		// mounted.
		return new File(context.getCacheDir(), "video-cache");
	}
}
