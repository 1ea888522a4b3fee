/*
 * Stand-in for the WeChat open SDK (see BaseReq).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	/**
	 * The WeChat SDK's ErrCode also has ERR_UNSUPPORT (-5), which is missing here.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void fromBundle(Bundle b) {
		errCode = b.getInt("_wxapi_baseresp_errcode");
		errStr = b.getString("_wxapi_baseresp_errstr");
		transaction = b.getString("_wxapi_baseresp_transaction");
	}
}
