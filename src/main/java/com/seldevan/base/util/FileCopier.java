/*
 * Copies bytes from a file or stream to a target file in 8 KB chunks, closing both ends when done.
 */
package com.seldevan.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 复制文件
 */
public class FileCopier {
	public static void copy(File from, File to) {
		try {
			copy(new FileInputStream(from), to);
		} catch (IOException e) {
			// Turns I/O failures, including a missing source file, into the unchecked
			// ImageException.
			throw new ImageException(e);
		}
	}

	/**
	 * 写入并关闭输入流
	 */
	public static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			StreamUtils.closeQuietly(in);
			// Both streams are closed even when the copy fails midway, and errors while closing
			// are not reported.
			StreamUtils.closeQuietly(out);
		}
	}
}
