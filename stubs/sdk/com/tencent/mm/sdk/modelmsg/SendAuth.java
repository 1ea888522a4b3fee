/*
 * Stand-in for the WeChat open SDK (see modelbase.BaseReq).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		/**
		 * WeChat's SendAuth.Resp also reads url, lang and country here.
		 */
		@Override
		public void fromBundle(Bundle b) {
			super.fromBundle(b);
			code = b.getString("_wxapi_sendauth_resp_token");
			state = b.getString("_wxapi_sendauth_resp_state");
		}
	}
}
