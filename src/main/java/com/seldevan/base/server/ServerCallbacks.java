/*
 * Volley request that POSTs a JSON body and delivers exactly one of a parsed result or an XltError
 * to a Callback. parseNetworkResponse decodes the reply as UTF-8 and converts it with parse, and
 * any exception there becomes a ParseError. deliverResponse and deliverError then call
 * Callback.onResult. parse and toXltError are package-level so that UploadRequest reuses the same
 * conversion and error mapping.
 */
package com.seldevan.base.server;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldevan.base.WebUrls;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 服务器请求：以 JSON 为请求体 POST 到 SERVER_URL?ac，回复解析为调用方给出的类，出错时给出 XltError
 */
public class ServerCallbacks<T> extends Request<T> {
	/**
	 * Negative codes cannot clash with the HTTP status codes that toXltError also returns.
	 */
	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_PARSE = -2;

	/**
	 * 回调。子类可覆盖 onResult 或 onResponse
	 */
	public static class Callback<T> {
		/**
		 * By default onResult forwards to onResponse. A subclass that overrides onResult without
		 * calling super never reaches onResponse.
		 */
		public void onResult(T result, XltError error) {
			onResponse(result, error);
		}

		public void onResponse(T result, XltError error) {
		}
	}

	private final String json;
	private final Class<T> clazz;
	private final Callback<T> callback;

	public ServerCallbacks(int cmdCode, String ac, String json, Class<T> clazz, Callback<T> callback) {
		// The ac string becomes the whole query string after "?".
		this(WebUrls.SERVER_URL + "?" + ac, json, clazz, callback);
	}

	public ServerCallbacks(String url, String json, Class<T> clazz, Callback<T> callback) {
		// No error listener is given because errors go through the deliverError override.
		super(Method.POST, url, null);
		this.json = json;
		this.clazz = clazz;
		this.callback = callback;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		try {
			// A null json sends no body.
			return json == null ? null : json.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is always decoded as UTF-8, whatever the headers say. Any failure,
			// including one from Gson, becomes a ParseError, which toXltError reports as
			// ERROR_PARSE.
			return Response.success(parse(clazz, new String(response.data, "UTF-8")),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T parse(Class<T> clazz, String body) throws Exception {
		// JSONObject, JsonObject, Object and String are special-cased, and any other class goes
		// through Gson. With String or Object the raw reply text is returned unparsed.
		if (clazz == JSONObject.class) {
			return (T) new JSONObject(body);
		}
		if (clazz == JsonObject.class) {
			return (T) JsonParser.parseString(body).getAsJsonObject();
		}
		if (clazz == Object.class || clazz == String.class) {
			return (T) body;
		}
		return VolleyRequests.gson.fromJson(body, clazz);
	}

	@Override
	protected void deliverResponse(T response) {
		if (callback != null) {
			// Success always passes a null error.
			callback.onResult(response, null);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if (callback != null) {
			callback.onResult(null, toXltError(error));
		}
	}

	/**
	 * 服务器的错误回复为 {"code":N,"message":"..."}；无回复的是网络错误
	 */
	static XltError toXltError(VolleyError error) {
		// A reply that could not be converted is reported as ERROR_PARSE before any response body
		// is looked at.
		if (error instanceof ParseError) {
			return new XltError(ERROR_PARSE, "数据解析错误");
		}
		// A response body is first tried as a JSON error. If it does not parse or has code 0, the
		// HTTP status is used instead, so a 500 with an HTML body gives XltError(500, ...).
		if (error.networkResponse != null && error.networkResponse.data != null) {
			try {
				XltError e = VolleyRequests.gson.fromJson(
						new String(error.networkResponse.data, "UTF-8"), XltError.class);
				if (e != null && e.getCode() != 0) {
					return e;
				}
			} catch (Exception ignored) {
			}
			return new XltError(error.networkResponse.statusCode, "服务器错误");
		}
		// No response at all is treated as a network failure.
		return new XltError(ERROR_NETWORK, "网络连接失败，请检查网络");
	}
}
