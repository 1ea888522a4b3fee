package com.seldevan.base.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * One process-wide queue. init must run before any request, because addToQueue uses the queue
 * without a null check.
 */
public class VolleyRequests {
	public static final String DEFAULT_TAG = "VolleyPatterns";

	private static RequestQueue requestQueue;
	private static Context appContext;
	private static HashSet<String> tagSet;

	private static int timeoutMs = 18000;

	/**
	 * An 18000 ms timeout with 0 retries and a 1.0 multiplier, so each request is tried exactly
	 * once.
	 */
	private static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
			timeoutMs, 0, 1.0f);

	public static Gson gson;

	static {
		// A single Gson with custom adapters for boxed Long and Integer, shared by every caller
		// that parses server JSON.
		GsonBuilder gb = new GsonBuilder();
		Gson gsonLong = gb.registerTypeAdapter(Long.class,
				new LongTypeAdapter()).registerTypeAdapter(Integer.class,
				new IntegerTypeAdapter()).create();
		gson = gsonLong;
	}

	/**
	 * Initializes the RequestQueue via a new instance of RequestQueue.
	 */
	public static void init(Context context) {
		String userAgent = "volley/0";
		String manufacturer = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					manufacturer, 0);
			// The user agent is the package name plus versionCode, e.g. "pkg/42". It stays
			// "volley/0" if the package lookup fails.
			userAgent = manufacturer + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appContext = context;
		requestQueue = Volley.newRequestQueue(context, new CookieHttpStack(
				AndroidHttpClient.newInstance(userAgent)));
	}

	public static void addTag(String tag) {
		if (tagSet == null) {
			tagSet = new HashSet<String>();
		}

		tagSet.add(tag);
	}

	/**
	 * false until the first addTag call creates the set.
	 */
	public static boolean hasTag(String tag) {
		return tagSet == null ? false : tagSet.contains(tag);
	}

	public static Context getContext() {
		return appContext;
	}

	public static <T> void postRequest(int cmdCode, String ac, Class<T> clazz,
			ServerCallbacks.Callback<T> callback, String jsonStr) {
		ServerCallbacks<T> request = new ServerCallbacks<T>(cmdCode, ac, jsonStr,
				clazz, callback);
		// The ac string doubles as the tag, so cancelAll(ac) cancels every pending request for
		// that command.
		addToQueue(request, ac);
	}

	public static <T> void postRequest(String url, Class<T> clazz,
			ServerCallbacks.Callback<T> callback, String jsonStr) {
		ServerCallbacks<T> request = new ServerCallbacks<T>(url, jsonStr, clazz,
				callback);
		addToQueue(request, url);
	}

	public static <T> void uploadFiles(String ac, String json,
			List<File> fileList, Map<String, String> volleyParam,
			Class<T> clazz, ServerCallbacks.Callback<T> callback) {
		// Uploads without an ac or callback are dropped silently; they are tagged with
		// DEFAULT_TAG.
		if (ac == null || callback == null) {
			return;
		}
		UploadRequest request = new UploadRequest(ac, json, fileList, volleyParam,
				clazz, callback);
		addToQueue(request);
	}

	/**
	 * Returns instance of RequestQueue
	 */
	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Adds the specified request to the global queue, using the default TAG.
	 */
	public static <T> void addToQueue(Request<T> req) {
		req.setRetryPolicy(retryPolicy);
		addToQueue(req, DEFAULT_TAG);
	}

	/**
	 * Adds the specified request to the global queue using the given tag.
	 * If the tag is empty then DEFAULT_TAG is used.
	 */
	public static <T> void addToQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);

		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		req.setRetryPolicy(retryPolicy);
		getRequestQueue().add(req);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important to
	 * specify a TAG so that the pending/ongoing requests can be cancelled.
	 */
	public static void cancelAll(Object tag) {
		// Before init this does nothing.
		if (requestQueue != null) {
			VolleyLog.d("cancel request: %s", tag);
			requestQueue.cancelAll(tag);
		}
	}

	public static interface Callback {
		public void onFailure(Exception exception);

		public <T> void onSuccess(T result);
	}
}
