/* Stand-in for Tencent XG push: a notification the push service has shown, see XGPushBaseReceiver. */
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushTextMessage {
	private final int notificationId;

	XGPushShowedResult(int notificationId, String title, String content, String customContent) {
		super(title, content, customContent);
		this.notificationId = notificationId;
	}

	public int getNotifactionId() {
		return notificationId;
	}
}
