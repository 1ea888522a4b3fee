/*
 * Wraps the user-account server calls. Each method serializes its request with the shared Gson
 * instance and posts it through VolleyRequests with a query that names the action and command
 * code. The response is parsed into the given class and passed with any XltError to the caller's
 * listener, which must be non-null because every callback invokes it. Registration adds a toast
 * for error codes 501 to 503 and saves the credentials on success. Both password changes save the
 * new password on success before the listener runs.
 */
package com.bellarix.UI.server;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.Authority;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.bean.user.ReqBindingTelNumberWithSmscode;
import com.bellarix.UI.server.bean.user.ReqChangePasswordWithOldcode;
import com.bellarix.UI.server.bean.user.ReqChangePasswordWithSmscode;
import com.bellarix.UI.server.bean.user.ReqFillrelation;
import com.bellarix.UI.server.bean.user.ReqGetSmscode;
import com.bellarix.UI.server.bean.user.ReqGetrequestcode;
import com.bellarix.UI.server.bean.user.ReqRegist;
import com.bellarix.UI.server.bean.user.ReqSendsms;
import com.bellarix.UI.server.bean.user.ReqSknum;
import com.bellarix.UI.server.bean.user.ReqVerifyrequestcode;
import com.bellarix.UI.server.bean.user.RspBindingTelNumberWithSmsCode;
import com.bellarix.UI.server.bean.user.RspChangePasswordWithOldcode;
import com.bellarix.UI.server.bean.user.RspChangePasswordWithSmsCode;
import com.bellarix.UI.server.bean.user.RspFillrelation;
import com.bellarix.UI.server.bean.user.RspGetSknum;
import com.bellarix.UI.server.bean.user.RspGetSmscode;
import com.bellarix.UI.server.bean.user.RspGetrequestcode;
import com.bellarix.UI.server.bean.user.RspRegist;
import com.bellarix.UI.server.bean.user.RspSendsms;

/**
 * 用户相关的接口
 */
public class UserApi{
	/**
	 * 注册
	 */
	public static void register(final ReqRegist request, final ResponseListener<RspRegist> listener) {
		// The JSON body is built when the call is made, but the credentials saved on success are
		// read from request later in the callback.
		VolleyRequests.postRequest(1, "mod=member&ac=register&cmdcode=1",
				RspRegist.class, new ServerCallbacks.Callback<RspRegist>() {
					@Override
					public void onResult(RspRegist response, XltError error) {
						// Only codes 501, 502 and 503 show the server's message as a toast here;
						// other errors reach the listener without any display.
						if (error != null
								&& (error.getCode() == 501
										|| error.getCode() == 502 || error.getCode() == 503)) {
							ToastHelper.makeToast(XltbgApplication.getContext(), error.getMessage()).show();
						}
						// Success is judged by the absence of an error alone, not by any field of
						// response.
						if (error == null) {
							UserService.saveAuthority(new Authority(request.username, request.password));
						}
						// The listener runs on every outcome, after any toast and credential save,
						// so it can rely on the stored authority being current.
						listener.onResponse(response, error);
					}
				}, VolleyRequests.gson.toJson(request));
	}
	/**
	 * 获取邀请码
	 */
	public static void getInvitationCode(final ReqGetrequestcode request, final ResponseListener<RspGetrequestcode> listener) {
		// Pass-through call: the response and error reach listener without local handling.
		VolleyRequests.postRequest(1, "mod=member&ac=getinvitationcode&cmdcode=33",
				RspGetrequestcode.class, new ServerCallbacks.Callback<RspGetrequestcode>() {
					@Override
					public void onResult(RspGetrequestcode response, XltError error) {
						listener.onResponse(response, error);
					}
				}, VolleyRequests.gson.toJson(request));
	}
	/**
	 * 发送云之讯短信
	 */
	public static void sendSms(final ReqSendsms request, final ResponseListener<RspSendsms> listener) {
		// Pass-through call; the listener alone decides what the send result means.
		VolleyRequests.postRequest(1, "mod=member&ac=yzxsendcontent&cmdcode=38",
				RspSendsms.class, new ServerCallbacks.Callback<RspSendsms>() {
					@Override
					public void onResult(RspSendsms response, XltError error) {
						listener.onResponse(response, error);
					}
				}, VolleyRequests.gson.toJson(request));

	}
	
	/**	
	 * 验证云之讯短信
	 */
    public static void verifySmsCode(final ReqGetSmscode request, final ResponseListener<RspGetSmscode> listener) {
        // Pass-through call; no verified state is kept locally, so callers must act on the
        // response themselves.
        VolleyRequests.postRequest(1, "mod=member&ac=yzxsmsyzcode&cmdcode=39", RspGetSmscode.class,
                new ServerCallbacks.Callback<RspGetSmscode>() {
					@Override
					public void onResult(RspGetSmscode response, XltError error) {
						 listener.onResponse(response, error);
					}
                }, VolleyRequests.gson.toJson(request));
    }

	/**
	 * 使用旧密码修改密码
	 */
	public static void changePasswordWithOldcode(final ReqChangePasswordWithOldcode request, final ResponseListener<RspChangePasswordWithOldcode> listener) {
		// The password is stored in the callback only, after the server has answered.
		VolleyRequests.postRequest(1, "mod=member&ac=changepass&cmdcode=6", RspChangePasswordWithOldcode.class,
				new ServerCallbacks.Callback<RspChangePasswordWithOldcode>() {
					@Override
					public void onResult(RspChangePasswordWithOldcode response, XltError error) {
						// The null check guards only this save; a null request is still serialized
						// and sent, and no password is stored.
						if (error == null && request != null) {
							// Stored only when the server reports no error, so a failed change
							// keeps the old saved password.
							UserService.savePassword(request.newpassword);
						}
						listener.onResponse(response, error);
					}
				}, VolleyRequests.gson.toJson(request));
	}

	/**
	 * 使用短信验证码修改密码
	 */
	public static void changePasswordWithSmscode(final ReqChangePasswordWithSmscode request, final ResponseListener<RspChangePasswordWithSmsCode> listener) {
		VolleyRequests.postRequest(1, "mod=member&ac=changepass_yzcode&cmdcode=9",
				RspChangePasswordWithSmsCode.class, new ServerCallbacks.Callback<RspChangePasswordWithSmsCode>() {
					@Override
					public void onResult(RspChangePasswordWithSmsCode response, XltError error) {
						// Same rule as the old-password variant: the new password is saved only on
						// an error-free response.
						if (error == null && request != null) {
							UserService.savePassword(request.newpassword);
						}
						listener.onResponse(response, error);
					}
				}, VolleyRequests.gson.toJson(request));
	}

	/**
	 * 绑定手机号码 
	 */
	public static void bindTelNumber(final ReqBindingTelNumberWithSmscode request, final ResponseListener<RspBindingTelNumberWithSmsCode> listener) {
		// Pass-through call; no local phone number is updated here, which is left to the listener.
		VolleyRequests.postRequest(1, "mod=member&ac=bind&cmdcode=79",
				RspBindingTelNumberWithSmsCode.class, new ServerCallbacks.Callback<RspBindingTelNumberWithSmsCode>() {
					@Override
					public void onResult(RspBindingTelNumberWithSmsCode response, XltError error) {
						listener.onResponse(response, error);
					}
				}, VolleyRequests.gson.toJson(request));
	}
    /**
     * 验证邀请码 
     */
    public static void verifyRequestCode(final ReqVerifyrequestcode request, final ResponseListener<BaobaoData> listener) {
        // Unlike the other calls, the response is parsed into the shared BaobaoData bean from the
        // base module.
        VolleyRequests.postRequest(1, "mod=member&ac=requestcode&cmdcode=2", BaobaoData.class,
                new ServerCallbacks.Callback<BaobaoData>() {
                    @Override
                    public void onResult(BaobaoData response, XltError error) {
                        listener.onResponse(response, error);
                    }
                }, VolleyRequests.gson.toJson(request));
    }
    
	/**
     * 获取刷卡次数
     */
    public static void getSknum(final ReqSknum request, final ResponseListener<RspGetSknum> listener) {
        // Pass-through call returning the count in RspGetSknum, without local caching.
        VolleyRequests.postRequest(1, "mod=member&ac=dayshuaka&cmdcode=60", RspGetSknum.class,
                new ServerCallbacks.Callback<RspGetSknum>() {
                    @Override
                    public void onResult(RspGetSknum response, XltError error) {
                        listener.onResponse(response, error);
                    }
                }, VolleyRequests.gson.toJson(request));
    }

	/**
     * 填写和修改关系
     */
    public static void fillRelation(final ReqFillrelation request, final ResponseListener<RspFillrelation> listener) {
        // Pass-through call used both to fill in and to change the relation; no local state is
        // updated.
        VolleyRequests.postRequest(1, "mod=member&ac=modgx&cmdcode=3", RspFillrelation.class,
                new ServerCallbacks.Callback<RspFillrelation>() {
                    @Override
                    public void onResult(RspFillrelation response, XltError error) {
                        listener.onResponse(response, error);
                    }
                }, VolleyRequests.gson.toJson(request));
    }
}
