/*
 * Keeps one process-wide cookie store for Volley requests sent through an HttpClient. Set-Cookie
 * headers from each response are split into name/value pairs and saved in a static map, and every
 * outgoing request carries those pairs back in a cookie header. Every static method locks on the
 * class, so all instances and threads share one map.
 */
package com.seldevan.base.server;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class CookieHttpStack extends HttpClientStack {

	/**
	 * Static, so cookies from any instance are sent by every other instance; later values for the
	 * same name overwrite earlier ones.
	 */
	private static HashMap<String, String> cookies = new HashMap<String, String>();

	public CookieHttpStack(HttpClient httpClient) {
		super(httpClient);
	}

	@Override
	public HttpResponse performRequest(Request<?> request,
			Map<String, String> additionalHeaders) throws IOException,
			AuthFailureError {
		HttpResponse response = super.performRequest(request, additionalHeaders);

		Header[] headers = response.getHeaders("Set-Cookie");
		if (headers == null || headers.length <= 0) {
			return response;
		}
		for (int i = 0; i < headers.length; i++) {
			String cookieString = headers[i].getValue();
			String[] sets = cookieString.split(";");
			for (int j = 0; j < sets.length; j++) {
				// Every semicolon-separated segment becomes an entry, so "a=1; Path=/" stores
				// a→"1" and Path→"/". A bare segment such as "Secure" maps to an empty value.
				String[] group = sets[j].split("=", 2);
				String key = group[0].trim();
				String value = group.length > 1 ? group[1].trim() : "";
				synchronized (CookieHttpStack.class) {
					cookies.put(key, value);
				}
			}

		}
		return response;
	}

	@Override
	protected void onPrepareRequest(HttpUriRequest request) throws IOException {
		// Sends an empty header value when the store is empty.
		request.addHeader("cookie", buildCookieHeader());
		request.addHeader("Accept-Encoding", "gzip, deflate");
		request.addHeader("Accept", "*/*");
		super.onPrepareRequest(request);
	}

	/**
	 * A map holding a→"1" and b→"2" gives "a=1;b=2;" in hash order, with a trailing semicolon.
	 */
	public static synchronized String buildCookieHeader() {
		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, String>> it = cookies.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			sb.append(key).append("=").append(value).append(";");
		}
		return sb.toString();
	}

	public static synchronized void syncCookies(CookieManager manager, String url) {
		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, String>> it = cookies.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			// Each pair is set with its own call, against the same url.
			manager.setCookie(url, String.format("%s=%s;", key, value));
		}
	}

	public static synchronized HashMap<String, String> getCookies() {
		// Returns a copy, so callers cannot change the store through it.
		return new HashMap<String, String>(cookies);
	}

	public static synchronized void setCookies(HashMap<String, String> cookies) {
		if (cookies != null) {
			// Keeps the caller's map itself, so the caller's later edits reach the store; null
			// leaves it unchanged.
			CookieHttpStack.cookies = cookies;
		}
	}

	public static synchronized void clearCookies() {
		if (cookies != null) {
			cookies.clear();
		}
	}

}
