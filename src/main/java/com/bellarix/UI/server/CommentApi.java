/*
 * Sends comment publish, list and delete requests to the server and decides whether the current
 * user may view a feed. Publish and delete keep the rest of the app in step through EventBus.
 * Publish posts a CommentEvent and a count increment before the request goes out, then a second
 * CommentEvent carrying the server's copy on success. Delete posts a count decrement and a
 * CommentDeletedEvent only after success. Role-dependent fields are read from UserService (current
 * role, active baobao, current class, first school entry), so that state must be set before these
 * methods run.
 */
package com.bellarix.UI.server;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.ClassData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.util.ToastHelper;
import com.google.gson.JsonObject;
import com.bellarix.UI.event.CommentEvent;
import com.bellarix.UI.event.FeedUpdateEvent;
import com.bellarix.UI.event.CommentDeletedEvent;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.RspListComment;
import com.tencent.stat.StatService;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.Properties;

public class CommentApi {

	/**
	 * Stamps sender fields according to the current role: parents get groupkey 1 plus the active
	 * baobao's realname, gxname and gxid; teachers get 2 plus the current class name; masters get
	 * 3 plus the first school's name. Any other role leaves groupkey as the caller set it, and a
	 * missing baobao, class or school leaves the name fields untouched.
	 */
	public static void publishComment(final CommentInfo commentInfo,final ResponseListener<CommentInfo> listener) {
		if (UserService.getRole() == UserInfo.GROUP_PARENT) {
			commentInfo.groupkey = 1;
			BaobaoData baobao = UserService.getActiveBaobao();
			if (baobao != null) {
				commentInfo.baobaoname = baobao.realname;
				commentInfo.gxname=baobao.gxname;
				commentInfo.gxid=baobao.gxid;
			}
		} else if (UserService.getRole() == UserInfo.GROUP_TEACHER) {
			commentInfo.groupkey = 2;

			ClassData currentClass = UserService.getCurrentClass();
			if (currentClass != null) {
				commentInfo.classname = currentClass.classname;
			}
		} else if (UserService.getRole() == UserInfo.GROUP_MASTER) {
			commentInfo.groupkey = 3;

			if (com.seldevan.base.server.UserService.loginResponse != null) {
				if (com.seldevan.base.server.UserService.loginResponse.schooldata != null &&
						com.seldevan.base.server.UserService.loginResponse.schooldata.length > 0) {
					commentInfo.schoolname = com.seldevan.base.server.UserService.loginResponse.schooldata[0].schoolname;
				}
			}
		}
		
		//生成本地id
		commentInfo.localid=TaskManager.generateId();
		// The localid is assigned before these events so the optimistic CommentEvent already
		// carries it. The FeedUpdateEvent's third argument of 1 raises the feed's count at once
		// and is mirrored by -1 in deleteComment.
		EventBus.getDefault().post(new CommentEvent(commentInfo));
		EventBus.getDefault().post(new FeedUpdateEvent(commentInfo.guid, 0, 1,0));
		
		VolleyRequests.postRequest(1,
				"mod=comment&ac=comment_up&cmdcode=16", CommentInfo.class,
				new ServerCallbacks.Callback<CommentInfo>() {
					@Override
					public void onResponse(CommentInfo response, XltError error) {
						// The listener is called first for every outcome. The confirming event,
						// toast and stat event follow only when error is null and the response is
						// non-null. When both are null, nothing beyond the listener call happens.
						listener.onResponse(response, error);
						if (error == null && response!=null) {
							EventBus.getDefault().post(new CommentEvent(response));
							ToastHelper.makeText(XltbgApplication.getContext(), R.string.comment_success).show();
							Properties properties=new Properties();
							properties.setProperty("uploadcomment", "OK");
							StatService.trackCustomKVEvent(XltbgApplication.getContext(), "guid", properties);
						} else if (error != null) {
							ToastHelper.makeText(XltbgApplication.getContext(), error.getMessage()).show();
						}
					}

				}, VolleyRequests.gson.toJson(commentInfo));
	}

	/**
	 * Fetches the comments of one feed and hands the result or error straight to the listener,
	 * with no caching or events.
	 */
	public static void listComments(final CommentInfo commentInfo,
			final ResponseListener<RspListComment> listener) {

		JsonObject jobject = new JsonObject();
		jobject.addProperty("guid", commentInfo.guid);
		
		if(commentInfo.dtype == 4){
			jobject.addProperty("dtype", commentInfo.dtype);
		}

		VolleyRequests.postRequest(1,
				"mod=bbq&ac=getdynamiccomment&cmdcode=20", RspListComment.class,
				new ServerCallbacks.Callback<RspListComment>() {

					@Override
					public void onResponse(RspListComment response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(commentInfo));

	}

	/**
	 * Grants access in order. First, the caller's own uid or the feed's creator is accepted. Then
	 * one role rule applies: parents see dtype 1 when the active baobao's qx is 1 or 2; teachers
	 * see dtype 2 whose classuid is positive and equals the current class id; masters see dtype 2
	 * or 3 whose schoolid is positive and equals the first school's id. For example, a teacher
	 * viewing a dtype 2 feed with classuid 0 gets false even if the current class id is 0.
	 */
	public static boolean canViewFeeds(Feeds feeds, long uid) {
		
		if(uid==UserService.getUserInfo().uid || feeds.creuid==UserService.getUserInfo().uid ){
			return true;
		}
		
		if (UserService.getRole() == UserInfo.GROUP_PARENT && feeds.dtype == 1 ) { //宝宝只能看自己的
			int qx=UserService.getActiveBaobao().getQx();
			if(qx == 1 || qx == 2){
				return true;
			}
		} else if (UserService.getRole() == UserInfo.GROUP_TEACHER && feeds.dtype == 2) { //老师只能看自己班级的
			ClassData currentClass=UserService.getCurrentClass();
			if (currentClass != null){
				if(feeds.classuid>0 && currentClass.classid==feeds.classuid){
					return true;
				}
			}
		} else if (UserService.getRole() == UserInfo.GROUP_MASTER
				&& ( feeds.dtype==2 || feeds.dtype==3) ) { //校长能看自己学校班级动态和学校动态
			if (com.seldevan.base.server.UserService.loginResponse.schooldata != null &&
					com.seldevan.base.server.UserService.loginResponse.schooldata.length > 0) {
				SchoolData sd= com.seldevan.base.server.UserService.loginResponse.schooldata[0];
				if( sd!=null){
					if(feeds.schoolid>0 && sd.schoolid==feeds.schoolid){
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Sends the comment's cguid, plus dtype only when it is 4. The listener may be null here,
	 * unlike in publishComment.
	 */
	public static void deleteComment(final CommentInfo commentInfo,final ResponseListener<Object> listener){
		JsonObject jobject = new JsonObject();
		jobject.addProperty("cguid", commentInfo.cguid);
		
		if(commentInfo.dtype == 4){
			jobject.addProperty("dtype", commentInfo.dtype);
		}
		
		VolleyRequests.postRequest(1,
				"mod=comment&ac=comment_del&cmdcode=17", Object.class,
				new ServerCallbacks.Callback<Object>() {
					@Override
					public void onResponse(Object response, XltError error) {
						if(listener!=null){
							listener.onResponse(response, error);
						}
						
						// Events fire only on success, so a failed delete leaves counts and
						// comment lists as they were.
						if(error==null){
							EventBus.getDefault().post(new FeedUpdateEvent(commentInfo.guid, 0, -1,0));
							EventBus.getDefault().post(new CommentDeletedEvent(commentInfo.guid, commentInfo.cguid));
						}
					}

				}, jobject.toString());
	}
}
