/*
 * Static client for announcement and leave-request endpoints. Every method posts a JSON body to a
 * URL constant held by a bean class and forwards the callback's data and error to the listener
 * unchanged. The body is the Gson form of the passed bean, or an empty object for the category
 * list. The parent and class leave lists differ only in the endpoint they pass to one private
 * helper. No state is kept between calls.
 */
package com.bellarix.UI.server;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.google.gson.JsonObject;
import com.bellarix.UI.server.bean.office.Announcement;
import com.bellarix.UI.server.bean.office.AnnouncementClass;
import com.bellarix.UI.server.bean.office.CreateRequestforLeaveInfo;
import com.bellarix.UI.server.bean.office.RequestforLeaveDeleteInfo;
import com.bellarix.UI.server.bean.office.RequestforLeaveInfo;
import com.bellarix.UI.server.bean.office.RspListAnnouncementClass;
import com.bellarix.UI.server.bean.office.RspRequestforLeaveInfo;

/**
 * 公告与请假
 */
public class AnnouncementApi {

	/**
	 * 公告分类
	 */
	public static void listClasses(final ResponseListener<RspListAnnouncementClass> listener) {
		// The category list takes no parameters, so an empty JSON object, serialized as "{}", is
		// sent as the body.
		VolleyRequests.postRequest(1, AnnouncementClass.URL, RspListAnnouncementClass.class,
				new ServerCallbacks.Callback<RspListAnnouncementClass>() {

					@Override
					public void onResult(RspListAnnouncementClass data, XltError error) {
						listener.onResponse(data, error);
					}
				}, new JsonObject().toString());
	}

	/**
	 * 发布公告
	 */
	public static void postAnnouncement(Announcement announcement, final ResponseListener<Object> listener) {
		// Object.class as the response type means the reply is parsed only generically, so callers
		// get no typed fields.
		VolleyRequests.postRequest(1, Announcement.POST_URL, Object.class,
				new ServerCallbacks.Callback<Object>() {

					@Override
					public void onResult(Object data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(announcement));
	}

	/**
	 * 提交请假单
	 */
	public static void submitLeaveRequest(CreateRequestforLeaveInfo info, final ResponseListener<JsonObject> listener) {
		// The reply stays a raw Gson JsonObject, so callers must read any result fields by name
		// themselves.
		VolleyRequests.postRequest(1, CreateRequestforLeaveInfo.URL, JsonObject.class,
				new ServerCallbacks.Callback<JsonObject>() {

					@Override
					public void onResult(JsonObject data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(info));
	}

	/**
	 * 删除请假单
	 */
	public static void deleteRequestForLeave(RequestforLeaveDeleteInfo info, final ResponseListener<JsonObject> listener) {
		VolleyRequests.postRequest(1, RequestforLeaveDeleteInfo.URL, JsonObject.class,
				new ServerCallbacks.Callback<JsonObject>() {

					@Override
					public void onResult(JsonObject data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(info));
	}

	/**
	 * 班级的请假单（老师、园长）
	 */
	public static void requestClassLeaveList(RequestforLeaveInfo info, final ResponseListener<RspRequestforLeaveInfo> listener) {
		// Uses the URLjs endpoint; the request bean has the same shape as in the parent version.
		requestLeaveList(RequestforLeaveInfo.URLjs, info, listener);
	}

	/**
	 * 宝宝的请假单（家长）
	 */
	public static void requestParentLeaveList(RequestforLeaveInfo info, final ResponseListener<RspRequestforLeaveInfo> listener) {
		requestLeaveList(RequestforLeaveInfo.URL, info, listener);
	}

	/**
	 * Shared by both leave-list methods: the caller supplies the endpoint, and info is serialized
	 * with the shared Gson as the body.
	 */
	private static void requestLeaveList(String ac, RequestforLeaveInfo info, final ResponseListener<RspRequestforLeaveInfo> listener) {
		VolleyRequests.postRequest(1, ac, RspRequestforLeaveInfo.class,
				new ServerCallbacks.Callback<RspRequestforLeaveInfo>() {

					@Override
					public void onResult(RspRequestforLeaveInfo data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(info));
	}

	/**
	 * 刷新公告：公告与请假单不在本地缓存，每次打开都向服务器取，没有要刷新的
	 */
	public static void refresh() {
	}
}
