/*
 * Stand-in for the Qiniu SDK's UpProgressHandler (see UploadManager): told on the main thread
 * the share of the file sent, 0.0 to 1.0.
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
	void progress(String key, double percent);
}
