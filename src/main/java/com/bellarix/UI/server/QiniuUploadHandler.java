/*
 * Splits an upload completion into success and failure branches. Only status 200 with a non-null
 * JSON response counts as success. Anything else goes to onFailure with the raw status code,
 * including a 200 with no body.
 */
package com.bellarix.UI.server;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * 把七牛的上传结果分成成功（回复为 QNPicInfo 的 JSON）和失败
 */
public class QiniuUploadHandler implements UploadCallback {
	public interface QiniuUploadCallback {
		void onSuccess(String key, ResponseInfo info, JSONObject response);

		void onFailure(int statusCode, ResponseInfo info);
	}

	private final QiniuUploadCallback callback;

	public QiniuUploadHandler(QiniuUploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void complete(String key, ResponseInfo info, JSONObject response) {
		if (info.statusCode == 200 && response != null) {
			callback.onSuccess(key, info, response);
		} else {
			callback.onFailure(info.statusCode, info);
		}
	}
}
