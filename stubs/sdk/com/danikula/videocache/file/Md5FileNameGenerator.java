/*
 * Stand-in for AndroidVideoCache's Md5FileNameGenerator (see com.danikula.videocache.HttpProxyCacheServer):
 * a cache file's name, the hex MD5 of the URL (or path) plus its extension, if any.
 */
package com.danikula.videocache.file;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {
	public Md5FileNameGenerator() {
	}

	public String generate(String url) {
		String extension = extension(url);
		return extension.isEmpty() ? md5(url) : md5(url) + "." + extension;
	}

	/** The last path segment's extension (up to 4 letters or digits), query and fragment left out. */
	private static String extension(String url) {
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		path = path.substring(path.lastIndexOf('/') + 1);
		int dot = path.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		String extension = path.substring(dot + 1);
		if (extension.isEmpty() || extension.length() > 4) {
			return "";
		}
		for (int i = 0; i < extension.length(); i++) {
			if (!Character.isLetterOrDigit(extension.charAt(i))) {
				return "";
			}
		}
		return extension;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
