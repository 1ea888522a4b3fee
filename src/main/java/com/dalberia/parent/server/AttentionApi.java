/*
 * Issues the server requests that create, complete, follow and remove babies and classes, and
 * reports the active baby's setup state from local data. Each request method serializes its send
 * package to JSON with VolleyRequests.gson, posts it under a fixed query string, parses the reply
 * into the matching receive class and passes response and error to the caller's listener. On a
 * reply without error, several methods first mirror the change into UserService by adding,
 * selecting, updating or removing a baby or a class link, so the listener already sees the new
 * local state. getAttentionState makes no request and reads only UserService and AppPreferences.
 */
package com.dalberia.parent.server;

import android.util.Log;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks.Callback;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.dalberia.parent.server.bean.attention.AllEreaListRecvPackage;
import com.dalberia.parent.server.bean.attention.AllEreaListSendPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoClassRecvPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoClassSendPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoTeacherClassRecvPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoTeacherClassSendPackage;
import com.dalberia.parent.server.bean.attention.AttentionBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.AttentionBabySendPackage;
import com.dalberia.parent.server.bean.attention.AttentionListRecvPackage;
import com.dalberia.parent.server.bean.attention.AttentionListSendPackage;
import com.dalberia.parent.server.bean.attention.AttentionMyBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.AttentionMyBabySendPackage;
import com.dalberia.parent.server.bean.attention.CancelAttentionBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.CancelAttentionBabySendPackage;
import com.dalberia.parent.server.bean.attention.ClassBabyInfoRecvPackage;
import com.dalberia.parent.server.bean.attention.ClassBabyInfoSendPackage;
import com.dalberia.parent.server.bean.attention.CreateBabyInfoRecvPackage;
import com.dalberia.parent.server.bean.attention.CreateBabyInfoSendPackage;
import com.dalberia.parent.server.bean.attention.DeletAttentionListClassSendPackage;
import com.dalberia.parent.server.bean.attention.DeletAttentionListRecvPackage;
import com.dalberia.parent.server.bean.attention.DeletAttentionListSendPackage;
import com.dalberia.parent.server.bean.attention.DeleteMyBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.DeleteMyBabySendPackage;
import com.dalberia.parent.server.bean.attention.InputWordShowClassRecvPackage;
import com.dalberia.parent.server.bean.attention.InputWordShowClassSendPackage;
import com.dalberia.parent.server.bean.attention.PerfectBabyInfoRecvPackage;
import com.dalberia.parent.server.bean.attention.PerfectBabyInfoSendPackage;
import com.dalberia.parent.server.bean.attention.SchoolListRecvPackage;
import com.dalberia.parent.server.bean.attention.SchoolListSendPackage;
import com.dalberia.parent.server.bean.attention.VerifyAttentionMyBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyAttentionMyBabySendPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputInvateCodeRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputInvateCodeSendPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputPhoneNumRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputPhoneNumSendPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputTeacherPhoneNumRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputTeacherPhoneNumSendPackage;

/**
 * getAttentionState returns the STATUS_ constants, and createBabyInfo compares a server status
 * against STATUS_INCOMPLETE (2) and STATUS_OK (3), so changing their values also changes which
 * create replies are stored locally.
 */
public class AttentionApi {

	/** 无数据 */
	public static final int STATUS_NO_DATA = 0;
	
	/** 无UID */
	public static final int STATUS_NO_UID = 1;
	
	/** 信息不完整 */
	public static final int STATUS_INCOMPLETE = 2;
	
	/** 没问题 */
	public static final int STATUS_OK = 3;
	
	
	/**
	 * 返回创建或者完善状态
	 * 
	 * @return STATUS_NO_DATA:没有宝宝数据;STATUS_NO_UID没有宝宝uid;STATUS_INCOMPLETE需要完善宝宝信息;STATUS_OK:信息完整;
	 */
	public static int getAttentionState() {
		// With no baby data in the login response, the method returns here before it reads the
		// active baby or touches the completebb flag.
		if (UserService.loginResponse.baobaodata == null) {
			return STATUS_NO_DATA;
		}

		// The result is dereferenced without a null check, so an active baby is expected whenever
		// baobaodata is set.
		BaobaoData baby = UserService.loadActiveBaobao();
		// A uid of zero or below counts as a baby not yet known to the server; clearing completebb
		// here means the next call starts with the flag off.
		if (baby.uid <= 0) {
			AppPreferences.getInstance().clearFlag("completebb");
			return STATUS_NO_UID;
		} else if (baby.isComplete()&& !AppPreferences.getInstance().isFlagEnabled("completebb")) {
			Log.d("devlog", "ATTENTION_OK");
			return STATUS_OK;
		}
		// Every path that has a valid uid but does not return STATUS_OK clears the flag, so a set
		// flag affects at most one call.
		AppPreferences.getInstance().clearFlag("completebb");
		return STATUS_INCOMPLETE;
	}

	/**
	 * 更新关注列表
	 * 
	 * @param alsp
	 * @param listener
	 * 
	 */
	public static void getAttentionList(AttentionListSendPackage alsp,
			final ResponseListener<AttentionListRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=member&ac=attention&cmdcode=80",
				AttentionListRecvPackage.class,
				new Callback<AttentionListRecvPackage>() {
					@Override
					public void onResult(AttentionListRecvPackage response,
							XltError error) {
						// The listener is called on every reply, success or error, without a null
						// check, so callers must pass a non-null listener.
						listener.onResponse(response, error);
					}
				}, VolleyRequests.gson.toJson(alsp));
	}

	/**
	 * 取消关注
	 * 
	 * @param dalsp
	 * @param listener
	 */
	public static void cancelAttention(final DeletAttentionListSendPackage dalsp,
			final ResponseListener<DeletAttentionListRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=member&ac=cancelbaobao&cmdcode=81",
				DeletAttentionListRecvPackage.class,
				new Callback<DeletAttentionListRecvPackage>() {
					@Override
					public void onResult(DeletAttentionListRecvPackage response,
							XltError error) {
						// The baby is removed locally only when there is no error, by the uid in
						// the send package, which is captured as final for this callback; on error
						// the local list stays as it was and the listener still gets the error.
						if(error == null) {
							UserService.removeBaobao(dalsp.baobaouid);
						}
						listener.onResponse(response, error);
					}
				}, VolleyRequests.gson.toJson(dalsp));
	}
	
	/**
	 * 删除我的宝宝
	 * @param dmbsp
	 * @param listener
	 */
	public static void deleteMyBaby(final DeleteMyBabySendPackage dmbsp,
			final ResponseListener<DeleteMyBabyRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=member&ac=deletebaobao&cmdcode=121",
				DeleteMyBabyRecvPackage.class,
				new Callback<DeleteMyBabyRecvPackage>() {
					@Override
					public void onResult(DeleteMyBabyRecvPackage response,
							XltError error) {
						// As in cancelAttention, a successful reply removes the baby by the uid
						// that was sent, not by anything read from the response.
						if(error == null) {
							UserService.removeBaobao(dmbsp.baobaouid);
						}
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(dmbsp));
	}
	
	/**
	 * 删除班级即取消关注班级
	 * @param dalcsp
	 * @param listener
	 */
	public static void cancelAttentionClass(final DeletAttentionListClassSendPackage dalcsp,
			final ResponseListener<DeletAttentionListRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=cancelattentionclass&cmdcode=124",
				DeletAttentionListRecvPackage.class,
				new Callback<DeletAttentionListRecvPackage>() {
					@Override
					public void onResult(DeletAttentionListRecvPackage response,
							XltError error) {
						// On success only the link between that baby and that class is removed,
						// using both uids from the request; the baby itself stays in UserService.
						if(error == null) {
							UserService.removeClassFromBaobao(dalcsp.baobaouid, dalcsp.classuid);
						}
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(dalcsp));
	}

	/**
	 * 验证邀请码
	 * 
	 * @param viicsp
	 * @param listener
	 */
	public static void verifyInviteCode(final VerifyInputInvateCodeSendPackage viicsp,
			final ResponseListener<VerifyInputInvateCodeRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=member&ac=yqm&cmdcode=88",
				VerifyInputInvateCodeRecvPackage.class,
				new Callback<VerifyInputInvateCodeRecvPackage>() {
					@Override
					public void onResult(
							VerifyInputInvateCodeRecvPackage response,
							XltError error) {
						// Success here needs no error and a status of 0. The first entry of
						// baobaodata is then added and made the selected baby, so such a reply is
						// expected to carry at least one baby.
						if(error == null && response.status == 0) {
							UserService.addBaobao(response.baobaodata[0]);
							UserService.selectBaobao(response.baobaodata[0].uid);
						}
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(viicsp));
	}

	/**
	 * 申请加入班级
	 * 
	 * @param aacsp
	 * @param listener
	 */
	public static void applyAddToClass(ApplyAddtoClassSendPackage aacsp,
			final ResponseListener<ApplyAddtoClassRecvPackage> listener) {
		// No local state changes for this request; the reply goes to the listener unchanged.
		VolleyRequests.postRequest(
				1,
				"mod=invite&ac=parent&cmdcode=93",
				ApplyAddtoClassRecvPackage.class,
				new Callback<ApplyAddtoClassRecvPackage>() {
					@Override
					public void onResult(ApplyAddtoClassRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(aacsp));
	}

	/**
	 * 获取学校列表
	 * 
	 * @param slsp
	 * @param listener
	 */
	public static void getSchoolList(SchoolListSendPackage slsp,
			final ResponseListener<SchoolListRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=member&ac=getschool&cmdcode=86",
				SchoolListRecvPackage.class,
				new Callback<SchoolListRecvPackage>() {
					@Override
					public void onResult(SchoolListRecvPackage response,
							XltError error) {
						// School list lookup only; UserService is not touched.
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(slsp));
	}

	/**
	 * 获取全部地区列表
	 * 
	 * @param aelsp
	 * @param listener
	 */
	public static void getAllAreaList(AllEreaListSendPackage aelsp,
			final ResponseListener<AllEreaListRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=district&ac=data&cmdcode=83",
				AllEreaListRecvPackage.class,
				new Callback<AllEreaListRecvPackage>() {
					@Override
					public void onResult(AllEreaListRecvPackage response,
							XltError error) {
						// Area list lookup only; the parsed reply is passed on as is.
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(aelsp));
	}

	/**
	 * 创建宝宝信息
	 * 
	 * @param cbisp
	 * @param listener
	 */
	public static void createBabyInfo(final CreateBabyInfoSendPackage cbisp,
			final ResponseListener<CreateBabyInfoRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=member&ac=createbaobao&cmdcode=85",
				CreateBabyInfoRecvPackage.class,
				new Callback<CreateBabyInfoRecvPackage>() {
					@Override
					public void onResult(CreateBabyInfoRecvPackage response,
							XltError error) {
						// The baby is stored only when there is no error, baobaoData is non-null
						// and status is STATUS_INCOMPLETE or STATUS_OK. Example: status 2 with
						// data adds and selects the new baby, while status 0 or 1 leaves
						// UserService unchanged even if data came back.
						if (error == null && response.baobaoData != null
								&& (response.status == AttentionApi.STATUS_INCOMPLETE
								|| response.status == AttentionApi.STATUS_OK)) {
							// Adding first and then selecting by the new uid makes the created
							// baby the selected one before the listener runs.
							UserService.addBaobao(response.baobaoData);
							UserService.selectBaobao(response.baobaoData.uid);
						}
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(cbisp));
	}

	/**
	 * 完善宝宝信息
	 * 
	 * @param pbisp
	 * @param listener
	 */
	public static void perfectBabyInfo(final PerfectBabyInfoSendPackage pbisp,
			final ResponseListener<PerfectBabyInfoRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=member&ac=mod_userinfo&cmdcode=36",
				PerfectBabyInfoRecvPackage.class,
				new Callback<PerfectBabyInfoRecvPackage>() {
					@Override
					public void onResult(PerfectBabyInfoRecvPackage response,
							XltError error) {
						// Unlike createBabyInfo, there is no status or null check: any reply
						// without error passes its baobaodata to updateBaobao.
						if( error == null ) {
							UserService.updateBaobao(response.baobaodata);
						}
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(pbisp));
	}
	

	/**
	 * 班级宝宝信息
	 * 
	 * @param cbisp
	 * @param listener
	 */
	public static void getClassBabyInfo(final ClassBabyInfoSendPackage cbisp,
			final ResponseListener<ClassBabyInfoRecvPackage> listener) {
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=classbaobao&cmdcode=111",
				ClassBabyInfoRecvPackage.class,
				new Callback<ClassBabyInfoRecvPackage>() {
					@Override
					public void onResult(ClassBabyInfoRecvPackage response,
							XltError error) {
						// Class baby query only; nothing local changes.
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(cbisp));
	}
	
	/**
	 * 关注宝宝
	 * @param absp
	 * @param listener
	 */
	public static void attentionBaby(final AttentionBabySendPackage absp,
			final ResponseListener<AttentionBabyRecvPackage> listener) {
		// The follow is changed on the server only; no UserService call is made, so local baby
		// data is not updated by this method.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=attentionbaobao&cmdcode=113",
				AttentionBabyRecvPackage.class,
				new Callback<AttentionBabyRecvPackage>() {
					@Override
					public void onResult(AttentionBabyRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(absp));
	}
	
	
	
	
	/**
	 * 取消关注宝宝
	 * @param cabsp
	 * @param listener
	 */
	public static void cancelAttentionBaby(final CancelAttentionBabySendPackage cabsp,
			final ResponseListener<CancelAttentionBabyRecvPackage> listener) {
		// As with attentionBaby, only the server is told; local data is left unchanged on success
		// or error.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=cancelattentionbaobao&cmdcode=114",
				CancelAttentionBabyRecvPackage.class,
				new Callback<CancelAttentionBabyRecvPackage>() {
					@Override
					public void onResult(CancelAttentionBabyRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(cabsp));
	}
	
	
	
	/**
	 * 输入电话号码验证
	 * @param vipnsp
	 * @param listener
	 */
	public static void verifyInputPhoneNum(final VerifyInputPhoneNumSendPackage vipnsp,
			final ResponseListener<VerifyInputPhoneNumRecvPackage> listener) {
		// Posts the baobaolistbynum action and forwards the parsed reply without checking its
		// status.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=baobaolistbynum&cmdcode=112",
				VerifyInputPhoneNumRecvPackage.class,
				new Callback<VerifyInputPhoneNumRecvPackage>() {
					@Override
					public void onResult(VerifyInputPhoneNumRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(vipnsp));
	}
	
	/**
	 * 验证是否已经关注
	 * @param vambsp
	 * @param listener
	 */
	public static void verifyAttentionMyBaby(final VerifyAttentionMyBabySendPackage vambsp,
			final ResponseListener<VerifyAttentionMyBabyRecvPackage> listener) {
		// Posts the attentionlist action; the reply goes to the listener unchanged.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=attentionlist&cmdcode=120",
				VerifyAttentionMyBabyRecvPackage.class,
				new Callback<VerifyAttentionMyBabyRecvPackage>() {
					@Override
					public void onResult(VerifyAttentionMyBabyRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(vambsp));
	}
	
	
	/**
	 * 根据宝宝uid获取当前宝宝对应的老师关注的宝宝列表
	 * @param ambsp
	 * @param listener
	 */
	public static void getAttentionMyBaby(final AttentionMyBabySendPackage ambsp,
			final ResponseListener<AttentionMyBabyRecvPackage> listener) {
		// Posts the same attention_status action with the same send and receive types as
		// getMyBabyAttentionStatus, so the two methods issue identical requests.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=attention_status&cmdcode=119",
				AttentionMyBabyRecvPackage.class,
				new Callback<AttentionMyBabyRecvPackage>() {
					@Override
					public void onResult(AttentionMyBabyRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(ambsp));
	}
	
	
	
	/**
	 * 获取宝宝关注状态
	 * @param ambsp
	 * @param listener
	 */
	public static void getMyBabyAttentionStatus(final AttentionMyBabySendPackage ambsp,
			final ResponseListener<AttentionMyBabyRecvPackage> listener) {
		// Identical in request and handling to getAttentionMyBaby.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=attention_status&cmdcode=119",
				AttentionMyBabyRecvPackage.class,
				new Callback<AttentionMyBabyRecvPackage>() {
					@Override
					public void onResult(AttentionMyBabyRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(ambsp));
	}
	
	
	/**
	 * 输入老师电话验证
	 * @param vitpnsp
	 * @param listener
	 */
	public static void verifyTeacherPhoneNum(final VerifyInputTeacherPhoneNumSendPackage vitpnsp,
			final ResponseListener<VerifyInputTeacherPhoneNumRecvPackage> listener) {
		// Posts babyintoclassbyphone; any change to class membership is left to the server, and
		// nothing local is updated here.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=babyintoclassbyphone&cmdcode=122",
				VerifyInputTeacherPhoneNumRecvPackage.class,
				new Callback<VerifyInputTeacherPhoneNumRecvPackage>() {
					@Override
					public void onResult(VerifyInputTeacherPhoneNumRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(vitpnsp));
	}
	
	
	/**
	 * 邀请老师加入到班级
	 * @param aatcsp
	 * @param listener
	 */
	public static void applyAddToTeacherClass(final ApplyAddtoTeacherClassSendPackage aatcsp,
			final ResponseListener<ApplyAddtoTeacherClassRecvPackage> listener) {
		// Posts the babyintoclass action and forwards the reply; UserService is not updated, even
		// on success.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=babyintoclass&cmdcode=121",
				ApplyAddtoTeacherClassRecvPackage.class,
				new Callback<ApplyAddtoTeacherClassRecvPackage>() {
					@Override
					public void onResult(ApplyAddtoTeacherClassRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(aatcsp));
	}
	
	
	
	/**
	 * 根据输入内容搜索班级
	 * @param iwscsp
	 * @param listener
	 */
	public static void searchClassByInput(final InputWordShowClassSendPackage iwscsp,
			final ResponseListener<InputWordShowClassRecvPackage> listener) {
		// Posts the sreachinput action with the search package as given; the result list reaches
		// the listener without being filtered or stored.
		VolleyRequests.postRequest(
				1,
				"mod=bbq&ac=sreachinput&cmdcode=115",
				InputWordShowClassRecvPackage.class,
				new Callback<InputWordShowClassRecvPackage>() {
					@Override
					public void onResult(InputWordShowClassRecvPackage response,
							XltError error) {
						listener.onResponse(response, error);
					}

				}, VolleyRequests.gson.toJson(iwscsp));
	}


}
