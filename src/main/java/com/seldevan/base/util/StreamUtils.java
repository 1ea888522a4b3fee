/*
 * Closes a stream, ignoring null and swallowing any IOException from close.
 */
package com.seldevan.base.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
