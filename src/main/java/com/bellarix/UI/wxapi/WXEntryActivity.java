/*
 * Receives WeChat SDK callbacks and turns a successful login authorization into user data for the
 * rest of the app. A successful auth response's code is exchanged for an openid and access token
 * on one background thread. That thread then starts a second thread to fetch the nickname and
 * avatar URL. Results go out through EventBus as WxAuthEvent, with success plus the four values or
 * failure plus a message. Each path is meant to finish the activity, and successful non-auth
 * responses such as shares simply finish it.
 */
package com.bellarix.UI.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldevan.base.server.UserService;
import com.bellarix.UI.event.WxAuthEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 微信登陆页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final int TYPE_DEFAULT = 1;
	public static final int TYPE_WECHAT_LOGIN = 2;
	private IWXAPI api;
	private String accessToken = "";
	private String openId = "";
	private int loginType = WXEntryActivity.TYPE_DEFAULT;
	private String nickname = "";
	private String avatarUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes from UserService.pendingNickname; handleIntent delivers the launching
		// intent's payload to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, UserService.pendingNickname, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance must handle the new callback intent too, or the second response would
		// be lost.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are ignored.
		switch (req.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// A success that isn't a SendAuth response needs no token exchange, so the
				// activity just closes.
				if (!(resp instanceof SendAuth.Resp)) { // 分享成功
					finish();
					break;
				}
				SendAuth.Resp response = (SendAuth.Resp) resp;
				// A one-time authorization code, exchanged for a token in requestAccessToken.
				String code = response.code;
				requestAccessToken(code);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// Failures post events carrying only the message, with empty strings for the four
				// user values.
				EventBus.getDefault().post(new WxAuthEvent(false, "微信登录取消", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				EventBus.getDefault().post(new WxAuthEvent(false, "微信登录拒绝", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
				finish();
				break;
			default:
				EventBus.getDefault().post(new WxAuthEvent(false, "微信登录不成功", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
				finish();
				break;
		}
	}

	/**
	 * 通过code获取授权access_token
	 */
	private void requestAccessToken(final String code) {
		new Thread() {
			@Override
			public void run() {
				// Standard OAuth2 code exchange; the app id comes from UserService.pendingNickname
				// and the secret parameter from UserService.pendingAvatarUrl.
				String urlStr = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ UserService.pendingNickname
						+ "&secret="
						+ UserService.pendingAvatarUrl
						+ "&code="
						+ code
						+ "&grant_type=authorization_code";

				try {
					JSONObject jsonObjectAuth = JsonHttpClient.fetchJson(urlStr);

					if (jsonObjectAuth != null) {
						// getString throws JSONException when a key is missing, such as in an
						// error reply, which leads to the failure event below.
						openId = jsonObjectAuth.getString("openid").toString().trim();
						accessToken = jsonObjectAuth.getString("access_token").toString().trim();
						// The token values are also stored in fields because the success event
						// reads them from there.
						fetchUserInfo(openId, accessToken);  //获取微信用户信息
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();

					EventBus.getDefault().post(new WxAuthEvent(false, "微信登录不成功", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
				} catch (IOException e) {
					e.printStackTrace();

					EventBus.getDefault().post(new WxAuthEvent(false, "微信登录不成功", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();

					EventBus.getDefault().post(new WxAuthEvent(false, "微信登录不成功", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
					finish();
				}
			}
		}.start();
	}

	/**
	 * 通过openId和accessToken获取用户信息
	 */
	private void fetchUserInfo(final String openId, final String accessToken) {

		new Thread() {
			@Override
			public void run() {

				// Network I/O runs on its own thread because Android forbids it on the main
				// thread.
				String urlStr = "https://api.weixin.qq.com/sns/userinfo?access_token="
						+ accessToken + "&openid=" + openId;

				try {
					JSONObject jsonObjectAuth = JsonHttpClient.fetchJson(urlStr);
					// A null response is turned into a JSONException so it takes the same failure
					// path as a malformed one.
					if (jsonObjectAuth == null) throw new JSONException("no user info");
					nickname = jsonObjectAuth.getString("nickname");
					avatarUrl = jsonObjectAuth.getString("headimgurl");

					// Success event carries openid, access token, nickname and avatar URL.
					EventBus.getDefault().post(new WxAuthEvent(true, "微信登录成功", WXEntryActivity.TYPE_DEFAULT, WXEntryActivity.this.openId, WXEntryActivity.this.accessToken, nickname, avatarUrl));

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new WxAuthEvent(false, "微信登录失败", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
				} catch (IOException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new WxAuthEvent(false, "微信登录失败", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new WxAuthEvent(false, "微信登录失败", WXEntryActivity.TYPE_DEFAULT, "", "", "", ""));
				}

				// Runs after both success and any caught failure, so the activity closes once the
				// user-info step ends.
				finish();
			}
		}.start();
	}
}
