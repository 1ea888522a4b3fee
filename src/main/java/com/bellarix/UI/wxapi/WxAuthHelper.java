/*
 * Starts a third-party authorization for type 11 or 12 and reports through a
 * ResponseListener<Boolean>. The WeChat branch only sends the request, and reports a failure only
 * if sending fails. The QQ branch logs in through Tencent and builds the binding JSON from the
 * login response itself.
 */
package com.bellarix.UI.wxapi;

import android.app.Activity;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方授权：11 微信，12 QQ。
 * 成功时回调 (true, error)，授权结果（绑定用的 JSON）放在 error.getMessage() 中；
 * 微信的结果由 WXEntryActivity 以 WxAuthEvent 送达
 */
public class WxAuthHelper {
	public static final int TYPE_WECHAT = 11;
	public static final int TYPE_QQ = 12;

	private final Activity activity;
	private final int type;

	private WxAuthHelper(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	public static WxAuthHelper create(Activity activity, int type) {
		return new WxAuthHelper(activity, type);
	}

	public void authorize(final ResponseListener<Boolean> listener) {
		// Any type other than 11 falls through to the QQ branch.
		if (type == TYPE_WECHAT) {
			IWXAPI api = WXAPIFactory.createWXAPI(activity, UserService.pendingNickname, false);
			api.registerApp(UserService.pendingNickname);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "bind";
			// A false return from sendReq is reported as WeChat not being installed; when it
			// returns true, nothing is reported here.
			if (!api.sendReq(req)) {
				listener.onResponse(false, new XltError(-1, "请先安装微信"));
			}
			return;
		}
		Tencent.createInstance(UserService.pendingOpenId, activity).login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				try {
					// optString returns an empty string for a missing key, so absent openid or
					// access_token fields become empty values rather than errors.
					JSONObject auth = (JSONObject) response;
					JSONObject body = new JSONObject();
					body.put("authtype", 2);
					body.put("openid", auth.optString("openid"));
					body.put("access_token", auth.optString("access_token"));
					body.put("mobile", UserService.getUserInfo().username);
					listener.onResponse(true, new XltError(0, body.toString()));
				} catch (JSONException e) {
					listener.onResponse(false, new XltError(-1, "QQ授权失败"));
				}
			}

			@Override
			public void onError(UiError error) {
				listener.onResponse(false, new XltError(error.errorCode, error.errorMessage));
			}

			@Override
			public void onCancel() {
				// Cancel reports false with a null error, so listeners must handle a null error.
				listener.onResponse(false, null);
			}
		});
	}
}
