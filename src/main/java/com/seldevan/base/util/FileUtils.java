/*
 * Small static helpers for checking files, finding cache folders, making time-based names and
 * deleting without errors.
 */
package com.seldevan.base.util;

import android.content.Context;

import java.io.File;

public class FileUtils {
	/**
	 * 文件不存在或为空
	 */
	public static boolean isMissing(File file) {
		return file == null || !file.exists() || file.length() == 0;
	}

	/**
	 * 缓存子目录与新文件名
	 */
	public static File getCacheSubDir(Context context, String name) {
		return CacheDirHelper.dir(context, name);
	}

	/**
	 * 以时间命名的新文件名，如 20240603_101502_123.jpg
	 */
	public static String newMsgFileName(String suffix) {
		// Locale.US keeps the digits ASCII whatever the device locale is; a new formatter per call
		// means no SimpleDateFormat is shared between threads.
		return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS", java.util.Locale.US)
				.format(new java.util.Date()) + suffix;
	}

	public static void deleteFileIfExists(File file) {
		if (file != null && file.exists()) {
			// The result of delete is ignored.
			file.delete();
		}
	}
}
