/* Stand-in for Tencent XG push: a clicked (action type 0) or cleared (2) notification, see XGPushBaseReceiver. */
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushTextMessage {
	private final long actionType;

	XGPushClickedResult(long actionType, String title, String content, String customContent) {
		super(title, content, customContent);
		this.actionType = actionType;
	}

	public long getActionType() {
		return actionType;
	}
}
