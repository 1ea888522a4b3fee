/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.*): QQ sign-in and share need the QQ app,
 * which is not here; every call answers with an error saying so.
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
