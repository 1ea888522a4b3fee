/*
 * Wraps one server call that sends an edited help package as JSON and relays the decoded
 * HelpRecvPackage reply.
 */
package com.bellarix.UI.server;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.gift.HelpRecvPackage;
import com.bellarix.UI.server.bean.gift.HelpSendPackage;

public class HelpApi {
	


	/**
	 * 编辑互助点
	 */
	public static void modifyHelp(HelpSendPackage sendPack, final ResponseListener<HelpRecvPackage> listener) {
		VolleyRequests.postRequest(1, "mod=help&ac=modhelp&cmdcode=42", HelpRecvPackage.class,
				new ServerCallbacks.Callback<HelpRecvPackage>() {

					@Override
					public void onResult(HelpRecvPackage data, XltError error) {
						// Data and error pass through untouched, so the listener itself must check
						// the error before using the data.
						listener.onResponse(data, error);

					}
				}, VolleyRequests.gson.toJson(sendPack));
	}

}
