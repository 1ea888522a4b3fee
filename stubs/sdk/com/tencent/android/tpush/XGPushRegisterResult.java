/* Stand-in for Tencent XG push: the result of a registration, holding this device's token. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
