/*
 * Volley request that uploads files as multipart/form-data and delivers a parsed result or
 * XltError to a ServerCallbacks.Callback. The constructor fills a MultipartEntity with the form
 * fields and then the files. getBody serialises it once and caches the bytes, and parsing and
 * error mapping reuse ServerCallbacks.parse and toXltError.
 */
package com.seldevan.base.server;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.seldevan.base.WebUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 文件上传：multipart/form-data，文件放在 fileKey 字段，附加参数为表单字段
 */
public class UploadRequest<T> extends Request<T> {
	private final MultipartEntity entity = new MultipartEntity();
	private final Class<T> clazz;
	private final ServerCallbacks.Callback<T> callback;
	/**
	 * Serialised form of entity, kept so that repeated getBody calls, such as on a retry, send the
	 * same bytes.
	 */
	private byte[] body;

	public UploadRequest(String url, String fileKey, List<File> files, Map<String, String> params,
			Class<T> clazz, ServerCallbacks.Callback<T> callback) {
		// A url starting with "http" is used as is. Anything else is treated as the query string
		// after SERVER_URL, as in ServerCallbacks.
		super(Method.POST, url.startsWith("http") ? url : WebUrls.SERVER_URL + "?" + url, null);
		this.clazz = clazz;
		this.callback = callback;
		// Null params or files are skipped, so an upload without files sends only form fields.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				entity.addFormField(e.getKey(), e.getValue());
			}
		}
		if (files != null) {
			for (File f : files) {
				// Every file goes under the same fileKey field.
				entity.addFilePart(fileKey, f);
			}
		}
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		if (body == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				entity.writeTo(out);
			} catch (IOException e) {
				// The failure is not cached, so a later call tries to serialise the entity again.
				return null;
			}
			body = out.toByteArray();
		}
		return body;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(ServerCallbacks.parse(clazz, new String(response.data, "UTF-8")),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Unlike ServerCallbacks, there is no null check here, so a callback must be supplied.
		callback.onResult(response, null);
	}

	@Override
	public void deliverError(VolleyError error) {
		callback.onResult(null, ServerCallbacks.toXltError(error));
	}
}
