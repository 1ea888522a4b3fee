/*
 * Stand-in for the Qiniu SDK's UploadOptions (see UploadManager): extra form fields, the file's
 * MIME type (null: application/octet-stream), whether to send the file's CRC32, and the progress
 * and cancellation hooks (each may be null).
 */
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
	final Map<String, String> params;
	final String mimeType;
	final boolean checkCrc;
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.params = params;
		this.mimeType = mimeType;
		this.checkCrc = checkCrc;
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}
}
