/*
 * Builds the server addresses from the `bbg.server` system property, or a built-in default host,
 * and always ends the root with a slash.
 */
package com.seldevan.base;

/**
 * 服务器地址。站点根由设置 bbg.server 给出（如 http://127.0.0.1:8080/）
 */
public class WebUrls {
	public static final String BASE_URL = root();
	public static final String SERVER_URL = BASE_URL + "bbq.php";

	private static String root() {
		String url = System.getProperty("bbg.server", "http://www.school-app.example/");
		// The trailing slash is needed so that appending "bbq.php" gives a path under the root
		// rather than a name glued onto it.
		return url.endsWith("/") ? url : url + "/";
	}
}
