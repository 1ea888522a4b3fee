/*
 * Holds a server request error as a numeric code and message, which Gson maps to the JSON keys
 * "code" and "message", and classifies the code as a session error or a retryable network failure.
 */
package com.seldevan.base.server;

import com.google.gson.annotations.SerializedName;

/**
 * 请求错误，包含错误码和错误信息
 */
public class XltError {
	@SerializedName("code")
	private int code;

	@SerializedName("message")
	private String message;

	public XltError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSessionError() {
		// Only codes 501 to 503 count as session errors, so 500 or 504 return false.
		return code == 501 || code == 502 || code == 503;
	}

	/**
	 * 网络失败（没有收到服务器回复）可以重试
	 */
	public boolean isRetryable() {
		return code == ServerCallbacks.ERROR_NETWORK;
	}

	@Override
	public String toString() {
		return "XLTError [code=" + code + ", message=" + message + "]";
	}
}
