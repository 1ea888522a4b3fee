/*
 * Stand-in for AndroidVideoCache's CacheListener (obfuscated as com.a.a.d, see h): told on the
 * main thread how much of a video registered with h has been cached, in percent.
 */
package com.a.a;

import java.io.File;

public interface d {
	void a(File cacheFile, String url, int percentsAvailable);
}
