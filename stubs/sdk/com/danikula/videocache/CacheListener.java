/*
 * Stand-in for AndroidVideoCache's CacheListener (see HttpProxyCacheServer): told on the
 * main thread how much of a video registered with HttpProxyCacheServer has been cached, in percent.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
	void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
