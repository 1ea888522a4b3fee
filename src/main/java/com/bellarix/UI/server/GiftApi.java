/*
 * Wraps the gift, points and family package endpoints. Each call serializes its request to JSON,
 * posts it through VolleyRequests and hands the parsed result and error straight to the caller's
 * listener. getGiftList also stores the returned catalogue in a static list that getGiftLdCount
 * and getGiftImageUrl search, so those lookups return 0 or an empty string until a list request
 * has succeeded. sendGift fills sender fields from the current role. After a successful send with
 * a guid, it records statistics events, prepends the gift to the cached feed and posts a
 * GiftRecvEvent.
 */
package com.bellarix.UI.server;

import android.text.TextUtils;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoSendPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeSendPackage;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.GiftJifenHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftJifenHistorySendPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistorySendPackage;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.CacheManager;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.ClassData;
import com.seldevan.base.server.bean.user.UserInfo;
import com.google.gson.JsonObject;
import com.bellarix.UI.event.GiftRecvEvent;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.gift.FamilyBuyCzsSendPackage;
import com.bellarix.UI.server.bean.gift.FamilyPaySendPackage;
import com.bellarix.UI.server.bean.gift.FamilyRecvPackage;
import com.bellarix.UI.server.bean.gift.FamilySendPackage;
import com.bellarix.UI.server.bean.gift.GiftInfo;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.server.bean.gift.ReqSendGift;
import com.bellarix.UI.server.bean.gift.RspListGift;
import com.bellarix.UI.server.bean.gift.RspListGiftReceiveCount;
import com.bellarix.UI.server.bean.gift.RspListGiftReceiveDetail;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

public class GiftApi {
    /**
     * Here and in the wrappers below, listener is called without a null check, so callers must
     * pass one. The result and error are forwarded unchanged.
     */
    public static void getGiftChangeInfo(GiftChangeGetInfoSendPackage reqData, final ResponseListener<GiftChangeGetInfoRecvPackage> listener) {
        VolleyRequests.postRequest(1, "mod=member&ac=giftlist&cmdcode=48",
                GiftChangeGetInfoRecvPackage.class,
                new ServerCallbacks.Callback<GiftChangeGetInfoRecvPackage>() {
                    @Override
                    public void onResponse(GiftChangeGetInfoRecvPackage result, XltError error) {
                        listener.onResponse(result, error);
                    }
                }, VolleyRequests.gson.toJson(reqData));
    }

    public static void exchangeGiftRecords(GiftChangeSendPackage reqData, final ResponseListener<GiftCommonRecvData> listener) {
        VolleyRequests.postRequest(1, "mod=member&ac=gift_exchangerecord&cmdcode=49",
                GiftCommonRecvData.class,
                new ServerCallbacks.Callback<GiftCommonRecvData>() {
                    @Override
                    public void onResponse(GiftCommonRecvData result, XltError error) {
                        listener.onResponse(result, error);
                    }
                }, VolleyRequests.gson.toJson(reqData));
    }

    //交易明细
    public static void getJifenHistory(GiftJifenHistorySendPackage reqData, final ResponseListener<GiftJifenHistoryRecvPackage> listener) {
        VolleyRequests.postRequest(1, "mod=member&ac=jifen_history&cmdcode=58",
                GiftJifenHistoryRecvPackage.class,
                new ServerCallbacks.Callback<GiftJifenHistoryRecvPackage>() {
                    @Override
                    public void onResponse(GiftJifenHistoryRecvPackage result, XltError error) {
                        listener.onResponse(result, error);
                    }
                }, VolleyRequests.gson.toJson(reqData));
    }

    public static void getLedouHistory(GiftLedouHistorySendPackage reqData, final ResponseListener<GiftLedouHistoryRecvPackage> listener) {
        VolleyRequests.postRequest(1, "mod=member&ac=ledou_history&cmdcode=59",
                GiftLedouHistoryRecvPackage.class,
                new ServerCallbacks.Callback<GiftLedouHistoryRecvPackage>() {
                    @Override
                    public void onResponse(GiftLedouHistoryRecvPackage result, XltError error) {
                        listener.onResponse(result, error);
                    }
                }, VolleyRequests.gson.toJson(reqData));
    }

	public static void sendFamilyPackage(FamilySendPackage sendPack,
			final ResponseListener<FamilyRecvPackage> listener) {
		VolleyRequests.postRequest(1,
				"mod=member&ac=paternitypackage&cmdcode=21",
				FamilyRecvPackage.class,
				new ServerCallbacks.Callback<FamilyRecvPackage>() {

					@Override
					public void onResult(FamilyRecvPackage data, XltError error) {
						listener.onResponse(data, error);
					}
				}, VolleyRequests.gson.toJson(sendPack));
	}

	/**
	 * The response is parsed into an org.json JSONObject rather than a bean, so callers read its
	 * fields by name.
	 */
	public static void payFamilyGift(FamilyPaySendPackage sendPack,
			final ResponseListener<JSONObject> listener) {
		VolleyRequests.postRequest(1,
				"mod=gift&ac=ktqzb&cmdcode=22", JSONObject.class,
				new ServerCallbacks.Callback<JSONObject>() {

					@Override
					public void onResult(JSONObject data, XltError error) {
						listener.onResponse(data, error);

					}
				}, VolleyRequests.gson.toJson(sendPack));
	}
	
	
	public static void buyFamilyCzs(FamilyBuyCzsSendPackage sendPack,
			final ResponseListener<JSONObject> listener) {
		VolleyRequests.postRequest(1,
				"mod=gift&ac=ktbook&cmdcode=71", JSONObject.class,
				new ServerCallbacks.Callback<JSONObject>() {

					@Override
					public void onResult(JSONObject data, XltError error) {
						listener.onResponse(data, error);

					}
				}, VolleyRequests.gson.toJson(sendPack));
	}
	
	
	
	
	
	/**
	 * 获取礼物列表，成功时缓存
	 * 
	 * @param listener
	 */
	public static void getGiftList(final ResponseListener<RspListGift> listener) {
		// The body is fixed to gifttype 1. The listener runs before giftList is replaced, so a
		// lookup made inside the listener still sees the previous catalogue. An error or null data
		// leaves the old catalogue in place.
		JsonObject req = new JsonObject();

		req.addProperty("gifttype", 1);

		VolleyRequests.postRequest(1,
				"mod=gift&ac=giftinfo&cmdcode=23", RspListGift.class,
				new ServerCallbacks.Callback<RspListGift>() {

					@Override
					public void onResult(RspListGift data, XltError error) {
						listener.onResponse(data, error);
						if (error==null&&data!=null){
							giftList=data.giftdata;
						}

					}
				}, req.toString());
	}
	
	
	/**
	 * Null until the first successful getGiftList. It is shared by all callers and replaced as a
	 * whole on each success.
	 */
	private static ArrayList<GiftInfo> giftList;
	/**
	 * Linear scan that returns the first entry with a matching id. It returns 0 both when no
	 * catalogue is loaded and when the id is unknown, so callers cannot tell either case from a
	 * gift whose ldcount is 0.
	 */
	public static int getGiftLdCount(int gid){
		if (giftList==null) return 0;
		for (GiftInfo g:giftList){
			if (g.id==gid)return g.ldcount;
		}
		return 0;
	}
	/**
	 * Same scan for the image URL, with an empty string standing for both a missing catalogue and
	 * an unknown id.
	 */
	public static String getGiftImageUrl(int gid){
		if (giftList==null) return "";
		for (GiftInfo g:giftList){
			if (g.id==gid)return g.imgurl;
		}
		return "";
	}
	
	/**
	 * 获取礼物收取详情
	 * 
	 * @param listener
	 */
	public static void getGiftReceiveDetail(int giftId,
			final ResponseListener<RspListGiftReceiveDetail> listener) {
		JsonObject req = new JsonObject();

		req.addProperty("giftid", giftId);

		VolleyRequests.postRequest(1,
				"mod=gift&ac=teachergift&cmdcode=53",
				RspListGiftReceiveDetail.class,
				new ServerCallbacks.Callback<RspListGiftReceiveDetail>() {

					@Override
					public void onResult(RspListGiftReceiveDetail data, XltError error) {
						listener.onResponse(data, error);

					}
				}, req.toString());
	}

	/**
	 * 获取收到礼物的汇总数
	 * 
	 * @param listener
	 */
	public static void getGiftReceiveCount(
			final ResponseListener<RspListGiftReceiveCount> listener) {
		// Posts with a null body; no parameters are sent.
		VolleyRequests.postRequest(1,
				"mod=member&ac=huizong_personalgift&cmdcode=54",
				RspListGiftReceiveCount.class,
				new ServerCallbacks.Callback<RspListGiftReceiveCount>() {

					@Override
					public void onResult(RspListGiftReceiveCount data, XltError error) {
						listener.onResponse(data, error);

					}
				}, null);
	}

	/**
	 * 赠送礼物
	 */
	public static void sendGift(final ReqSendGift req,
			final ResponseListener<JsonObject> listener) {

		// Sender fields depend on role. Parents get groupkey 1 and the active baobao's names,
		// teachers groupkey 2 and the class name, and masters groupkey 3 and the first school's
		// name. Other roles send req as given.
		if (UserService.getRole() == UserInfo.GROUP_PARENT) {
			req.groupkey = 1;
			BaobaoData baobaodata = UserService.getActiveBaobao();
			if (baobaodata != null) {
				req.baobaoname = baobaodata.realname;

				req.gxname = baobaodata.gxname;
				req.gxid = baobaodata.gxid;
			}

		}
		
		else if (UserService.getRole() == UserInfo.GROUP_TEACHER) {
			req.groupkey = 2;
			ClassData classData = UserService.getCurrentClass();
			if (classData != null) {
				req.classname = classData.classname;
			}
		}
		else if (UserService.getRole() == UserInfo.GROUP_MASTER) {
			req.groupkey = 3;
			if(UserService.loginResponse!=null)
			{
				if(UserService.loginResponse.schooldata!=null&&UserService.loginResponse.schooldata.length>0)
				{
					req.schoolname=UserService.loginResponse.schooldata[0].schoolname;
				}
			}
			
		}
		VolleyRequests.postRequest(1,
				"mod=member&ac=zengsong_virtualgifts&cmdcode=18",
				JsonObject.class, new ServerCallbacks.Callback<JsonObject>() {

					@Override
					public void onResult(JsonObject data, XltError error) {
						listener.onResponse(data, error);

						// Follow-up work runs only on success with a non-empty guid, after the
						// listener has been called. A sendgift event is recorded whenever giftdata
						// is present. A sendgiftpay event is added when the first gift has a
						// non-zero ldcount in the stored catalogue, so with no catalogue loaded
						// the pay event is never recorded.
						if (error==null&&!TextUtils.isEmpty(req.guid)){
							if (req.giftdata!=null){
								Properties prop =new Properties(); 
								prop.setProperty("sendgift","OK" );
								StatService.trackCustomKVEvent(XltbgApplication.getContext(), "guid", prop);	
								if (getGiftLdCount(req.giftdata.get(0).giftid)!=0){
									prop =new Properties(); 
									prop.setProperty("sendgiftpay","OK" );
									StatService.trackCustomKVEvent(XltbgApplication.getContext(), "guid", prop);	
								}
							}
							
							
							
							// The detail built from req is prepended to the cached feed only when
							// its guid equals req.guid, which keeps the newest gifts first. A feed
							// missing from the cache is not created, but the event is still
							// posted, and it carries a fresh GiftRecvDetail rather than the stored
							// instance.
							GiftRecvDetail giftRecvDetail=new GiftRecvDetail(req);
							if (req.guid.equals(giftRecvDetail.guid)){
								Feeds feeds=FeedsService.loadFeeds(req.guid);
								if (feeds!=null){
									if (feeds.giftdata==null){
										feeds.giftdata=new ArrayList<>();
									}
									feeds.giftdata.add(0,giftRecvDetail);
									CacheManager.getInstance().saveCache(1, feeds.genFeedsBean(), true);
								}
								
								EventBus.getDefault().post(
										new GiftRecvEvent(new GiftRecvDetail(req)));
							}
						}

					}
				}, VolleyRequests.gson.toJson(req));
	}

}
