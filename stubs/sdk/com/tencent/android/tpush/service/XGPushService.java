/* Stand-in for Tencent XG push: the SDK's push service; with no push server it holds no connection. */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
