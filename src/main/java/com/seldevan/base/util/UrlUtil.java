/*
 * Makes a URL absolute. A URL with a scheme, javascript: or about: passes through trimmed; any
 * other loses its leading slashes and gets BASE_URL in front, e.g. "/news/1" becomes BASE_URL +
 * "news/1".
 */
package com.seldevan.base.util;

import android.text.TextUtils;

import com.seldevan.base.WebUrls;

/**
 * 网页地址：相对地址（不带协议的）补上站点根 WebUrls.BASE_URL
 */
public class UrlUtil {
	public static String format(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		url = url.trim();
		if (url.indexOf("://") > 0 || url.startsWith("javascript:") || url.startsWith("about:")) {
			return url;
		}
		while (url.startsWith("/")) {
			url = url.substring(1);
		}
		return WebUrls.BASE_URL + url;
	}
}
