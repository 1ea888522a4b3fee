/*
 * Stand-in for the Qiniu SDK's UploadManager. The real one uploads to Qiniu's public hosts; this
 * one sends the file to the app's own server instead: POST multipart/form-data to <root>upload,
 * root being the system property bbg.server as for the app's API, with the fields token, key
 * (when given), the options' params (and crc32 when asked) and the part "file". The upload runs
 * on a background thread; progress and complete() are delivered on the main thread. A 2xx JSON
 * reply ({"key":..,"width":..,..}) goes to complete() with its key and status; an HTTP error
 * gives that status, no reply -1 and a cancel -2, each with an error message and no response.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Each put() starts its own thread and returns at once; nothing queues or limits uploads.
 * Cancellation is asked once before the request is built and again before each 64 KiB chunk is
 * written, and when checkCrc is set the file is read twice, once for the CRC and once to send it.
 * Bytes already written stay sent when a cancel ends the upload.
 */
public final class UploadManager {
	public UploadManager() {
	}

	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler handler, final UploadOptions options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(filePath, key, token, handler, options);
			}
		}, "qiniu-upload").start();
	}

	private static void upload(String filePath, String key, String token,
			UpCompletionHandler handler, UploadOptions options) {
		UpProgressHandler progress = options == null ? null : options.progressHandler;
		UpCancellationSignal cancel = options == null ? null : options.cancellationSignal;
		HttpURLConnection connection = null;
		try {
			if (cancelled(cancel)) {
				complete(handler, key, new ResponseInfo(-2, "cancelled"), null);
				return;
			}
			File file = new File(filePath);
			if (!file.isFile()) {
				throw new FileNotFoundException(filePath);
			}
			String boundary = "----upload" + Long.toHexString(System.nanoTime());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			field(head, boundary, "token", token);
			if (key != null) {
				field(head, boundary, "key", key);
			}
			if (options != null && options.params != null) {
				for (Map.Entry<String, String> param : options.params.entrySet()) {
					field(head, boundary, param.getKey(), param.getValue());
				}
			}
			if (options != null && options.checkCrc) {
				field(head, boundary, "crc32", Long.toString(crc32(file)));
			}
			String mimeType = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
			write(head, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName().replace("\"", "%22") + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n");
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
			long length = file.length();

			connection = (HttpURLConnection) new URL(root() + "upload").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setFixedLengthStreamingMode(head.size() + length + tail.length);
			progress(progress, key, 0.0);
			OutputStream out = connection.getOutputStream();
			head.writeTo(out);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[64 * 1024];
				long sent = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					if (cancelled(cancel)) {
						complete(handler, key, new ResponseInfo(-2, "cancelled"), null);
						return;
					}
					out.write(buffer, 0, n);
					sent += n;
					if (sent < length) {
						progress(progress, key, (double) sent / length);
					}
				}
			} finally {
				in.close();
			}
			out.write(tail);
			out.close();
			progress(progress, key, 1.0);

			int status = connection.getResponseCode();
			InputStream replyStream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String reply = replyStream == null ? "" : read(replyStream);
			if (status / 100 == 2) {
				JSONObject json;
				try {
					json = new JSONObject(reply);
				} catch (JSONException e) {
					complete(handler, key, new ResponseInfo(status, "not a JSON reply: " + reply), null);
					return;
				}
				complete(handler, json.optString("key", key), new ResponseInfo(status, null), json);
			} else {
				complete(handler, key, new ResponseInfo(status, errorMessage(reply, status, connection.getResponseMessage())), null);
			}
		} catch (IOException e) {
			complete(handler, key, new ResponseInfo(-1, e.toString()), null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String root() {
		String root = System.getProperty("bbg.server", "http://www.school-app.example/");
		return root.endsWith("/") ? root : root + "/";
	}

	private static boolean cancelled(UpCancellationSignal cancel) {
		return cancel != null && cancel.isCancelled();
	}

	private static void field(ByteArrayOutputStream out, String boundary, String name, String value) {
		write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n");
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	private static long crc32(File file) throws IOException {
		CRC32 crc = new CRC32();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				crc.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return crc.getValue();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** The server's {"error": ..} or {"message": ..}, else the HTTP reason. */
	private static String errorMessage(String reply, int status, String reason) {
		try {
			JSONObject json = new JSONObject(reply);
			String message = json.optString("error", json.optString("message", ""));
			if (message.length() > 0) {
				return message;
			}
		} catch (JSONException e) {
			// not JSON: fall back to the status line
		}
		return reason != null ? reason : "HTTP " + status;
	}

	private static void progress(final UpProgressHandler handler, final String key, final double percent) {
		if (handler != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					handler.progress(key, percent);
				}
			});
		}
	}

	private static void complete(final UpCompletionHandler handler, final String key,
			final ResponseInfo info, final JSONObject response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.complete(key, info, response);
			}
		});
	}
}
