/*
 * Stand-in for Tencent XG push: registration. There is no push server here: the token is made on this device
 * (kept across starts, like XG's device token) and the result reaches the callback and, as XG's service would
 * send it, the app's receivers as an XGPushBaseReceiver.ACTION_FEEDBACK broadcast.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
	public static void registerPush(Context context) {
		registerPush(context, null, null);
	}

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
		final Context app = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String token = token(app);
				if (XGPushConfig.debug) {
					Log.d("XGPush", "registered " + token + " for " + account);
				}
				if (callback != null) {
					callback.onSuccess(token, 0);
				}
				app.sendBroadcast(feedback(app, XGPushBaseReceiver.TYPE_REGISTER)
						.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
			}
		});
	}

	public static void unregisterPush(Context context) {
		final Context app = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(feedback(app, XGPushBaseReceiver.TYPE_UNREGISTER));
			}
		});
	}

	private static Intent feedback(Context app, int type) {
		return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type).putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
	}

	private static synchronized String token(Context app) {
		SharedPreferences sp = app.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).apply();
		}
		return token;
	}
}
