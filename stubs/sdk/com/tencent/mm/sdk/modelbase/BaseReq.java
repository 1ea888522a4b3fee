/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.*): WeChat sign-in and share need the
 * WeChat app and Tencent's servers, which are not here. Requests are not delivered
 * (IWXAPI.sendReq answers false); a response Intent built by a test is parsed as WeChat's would be.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt("_wxapi_command_type", getType());
		b.putString("_wxapi_basereq_transaction", transaction);
	}
}
