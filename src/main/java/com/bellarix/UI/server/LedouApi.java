/*
 * Wraps two ledou server calls, add and pay. Each turns its request bean into JSON, sends it under
 * a fixed route string and forwards the decoded reply and XltError to the listener.
 */
package com.bellarix.UI.server;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.gift.LedouAddRecvPackage;
import com.bellarix.UI.server.bean.gift.LedouAddSendPackage;
import com.bellarix.UI.server.bean.gift.LedouPaySendPackage;

import org.json.JSONObject;

public class LedouApi {

	/**
	 * 增加 乐逗
	 */
	public static void addLedou(final LedouAddSendPackage req, final ResponseListener<LedouAddRecvPackage> listener) {
		// Serialization happens at this call, so later edits to req are not sent.
		VolleyRequests.postRequest(1, "mod=gift&ac=rechargeplan&cmdcode=25", LedouAddRecvPackage.class,
				new ServerCallbacks.Callback<LedouAddRecvPackage>() {

					@Override
					public void onResult(LedouAddRecvPackage data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 支付乐逗
	 */
	public static void payLedou(final LedouPaySendPackage req, final ResponseListener<JSONObject> listener) {
		// The reply is requested as a plain JSONObject rather than a bean, so the listener reads
		// its fields by key.
		VolleyRequests.postRequest(1, "mod=ld&ac=order&cmdcode=26", JSONObject.class,
				new ServerCallbacks.Callback<JSONObject>() {

					@Override
					public void onResult(JSONObject data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

}
