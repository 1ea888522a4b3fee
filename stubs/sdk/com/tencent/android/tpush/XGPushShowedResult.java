/* Stand-in for Tencent XG push: a notification the push service has shown, see XGPushBaseReceiver. */
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private final int notificationId;
	private final String title, content, customContent;

	XGPushShowedResult(int notificationId, String title, String content, String customContent) {
		this.notificationId = notificationId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public int getNotifactionId() {
		return notificationId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
