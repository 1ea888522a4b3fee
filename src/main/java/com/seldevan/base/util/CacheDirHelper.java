/*
 * Resolves named subfolders of the external cache directory, or of the internal cache when
 * external is unavailable, and creates them on each call.
 */
package com.seldevan.base.util;

import android.content.Context;

import com.seldevan.base.XltbgApplication;

import java.io.File;

/**
 * 缓存目录与文件
 */
public class CacheDirHelper {
	static File dir(Context context, String name) {
		File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File d = new File(base, name);
		// Runs on every lookup; a folder that already exists is left as is.
		d.mkdirs();
		return d;
	}

	/**
	 * 拍照或选图后裁好的图片
	 */
	public static File getCaptureFile() {
		return new File(dir(XltbgApplication.getContext(), "capture"), "capture.jpg");
	}

	public static File getPhotoDir(Context context) {
		return dir(context, "photo");
	}

	public static File getVideoCacheDir(Context context) {
		return dir(context, "video");
	}
}
