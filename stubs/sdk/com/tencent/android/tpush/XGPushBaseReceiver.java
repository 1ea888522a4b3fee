/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush): the receiver base class. XG's service tells the app
 * about registration, shown and clicked notifications and text messages by broadcasts; this class reads those
 * broadcasts (the extras below) and calls the matching method. There is no push server here, so messages arrive
 * only as such broadcasts.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	/** Results of the app's own calls and of notifications: extra {@link #EXTRA_TYPE} tells which. */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	/** A text message (not shown as a notification). */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG = "tagName";
	public static final String EXTRA_ACTION_TYPE = "actionType";
	public static final String EXTRA_CUSTOM_CONTENT = "customContent";
	public static final String EXTRA_NOTIFICATION_ID = "notificationId";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final int TYPE_REGISTER = 1, TYPE_UNREGISTER = 2, TYPE_SET_TAG = 3, TYPE_DELETE_TAG = 4,
			TYPE_CLICKED = 5, TYPE_SHOWED = 6;

	@Override
	public final void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(EXTRA_TITLE), content = intent.getStringExtra(EXTRA_CONTENT),
				custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(title, content, custom));
			return;
		}
		if (!ACTION_FEEDBACK.equals(intent.getAction())) {
			return;
		}
		int error = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
		case TYPE_REGISTER:
			onRegisterResult(context, error, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
			break;
		case TYPE_UNREGISTER:
			onUnregisterResult(context, error);
			break;
		case TYPE_SET_TAG:
			onSetTagResult(context, error, intent.getStringExtra(EXTRA_TAG));
			break;
		case TYPE_DELETE_TAG:
			onDeleteTagResult(context, error, intent.getStringExtra(EXTRA_TAG));
			break;
		case TYPE_CLICKED:
			onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra(EXTRA_ACTION_TYPE, 0),
					title, content, custom));
			break;
		case TYPE_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0),
					title, content, custom));
			break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
