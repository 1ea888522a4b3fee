package com.seldevan.base.util;

import java.io.File;

public class FileUtils {
	/**
	 * 文件不存在或为空
	 */
	public static boolean isMissing(File file) {
		return file == null || !file.exists() || file.length() == 0;
	}
}
