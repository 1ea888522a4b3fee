/* Stand-in for Tencent XG push: a clicked (action type 0) or cleared (2) notification, see XGPushBaseReceiver. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final long actionType;
	private final String title, content, customContent;

	XGPushClickedResult(long actionType, String title, String content, String customContent) {
		this.actionType = actionType;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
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
