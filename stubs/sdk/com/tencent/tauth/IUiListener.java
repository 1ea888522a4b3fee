/*
 * Stand-in for the QQ open SDK (see UiError).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
