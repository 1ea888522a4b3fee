/*
 * Stand-in for the Qiniu SDK's UpCompletionHandler (see UploadManager): told on the main thread
 * how an upload ended; response is the server's JSON reply, null on failure.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
