/*
 * Collects server calls for friends, profile, addresses, daily reports, feedback, tokens, app
 * version, e-book and cover. Every method except uploadPersonal serializes one request bean with
 * VolleyRequests.gson, passes it with a fixed route string to VolleyRequests.postRequest, and
 * names the class the reply is decoded into. Each callback forwards data and XltError unchanged to
 * the caller's listener, so error handling lives with the caller. The class keeps no state between
 * calls, and several request and reply beans are shared across methods, so changing one bean's
 * fields changes what more than one route sends or reads.
 */
package com.bellarix.UI.server;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.mine.DailyReportMsgNumber;
import com.bellarix.UI.server.bean.mine.ReqAppVersion;
import com.bellarix.UI.server.bean.mine.ReqDailyReport;
import com.bellarix.UI.server.bean.mine.ReqDailyReportContent;
import com.bellarix.UI.server.bean.mine.ReqDailyReportMessage;
import com.bellarix.UI.server.bean.mine.ReqDailyReportSelect;
import com.bellarix.UI.server.bean.mine.ReqExitLogin;
import com.bellarix.UI.server.bean.mine.ReqFeedBack;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.ReqGenerateEBook;
import com.bellarix.UI.server.bean.mine.ReqGoodsReceive;
import com.bellarix.UI.server.bean.mine.ReqInviteCode;
import com.bellarix.UI.server.bean.mine.ReqModifyDailyReport;
import com.bellarix.UI.server.bean.mine.ReqNotSchoolBabyList;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.ReqPhotoRemind;
import com.bellarix.UI.server.bean.mine.ReqUploadCover;
import com.bellarix.UI.server.bean.mine.RspAppVersion;
import com.bellarix.UI.server.bean.mine.RspDailyReport;
import com.bellarix.UI.server.bean.mine.RspDailyReportContent;
import com.bellarix.UI.server.bean.mine.RspDailyReportMessage;
import com.bellarix.UI.server.bean.mine.RspDailyReportSelect;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.server.bean.mine.RspGenerateEBook;
import com.bellarix.UI.server.bean.mine.RspGoodsReceive;
import com.bellarix.UI.server.bean.mine.RspNotSchoolBabyList;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspPhotoRemind;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MineApi {

	/**
	 * 好友列表
	 */
	public static void getFriendsList(final ReqFriendsList req, final ResponseListener<RspFriendsList> listener) {
		// ReqFriendsList is also the body for editFriend and deleteFriend, so a field added to it
		// is sent on all three routes.
		VolleyRequests.postRequest(1, "mod=qyt&ac=qytlist&cmdcode=29", RspFriendsList.class,
				new ServerCallbacks.Callback<RspFriendsList>() {

					@Override
					public void onResult(RspFriendsList data, XltError error) {
						// The listener is captured by the anonymous callback, so it must be final
						// or effectively final; a null listener throws only when this callback
						// runs, not when the method is called.
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 上传个人信息图片
	 */
	public static void uploadPersonal(String key, String value, List<File> files, final Map<String, String> param,
			final ResponseListener<RspUploadPersonal> listener) {
		// Unlike the other methods, this one builds no JSON body: key, value, the file list and
		// the param map go unchanged to VolleyRequests.uploadFiles, and no route string is given
		// here.
		VolleyRequests.uploadFiles(key, value, files, param, RspUploadPersonal.class,
				new ServerCallbacks.Callback<RspUploadPersonal>() {

					@Override
					public void onResult(RspUploadPersonal data, XltError error) {
						listener.onResponse(data, error);
					}
				});
	}

	/**
	 * 修改个人信息
	 */
	public static void modifyPersonalInfo(final ReqPersonalInfo req, final ResponseListener<RspPersonalInfo> listener) {
		// RspPersonalInfo serves as the reply type for this and many other write calls in this
		// class, such as logout, address changes, feedback and token updates.
		VolleyRequests.postRequest(1, "mod=member&ac=modinfo&cmdcode=7", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 编辑好友
	 */
	public static void editFriend(final ReqFriendsList req, final ResponseListener<RspPersonalInfo> listener) {
		// Edit and delete share the same request and reply beans and differ only in the ac and
		// cmdcode values of the route string.
		VolleyRequests.postRequest(1, "mod=qyt&ac=editqyt&cmdcode=31", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 取消好友
	 */
	public static void deleteFriend(final ReqFriendsList req, final ResponseListener<RspPersonalInfo> listener) {
		// Since this takes the same ReqFriendsList as editFriend, calling the wrong one of the two
		// would still compile.
		VolleyRequests.postRequest(1, "mod=qyt&ac=deleteqyt&cmdcode=30", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 索取邀请码
	 */
	public static void requestInviteCode(final ReqInviteCode req, final ResponseListener<BaobaoData> listener) {
		// The reply decodes into BaobaoData from the base library package rather than a bean from
		// this app's mine package.
		VolleyRequests.postRequest(1, "mod=member&ac=requestcode&cmdcode=2", BaobaoData.class,
				new ServerCallbacks.Callback<BaobaoData>() {

					@Override
					public void onResult(BaobaoData data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 关于 获取版本号等信息
	 */
	public static void getAppVersion(final ReqAppVersion req, final ResponseListener<RspAppVersion> listener) {
		// The route comes from ReqAppVersion.URL instead of a literal, so changing that constant
		// moves this call.
		VolleyRequests.postRequest(1, ReqAppVersion.URL, RspAppVersion.class,
				new ServerCallbacks.Callback<RspAppVersion>() {

					@Override
					public void onResult(RspAppVersion data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 退出
	 */
	public static void logout(final ReqExitLogin req, final ResponseListener<RspPersonalInfo> listener) {
		// Logout sends ReqExitLogin; modifyToken builds the same bean class from a bare token
		// string, so both routes receive the same JSON layout.
		VolleyRequests.postRequest(1, "mod=member&ac=logout&cmdcode=37", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 获取 月度日 信息详情
	 */
	public static void getMonthlyDailyReport(final ReqDailyReport req, final ResponseListener<RspDailyReport> listener) {
		// ReqDailyReport is used only here; the other daily report calls each take their own
		// request bean.
		VolleyRequests.postRequest(1, "mod=jkda&ac=bbmonthdata&cmdcode=47", RspDailyReport.class,
				new ServerCallbacks.Callback<RspDailyReport>() {

					@Override
					public void onResult(RspDailyReport data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 获取收货地址详情
	 */
	public static void getAddress(final ReqGoodsReceive req, final ResponseListener<RspGoodsReceive> listener) {
		// getAddress, addAddress and updateAddress all send ReqGoodsReceive, but only this read
		// returns RspGoodsReceive; the two writes decode into RspPersonalInfo.
		VolleyRequests.postRequest(1, "mod=member&ac=address&cmdcode=50", RspGoodsReceive.class,
				new ServerCallbacks.Callback<RspGoodsReceive>() {

					@Override
					public void onResult(RspGoodsReceive data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 添加地址信息
	 */
	public static void addAddress(final ReqGoodsReceive req, final ResponseListener<RspPersonalInfo> listener) {
		VolleyRequests.postRequest(1, "mod=member&ac=add_address&cmdcode=51", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 更新收货地址
	 */
	public static void updateAddress(final ReqGoodsReceive req, final ResponseListener<RspPersonalInfo> listener) {
		// Uses the same body bean as addAddress; which action runs is decided only by the route
		// string chosen here.
		VolleyRequests.postRequest(1, "mod=member&ac=update_address&cmdcode=52", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 获取个人面前页
	 */
	public static void getOtherPersonalInfo(final ReqPersonalInfo req, final ResponseListener<RspOtherPersonal> listener) {
		// ReqPersonalInfo is reused from modifyPersonalInfo as the query, but the reply decodes
		// into the separate RspOtherPersonal type.
		VolleyRequests.postRequest(1, "mod=member&ac=personal_info&cmdcode=40", RspOtherPersonal.class,
				new ServerCallbacks.Callback<RspOtherPersonal>() {

					@Override
					public void onResult(RspOtherPersonal data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 日报消息详情
	 */
	public static void getDailyReportMessage(final ReqDailyReportMessage req, final ResponseListener<RspDailyReportMessage> listener) {
		// ReqDailyReportMessage is shared with getDailyReportMsgNumber, which asks a member route
		// for a count type instead of this bbq detail route.
		VolleyRequests.postRequest(1, "mod=bbq&ac=dayreport&cmdcode=55", RspDailyReportMessage.class,
				new ServerCallbacks.Callback<RspDailyReportMessage>() {

					@Override
					public void onResult(RspDailyReportMessage data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 拍照提醒
	 */
	public static void setPhotoRemind(final ReqPhotoRemind req, final ResponseListener<RspPhotoRemind> listener) {
		// The reply is decoded into RspPhotoRemind, not into the shared RspPersonalInfo that other
		// setting changes here use.
		VolleyRequests.postRequest(1, "mod=member&ac=photoreminder&cmdcode=56", RspPhotoRemind.class,
				new ServerCallbacks.Callback<RspPhotoRemind>() {

					@Override
					public void onResult(RspPhotoRemind data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 上传意见反馈
	 */
	public static void addFeedback(final ReqFeedBack req, final ResponseListener<RspPersonalInfo> listener) {
		// Feedback goes through the bbq module, yet its reply is decoded into the profile bean
		// RspPersonalInfo.
		VolleyRequests.postRequest(1, "mod=bbq&ac=feedback_add&cmdcode=35", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 更新Token
	 */
	public static void modifyToken(String token, final ResponseListener<RspPersonalInfo> listener) {
		// The token is wrapped in a ReqExitLogin bean so it serializes with the same layout as the
		// logout request.
		final ReqExitLogin req = new ReqExitLogin(token);
		// Because toJson is evaluated before postRequest runs, the body is fixed at this point and
		// req is not read again.
		VolleyRequests.postRequest(1, "mod=bbq&ac=mod_token&cmdcode=57", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 获取日报信息数
	 */
	public static void getDailyReportMsgNumber(final ReqDailyReportMessage req, final ResponseListener<DailyReportMsgNumber> listener) {
		// The reply type DailyReportMsgNumber lacks the Rsp prefix of the other reply beans but is
		// decoded the same way.
		VolleyRequests.postRequest(1, "mod=member&ac=jiaoshi_dailyreport&cmdcode=61", DailyReportMsgNumber.class,
				new ServerCallbacks.Callback<DailyReportMsgNumber>() {

					@Override
					public void onResult(DailyReportMsgNumber data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 获取可选日报
	 */
	public static void getDailyReportTip(final ReqDailyReportSelect req, final ResponseListener<RspDailyReportSelect> listener) {
		// Like every call here, the reply class is passed explicitly, because generic types are
		// erased at runtime and the decoder needs a concrete class.
		VolleyRequests.postRequest(1, "mod=bbq&ac=dayreporttip&cmdcode=66", RspDailyReportSelect.class,
				new ServerCallbacks.Callback<RspDailyReportSelect>() {

					@Override
					public void onResult(RspDailyReportSelect data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 获取没有在学校里的宝宝列表
	 */
	public static void getNotSchoolBabyList(final ReqNotSchoolBabyList req, final ResponseListener<RspNotSchoolBabyList> listener) {
		// The request and reply beans are specific to this route and are used nowhere else in this
		// class.
		VolleyRequests.postRequest(1, "mod=bbq&ac=notatschool&cmdcode=67", RspNotSchoolBabyList.class,
				new ServerCallbacks.Callback<RspNotSchoolBabyList>() {

					@Override
					public void onResult(RspNotSchoolBabyList data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 添加 每天的 日报数据
	 */
	public static void addDailyReport(final ReqModifyDailyReport req, final ResponseListener<RspPersonalInfo> listener) {
		// Adding a report takes ReqModifyDailyReport, while reading one back with
		// getDailyReportContent returns RspDailyReportContent, so the two shapes are defined
		// separately.
		VolleyRequests.postRequest(1, "mod=bbq&ac=addmrbg&cmdcode=68", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 获取日报的详情内容
	 */
	public static void getDailyReportContent(final ReqDailyReportContent req, final ResponseListener<RspDailyReportContent> listener) {
		// The callback does no retry or caching of its own; it only hands the result on.
		VolleyRequests.postRequest(1, "mod=bbq&ac=getmrbg&cmdcode=70", RspDailyReportContent.class,
				new ServerCallbacks.Callback<RspDailyReportContent>() {

					@Override
					public void onResult(RspDailyReportContent data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 生成电子成长册
	 */
	public static void generateEBook(final ReqGenerateEBook req, final ResponseListener<RspGenerateEBook> listener) {
		// Book generation is the only call under the book module and returns its own
		// RspGenerateEBook bean.
		VolleyRequests.postRequest(1, "mod=book&ac=make&cmdcode=69", RspGenerateEBook.class,
				new ServerCallbacks.Callback<RspGenerateEBook>() {

					@Override
					public void onResult(RspGenerateEBook data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

	/**
	 * 上传宝宝封面
	 */
	public static void uploadBabyCover(final ReqUploadCover req, final ResponseListener<RspPersonalInfo> listener) {
		// This goes through postRequest with a ReqUploadCover JSON body, not through uploadFiles
		// as uploadPersonal does.
		VolleyRequests.postRequest(1, "mod=member&ac=baobaocover&cmdcode=98", RspPersonalInfo.class,
				new ServerCallbacks.Callback<RspPersonalInfo>() {

					@Override
					public void onResult(RspPersonalInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(req));
	}

}
