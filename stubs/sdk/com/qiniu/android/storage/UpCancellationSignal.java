/*
 * Stand-in for the Qiniu SDK's UpCancellationSignal (see UploadManager): asked before and while
 * sending; true stops the upload.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
	boolean isCancelled();
}
