/*
 * Stand-in for the Qiniu SDK's ResponseInfo (see storage.UploadManager): the outcome of an
 * upload, the HTTP status (-1 no reply, -2 cancelled) and an error message (null when fine).
 */
package com.qiniu.android.http;

/**
 * Only these two fields exist here; the SDK's class has more, such as isOK().
 */
public final class ResponseInfo {
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}
}
