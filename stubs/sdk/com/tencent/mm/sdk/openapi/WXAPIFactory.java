/*
 * Stand-in for the WeChat open SDK (see modelbase.BaseReq): no WeChat app is installed, so
 * requests are not sent; a response Intent (WeChat's extras) is parsed and handed to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent == null ? null : intent.getExtras();
				if (b == null || !b.containsKey("_wxapi_command_type")) {
					return false;
				}
				BaseResp resp = b.getInt("_wxapi_command_type") == SendAuth.TYPE
						? new SendAuth.Resp() : new SendMessageToWX.Resp();
				resp.fromBundle(b);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
