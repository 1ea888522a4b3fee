/*
 * Stand-in for the QQ open SDK (see UiError): QQ is not installed, so sign-in and share fail.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	private static final UiError NOT_INSTALLED = new UiError(-6, "未安装QQ", null);

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(NOT_INSTALLED);
		return -1;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(NOT_INSTALLED);
	}
}
