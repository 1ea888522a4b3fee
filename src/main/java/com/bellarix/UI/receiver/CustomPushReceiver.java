/*
 * Handles Tencent XG push callbacks for notification clicks, notification displays and token
 * registration. Both notification handlers parse the push's custom content as JSON and branch on
 * its op value. A click whose op is not 0, 3 or 11 becomes a CustomMessageEvent on the default
 * EventBus. A displayed op 11 push does the same, while any other displayed push records its id,
 * raises the stored badge count and posts BadgeUpdatedEvent. A successful registration sends the
 * prefixed token to the server and saves it locally once the server accepts it.
 */
package com.bellarix.UI.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.PushStats;
import com.bellarix.UI.event.BadgeUpdatedEvent;
import com.bellarix.UI.event.CustomMessageEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CustomPushReceiver extends XGPushBaseReceiver {
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		// Only action type 0 is acted on.
		if (message.getActionType() == 0L) {
			String custom = message.getCustomContent();
			if (!TextUtils.isEmpty(custom)) {
				try {
					JSONObject json = new JSONObject(custom);
					if (json != null) {
						int op = json.optInt("op");
						// optInt returns 0 when op is missing or not numeric, so such pushes are
						// dropped along with ops 3 and 11; op 11 is handled when the notification
						// is shown.
						if (op != 0 && op != 3 && op != 11) {
							CustomMessageData data = new CustomMessageData();
							data.op = json.optInt("op");
							data.url = json.optString("url");
							// The shared flag is set before posting, so subscribers already see it
							// as true.
							UserService.pendingLogin = true;
							CustomMessageEvent customMessageEvent = new CustomMessageEvent(data);
							EventBus.getDefault().post(customMessageEvent);
						}
					}
				} catch (Exception e) {
					// Malformed JSON only prints a stack trace and the click is otherwise ignored.
					e.printStackTrace();
				}
			}
		} else if (message.getActionType() == 2L) {
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
		if (context == null || result == null) {
			return;
		}
		String custom = result.getCustomContent();
		if (!TextUtils.isEmpty(custom)) {
			try {
				JSONObject json = new JSONObject(custom);
				if (json != null) {
					int op = json.optInt("op");
					long ts = json.optLong("ts", 0);
					// Seconds since the push's ts, capped by seconds since app start, so a missing
					// ts of 0 still gives a bounded value; e.g. sent 100 s ago with the app
					// started 40 s ago gives 40.
					long latency = Math.min((System.currentTimeMillis() / 1000 - ts),
							(System.currentTimeMillis() - XltbgApplication.startTime) / 1000);
					PushStats.recordDelay(latency, String.valueOf(latency) + "S");
					// Op 11 is forwarded as a custom message and leaves the badge count unchanged.
					if(op == 11){
						CustomMessageData data = new CustomMessageData();
						data.op = op;
						data.url = json.optString("url");
						CustomMessageEvent customMessageEvent = new CustomMessageEvent(data);
						EventBus.getDefault().post(customMessageEvent);						
					}else{
					
						//将接受到的通知ID存入缓存
						MineDataCache.getInstance().addNotificationId(result.getNotifactionId());
	                    //增加角标
						int newBadgeNum = AppPreferences.getInstance().getMsgNumber() + 1;
						// Saved before BadgeUpdatedEvent is posted, so listeners reading
						// AppPreferences get the new count, e.g. 4 becomes 5.
						AppPreferences.getInstance().setMsgNumber(newBadgeNum);
						// 抛出角标更新的通知
						EventBus.getDefault().post(new BadgeUpdatedEvent());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
		if (context != null && registerResult != null) {
			if (errorCode == 0) {
				// The xg_ prefix is kept in the token both on the server and in local storage.
				final String newToken = "xg_" + registerResult.getToken();
				MineApi.modifyToken(newToken, new ResponseListener<RspPersonalInfo>() {
					@Override
					public void onResponse(RspPersonalInfo response, XltError error) {
						// The stored token changes only when there is no error and res is 1;
						// otherwise the previous token stays.
						if (error == null && response != null && response.res == 1) {
							AppPreferences.getInstance().setToken(newToken);
						}
					}
				});
			}
		}
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	/**
	 * 设置标签结果，不需要操作
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {}

	/**
	 * 透传消息
	 */
	@Override
	public void onTextMessage(final Context context, final XGPushTextMessage message) {}

	/**
	 * 不需要操作
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {}
}
