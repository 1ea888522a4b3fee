/*
 * Registers this app with the XG push service and unregisters it. Before a plain or per-account
 * registration, it switches on the push service, receivers and activity components so the system
 * can deliver messages to them. Registration by account runs asynchronously: failures re-register
 * through the callback, and a static counter shared by every call bounds the number of attempts. A
 * separate method registers under the account "*", and another unregisters.
 */
package com.bellarix.UI.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bellarix.UI.receiver.CustomPushReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushActivity;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushReceiver;
import com.tencent.android.tpush.service.XGPushService;

/**
 * 推送管理
 * 
 */
public class PushManager {
	public static final String ADD_PUSH_DATA_KEY = "add_xinge_push_data";
	public static final String DELETE_PUSH_DATA_KEY = "delete_xinge_push_data";
	/**
	 * Shared by all account registrations in the process, so overlapping registrations for
	 * different accounts count their failures against the same limit.
	 */
	private static int registerRetryCount = 0; // 注册重试次数

	// 启用推送所需的组件
	private static void disableComponents(Context context) {
		PushManager.enableComponent(context, XGPushService.class.getName());
		PushManager.enableComponent(context, XGPushReceiver.class.getName());
		PushManager.enableComponent(context, XGPushActivity.class.getName());
		PushManager.enableComponent(context,
				CustomPushReceiver.class.getName());
	}

	/**
	 * 注册接收推送
	 * 
	 * @param context
	 *            上下文环境
	 */
	public static void enablePush(Context context) {
		disableComponents(context);
		XGPushConfig.enableDebug(context, false);
		XGPushManager.registerPush(context);
	}

	/**
	 * 根据账号注册接收推送，账号为空时不按账号注册
	 * 
	 * @param context
	 *            上下文环境
	 * @param account
	 *            账号
	 */
	public static void enablePushForAccount(Context context, String account) {

		// An empty or null account falls back to plain device registration, which also enables the
		// components.
		if (TextUtils.isEmpty(account)) {
			enablePush(context);
		} else {

			disableComponents(context);

			registerWithRetry(context, account);
		}
	}

	/**
	 * 注册push服务，采用account注册，注册失败后重试3次
	 * 
	 * @param context
	 *            上下文环境
	 * @param account
	 *            账号
	 */
	private static void registerWithRetry(final Context context,
			final String account) {

		XGPushManager.registerPush(context, account,

		new XGIOperateCallback() {
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d("registerPush", String
						.format("register push fail. token:%s, errCode:%d ,msg:%s, account:%s",
								data, errCode, msg, account));
				// The counter is checked before it is incremented. Failures while it reads 0, 1
				// and 2 each trigger another attempt, so one call makes at most four
				// registrations. On the fourth failure the test fails and the counter is reset to
				// 0, ready for the next call.
				if (registerRetryCount++ < 3) {
					registerWithRetry(context, account);
				} else {
					registerRetryCount = 0;
				}
			}

			@Override
			public void onSuccess(Object data, int flag) {
				Log.d("registerPush",
						String.format(
								"register push sucess. token:%s, flag:%d, account:%s",
								data, flag, account));
				// Resetting on success means a later failure starts with the full retry allowance
				// again.
				registerRetryCount = 0;
			}
		});

	}

	/**
	 * 注册push服务，账号为 *
	 * 
	 * @param context
	 *            上下文环境
	 */
	public static void enablePushForAllTags(Context context) {
		// Unlike enablePush, this does not enable the components first, so it relies on an earlier
		// enable call having done that.
		XGPushManager.registerPush(context, "*");
	}

	/**
	 * 解除注册推送
	 * 
	 * @param context
	 *            上下文环境
	 */
	public static void disablePush(Context context) {
		XGPushManager.unregisterPush(context);

	}

	/**
	 * enable the component
	 * 
	 * @param context 上下文环境
	 * @param comp 组件
	 */
	private static void enableComponent(Context context, String comp) {
		PackageManager pm = context.getPackageManager();
		// With no package manager there is nothing to enable, so the component state is left as it
		// is.
		if (pm == null) {
			return;
		}
		ComponentName cn = new ComponentName(context.getPackageName(), comp);
		// The setting is written only when it differs from enabled. DONT_KILL_APP applies the
		// change without stopping the running process.
		if (pm.getComponentEnabledSetting(cn) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			pm.setComponentEnabledSetting(cn,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
	}
}
